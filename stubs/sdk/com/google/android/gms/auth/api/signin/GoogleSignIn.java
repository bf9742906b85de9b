// Stand-in for Google Sign-In (not served here; a sign-in service): keeps the account last signed
// in on this device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) { return new GoogleSignInClient(); }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) { return last; }

    public static void setLastSignedInAccount(GoogleSignInAccount account) { last = account; }
}
