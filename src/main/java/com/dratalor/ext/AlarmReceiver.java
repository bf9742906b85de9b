/*
 * Handles an alarm broadcast by asking the expansion downloader library to start its download
 * service if one is still needed, naming this receiver as the alarm target.
 */
package com.dratalor.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmReceiver extends BroadcastReceiver {
	 
    @Override
    public void onReceive(Context c, Intent i) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(c, i,
                    AlarmReceiver.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, and the broadcast then ends.
            e.printStackTrace();
        }
    }
}
