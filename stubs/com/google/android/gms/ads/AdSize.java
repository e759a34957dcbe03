package com.google.android.gms.ads;

import android.content.Context;

/** Part of the Google Mobile Ads stand-in (see MobileAds): a banner's size in dp. */
public class AdSize {
	public final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}
}
