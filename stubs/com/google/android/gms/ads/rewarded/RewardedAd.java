package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Part of the Google Mobile Ads stand-in (see MobileAds): a blank rewarded ad, watched to its end. */
public class RewardedAd {
	FullScreenContentCallback callback = new FullScreenContentCallback() {};

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		if (MobileAds.offline) loadCallback.onAdFailedToLoad(new LoadAdError());
		else loadCallback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

	public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
		callback.onAdShowedFullScreenContent();
		callback.onAdImpression();
		rewardListener.onUserEarnedReward(new RewardItem());
		callback.onAdDismissedFullScreenContent();
	}
}
