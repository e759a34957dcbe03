package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(InterstitialAd interstitialAd) {}
	public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
