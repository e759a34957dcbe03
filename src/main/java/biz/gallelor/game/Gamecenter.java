/*
 * Connects the native game engine to Google Play Games services and to Android sharing. Requests
 * are posted through sendMessage, queued on AppHandler and dispatched in handleMessage. Each
 * request calls a Play Games client, starts a share intent, or reads or writes the single cloud
 * snapshot. If a request needs sign-in and the player is signed out, the request is parked in
 * showPopupWhenSignIn with its id or data, and signIn runs. Once authentication succeeds,
 * doWhenSignIn posts the parked request again. Cloud results go back to the engine through
 * Native.cloudCB.
 */
package biz.gallelor.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import biz.gallelor.jeansboutique2glfree.Main;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * An activity whose onCreate initializes Play Games and starts sign-in at once; bLogin records the
 * outcome for every later request.
 */
public class Gamecenter extends AppCompatActivity {

	////////////////////////////////////////////////////////////////////////
	// 변수
	////////////////////////////////////////////////////////////////////////
	final static public String tag = "Gamecenter";
	// Handler.
	final static public int HANDLER_SIGN = 0;
	/**
	 * These codes, with HANDLER_SIGN above, are the Message.what values handleMessage understands;
	 * each one's String or byte[] payload is parsed there.
	 */
	final static public int HANDLER_SEND_LEADERBOARD = 1;
	final static public int HANDLER_SHOW_LEADERBOARD = 2;
	final static public int HANDLER_SEND_ACHIEVEMENT = 3;
	final static public int HANDLER_SHOW_ACHIEVEMENT = 4;
	final static public int HANDLER_SHARE = 5;
	final static public int HANDLER_SAVE_DATA = 6;
	final static public int HANDLER_CALL_DATA = 7;
	/**
	 * Request codes for startActivityForResult; RC_SHARE_TWITTER is used for every share intent,
	 * text or image, whatever app receives it.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	private static final int RC_SHARE_TWITTER = 2005;

	/**
	 * Only a successful signIn callback sets this to true, and nothing here sets it back, so
	 * isSignedIn reports whether any sign-in has succeeded in this instance.
	 */
	boolean bLogin = false;

	/**
	 * Filled asynchronously with the current player's display name after sign-in; stays null until
	 * that lookup succeeds and is shared across instances because it is static.
	 */
	static String playerName;

