package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/** Part of the Play Games stand-in (see PlayGames): snapshots by name, in memory. */
public class SnapshotsClient {
	public static class DataOrConflict<T> {
		private final T data;

		DataOrConflict(T data) { this.data = data; }
		public T getData() { return data; }
	}

	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
		if (PlayGames.offline) return Tasks.forException(new IllegalStateException("offline"));
		if (PlayGames.snapshotConflict) return Tasks.forResult(new DataOrConflict<>(null));
		byte[] saved = PlayGames.snapshots.get(name);
		if (saved == null && !createIfNotFound) return Tasks.forException(new IllegalStateException("no snapshot " + name));
		return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, saved)));
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		try {
			PlayGames.snapshots.put(snapshot.name, snapshot.getSnapshotContents().readFully());
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(new SnapshotMetadata());
	}
}
