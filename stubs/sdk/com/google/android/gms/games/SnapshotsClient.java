// Stand-in for Google Play Games services (not served here; Google's server): saved games, one copy
// of each name per player on the stand-in's server, so no conflict arises. An opened save stays open,
// and can't be opened again, until it is committed or discarded.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) { this.account = account; }

    /** A save's name on the server: one per player. */
    private String key(String name) { return account.getId() + "/" + name; }

    /**
     * The policy argument is ignored here, unlike Play Games, which uses it to resolve a conflict
     * between saved versions.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int policy) {
        if (account == null) return Tasks.forException(new IllegalStateException("not signed in"));
        final byte[] stored = Games.snapshots.get(key(name));
        if (stored == null && !createIfNotFound) return Tasks.forException(new IllegalArgumentException("no snapshot " + name));
        if (!Games.openSnapshots.add(key(name))) return Tasks.forException(new IllegalStateException(name + " is already open"));
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, stored != null ? stored : new byte[0])));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (account == null) return Tasks.forException(new IllegalStateException("not signed in"));
        final byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) { return Tasks.forException(e); }
        Games.snapshots.put(key(snapshot.getName()), data);
        Games.openSnapshots.remove(key(snapshot.getName()));
        Log.i(Games.TAG, "saved " + snapshot.getName() + ": " + data.length + " bytes, " + change.getDescription());
        return Tasks.forResult(new SnapshotMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        if (account == null) return Tasks.forException(new IllegalStateException("not signed in"));
        Games.openSnapshots.remove(key(snapshot.getName()));
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) { this.data = data; }

        public T getData() { return data; }
    }
}
