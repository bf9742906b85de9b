// Stand-in for Google Play Games services (not served here; Google's server): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Player {
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) { this.account = account; }

    public String getDisplayName() { return account.getDisplayName(); }

    public String getPlayerId() { return account.getId(); }
}
