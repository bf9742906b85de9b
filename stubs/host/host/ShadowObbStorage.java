// Stand-in for the device's OBB mounting, which Robolectric lacks: mountObb "mounts" an existing
// file at a folder of its own and tells the listener MOUNTED (ERROR_ALREADY_MOUNTED the next time,
// for the same StorageManager) on the main looper, as a device does; a missing file gets
// ERROR_COULD_NOT_MOUNT.
package host;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(StorageManager.class)
public class ShadowObbStorage extends ShadowStorageManager {
    private final Map<String, String> mounted = new HashMap<>();

    @Implementation
    protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
        final int state;
        final File file = new File(rawPath);
        if (mounted.containsKey(rawPath)) {
            state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
        } else if (file.isFile()) {
            // The folder stays empty, while a device shows the OBB's files there.
            final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb/" + file.getName());
            folder.mkdirs();
            mounted.put(rawPath, folder.getPath());
            state = OnObbStateChangeListener.MOUNTED;
        } else {
            state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onObbStateChange(rawPath, state); }
        });
        return true;
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) { return mounted.get(rawPath); }
}
