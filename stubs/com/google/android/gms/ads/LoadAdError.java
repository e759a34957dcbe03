package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds): it never fails, so nothing makes one. */
public class LoadAdError extends AdError {
}
