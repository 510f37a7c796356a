/*
 * Checks the paid tileset against the billing stub, which owns nothing and fails every purchase. A
 * paid tile is only previewed, and a purchase ends in an error alert. A success handed straight to
 * mPurchaseFinishedListener selects and saves the tile.
 */
package com.brilevio.flood.wars;

import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static FloodActivity onAPaidTile() {
		FloodActivity a = launch();
		tap(a, R.id.tiles);
		step(a, true);
		return a;
	}

	@Test
	public void withoutThePackAPaidTileIsOnlyPreviewedAndItsPurchaseFails() {
		prefs().edit().putInt("tile", 2).commit();
		// The inventory, which comes after the start, holds no pack: the tiles start again from the first.
		FloodActivity a = onAPaidTile();
		assertEquals("2/8", a.label);
		assertEquals("buy complete tileset", text(a, R.id.TextInfo));
		assertEquals(2, prefs().getInt("tile", 0));
		tap(a, R.id.info);
		// The stub answers the purchase flow on a later main-looper message, so one idle brings up
		// the alert.
		idle(1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Something went wrong!", shadowOf(alert).getMessage());
		alert.dismiss();
		assertTrue(shown(a, R.id.info));
		back(a);
		assertEquals("block", text(a, R.id.ValTiles));
	}

	@Test
	public void aCompletedPurchaseShowsAndSavesThePaidTile() {
		FloodActivity a = onAPaidTile();
		// The listener gets no Purchase, so the success must be taken from the result alone.
		a.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabResult.OK), null);
		assertEquals("glass", text(a, R.id.TextInfo));
		assertEquals(1, prefs().getInt("tile", 0));
		tap(a, R.id.info);
		assertEquals("glass", text(a, R.id.ValTiles));
	}
}
