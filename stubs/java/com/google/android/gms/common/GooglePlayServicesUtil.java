/** Stand-in for Google Play services' GooglePlayServicesUtil: the in-memory maps are always available. */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    /**
     * Always SUCCESS here; Google Play services checks the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
