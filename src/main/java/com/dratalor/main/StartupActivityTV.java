package com.dratalor.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.File;

/**
 * The launcher: tells a TV from other devices, finds the delivered expansion files and starts the
 * game.
 */
public class StartupActivityTV extends Activity
{
    /**
     * Static and set before the game starts, so the game can read it at startup.
     */
    public static boolean IsAndroidTV = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the type bits of uiMode are compared; the night bits would break the equality.
        final int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        IsAndroidTV = (uiMode == Configuration.UI_MODE_TYPE_TELEVISION);

        GameActivity.SetObbPathMain(FindObb("main", GameActivity.ObbSizeMain()));
        // The patch file is looked for only when the game declares one.
        if (GameActivity.HasObbPatch())
            GameActivity.SetObbPathPatch(FindObb("patch", GameActivity.ObbSizePatch()));

        startActivity(new Intent(this, GameActivity.class));
        // Finishing removes the launcher, so going back from the game does not return to it.
        finish();
    }

    // the delivered file <kind>.<versionCode>.<package>.obb, or null when missing or of another size
    private String FindObb(String kind, long size)
    {
        try {
            final int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            final File obb = new File(getObbDir(), kind + "." + version + "." + getPackageName() + ".obb");

            // The size must match exactly, so a partly delivered file is treated as missing.
            return (obb.isFile() && obb.length() == size) ? obb.getPath() : null;
        } catch (PackageManager.NameNotFoundException e) { return null; }
    }
}
