package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Part of the Play Games stand-in (see PlayGames): keeps each leaderboard's best score. */
public class LeaderboardsClient {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String EXTRA_ID = "leaderboardId";

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent(ACTION_SHOW));
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId));
	}

	public void submitScore(String leaderboardId, long score) {
		PlayGames.scores.merge(leaderboardId, score, Math::max);
	}
}
