package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public interface OnUserEarnedRewardListener {
	void onUserEarnedReward(RewardItem rewardItem);
}
