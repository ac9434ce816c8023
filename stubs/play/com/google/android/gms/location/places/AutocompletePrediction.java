/*
 * Stand-in for Google Play services, which is a host program on the device plus Google's servers
 * and cannot run here. Only the members that the app calls; see README.md.
 */
package com.google.android.gms.location.places;

public class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.id;
    }

    public String getDescription() {
        return place.description;
    }
}
