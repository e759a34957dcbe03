package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public abstract class FullScreenContentCallback {
	public void onAdClicked() {}
	public void onAdDismissedFullScreenContent() {}
	public void onAdFailedToShowFullScreenContent(AdError adError) {}
	public void onAdImpression() {}
	public void onAdShowedFullScreenContent() {}
}
