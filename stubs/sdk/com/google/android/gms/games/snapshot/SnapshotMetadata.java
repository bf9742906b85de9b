// Stand-in for Google Play Games services (not served here; Google's server): what a commit answers.
package com.google.android.gms.games.snapshot;

/**
 * Empty in this stub, unlike Play Games, whose metadata gives the save's description and
 * timestamps.
 */
public class SnapshotMetadata {
}
