package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Part of the Play Games stand-in (see PlayGames). */
public class PlayersClient {
	public Task<Player> getCurrentPlayer() {
		if (PlayGames.offline) return Tasks.forException(new IllegalStateException("offline"));
		return Tasks.forResult(new Player());
	}
}
