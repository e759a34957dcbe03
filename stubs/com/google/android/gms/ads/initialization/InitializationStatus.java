package com.google.android.gms.ads.initialization;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public class InitializationStatus {
}
