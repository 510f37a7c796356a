/*
 * Stand-in for Google Play billing, which can't be had here. It reaches no store: setup succeeds,
 * the inventory holds no purchase and every purchase flow fails. Its answers come later on the
 * main thread, as the service's would.
 */
package com.brilevio.flood.wars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Ignores both arguments. The library's helper keeps them and uses the key to check purchase
	 * signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Setup always succeeds here, unlike the library, which reports a failure when the billing
	 * service can't be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (mDebugLog) Log.d("IabHelper", "no store to buy " + sku + " from");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// No store screen opens, so its result comes back at once as cancelled.
		mHandler.post(new Runnable() {
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		});
	}

	/** Returns true when the result belongs to a pending purchase flow, which it then ends. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(new IabResult(IabResult.FAILED), null);
		return true;
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
		mPurchaseListener = null;
	}
}
