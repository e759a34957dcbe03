package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds): a load fails with one while MobileAds.offline is set. */
public class LoadAdError extends AdError {
}
