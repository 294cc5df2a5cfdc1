package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point. No Facebook server is reachable here, so there is
 * nothing to set up.
 */
public final class FacebookSdk {

	/**
	 * The real call sets up SDK state for the app; this one does nothing.
	 */
	public static void sdkInitialize(Context context) {
	}
}
