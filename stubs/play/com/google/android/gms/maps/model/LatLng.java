/*
 * Stand-in for Google Play services, which is a host program on the device plus Google's servers
 * and cannot run here. Only the members that the app calls; see README.md.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
