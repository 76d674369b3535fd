/*
 * Stand-in for the ads SDK (not served by the registries here): an ad loads at once, and showing
 * it only logs and closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded = false;
	
	public InterstitialAd(Context context) {
	}
	
	/**
	 * Ignored here; the real loadAd throws if no unit id has been set.
	 */
	public void setAdUnitId(String adUnitId) {
	}
	
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Loads at once and calls onAdLoaded before returning; the real ad loads over the network.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Closes at once, unlike the real ad, which waits for the user.
	 */
	public void show() {
		if (loaded) {
			Log.i("Ads", "Interstitial shown");
			loaded = false;
			if (listener != null) {
				listener.onAdClosed();
			}
		}
	}
}
