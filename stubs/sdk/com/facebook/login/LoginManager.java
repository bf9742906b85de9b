// Stand-in for the Facebook SDK (not served here; a sign-in service). Login opens the login screen
// for a result; its answer (RESULT_OK with "name" and "id" extras for an account) makes the access
// token, with the permissions asked beside those already granted, and the profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN", EXTRA_PERMISSIONS = "permissions";
    private static final LoginManager instance = new LoginManager();
    private final Set<String> asked = new HashSet<>();

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) manager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                            callback.onError(new FacebookException("login failed"));
                        } else {
                            final Set<String> granted = new HashSet<>(asked);
                            final AccessToken old = AccessToken.getCurrentAccessToken();
                            if (old != null) granted.addAll(old.getPermissions());
                            final AccessToken token = new AccessToken(data.getStringExtra("id"), granted);
                            AccessToken.setCurrentAccessToken(token);
                            Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                            callback.onSuccess(new LoginResult(token));
                        }
                        return true;
                    }
                });
    }

    /**
     * Neither method checks the kind of permission, whereas the real SDK throws FacebookException
     * when a publish permission is passed for read, or the reverse.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) { logIn(activity, permissions); }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) { logIn(activity, permissions); }

    private void logIn(Activity activity, Collection<String> permissions) {
        asked.clear();
        asked.addAll(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
