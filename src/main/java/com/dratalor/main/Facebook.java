/*
 * Drives Facebook sign-in, logout, permission checks and photo sharing, and reports sign-in
 * outcomes to native code. m_userSignIn marks a sign-in started by UserLogin. The login callback
 * and the profile tracker clear it when they report success or failure, so each attempt is
 * reported once. If login succeeds before the profile has loaded, the tracker is started and
 * reports when the profile arrives. GameActivity forwards login and share activity results to
 * GetCbMgr, which is what makes these callbacks fire.
 */
package com.dratalor.main;

import android.graphics.Bitmap;

import com.dratalor.natives.NDK_Glue;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.Collections;

public class Facebook {

    private boolean         m_userSignIn = false;
    private CallbackManager m_cbmgr      = null;
    private ProfileTracker  m_tracker    = null;

    public Facebook() {

        // profile tracker - handle changes to profile

        m_tracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile curProfile) {
                // Only a pending sign-in is reported. The tracker stops after its first change
                // either way, so each start handles a single profile update.
                if (m_userSignIn) {
                    m_userSignIn = false;

                    if (curProfile == null) {
                        NDK_Glue.OnUserAuthFail();
                    } else {
                        final String deviceID = GameActivity.GetContext().GetGms().GetGoogleAdvertisingId();
                        NDK_Glue.OnUserAuthSuccess(deviceID, curProfile.getName(), curProfile.getId());
                    }
                }
                stopTracking();
            }
        };
        // A ProfileTracker begins tracking when constructed, so it is stopped at once and started
        // again only by onSuccess.
        m_tracker.stopTracking();

        // callback - handle callbacks from facebook

        m_cbmgr = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_cbmgr,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    // Without a pending sign-in, as after LoginForPost, a cancel counts as an auth
                    // error rather than a user sign-in failure.
                    if (!m_userSignIn) { // authenticating has failed

                        NDK_Glue.OnAuthError();
                    } else { // user has cancelled sign-in
                        m_userSignIn = false;
                        NDK_Glue.OnUserAuthFail();
                    }
                }

                @Override
                public void onError(FacebookException exc) {
                    if (!m_userSignIn) { // authenticating has failed

                        NDK_Glue.OnAuthError();
                    } else { // user-related error during sign-in
                        m_userSignIn = false;
                        NDK_Glue.OnUserAuthFail();
                    }
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // All three must hold to report at once. Otherwise the flag stays set so the
                    // tracker can report the user once the profile arrives.
                    if (m_userSignIn && Profile.getCurrentProfile() != null && loginResult.getAccessToken() != null){
                        m_userSignIn = false;
                        final String deviceID = GameActivity.GetContext().GetGms().GetGoogleAdvertisingId();
                        NDK_Glue.OnUserAuthSuccess(deviceID, Profile.getCurrentProfile().getName(), Profile.getCurrentProfile().getId());
                    } else { // profile not yet available; wait for it
                        m_tracker.startTracking();
                    }
                }
            }
        );

    }

    public void Logout()   { LoginManager.getInstance().logOut(); }

    public void onPause() {
        m_tracker.stopTracking();
    }

    public void UserLogin() {
        // Set before the login call so the callbacks treat its result as a user sign-in.
        m_userSignIn = true;
        LoginManager.getInstance().logInWithReadPermissions(GameActivity.GetContext(), Collections.singleton("public_profile"));
    }

    public void LoginForPost() {
        // login requesting publish permission
        m_userSignIn = false;
        // With the flag cleared, a cancel or error here is reported as an auth error, and success
        // only starts the tracker, which then reports nothing.
        LoginManager.getInstance().logInWithPublishPermissions(GameActivity.GetContext(), Collections.singleton("publish_actions"));
    }

    public CallbackManager GetCbMgr() { return m_cbmgr; }

    public boolean UserAuthenticated() {
        // Needs a current profile and a token whose granted permissions include public_profile; if
        // either is missing, the result is false.
        return ((Profile.getCurrentProfile() != null) && (AccessToken.getCurrentAccessToken() != null) &&
                (AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile")));
    }
    public boolean HasPublishPermission() {
        return ((AccessToken.getCurrentAccessToken() != null) &&
                (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")));
    }

    public void PublishScreenShot(Bitmap bmp) {
        final SharePhoto    share = new SharePhoto.Builder().setBitmap(bmp).build();
        final SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(share).build();
        // Posts with the current token and a null callback, so the share's outcome is not reported
        // anywhere.
        ShareApi.share(photoContent, null);
    }
}
