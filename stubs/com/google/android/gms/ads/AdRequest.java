package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request. It carries nothing, since no ad server is reachable here.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/**
		 * Drops the ID; the real builder records it as a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
