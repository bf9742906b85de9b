// Stand-in for Google Play Games services (not served here; Google's server).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Builds a change that holds only a description; setCoverImage ignores its bitmap in this stub,
 * unlike Play Games, which keeps it as the save's cover image.
 */
public class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) { this.description = description; }

    public String getDescription() { return description; }

    public static final class Builder {
        private String description;

        public Builder setCoverImage(Bitmap coverImage) { return this; }

        public Builder setDescription(String description) { this.description = description; return this; }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(description); }
    }
}
