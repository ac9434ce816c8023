/*
 * Stand-in for Google Play services, which is a host program on the device plus Google's servers
 * and cannot run here. Only the members that the app calls; see README.md.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
