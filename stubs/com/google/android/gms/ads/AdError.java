package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds): what a failed load or show reports. */
public class AdError {
}
