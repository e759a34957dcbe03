package com.google.android.gms.games.snapshot;

/** Part of the Play Games stand-in (see PlayGames): what a commit returns. */
public class SnapshotMetadata {
}
