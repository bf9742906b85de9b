// Stand-in for the APK expansion downloader library (not served here); the Play download server is
// not here either, so no download is ever started.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    /**
     * This stub always returns NO_DOWNLOAD_REQUIRED; the library can start a download.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Log.i("Downloader", "download check for " + context.getPackageName() + " from " + serviceClass.getSimpleName() + ": no download");
        return NO_DOWNLOAD_REQUIRED;
    }
}
