// Stand-in for the Facebook SDK (not served here; a sign-in service): hands a screen's result to
// the callback registered for its request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback { boolean onActivityResult(int resultCode, Intent data); }

    public enum RequestCodeOffset {
        Login, Share;

        public int toRequestCode() { return 0xface + ordinal(); }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) { callbacks.put(requestCode, callback); }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
