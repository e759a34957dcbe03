package com.google.android.gms.games;

import android.content.Context;

/** Part of the Play Games Services v2 stand-in (see PlayGames): nothing to set up. */
public class PlayGamesSdk {
	public static void initialize(Context context) {
	}
}
