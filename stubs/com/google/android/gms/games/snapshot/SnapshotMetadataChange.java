package com.google.android.gms.games.snapshot;

/** Part of the Play Games stand-in (see PlayGames): no change to a snapshot's metadata. */
public class SnapshotMetadataChange {
	public static class Builder {
		public SnapshotMetadataChange build() { return new SnapshotMetadataChange(); }
	}
}
