// Stand-in for the Facebook SDK (not served here; a sign-in service): posts a photo on the
// stand-in's server (a log line) only when publish_actions is granted.
package com.facebook.share;

import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    public static void share(SharePhotoContent content, FacebookCallback<String> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getPermissions().contains("publish_actions")) {
            Log.w("ShareApi", "share refused: publish_actions not granted");
            if (callback != null) callback.onError(new FacebookException("publish_actions not granted"));
            return;
        }
        for (SharePhoto photo : content.getPhotos()) {
            final Bitmap bmp = photo.getBitmap();
            // Only logged here; the real API uploads the photo.
            Log.i("ShareApi", "posted photo " + bmp.getWidth() + "x" + bmp.getHeight() + " for " + token.getUserId());
        }
        if (callback != null) callback.onSuccess("post");
    }
}
