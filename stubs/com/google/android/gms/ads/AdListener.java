/*
 * Stand-in for the ads SDK (not served by the registries here): no network, no real ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
	
	public void onAdLoaded() {
	}
}
