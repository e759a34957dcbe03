package biz.gallelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;

import biz.gallelor.jeansboutique2glfree.Main;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GamecenterTest {
	Gamecenter main;

	@Before
	public void clearPlayGames() {
		// The PlayGames stub keeps its state in statics, so it is emptied before each test.
		PlayGames.scores.clear();
		PlayGames.unlocked.clear();
		PlayGames.increments.clear();
		PlayGames.snapshots.clear();
	}

	@After
	public void allowSignIn() {
		PlayGames.signInRefused = false;
		PlayGames.offline = PlayGames.snapshotConflict = false;
	}

	void launch(boolean signInRefused) {
		// The refusal covers only the sign-in at launch. It is cleared afterwards, so any later
		// sign-in succeeds.
		PlayGames.signInRefused = signInRefused;
		main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		PlayGames.signInRefused = false;
		ShadowNative.calls.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void send(int what, String str) {
		main.sendMessage(what, str);
		idle();
	}

	void send(int what, byte[] data) {
		main.sendMessage(what, data);
		idle();
	}

	ShadowActivity.IntentForResult started() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void signInAtLaunchAndAgainOnRequest() {
		launch(false);
		assertTrue(main.bLogin);
		assertEquals("Local Player", Gamecenter.playerName);

		launch(true);
		assertFalse(main.bLogin);
		// "1" asks for a sign-in.
		send(Gamecenter.HANDLER_SIGN, "1");
		assertTrue(main.bLogin);

		PlayGames.offline = true;  // signed in, but the player can't be fetched
		send(Gamecenter.HANDLER_SIGN, "1");
		// A failed player fetch does not undo the sign-in.
		assertTrue(main.bLogin);
	}

	@Test
	public void leaderboardsTakeScoresAndShowOnceSignedIn() {
		launch(true);
		send(Gamecenter.HANDLER_SEND_LEADERBOARD, "board/50");
		// A score sent while signed out is not submitted.
		assertTrue(PlayGames.scores.isEmpty());
		send(Gamecenter.HANDLER_SHOW_LEADERBOARD, "board");  // signs in first, then shows it
		ShadowActivity.IntentForResult shown = started();
		// Request code 9004 shows leaderboards and 9003 achievements.
		assertEquals(9004, shown.requestCode);
		assertEquals("board", shown.intent.getStringExtra(LeaderboardsClient.EXTRA_ID));

		send(Gamecenter.HANDLER_SEND_LEADERBOARD, "board/120");
		assertEquals(Long.valueOf(120), PlayGames.scores.get("board"));
		// "all" shows every board: ACTION_SHOW with no board id.
		send(Gamecenter.HANDLER_SHOW_LEADERBOARD, "all");
		shown = started();
		assertEquals(LeaderboardsClient.ACTION_SHOW, shown.intent.getAction());
		assertNull(shown.intent.getStringExtra(LeaderboardsClient.EXTRA_ID));
	}

	@Test
	public void achievementsUnlockIncrementAndShowOnceSignedIn() {
		launch(true);
		send(Gamecenter.HANDLER_SHOW_ACHIEVEMENT, "none");
		ShadowActivity.IntentForResult shown = started();
		assertEquals(9003, shown.requestCode);
		assertEquals(AchievementsClient.ACTION_SHOW, shown.intent.getAction());

		// "name/-1" unlocks an achievement. A positive number increments it by that many steps.
		send(Gamecenter.HANDLER_SEND_ACHIEVEMENT, "first/-1");
		send(Gamecenter.HANDLER_SEND_ACHIEVEMENT, "steps/3");
		assertTrue(PlayGames.unlocked.contains("first"));
		assertEquals(Integer.valueOf(3), PlayGames.increments.get("steps"));
		assertFalse(PlayGames.increments.containsKey("first"));
	}

	@Test
	public void cloudSaveCommitsTheSnapshotOnceSignedIn() {
		launch(true);
		send(Gamecenter.HANDLER_SAVE_DATA, new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, PlayGames.snapshots.get("snapshotName"));
		Object[] cb = ShadowNative.argsOf("cloudCB").get(0);
		// The first cloudCB argument is 0 for a save and 1 for a load.
		assertEquals(0, cb[0]);
		assertArrayEquals("success".getBytes(), (byte[]) cb[1]);

		PlayGames.offline = true;
		send(Gamecenter.HANDLER_SAVE_DATA, new byte[] {4});
		PlayGames.offline = false;
		PlayGames.snapshotConflict = true;
		send(Gamecenter.HANDLER_SAVE_DATA, new byte[] {5});
		// Failed saves, offline or in conflict, both report (0, null) and leave the stored
		// snapshot as it was.
		assertArrayEquals(new Object[] {0, null}, ShadowNative.argsOf("cloudCB").get(1));
		assertArrayEquals(new Object[] {0, null}, ShadowNative.argsOf("cloudCB").get(2));
		assertEquals(3, ShadowNative.argsOf("cloudCB").size());
		assertArrayEquals(new byte[] {1, 2, 3}, PlayGames.snapshots.get("snapshotName"));
	}

	@Test
	public void cloudLoadGivesTheSavedBytesOrNothing() {
		launch(false);
		send(Gamecenter.HANDLER_CALL_DATA, (byte[]) null);
		// A load with nothing saved gives (1, null).
		assertArrayEquals(new Object[] {1, null}, ShadowNative.argsOf("cloudCB").get(0));

		send(Gamecenter.HANDLER_SAVE_DATA, new byte[] {7, 8});
		send(Gamecenter.HANDLER_CALL_DATA, (byte[]) null);
		// Index 2, because the save's own callback is index 1.
		Object[] cb = ShadowNative.argsOf("cloudCB").get(2);
		assertEquals(1, cb[0]);
		assertArrayEquals(new byte[] {7, 8}, (byte[]) cb[1]);

		PlayGames.snapshotConflict = true;  // after a load that succeeded
		send(Gamecenter.HANDLER_CALL_DATA, (byte[]) null);
		// A conflict gives null data even after an earlier load succeeded.
		assertArrayEquals(new Object[] {1, null}, ShadowNative.argsOf("cloudCB").get(3));

		PlayGames.snapshotConflict = false;
		// Snapshots are cleared only in @Before, so the save above is still there for this launch.
		launch(true);
		send(Gamecenter.HANDLER_CALL_DATA, (byte[]) null);  // signs in first, then loads
		assertArrayEquals(new byte[] {7, 8}, (byte[]) ShadowNative.argsOf("cloudCB").get(0)[1]);
	}

	/** the device's share targets are the host's part */
	void installShareTarget(String type, String packageName, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	@Test
	public void shareSendsTextOrTheSavedImageToTheNamedAppElseThroughAChooser() {
		launch(false);
		installShareTarget("text/plain", "com.example.mail", "com.example.mail.Compose");
		installShareTarget("text/plain", "com.example.chirp", "com.example.chirp.Post");
		// Fields are split on "@": the app, the image file ("null" for text only), then the text.
		// "chirp" picks com.example.chirp.
		send(Gamecenter.HANDLER_SHARE, "chirp@null@Hello");
		Intent sent = started().intent;
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chirp.Post", sent.getComponent().getClassName());
		assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_TEXT));

		// No installed target matches, so a chooser wraps the same text intent.
		send(Gamecenter.HANDLER_SHARE, "nowhere@null@Hello");
		sent = started().intent;
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertEquals("Hello", sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		Environment.getExternalStorageDirectory().mkdirs();
		// The image is written to external storage under the given name, where the share below
		// finds it.
		main.saveDataImage(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff}, 2, 2, 2, "shot.png");
		File shot = new File(Environment.getExternalStorageDirectory(), "shot.png");
		assertTrue(shot.length() > 0);
		installShareTarget("image/png", "com.example.chirp", "com.example.chirp.Post");
		send(Gamecenter.HANDLER_SHARE, "chirp@shot.png@Look");
		sent = started().intent;
		assertEquals("image/png", sent.getType());
		assertEquals("com.example.chirp.Post", sent.getComponent().getClassName());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());  // a file: Uri can't leave the app
		// Without the read grant, the receiving app cannot open the content Uri.
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (Cursor c = main.getContentResolver().query(stream, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// The provider answers the file's display name and its size in bytes.
			assertEquals("shot.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(shot.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
	}
}
