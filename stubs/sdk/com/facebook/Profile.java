// Stand-in for the Facebook SDK (not served here; a sign-in service): the signed-in user's
// profile; a change is told to each tracking ProfileTracker.
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id, name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() { return current; }

    public static void setCurrentProfile(Profile profile) {
        final Profile old = current;
        current = profile;
        ProfileTracker.notifyChange(old, profile);
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
