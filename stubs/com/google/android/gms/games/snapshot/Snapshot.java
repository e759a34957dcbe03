package com.google.android.gms.games.snapshot;

/** Part of the Play Games stand-in (see PlayGames): an open snapshot. */
public class Snapshot {
	public final String name;
	private final SnapshotContents contents = new SnapshotContents();

	public Snapshot(String name, byte[] saved) {
		this.name = name;
		if (saved != null) contents.writeBytes(saved);
	}
	public SnapshotContents getSnapshotContents() { return contents; }
}
