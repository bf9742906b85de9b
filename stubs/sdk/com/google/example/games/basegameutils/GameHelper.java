// Stand-in for GameHelper (BaseGameUtils, not served here) over Google Sign-In, a sign-in service.
// A user sign-in opens the sign-in screen for request 9001; its answer (RESULT_OK with "name" and
// "id" extras for an account) signs in. A connect without a screen signs the last account in again.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Keeps sign-in state in a flag: onStart signs the last account in again when connectOnStart is
 * set, and every sign-in result is reported to the listener, so setup must be called before any
 * sign-in.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 1;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static final int RC_SIGN_IN = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity activity;
    private GameHelperListener listener;
    private boolean connectOnStart = true, signedIn = false;

    public GameHelper(Activity activity, int clientsToUse) { this.activity = activity; }

    public void setup(GameHelperListener listener) { this.listener = listener; }

    /**
     * The limit is ignored in this stub, unlike BaseGameUtils, which caps automatic sign-in
     * attempts.
     */
    public void setMaxAutoSignInAttempts(int max) {}

    public void setConnectOnStart(boolean connect) { connectOnStart = connect; }

    public void onStart(Activity act) {
        activity = act;
        if (connectOnStart) initialConnect();
    }

    public void onStop() {}

    public boolean isSignedIn() { return signedIn; }

    public GoogleSignInAccount getApiClient() { return signedIn ? GoogleSignIn.getLastSignedInAccount(activity) : null; }

    public void beginUserInitiatedSignIn() { activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN); }

    public void initialConnect() { signIn(GoogleSignIn.getLastSignedInAccount(activity)); }

    public void disconnect() {
        signedIn = false;
        GoogleSignIn.setLastSignedInAccount(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) return;
        final boolean account = resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null;
        signIn(account ? new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name")) : null);
    }

    private void signIn(GoogleSignInAccount account) {
        signedIn = account != null;
        if (!signedIn) {
            listener.onSignInFailed();
            return;
        }
        GoogleSignIn.setLastSignedInAccount(account);
        listener.onSignInSucceeded();
    }
}
