package com.brilevio.flood.wars;

import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void freshStartShowsDefaultsBestFitSizeAndALitPreview() {
		FloodActivity a = launch();
		assertTrue(shown(a, R.id.MainMenu));
		assertTrue(shown(a, R.id.Start));
		assertEquals("average AI", text(a, R.id.ValOpponent));
		assertEquals("5", text(a, R.id.ValColors));
		assertEquals("block", text(a, R.id.ValTiles));
		// 320 px wide: 5 to 10 columns; 8 columns of 40 px leave the smallest margins.
		assertEquals("8x10", text(a, R.id.ValSize));
		for (int tick = 0; tick < 3; tick++) {
			idle(500);
			assertNotEquals(6, a.grid[a.last.x][a.last.y]);
			assertTrue(a.last.x < 8 && a.last.y < 10);
		}
	}

	@Test
	public void savedPreferencesAreShown() {
		prefs().edit().putInt("opponent", 3).putInt("colors", 6).putInt("size", 0).commit();
		FloodActivity a = launch();
		assertEquals("player 2", text(a, R.id.ValOpponent));
		assertEquals("6", text(a, R.id.ValColors));
		assertEquals("block", text(a, R.id.ValTiles));
		assertEquals("5x6", text(a, R.id.ValSize));
	}

	@Test
	public void helpOpensOnTheFirstStartOnlyAndATapClosesIt() {
		FloodActivity a = launch();
		tap(a, R.id.Start);
		assertTrue(shown(a, R.id.HelpPanel));
		tap(a, R.id.HelpPanel);
		assertFalse(shown(a, R.id.HelpPanel));
		assertEquals(1, a.mode);

		FloodActivity again = launch();
		tap(again, R.id.Start);
		assertEquals(1, again.mode);
		assertFalse(shown(again, R.id.HelpPanel));
	}
}
