/*
 * Keeps a launch count and a done flag in the private "apprater" preferences. Each call adds one
 * to the count and, from the fifth call on, shows a three-button dialog on the given context. Rate
 * and "No, thanks" set done, and later calls then return at once.
 */
package com.brilevio.flood.wars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the user to rate the app until
 * the user rates it or declines. Dismissing the prompt leaves it for a later launch.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("done", false)) return;
		int launches = prefs.getInt("launches", 0) + 1;
		// The count is saved even when no prompt follows. The fifth call reads 4 and stores 5, and
		// as 5 is not below 5 it prompts.
		prefs.edit().putInt("launches", launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT) return;
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setTitle("Rate " + context.getString(R.string.app_name));
		bld.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!");
		bld.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
				prefs.edit().putBoolean("done", true).commit();
			}
		});
		bld.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("done", true).commit();
			}
		});
		// With no listener this button only closes the dialog. Done stays false, so every later
		// launch prompts again.
		bld.setNeutralButton("Later", null);
		bld.create().show();
	}
}
