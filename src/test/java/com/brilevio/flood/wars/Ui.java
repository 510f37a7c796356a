/*
 * Static helpers shared by every test here: preferences seeded before a start, a launch through
 * the launcher intent, Back presses, and readers of text and visibility. Touches go through
 * dispatchTouchEvent, so the activity handles them as it would a finger. Robolectric's main looper
 * runs posted work only when idled, so helpers idle wherever that work must finish before the next
 * check.
 */
package com.brilevio.flood.wars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives FloodActivity as a user does: a start from the launcher, taps, presses on the bottom bar, Back. */
final class Ui {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FloodActivity", Context.MODE_PRIVATE);
	}

	static FloodActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out.
		FloodActivity activity = Robolectric.buildActivity(FloodActivity.class, intent).setup().get();
		idle(1);
		return activity;
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static void touch(Activity activity, float x, float y, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(Activity activity, int id) {
		idle(1);
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The centre of the view in screen coordinates, so the touch reaches the view through the
		// activity's own dispatch.
		touch(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, MotionEvent.ACTION_DOWN);
		touch(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, MotionEvent.ACTION_UP);
		idle(1);
	}

	/** Puts a finger down on the bottom bar at screen x; the finger stays until release. */
	static void pressBar(FloodActivity activity, float x) {
		// The bar's vertical middle, half of controlsSize above the bottom of the screen.
		touch(activity, x, activity.screenSize.y - activity.controlsSize / 2f, MotionEvent.ACTION_DOWN);
	}

	static void release(FloodActivity activity) {
		// Sent at x 0, since the tests expect a release anywhere on the bar to end the press.
		touch(activity, 0, activity.screenSize.y - activity.controlsSize / 2f, MotionEvent.ACTION_UP);
	}

	/** A short press on the right or left half of the scroll bar; the value is saved on the tick after release. */
	static void step(FloodActivity activity, boolean right) {
		pressBar(activity, activity.screenSize.x * (right ? 0.75f : 0.25f));
		release(activity);
		idle(300);
	}

	/** Taps the colour button of the given index. */
	static void pressColour(FloodActivity activity, int colour) {
		// controlsPos holds each button's left edge, so adding half of controlsSize aims at its
		// centre.
		pressBar(activity, activity.controlsPos[colour] + activity.controlsSize / 2f);
		release(activity);
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1);
	}

	static boolean shown(Activity activity, int id) {
		// isShown is false when the view or any parent is not visible, so a view inside a hidden
		// menu counts as not shown.
		return activity.findViewById(id).isShown();
	}

	/** The main menu's values: opponent, colours, tiles and size. */
	static String menu(Activity activity) {
		return text(activity, R.id.ValOpponent) + ", " + text(activity, R.id.ValColors) + ", "
				+ text(activity, R.id.ValTiles) + ", " + text(activity, R.id.ValSize);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
