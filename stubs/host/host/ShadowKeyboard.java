// Stand-in for the device's soft keyboard service: answers the ResultReceiver given to
// showSoftInput and hideSoftInputFromWindow as the system does (shown, hidden, or unchanged when it
// already was), which Robolectric's InputMethodManager never does.
package host;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@Implements(InputMethodManager.class)
public class ShadowKeyboard extends ShadowInputMethodManager {
    @Implementation
    @Override
    protected boolean showSoftInput(View view, int flags, ResultReceiver receiver) {
        final boolean was = isSoftInputVisible();
        super.showSoftInput(view, flags, receiver);
        // This answers before returning; on a device the answer comes later, from the system
        // service.
        if (receiver != null) receiver.send(was ? InputMethodManager.RESULT_UNCHANGED_SHOWN : InputMethodManager.RESULT_SHOWN, null);
        return true;
    }

    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver receiver) {
        final boolean was = isSoftInputVisible();
        super.hideSoftInputFromWindow(windowToken, flags, receiver);
        if (receiver != null) receiver.send(was ? InputMethodManager.RESULT_HIDDEN : InputMethodManager.RESULT_UNCHANGED_HIDDEN, null);
        return true;
    }
}
