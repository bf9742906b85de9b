/*
 * Mounts up to two expansion files through StorageManager and passes each mounted path to
 * NDK_Glue: the main file as the root path and the patch as the patch path. m_pending counts the
 * mounts that have not yet succeeded. Mount sets it, each successful listener call lowers it, and
 * the callback fires when it reaches zero. A mount that reports any other state only logs, so the
 * callback is not called in that case; StartupTest expects no AppInitialization then.
 */
package com.dratalor.main;

import android.app.Activity;
import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import com.dratalor.natives.NDK_Glue;

/**
 * Mounts the expansion files and hands their mounted paths to the engine; the callback runs once
 * all of them are mounted.
 */
public class ObbManager
{
    private static final String TAG = "ObbManager";

    private final StorageManager   m_storage;
    private final ObbMountCallback m_callback;
    /**
     * Mounts not yet reported as mounted. Each Mount call resets it.
     */
    private int m_pending = 0;

    public ObbManager(Activity activity, ObbMountCallback callback)
    {
        m_storage  = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        m_callback = callback;
    }

    public void Mount(String main, String patch)
    {
        // For example, a main file and a patch give 2, and a main file alone gives 1.
        m_pending = (main != null ? 1 : 0) + (patch != null ? 1 : 0);

        // With nothing to mount, the callback runs at once and no path is sent to NDK_Glue.
        if (m_pending == 0) { m_callback.onAllObbMounted(); return; }
        // The count is set before any mount starts, so a listener that answers quickly cannot
        // bring it to zero too early.
        if (main != null)  { MountObb(main, true); }
        if (patch != null) { MountObb(patch, false); }
    }

    private void MountObb(String path, final boolean main)
    {
        m_storage.mountObb(path, null, new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String file, int state) {
                // ERROR_ALREADY_MOUNTED counts as success, because the file is still mounted and
                // its path can still be queried.
                if (state != MOUNTED && state != ERROR_ALREADY_MOUNTED) {
                    Log.e(TAG, "cannot mount " + file + ": state " + state);
                    return;
                }

                final String mounted = m_storage.getMountedObbPath(file);
                if (main) { NDK_Glue.SetRootPath(mounted); }
                else      { NDK_Glue.SetPatchPath(mounted); }

                // Only successful mounts reach this decrement.
                if (--m_pending == 0)
                    m_callback.onAllObbMounted();
            }
        });
    }
}
