package com.google.android.gms.ads;

/** Part of the Google Mobile Ads stand-in (see MobileAds). */
public class AdRequest {
	public static class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
