/*
 * Checks the rate prompt through whole launches of the app under Robolectric. The first four
 * launches show none and the fifth shows it. Later brings it back on the next launch, and Rate or
 * "No, thanks" end it. After Rate, the store intent is read back from the application's shadow.
 */
package com.brilevio.flood.wars;

import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/** Launches the app and returns the rate prompt, or null when none shows. */
	private static AlertDialog launchForPrompt() {
		launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is still returned after it closes, so only one that is still showing
		// counts as this launch's prompt.
		return prompt != null && prompt.isShowing() ? prompt : null;
	}

	private static void press(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		// A button click closes the dialog through a posted message, which only runs once the
		// looper is idled.
		idle(1);
	}

	@Test
	public void theFifthLaunchPromptsLaterPromptsAgainAndRatingOpensTheStore() {
		for (int i = 1; i < 5; i++) assertNull(launchForPrompt());
		press(launchForPrompt(), AlertDialog.BUTTON_NEUTRAL);
		press(launchForPrompt(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brilevio.flood.wars", store.getDataString());
		assertNull(launchForPrompt());
	}

	@Test
	public void afterDecliningNoLaterLaunchPrompts() {
		for (int i = 1; i < 5; i++) launch();
		press(launchForPrompt(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(launchForPrompt());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
