package com.google.android.gms.ads.rewarded;

/** Part of the Google Mobile Ads stand-in (see MobileAds): what a watched rewarded ad grants. */
public class RewardItem {
	public int getAmount() { return 1; }
	public String getType() { return "reward"; }
}
