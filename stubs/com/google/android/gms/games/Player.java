package com.google.android.gms.games;

/** Part of the Play Games stand-in (see PlayGames): the local player. */
public class Player {
	public String getPlayerId() { return "local"; }
	public String getDisplayName() { return "Local Player"; }
}
