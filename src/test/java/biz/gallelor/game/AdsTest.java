package biz.gallelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import biz.gallelor.jeansboutique2glfree.Main;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Before
	public void launch() {
		Robolectric.buildActivity(Main.class).setup();
	}

	@After
	public void online() {
		// MobileAds.offline is static and outlives the test, so it is reset after every test.
		MobileAds.offline = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** initAdmob as the engine calls it; iAdmob starts on a background thread that posts init to the UI thread */
	static iAdmob initAds(String ids) throws InterruptedException {
		// initAdmob only starts the background thread, so one idle alone may run before init has
		// been posted.
		App.initAdmob(ids);
		idle();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Polls up to 500 × 10 ms = 5 s until the background thread posts to the main looper. If
		// nothing arrives, the test carries on and fails on its asserts.
		for (int i = 0; i < 500 && main.isIdle(); i++) Thread.sleep(10);
		idle();
		// Setup calls are dropped so each test sees only the engine calls it caused.
		ShadowNative.calls.clear();
		return App.app.admob;
	}

	static List<String> engineCalls() {
		List<String> names = new ArrayList<>();
		// Each entry is the name plus its first argument, if any: videoCB(1) reads "videoCB1".
		for (ShadowNative.Call c : ShadowNative.calls) names.add(c.name + (c.args.length > 0 ? c.args[0] : ""));
		return names;
	}

	/** a full-screen ad whose load failed while offline is loaded again a minute later */
	static void assertLoadedAgainAfterAFailedLoad(String ids, BooleanSupplier available) throws InterruptedException {
		MobileAds.offline = true;
		initAds(ids);
		assertFalse(available.getAsBoolean());
		MobileAds.offline = false;
		// Moves the paused main-looper clock one minute so the delayed reload runs, now online.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(available.getAsBoolean());
	}

	@Test
	public void initLoadsTheBannerAndRequestsFullScreenAdsButSkipsUnitsGivenAsN() throws InterruptedException {
		iAdmob admob = initAds("banner\ninterstitial\nunused\nreward");
		assertSame(App.app.layout, admob.adView.getParent());
		assertTrue(admob.adView.loaded);
		assertTrue(App.isAvailInterstitial());
		assertTrue(App.isAvailVideo());

		App.showBannerView(true);
		idle();
		assertEquals(View.VISIBLE, admob.adView.getVisibility());
		App.showBannerView(false);
		idle();
		assertEquals(View.INVISIBLE, admob.adView.getVisibility());
		App.app.pauseAdmob(true);
		assertTrue(admob.adView.paused);
		App.app.pauseAdmob(false);
		assertFalse(admob.adView.paused);

		// "N" in a slot turns that unit off. A second init replaces App.app.admob.
		admob = initAds("N\nN\nunused\nN");
		assertNull(admob.adView);
		assertFalse(App.isAvailInterstitial());
		assertFalse(App.isAvailVideo());
	}

	@Test
	public void interstitialPausesTheEngineWhileItShowsAndIsRequestedAgain() throws InterruptedException {
		initAds("N\ninterstitial\nunused\nN");
		App.showInterstitial();
		idle();
		assertEquals(List.of("pause", "resume"), engineCalls());
		assertTrue(App.isAvailInterstitial());
		assertLoadedAgainAfterAFailedLoad("N\ninterstitial\nunused\nN", App::isAvailInterstitial);
	}

	@Test
	public void rewardedVideoRewardsTheEngineAndIsRequestedAgain() throws InterruptedException {
		assertFalse(App.isAvailVideo());
		assertFalse(App.showVideo());

		initAds("N\nN\nunused\nreward");
		assertTrue(App.showVideo());
		idle();
		assertEquals(List.of("pause", "videoCB1", "resume"), engineCalls());
		assertFalse(App.isPlayingVideo());
		assertTrue(App.isAvailVideo());
		assertLoadedAgainAfterAFailedLoad("N\nN\nunused\nreward", App::isAvailVideo);
	}
}
