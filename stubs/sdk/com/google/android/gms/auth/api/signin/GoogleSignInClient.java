// Stand-in for Google Sign-In (not served here; a sign-in service).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        // This fails with IllegalStateException; the real task fails with ApiException.
        return account != null ? Tasks.forResult(account) : Tasks.<GoogleSignInAccount>forException(new IllegalStateException("sign-in required"));
    }
}
