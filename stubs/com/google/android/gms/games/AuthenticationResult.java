package com.google.android.gms.games;

/** Part of the Play Games stand-in (see PlayGames). */
public class AuthenticationResult {
	private final boolean authenticated;

	AuthenticationResult(boolean authenticated) { this.authenticated = authenticated; }
	public boolean isAuthenticated() { return authenticated; }
}
