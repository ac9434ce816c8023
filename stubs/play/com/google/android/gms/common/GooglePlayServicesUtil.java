/*
 * Stand-in for Google Play services, which is a host program on the device plus Google's servers
 * and cannot run here. Only the members that the app calls; see README.md.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** The stand-in is always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
