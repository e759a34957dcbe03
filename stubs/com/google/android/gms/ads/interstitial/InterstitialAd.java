package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/** Part of the Google Mobile Ads stand-in (see MobileAds): a blank full-screen ad. */
public class InterstitialAd {
	FullScreenContentCallback callback = new FullScreenContentCallback() {};

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		if (MobileAds.offline) loadCallback.onAdFailedToLoad(new LoadAdError());
		else loadCallback.onAdLoaded(new InterstitialAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

	public void show(Activity activity) {
		callback.onAdShowedFullScreenContent();
		callback.onAdImpression();
		callback.onAdDismissedFullScreenContent();
	}
}
