/*
 * Manages banner, interstitial and rewarded ads through Google Mobile Ads. The constructor
 * initializes the SDK on a worker thread, then runs init on the UI thread to read the unit ids and
 * create or load each enabled format. Interstitial and rewarded ads are preloaded one at a time,
 * loaded again after each showing, and retried after RELOAD_DELAY_MS when a load fails. The native
 * engine is paused while a full-screen ad is up and resumed when it closes; rewarded outcomes go
 * to Native.videoCB.
 */
package biz.gallelor.game;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;

import biz.gallelor.jeansboutique2glfree.Main;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class iAdmob {
	public static final String tag = "AdMob";
	/**
	 * These ids are used only until init replaces them from the ids string.
	 */
	String idBanner = "ca-app-pub-3940256099942544/9214589741";
	String idInterstitial = "ca-app-pub-3940256099942544/1033173712";
	String idReward = "ca-app-pub-3940256099942544/5224354917";
	AdView adView = null;
	InterstitialAd iad = null;
	/**
	 * True only between a successful interstitial load and that ad's dismissal or show failure.
	 */
	boolean availInterstitialAd;
	/**
	 * Wait of 60000 ms before retrying a failed interstitial or rewarded load.
	 */
	static final int RELOAD_DELAY_MS = 60 * 1000; // after a failed load

	/**
	 * ids is stored before the worker thread starts because init reads it. init is posted right
	 * after initialize returns, without waiting for its completion callback, and runs on the UI
	 * thread because it creates and adds the banner view.
	 */
	public iAdmob(String ids) {
		Log.d(tag, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
		this.ids = ids;
		new Thread(() -> {
			MobileAds.initialize(Main.main.getApplicationContext(), status -> {
			});
			Main.main.runOnUiThread(() -> {
				init();
			});
		}).start();
	}

	////////////////////////////////////////////////////////////////////////
	// banner & interstitial.
	////////////////////////////////////////////////////////////////////////
	String ids;

	/**
	 * Up to five newline-separated entries are read; e.g. "b\ni\nx\nr" gives banner b,
	 * interstitial i and reward r. An id of "N" turns that format off.
	 */
	public void init() {
		// ids are newline separated: banner, interstitial, (unused), reward
		String strRemain = ids;
		String[] idList = new String[5];
		int count = 0;
		while (true) {
			int pos = strRemain.indexOf('\n');
			if (pos == -1) {
				// The last segment, which has no trailing newline, is stored without advancing
				// count.
				idList[count] = strRemain;
				break;
			}
			idList[count++] = strRemain.substring(0, pos);
			strRemain = strRemain.substring(pos + 1);
		}

		idBanner = idList[0];
		idInterstitial = idList[1];
		idReward = idList[3];

		adView = null;
		if (!idBanner.equals("N")) {
			adView = new AdView(Main.main);
			adView.setAdSize(getAdSize());
			adView.setAdUnitId(idBanner);
			App.app.layout.addView(adView);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e(tag, "onAdLoaded: Banner");
					// Cycles through GONE and back to the visibility it had, so a banner hidden by
					// showBannerView stays hidden after each load.
					int visibility = adView.getVisibility();
					adView.setVisibility(View.GONE);
					adView.setVisibility(visibility);
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Log.d(tag,"onAdFailedToLoad: Banner " + loadAdError.toString());
				}

				@Override
				public void onAdClosed() {
					Log.d(tag, "onAdClosed");
					// Loads a fresh banner once the ad's overlay closes.
					adView.loadAd(new AdRequest.Builder().build());
				}
			});
			adView.loadAd(new AdRequest.Builder().build());
		}

		iad = null;
		availInterstitialAd = false;
		if (!idInterstitial.equals("N")) requestInterstitial();

		// Rewarded state starts clear; loaded becomes true only when a rewarded ad arrives.
		playing = complete = loaded = false;
		rewardedAd = null;
		if (!idReward.equals("N")) requestRewardedVideo();

	}

	AdSize getAdSize() {
		DisplayMetrics displayMetrics = Main.main.getResources().getDisplayMetrics();
		int adWidth = 0;
		int widthPixels = displayMetrics.widthPixels;
		// From API 30 the current window's bounds are used; older versions keep the display width.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = Main.main.getWindowManager().getCurrentWindowMetrics();
			widthPixels = metrics.getBounds().width();
		}

		// Pixels are converted to dp for the adaptive size; e.g. 1080 px at density 2.75 gives 392
		// dp, because the cast drops the .7.
		adWidth = (int)(widthPixels / displayMetrics.density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Main.main.getApplicationContext(), adWidth);
	}

	void showBannerView(int n) {
		if (adView == null) return;
		// 1 shows the banner; any other value makes it INVISIBLE, which keeps its layout space.
		if (n==1) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.INVISIBLE);
		}
	}

	void requestInterstitial() {
		InterstitialAd.load(
				Main.main,
				idInterstitial,
				new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						Log.d(tag, "000 onAdLoaded: InterstitialAd");
						iad = interstitialAd;
						availInterstitialAd = true;
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Handle the error
						Log.d(tag,"000 onAdFailedToLoad: InterstitialAd " + loadAdError.toString());
						iad = null;
						availInterstitialAd = false;
						// Retries through App.app.aHandler after RELOAD_DELAY_MS, once a minute
						// until a load succeeds.
						App.app.aHandler.postDelayed(() -> requestInterstitial(), RELOAD_DELAY_MS);
					}
				});
	}

	boolean isAvailInterstitial() {
		return availInterstitialAd;
	}

	/**
	 * Uses iad directly, so callers must first see isAvailInterstitial() return true.
	 */
	void showInterstitial() {
		iad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
				// Called when a click is recorded for an ad.
				Log.d(tag, "000 Ad was clicked.");
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				Log.d(tag, "000 Ad dismissed fullscreen content.");
				// Dismissal and show failure both clear the ad, start loading the next one and
				// resume the engine.
				iad = null;
				availInterstitialAd = false;
				requestInterstitial();
				Native.resume();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when ad fails to show.
				Log.e(tag, "000 Ad failed to show fullscreen content.");
				iad = null;
				availInterstitialAd = false;
				requestInterstitial();
				Native.resume();
			}

			@Override
			public void onAdImpression() {
				// Called when an impression is recorded for an ad.
				Log.d(tag, "000 Ad recorded an impression.");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when ad is shown.
				Log.d(tag, "000 Ad showed fullscreen content.");
				Native.pause();
			}
		});
		iad.show(Main.main);
	}

	////////////////////////////////////////////////////////////////////////
	// reward video
	////////////////////////////////////////////////////////////////////////
	RewardedAd rewardedAd;
	/**
	 * loaded: a rewarded ad has arrived; playing: showVideo started one that has not closed yet;
	 * complete: the reward was earned during the current showing.
	 */
	boolean loaded, playing, complete;

	void requestRewardedVideo() {
		RewardedAd.load(
			Main.main,
			idReward,
			new AdRequest.Builder().build(),
			new RewardedAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull RewardedAd ad) {
					Log.d(tag, "111 onAdLoaded: Reward");
					rewardedAd = ad;
					loaded = true;
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					// Handle the error
					Log.d(tag, "111 onAdFailedToLoad: reward "
						+ loadAdError.toString());
					rewardedAd = null;
					App.app.aHandler.postDelayed(() -> requestRewardedVideo(), RELOAD_DELAY_MS);
				}
			});
	}

	/**
	 * Reports 1 when the reward was earned and 0 otherwise, then resumes the engine paused by
	 * showVideo.
	 */
	void unshowVideo(boolean b) {
		Native.videoCB(b?1:0);
		Native.resume();
		playing = false;
	}

	/**
	 * Returns false with no side effects when no ad is loaded. Otherwise it pauses the engine
	 * before showing and returns true, and the outcome arrives later through unshowVideo.
	 */
	boolean showVideo() {
		if (rewardedAd == null) return false;
		Native.pause();
		playing = true;

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				Log.d(tag, "111 Ad dismissed fullscreen content.");
				unshowVideo(complete);
				// Reset after the report so the next showing starts without a reward; the next ad
				// is then requested.
				complete = loaded = false;
				rewardedAd = null;

				requestRewardedVideo();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when ad fails to show.
				Log.e(tag, "111 Ad failed to show fullscreen content.");
				unshowVideo(complete);
				complete = loaded = false;
				rewardedAd = null;

				requestRewardedVideo();
			}

			@Override
			public void onAdImpression() {
				// Called when an impression is recorded for an ad.
				Log.d(tag, "111 Ad recorded an impression.");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when ad is shown.
				Log.d(tag, "111 Ad showed fullscreen content.");
			}
		});

		rewardedAd.show(Main.main, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				int rewardAmount = rewardItem.getAmount();
				String rewardType = rewardItem.getType();
				Log.d(tag, "111 reward (" + rewardType + ", " + rewardAmount + ")");
				// Only this callback sets complete; its value is read when the ad closes.
				complete = true;
			}
		});
		return true;
	}

	boolean isAvailable() {
		return loaded;
	}

	boolean isPlayingVideo() {
		return playing;
	}

	////////////////////////////////////////////////////////////////////////
	// pause/resume banner.
	////////////////////////////////////////////////////////////////////////
	public void pause(boolean isPause) {
		// Forwards pause and resume to the banner, if one was created.
		if (isPause) {
			if (adView != null) adView.pause();
		} else {
			if (adView != null) adView.resume();

		}
	}
}
