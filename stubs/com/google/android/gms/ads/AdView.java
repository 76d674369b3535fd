/*
 * Stand-in for the ads SDK (not served by the registries here): the banner is a plain solid strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF607D8B);
	}
	
	/**
	 * Loads nothing; the real AdView fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
