/*
 * Stand-in for the ads SDK (not served by the registries here): no network, no real ads.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/**
		 * Drops the device id; the real builder adds it to the request.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}
		
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
