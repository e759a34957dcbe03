package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Part of the Play Games stand-in (see PlayGames): a snapshot's bytes. */
public class SnapshotContents {
	private byte[] bytes = new byte[0];

	public byte[] readFully() throws IOException { return bytes.clone(); }
	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}
