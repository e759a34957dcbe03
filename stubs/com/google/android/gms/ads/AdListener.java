package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(LoadAdError loadAdError) {}
	public void onAdClosed() {}
}
