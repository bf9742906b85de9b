// Stand-in for Google Play services' availability check (a device service, not on the host).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    /**
     * This always gives SUCCESS; a device without Play services gets an error code.
     */
    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
