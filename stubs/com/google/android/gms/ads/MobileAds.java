package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads, a client of ad servers that can't be had here. It serves a blank ad at
 * once for any unit id: a load reports loaded; a shown full-screen ad reports shown and an impression,
 * a rewarded one then grants its reward, and then the ad is dismissed. While a test's own call sets offline,
 * every load fails.
 */
public class MobileAds {
	/** set by a test's own call only: the ad servers can't be reached */
	public static boolean offline = false;

	public static String getVersion() {
		return "stand-in";
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		listener.onInitializationComplete(new InitializationStatus());
	}
}
