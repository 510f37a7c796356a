/*
 * Checks the option pickers behind the main menu. A tap opens the info ribbon with its scroll bar,
 * and a short press on either half steps the value. Back or a tap on the ribbon closes it, and the
 * value shown and saved survives a new launch.
 */
package com.brilevio.flood.wars;

import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void eachOptionStepsAndIsKeptAcrossLaunches() {
		FloodActivity a = launch();
		tap(a, R.id.opponent);
		assertTrue(shown(a, R.id.info));
		assertTrue(a.vscrl.isShown());
		step(a, true);
		assertEquals("strong AI", text(a, R.id.TextInfo));
		tap(a, R.id.info);

		tap(a, R.id.colors);
		step(a, false);
		assertEquals("4 colors", text(a, R.id.TextInfo));
		back(a);

		tap(a, R.id.size);
		step(a, true);
		assertEquals("9x12", text(a, R.id.TextInfo));
		back(a);

		tap(a, R.id.tiles);
		step(a, true);
		// The paid tileset stays a preview, so the menu still shows block.
		assertEquals("buy complete tileset", text(a, R.id.TextInfo));
		back(a);
		assertTrue(shown(a, R.id.MainMenu));

		assertEquals("strong AI, 4, block, 9x12", menu(a));
		assertEquals("strong AI, 4, block, 9x12", menu(launch()));
	}

	@Test
	public void holdingRepeatsEvery300msWrapsAtBothEndsAndSavesOnlyAfterRelease() {
		FloodActivity a = launch();
		tap(a, R.id.colors);
		pressBar(a, a.screenSize.x * 0.75f);
		// The press steps at once, from 5 to 6, and then once per 300 ms held. Past 6 it wraps to
		// 4.
		assertEquals("6 colors", text(a, R.id.TextInfo));
		idle(300);
		assertEquals("4 colors", text(a, R.id.TextInfo));
		idle(300);
		assertEquals("5 colors", text(a, R.id.TextInfo));
		assertFalse(prefs().contains("colors"));
		release(a);
		idle(300);
		assertEquals(5, prefs().getInt("colors", 0));

		tap(a, R.id.info);
		tap(a, R.id.opponent);
		pressBar(a, a.screenSize.x * 0.25f);
		// Left from average AI gives weak AI, and one more step wraps to player 2, which is stored
		// as 3.
		assertEquals("weak AI", text(a, R.id.TextInfo));
		idle(300);
		assertEquals("player 2", text(a, R.id.TextInfo));
		release(a);
		idle(300);
		assertEquals(3, prefs().getInt("opponent", 0));
	}

	@Test
	public void aStoredSizeTooLargeForTheScreenIsClampedAndSavedAgain() {
		prefs().edit().putInt("size", 40).commit();
		FloodActivity a = launch();
		assertEquals("10x13", text(a, R.id.ValSize));
		assertEquals(5, prefs().getInt("size", 0));
	}
}
