package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Part of the Play Games stand-in (see PlayGames): signs the local player in. */
public class GamesSignInClient {
	public Task<AuthenticationResult> signIn() {
		return Tasks.forResult(new AuthenticationResult(!PlayGames.signInRefused));
	}
}
