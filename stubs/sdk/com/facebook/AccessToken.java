// Stand-in for the Facebook SDK (not served here; a sign-in service): the current access token.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    /**
     * Kept in memory only; the SDK also saves it.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }
}
