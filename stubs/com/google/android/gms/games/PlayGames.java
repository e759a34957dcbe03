package com.google.android.gms.games;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games Services v2, a sign-in and games service that can't be had here.
 * It signs a local player in (unless a test's own call sets signInRefused) and keeps the best submitted
 * scores, the unlocked and incremented achievements and the snapshots by name in memory.
 * Its Tasks are those of the real play-services-tasks. While a test's own call sets offline, the player and
 * snapshots can't be fetched; while it sets snapshotConflict, opening a snapshot gives a conflict (no data).
 */
public class PlayGames {
	/** set by a test's own call only: sign-in is refused */
	public static boolean signInRefused = false;
	/** set by a test's own call only */
	public static boolean offline = false, snapshotConflict = false;
	public static final Map<String, Long> scores = new HashMap<>();
	public static final Set<String> unlocked = new HashSet<>();
	public static final Map<String, Integer> increments = new HashMap<>();
	public static final Map<String, byte[]> snapshots = new HashMap<>();

	public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
	public static PlayersClient getPlayersClient(Activity activity) { return new PlayersClient(); }
	public static LeaderboardsClient getLeaderboardsClient(Activity activity) { return new LeaderboardsClient(); }
	public static AchievementsClient getAchievementsClient(Activity activity) { return new AchievementsClient(); }
	public static SnapshotsClient getSnapshotsClient(Activity activity) { return new SnapshotsClient(); }
}
