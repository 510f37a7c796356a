/* Stand-in for Google Play billing: the outcome of a billing call. */
package com.brilevio.flood.wars;

public class IabResult {
	public static final int OK = 0;
	public static final int FAILED = 6;

	private final int mResponse;

	/**
	 * Takes no message, unlike the library's IabResult, which takes one with the response.
	 */
	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
