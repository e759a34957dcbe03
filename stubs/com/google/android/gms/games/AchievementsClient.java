package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Part of the Play Games stand-in (see PlayGames): keeps unlocked and incremented achievements. */
public class AchievementsClient {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent(ACTION_SHOW));
	}

	public void unlock(String id) {
		PlayGames.unlocked.add(id);
	}

	public void increment(String id, int numSteps) {
		PlayGames.increments.merge(id, numSteps, Integer::sum);
	}
}
