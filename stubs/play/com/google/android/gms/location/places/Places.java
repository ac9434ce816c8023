/*
 * Stand-in for Google Play services, which is a host program on the device plus Google's servers
 * and cannot run here. Only the members that the app calls; see README.md.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Places answers from a small place list of its own, in the same areas as the server stand-in's
 * shops.
 */
public class Places {
    /**
     * These API keys are plain strings here, where Play services uses Api objects.
     */
    public static final Object GEO_DATA_API = "Places.GEO_DATA_API";
    public static final Object PLACE_DETECTION_API = "Places.PLACE_DETECTION_API";
    public static final GeoData GeoDataApi = new GeoData();

    static final List<Place> PLACES = Arrays.asList(
            new Place("koramangala-5th-block", "5th Block, Koramangala, Bengaluru", 12.9352, 77.6245),
            new Place("forum-koramangala", "Forum Mall, Koramangala, Bengaluru", 12.9346, 77.6113),
            new Place("indiranagar-100-feet", "100 Feet Road, Indiranagar, Bengaluru", 12.9719, 77.6412),
            new Place("indiranagar-cmh", "CMH Road, Indiranagar, Bengaluru", 12.9784, 77.6408),
            new Place("jayanagar-4th-block", "4th Block, Jayanagar, Bengaluru", 12.9250, 77.5838),
            new Place("jayanagar-south-end", "South End Circle, Jayanagar, Bengaluru", 12.9368, 77.5804),
            new Place("hsr-sector-1", "Sector 1, HSR Layout, Bengaluru", 12.9116, 77.6474),
            new Place("hsr-27th-main", "27th Main, HSR Layout, Bengaluru", 12.9121, 77.6446),
            new Place("mg-road", "MG Road, Shivajinagar, Bengaluru", 12.9756, 77.6066),
            new Place("brigade-road", "Brigade Road, Shivajinagar, Bengaluru", 12.9719, 77.6070),
            new Place("itpl-whitefield", "ITPL Main Road, Whitefield, Bengaluru", 12.9858, 77.7310),
            new Place("malleshwaram-8th-cross", "8th Cross, Malleshwaram, Bengaluru", 13.0035, 77.5709));

    /**
     * Answers at once from PLACES and ignores the client, bounds and filter. Places in Play
     * services sends the query to Google's servers instead, where the bounds bias the results and
     * the filter limits them.
     */
    public static class GeoData {
        /** The places whose description holds every word of the query, ignoring case. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> found = new ArrayList<AutocompletePrediction>();
            String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (Place place : PLACES) {
                boolean all = true;
                for (String word : words)
                    all &= place.description.toLowerCase(Locale.ROOT).contains(word);
                if (all)
                    found.add(new AutocompletePrediction(place));
            }
            return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(found));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<Place>();
            for (Place place : PLACES)
                if (Arrays.asList(placeIds).contains(place.id))
                    found.add(place);
            return new PendingResult<PlaceBuffer>(new PlaceBuffer(found));
        }
    }
}
