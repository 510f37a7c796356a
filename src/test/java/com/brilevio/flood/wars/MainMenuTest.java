/*
 * Checks the first screen: the launcher start, defaults with a size fitted to the 320 px wide test
 * screen, and the animated preview. It also checks values read back from saved preferences and
 * that help opens on the first Start only.
 */
package com.brilevio.flood.wars;

import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void freshStartShowsDefaultsBestFitSizeAndALitPreview() {
		FloodActivity a = launch();
		assertTrue(a.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(shown(a, R.id.MainMenu));
		assertTrue(shown(a, R.id.Start));
		// The board takes the whole display: no title or action bar above it.
		assertEquals(a.screenSize.y, a.findViewById(R.id.Container).getHeight());
		// 320 px wide: 5 to 10 columns; 8 columns of 40 px leave the smallest margins.
		assertEquals("average AI, 5, block, 8x10", menu(a));
		// Over three 500 ms ticks, the cell at a.last must stay inside the 8x10 board and never
		// hold colour 6.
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
		assertEquals("player 2, 6, block, 5x6", menu(a));
	}

	@Test
	public void helpOpensOnTheFirstStartOnlyAndATapClosesIt() {
		FloodActivity a = launch();
		tap(a, R.id.Start);
		assertTrue(shown(a, R.id.HelpPanel));
		tap(a, R.id.HelpPanel);
		assertFalse(shown(a, R.id.HelpPanel));
		assertEquals(1, a.mode);

		// A second launch in the same test keeps the preferences, so help counts as seen.
		FloodActivity again = launch();
		tap(again, R.id.Start);
		assertEquals(1, again.mode);
		assertFalse(shown(again, R.id.HelpPanel));
	}
}
