// Stand-in for Google Play Games services (not served here; Google's server): an open saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public String getName() { return name; }

    public SnapshotContents getSnapshotContents() { return contents; }
}