	////////////////////////////////////////////////////////////////////////
	// Google play game service
	////////////////////////////////////////////////////////////////////////
	int showPopupWhenSignIn = 0;
	/**
	 * showPopupWhenSignIn above holds the request deferred until sign-in: 0 none, 1 leaderboard
	 * (id kept here), 2 achievements, 3 save, 4 load; only one is held, so a newer deferred
	 * request replaces an older one.
	 */
	String leaderboardIdWhenSignIn;
	/**
	 * Payload for HANDLER_SAVE_DATA: sendMessage(int, byte[]) copies the caller's bytes here, and
	 * the save case reads this field rather than Message.obj.
	 */
	byte[] dataWhenSignIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sign-in starts right away, so a request posted soon after creation may still see bLogin
		// false and take the deferred path.
		initGC();
	} // onCreate

	boolean isSignedIn() {
		return bLogin;
	}

	/**
	 * Replays the deferred request by posting it again; it runs only after bLogin is set, so
	 * handleMessage now takes the signed-in branch. Any nonzero code other than 1 to 3 is treated
	 * as a load.
	 */
	void doWhenSignIn() {
		// after signing in
		if (showPopupWhenSignIn != 0) {
			if (showPopupWhenSignIn == 1) {
				// leardeboard.
				sendMessage(Gamecenter.HANDLER_SHOW_LEADERBOARD, leaderboardIdWhenSignIn);
			} else if (showPopupWhenSignIn == 2) {
				// achivements.
				sendMessage(Gamecenter.HANDLER_SHOW_ACHIEVEMENT, "none");
			} else if (showPopupWhenSignIn == 3) {
				// save data.
				int n = dataWhenSignIn.length;
				// This copy goes to sendMessage, which copies it back into dataWhenSignIn before
				// the save message is handled.
				byte[] byData = new byte[n];
				for(int i=0;i<n;i++) byData[i] = dataWhenSignIn[i];
				sendMessage(Gamecenter.HANDLER_SAVE_DATA, byData);
			} else {
				// call data.
				int n = (dataWhenSignIn == null) ? 0 : dataWhenSignIn.length;
				// A null dataWhenSignIn gives an empty array here; the load case does not read
				// these bytes.
				byte[] byData = new byte[n];
				for(int i=0;i<n;i++) byData[i] = dataWhenSignIn[i];
				sendMessage(Gamecenter.HANDLER_CALL_DATA, byData);
			}
		}
		// Cleared in every case so a deferred request is replayed at most once per successful
		// sign-in.
		showPopupWhenSignIn = 0;
	}
	
	void initGC() {
		// PlayGamesSdk must be initialized before any PlayGames client is obtained, so this comes
		// before signIn.
		PlayGamesSdk.initialize(this);
		signIn();

	}


	/**
	 * Counts as authenticated only when the task succeeded and its result reports isAuthenticated;
	 * otherwise it only logs, and any deferred request keeps waiting in showPopupWhenSignIn.
	 */
	void signIn() {
		PlayGames.getGamesSignInClient(getActivity())
			.signIn()
			.addOnCompleteListener(isAuthenticatedTask -> {
				boolean isAuthenticated =
					(isAuthenticatedTask.isSuccessful() &&
						isAuthenticatedTask.getResult().isAuthenticated());

				if (isAuthenticated) {
					// Set before doWhenSignIn below so the replayed message finds the player
					// signed in.
					bLogin = true;
					Log.d(tag, "isAuthenticated true");
					PlayersClient pClient = PlayGames.getPlayersClient(getActivity());
					Task<Player> pTask = pClient.getCurrentPlayer();
					// The player lookup runs on its own; doWhenSignIn below does not wait for
					// playerName.
					pTask.addOnCompleteListener(playerTask -> {
						if (!playerTask.isSuccessful()) return;
						Log.e(tag, "id " + playerTask.getResult().getPlayerId() + ", name " + playerTask.getResult().getDisplayName());
						playerName = new String(playerTask.getResult().getDisplayName());
					});

					doWhenSignIn();

				} else {
					Log.e(tag, "isAuthenticated false");
					Log.d(tag, "signIn");
				}
			});
	} // signIn

	void signOut() {
	}

	/**
	 * If the intent cannot be fetched, no listener handles it and nothing is shown.
	 */
	void showLeaderboards() {
		PlayGames.getLeaderboardsClient(Gamecenter.this)
			.getAllLeaderboardsIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					// Handle the successful retrieval of the intent to view all leaderboards
					startActivityForResult(intent, RC_LEADERBOARD_UI);
				}
			});
	}

	void showLeaderboards(final String leaderboardId) {
		PlayGames.getLeaderboardsClient(Gamecenter.this)
			.getLeaderboardIntent(leaderboardId)
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					// Handle the successful retrieval of a leaderboard intent
					startActivityForResult(intent, RC_LEADERBOARD_UI);
				}
			});
	}

	/**
	 * Submits without observing the returned task, so a failed submission goes unnoticed here.
	 */
	void sendLeaderboards(final String id, int score) {
		PlayGames.getLeaderboardsClient(Gamecenter.this)
			.submitScore(id, score);
	}

	void showAchievements() {
		PlayGames.getAchievementsClient(Gamecenter.this)
			.getAchievementsIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					// Handle the successful retrieval of the achievements intent
					startActivityForResult(intent, RC_ACHIEVEMENT_UI);
				}
			});
	}
	
	void unlockAchievement(String id) {
		PlayGames.getAchievementsClient(Gamecenter.this)
			.unlock(id);
	}
	
	/**
	 * Adds s steps to an incremental achievement; handleMessage routes the value -1 to
	 * unlockAchievement instead.
	 */
	void sendAchievement(String id, int s) {
		PlayGames.getAchievementsClient(Gamecenter.this)
			.increment(id, s);
	}

	////////////////////////////////////////////////////////////////////////
	// Handler.
	////////////////////////////////////////////////////////////////////////
	AppHandler aHandler = new AppHandler(this);

	/**
	 * The string is copied into obj, and handleMessage casts obj back to String; a null strObj
	 * throws here.
	 */
	public void sendMessage(int nWhat, String strObj) {
		Message msg = new Message();
		msg.what = nWhat;
		msg.obj = new String(strObj);
		aHandler.sendMessage(msg);
	}
	
	/**
	 * Byte payloads are not attached to the Message: they are copied into dataWhenSignIn, which
	 * the save case reads when the message is handled. A null array still posts the message but
	 * leaves the earlier contents in place.
	 */
	public void sendMessage(int nWhat, byte[] byObj) {
		Message msg = new Message();
		msg.what = nWhat;
		if (byObj != null) {
			int n = byObj.length;
			dataWhenSignIn = new byte[n];
			for(int i=0;i<n;i++) dataWhenSignIn[i] = byObj[i];
		}
		aHandler.sendMessage(msg);
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
	 * after it is collected is dropped. The no-argument Handler constructor binds it to the looper
	 * of the thread that constructs the activity.
	 */
	static class AppHandler extends Handler {
		WeakReference<Gamecenter> handler;
		
		AppHandler(Gamecenter h){
			handler = new WeakReference<Gamecenter>(h);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Gamecenter h = handler.get();
			if (h != null) {
				h.handleMessage(msg);
			}
		}
	}

	/**
	 * Show and cloud requests made while signed out are deferred and start sign-in. Score and
	 * achievement sends made while signed out return without effect.
	 */
	public void handleMessage(Message msg) {
		// 저장용 변수들.
		String[] strSplit;

		switch (msg.what) {
		case HANDLER_SIGN:
			// Payload is a decimal string: "0" calls signOut; any other number clears a deferred
			// request and starts sign-in. A non-numeric string throws NumberFormatException.
			if (Integer.parseInt((String)msg.obj) == 0) {
				// sign out.
				signOut();
			} else {
				// sign in.
				showPopupWhenSignIn = 0;
				signIn();
			}
			break;
		case HANDLER_SHOW_LEADERBOARD:
			String stID = (String)msg.obj;
			if (isSignedIn()) {
				// The literal "all" opens the list of every leaderboard; anything else is taken as
				// a single leaderboard id.
				if (stID.equals("all") == true) {
					showLeaderboards();
				} else {
					showLeaderboards(stID);
				}
			} else {
				showPopupWhenSignIn = 1;
				leaderboardIdWhenSignIn = stID;
				signIn();
			}
			break;
		case HANDLER_SHOW_ACHIEVEMENT:
			if (isSignedIn()) {
				showAchievements();
			} else {
				showPopupWhenSignIn = 2;
				signIn();
			}
			break;
		case HANDLER_SEND_LEADERBOARD:
			if (!isSignedIn()) return;
			
			// id and score.
			strSplit = ((String)msg.obj).split("/");
			// Payload is "id/score", e.g. "abc/1500" submits 1500 to abc; a payload without '/'
			// throws ArrayIndexOutOfBoundsException.
			sendLeaderboards(strSplit[0], Integer.parseInt(strSplit[1]));
			
			break;
			
		case HANDLER_SEND_ACHIEVEMENT:
			if (!isSignedIn()) return;
			
			// id and percentage.
			strSplit = ((String)msg.obj).split("/");
			int percentage = Integer.parseInt(strSplit[1]);
			// A value of -1 unlocks the achievement outright; any other value, e.g. "abc/3",
			// increments abc by 3 steps.
			if (percentage == -1) {
				// unlock this achievement.
				unlockAchievement(strSplit[0]);
			} else {
				// send percentage.
				sendAchievement(strSplit[0], percentage);
			}
			break;
		case HANDLER_SHARE:
			// Given "mail@null@Hi", the file part "null" makes this share the text Hi. A real file
			// name shares that image from external storage. Text that contains '@' is split again,
			// and only the part up to the next '@' is sent.
			strSplit = ((String)msg.obj).split("@");
			// mail@filename@str
			share(strSplit[0],strSplit[1],strSplit[2]);
			break;
		case HANDLER_SAVE_DATA:
			if (isSignedIn()) {
				// Saves the bytes stored by sendMessage(int, byte[]), not msg.obj.
				saveData(dataWhenSignIn);
			} else {
				showPopupWhenSignIn = 3;
				signIn();
			}
			break;
		case HANDLER_CALL_DATA:
			if (isSignedIn()) {
				callData();
			} else {
				showPopupWhenSignIn = 4;
				signIn();
			}
			break;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// 공유를 위한 기능들.
	////////////////////////////////////////////////////////////////////////
	void saveBitmapImage(Bitmap b, String strFilePath) {
		// Writes the bitmap as PNG, where the quality argument is ignored; any failure is only
		// printed, so callers get no signal.
		try {
			File f = new File(strFilePath);
			OutputStream fOut = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * offset is passed to setPixels as the row stride and must be at least width. For example, a
	 * 320-wide image in an array of 320 ints per row uses offset 320. The file goes to the
	 * external storage root, the same place share() reads it from.
	 */
	void saveDataImage(int pixel[], int width, int height, int offset, String strFile) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixel, 0, offset, 0, 0, width, height);
		saveBitmapImage(bitmap, Environment.getExternalStorageDirectory()+"/"+strFile);
		// Frees the pixel memory once the PNG is written; the bitmap must not be used afterwards.
		bitmap.recycle();
	}

	void share(String mail, String strFile,String strMsg) {
		// The literal string "null", not a null reference, selects the text path.
		if (strFile.equals("null") == true) {
			shareWithMsg(mail, strMsg);
		} else {
			shareWithImg(mail, Environment.getExternalStorageDirectory()+"/"+strFile);
		}
	}

	/**
	 * The image is shared as a FileProvider URI with authority packageName + ".fileprovider". That
	 * authority must match a declared provider covering the path; otherwise getUriForFile throws
	 * and the error is only logged.
	 */
	void shareWithImg(String mail, String picName) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(picName)));
				// The first target whose lower-cased package or activity name contains mail is
				// launched directly; mail is compared as given, so only a lower-case value can
				// match. With no match a chooser is shown, and with no targets at all nothing
				// happens.
				for (ResolveInfo info : resInfo)
				if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).contains(mail) || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains(mail)) {
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
					Main.main.startActivityForResult(share, RC_SHARE_TWITTER);
					return;
				}
				Intent chooser = Intent.createChooser(share, "Select app to share");
				Main.main.startActivityForResult(chooser, RC_SHARE_TWITTER);
			}
		} catch (Exception e) {
			Log.e("VM", "Exception while sending image on" + mail + " " + e.getMessage());
		}
	}
	
	/**
	 * Uses the same target selection as shareWithImg, sending strMsg as EXTRA_TEXT with no URI
	 * permission needed.
	 */
	void shareWithMsg(String mail, String strMsg) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				share.putExtra(Intent.EXTRA_TEXT, strMsg);
				for (ResolveInfo info : resInfo)
				if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).contains(mail) || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains(mail)) {
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
					Main.main.startActivityForResult(share, RC_SHARE_TWITTER);
					return;
				}
				Intent chooser = Intent.createChooser(share, "Select app to share");
				Main.main.startActivityForResult(chooser, RC_SHARE_TWITTER);
			}
		} catch (Exception e) {
			Log.e("VM", "Exception while sending image on" + mail + " " + e.getMessage());
		}
	}

	////////////////////////////////////////////////////////////////////////
	// save/call data.
	////////////////////////////////////////////////////////////////////////
	String snapshotName = "snapshotName"; // no spaces.
	/**
	 * Set inside the load chain and read by its completion listener; one field shared by every
	 * callData call. snapshotName above names the one snapshot both saveData and callData open.
	 */
	boolean resultOfCallData;

	/**
	 * Opens the snapshot without creating it, so a player with no save gets the failure path.
	 * While signed in, each call ends in exactly one cloudCB(1, ...), carrying the bytes on
	 * success and null otherwise.
	 */
	void callData() {
		if (!isSignedIn()) return;

		PlayGames.getSnapshotsClient(Gamecenter.this)
			.open(snapshotName, false)
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Handle failure to open the snapshot
					resultOfCallData = false;
				}
			})
			.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
				@Override
				public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
					// If the open failed, getResult throws here; that fails the chained task and
					// leads to cloudCB(1, null) below.
					Snapshot snapshot = task.getResult().getData();
					// Opening the snapshot was a success and any conflicts have been resolved.
					try {
						// Extract the raw data from the snapshot.
						resultOfCallData = true;
						return snapshot.getSnapshotContents().readFully();
					} catch (IOException e) {
						resultOfCallData = false;
					}
					return null;
				}
			})
			.addOnCompleteListener(new OnCompleteListener<byte[]>() {
				@Override
				public void onComplete(Task<byte[]> task) {
					if (!resultOfCallData || !task.isSuccessful()) {
						// The first argument is 1 for loads and 0 for saves; the outcome is
						// carried by whether data is null.
						Native.cloudCB(1, null);
					} else {
						byte[] byResult = task.getResult();
						Native.cloudCB(1, byResult);
					}
				}
			});
	}

	/**
	 * Opens or creates the snapshot, overwrites its contents with data and commits with an empty
	 * metadata change. A successful commit sends cloudCB(0, "success" bytes); open failure,
	 * conflict or commit failure each send cloudCB(0, null).
	 */
	void saveData(byte[] data) {
		if (!isSignedIn()) return;

		final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(Gamecenter.this);

		snapshotsClient.open(snapshotName, true)
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Handle failure to open the snapshot
					Native.cloudCB(0, null);
				}
			})
			.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
				@Override
				public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					if (!task.isSuccessful()) return; // the failure listener has told the engine
					Snapshot snapshot = task.getResult().getData();
					if (snapshot == null) { // a conflict
						Native.cloudCB(0, null);
						return;
					}
					// Opening the snapshot was a success and any conflicts have been resolved.
					// Set the data payload for the snapshot.
					snapshot.getSnapshotContents().writeBytes((data));

					// Create the change operation.
					SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();

					// Commit the operation.
					snapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
						@Override
						public void onComplete(Task<SnapshotMetadata> task) {
							if (task.isSuccessful()) {
								Native.cloudCB(0, "success".getBytes());
							} else {
								Native.cloudCB(0, null);
							}
						}
					});
				}
			});
	}

	/**
	 * Returns this activity; signIn uses it to obtain Play Games clients.
	 */
	Activity getActivity() {
		return this;
	}
} // End of Gamecenter.
