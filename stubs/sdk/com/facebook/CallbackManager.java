// Stand-in for the Facebook SDK (not served here; a sign-in service): routes screen results.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new CallbackManagerImpl(); }
    }
}
