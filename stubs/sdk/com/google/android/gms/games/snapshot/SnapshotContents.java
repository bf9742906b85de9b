// Stand-in for Google Play Games services (not served here; Google's server): a saved game's bytes.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) { this.data = data.clone(); }

    /**
     * This stub always returns true, unlike Play Games, where false means the bytes were not
     * written.
     */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException { return data.clone(); }
}
