/*
 * Loads an interstitial and a banner ad through Google Mobile Ads, and each request marks every
 * device id in the testersId array as a test device. The interstitial reloads itself whenever it
 * is closed, so a later show call finds a fresh ad. The banner stays hidden until
 * setEnabled(true). Show requests go through Handler-posted runnables, and onPause or
 * setEnabled(false) cancels any that are still pending.
 */
package com.cyvafen.escaperoom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader {
	public InterstitialAd interstitial;
	private boolean enabled = false;
	private Handler adShow = new Handler();
	
	/**
	 * Polls every 2000 ms until the interstitial has loaded, then shows it once; it does not check
	 * the enabled flag.
	 */
	private Runnable runAd = new Runnable() {
	    @Override
	    public void run() {
	    	if (interstitial != null && interstitial.isLoaded()) {
	    		interstitial.show();
	        } else {
	        	adShow.postDelayed(this, 2000);
	        }
	    }
	};
	
	private Handler adShowOnce = new Handler();
	/**
	 * Makes a single attempt: if the ad has not loaded when the delay ends, nothing is shown and
	 * nothing is retried.
	 */
	private Runnable runAdOnce = new Runnable() {
	    @Override
	    public void run() {
	    	if (interstitial != null && interstitial.isLoaded()) {
	    		interstitial.show();
	        }
	    }
	};
	
	private AdView adView;
	
	/**
	 * context must be an Activity whose layout holds ad_view_id, because the banner lookup casts
	 * it.
	 */
	public AdmobLoader(final Context context, int ad_view_id, boolean showOnStart) {
		//setup interstitial ad
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.banner_inter));  
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		String[] testers = context.getResources().getStringArray(R.array.testersId);
		for (int i=0;i<testers.length;i++) {
			adRequestBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequest = adRequestBuilder.build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloading on close keeps one ad ready for the next show.
				interstitial.loadAd(adRequest);
			}
			
			@Override
			public void onAdLoaded() {
			}
		});
		interstitial.loadAd(adRequest);
		
		if (showOnStart) {
			// With showOnStart, the first check runs 5000 ms after construction and then keeps
			// retrying through runAd.
			adShow.postDelayed(runAd, 5000);
		}
		
		//setup banner ad
		adView = ((Activity)context).findViewById(ad_view_id);
		
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (int i=0;i<testers.length;i++) {
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequestBanner = adRequestBannerBuilder.build();
		try {
			adView.loadAd(adRequestBanner);
		} catch (Exception e) {			
		}
		adView.setVisibility(View.INVISIBLE);
	}
	
	public void showInterstitial() {
		if (enabled && interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	/**
	 * dt is the delay in milliseconds; the enabled flag is checked only when posting.
	 */
	public void showInterstitial(int dt) {
		if (enabled) {
			adShowOnce.postDelayed(runAdOnce, dt);
		}
	}
	
	public void onPause() {
		adShow.removeCallbacks(runAd);
		adShowOnce.removeCallbacks(runAdOnce);	
	}
	
	public void setEnabled(boolean state) {
		enabled = state;
		if (enabled) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.INVISIBLE);
			onPause();
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
