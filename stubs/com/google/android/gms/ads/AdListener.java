package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener. No ad server is reachable here, so it is never called.
 */
public class AdListener {

	public void onAdLoaded() {
	}
}
