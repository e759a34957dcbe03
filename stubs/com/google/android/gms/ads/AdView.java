package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Part of the Google Mobile Ads stand-in (see MobileAds): a banner that loads a blank ad at once. */
public class AdView extends View {
	AdSize adSize;
	String adUnitId;
	AdListener adListener;
	public boolean loaded = false;
	public boolean paused = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) { this.adSize = adSize; }
	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
	public void setAdListener(AdListener adListener) { this.adListener = adListener; }

	public void loadAd(AdRequest request) {
		loaded = true;
		if (adListener != null) adListener.onAdLoaded();
	}

	public void pause() { paused = true; }
	public void resume() { paused = false; }
}
