package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import in.tordelia.LocationActivity;
import in.tordelia.R;
import in.tordelia.common.PreferenceAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class CustomeLocationListAdapter extends BaseAdapter{

    private static final String TAG = "in.tordelia.adapter.CustomLocationListAdapter";

    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;
    private LatLngBounds mBounds;
    private ArrayList<PlaceAutocomplete> mResultList;
    // Counts the searches started, so only the newest one's list is shown.
    private int mSearchCount;

    Activity mActivity;

    // Runs on the looper of the thread that created the adapter, so the search thread's list is
    // taken in there; a list from an older search than the newest is dropped. An empty list
    // invalidates the view. A null list means an empty constraint, or that getAutocomplete found
    // no connection, a failed status or no predictions, so the list is rebuilt as header plus
    // saved locations.
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != mSearchCount) return;
            mResultList = (ArrayList<PlaceAutocomplete>) msg.obj;
            if (mResultList != null) {
                if (mResultList != null && mResultList.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }else{

                // Capacity is saved count plus one for the header; e.g. 3 saved locations give
                // capacity 4.
                mResultList = new ArrayList<>(getPreviousLocationListCount() + 1);
                mResultList.add(new PlaceAutocomplete("", ""));
                loadPreviousLocationList();
            }
        };
    };

    @SuppressWarnings("deprecation")
    public CustomeLocationListAdapter(LocationActivity activity, GoogleApiClient googleApiClient, LatLngBounds bounds,
                              AutocompleteFilter filter) {
        mActivity = activity;
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;

        // Starts with the header row followed by saved locations, so row 0 exists before any
        // search.
        mResultList = new ArrayList<>(getPreviousLocationListCount() + 1);
        mResultList.add(new PlaceAutocomplete("", ""));
        loadPreviousLocationList();
    }

    public int getCount() {
        return mResultList.size();
    }

    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    // A null constraint does nothing. An empty one restores the saved locations. Anything else
    // starts a new background search on every call.
    public void updateFilter(final CharSequence constraint) {
        if (constraint != null) {
            final int search = ++mSearchCount;

            // Query the autocomplete API for the (constraint) search string.
            Thread t = new Thread() {
                public void run() {
                    try {
                        // An empty constraint sends no list, so the handler restores the saved
                        // locations.
                        ArrayList<PlaceAutocomplete> resultList = null;
                        if (constraint.length() != 0) {
                            resultList = getAutocomplete(constraint);
                        }

                        handler.obtainMessage(0, search, 0, resultList).sendToTarget();
                    } catch (Exception e) {
                        Log.e("threadmessage", String.valueOf(e.getMessage()));
                    }
                }
            };
            t.start();

        }
    }

    // Appends saved entries after whatever mResultList already holds. Each entry needs string
    // fields "placeId" and "description". A malformed entry stops loading at that point, and the
    // entries before it are kept.
    private void loadPreviousLocationList(){

        String previous_list = PreferenceAdapter.getLocationList(mActivity);

        JSONArray array;
        try {
            array = new JSONArray(previous_list);
            for(int i = 0 ; i < array.length() ; i ++){
                JSONObject obj = array.getJSONObject(i);
                mResultList.add(new PlaceAutocomplete(obj.getString("placeId"), obj.getString("description")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    // Used only to size lists; returns 0 when the stored text is not a JSON array.
    private int getPreviousLocationListCount() {

        String previous_list = PreferenceAdapter.getLocationList(mActivity);

        JSONArray array;
        try {
            array = new JSONArray(previous_list);
            return array.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Blocks for up to 5 seconds on the prediction request, so it must run off the main thread.
    // Synchronized so overlapping searches wait for each other. Returns null when the client is
    // disconnected, the request fails or it finds no predictions.
    private synchronized ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = null;
        if (mGoogleApiClient.isConnected()) {

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);

            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(5, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // The buffer is released on the failure path here and on the success path below.
                autocompletePredictions.release();
            } else {
                // Copy the predictions into a list that outlives the released buffer.

                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

                // With zero predictions resultList stays null, and the handler falls back to the
                // saved locations.
                if(autocompletePredictions.getCount() != 0){

                    resultList = new ArrayList<>(autocompletePredictions.getCount() + 1);
                    // Index 0 is the header row that getView always draws with the first-item
                    // layout.
                    resultList.add(new PlaceAutocomplete("",""));

                    while (iterator.hasNext()) {

                        AutocompletePrediction prediction = iterator.next();

                        resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                                prediction.getDescription()));
                    }
                }
                autocompletePredictions.release();
            }
        }
        return resultList;
    }

    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = null;
        // Row 0 ignores its empty data and always shows the fixed first-item layout.
        if(position == 0){
            rootView = mActivity.getLayoutInflater().inflate(R.layout.layout_location_first_item, null);
        }else{
            rootView = mActivity.getLayoutInflater().inflate(R.layout.layout_location_item, null);

            TextView locationName = (TextView)rootView.findViewById(R.id.locationName);
            TextView locationAddress = (TextView)rootView.findViewById(R.id.locationAddress);

            // Text before the first comma is the name and text after it is the address; later
            // parts are dropped. E.g. "Cafe, Main St, City" shows "Cafe" and "Main St".
            String[] location_str = ((String) mResultList.get(position).description).split(",");

            if(location_str.length == 1){
                locationName.setText(location_str[0].trim());
            } else{
                locationName.setText(location_str[0].trim());
                locationAddress.setText(location_str[1].trim());
            }
        }
        return rootView;
    }

}
