/*
 * Lets the user pick a delivery location, either from place suggestions near the stored
 * coordinates or from the first list row, which skips the place lookup. A Places client feeds the
 * suggestion adapter, and typing narrows the suggestions. A chosen suggestion is saved to the
 * recent-location list and turned into coordinates by mUpdatePlaceDetailsCallback. Both paths end
 * in geocodeLocation, whose background request reports to handler1; on success handler1 marks the
 * location registered and opens the drawer screen.
 */
package in.tordelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import in.tordelia.adapter.CustomeLocationListAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.LocationUpdate;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.utils.TransparentProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak") public class LocationActivity extends Activity implements  GoogleApiClient.OnConnectionFailedListener {
	private Activity mActivity;
	private static final String TAG = "in.tordelia.Location";
	
	private ListView locationListView;
	
	TransparentProgressDialog pd;
	protected GoogleApiClient mGoogleApiClient;
	private EditText mAutocompleteView;
	
	private CustomeLocationListAdapter lAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		pd = new TransparentProgressDialog(mActivity,R.drawable.loader);
		setContentView(R.layout.activity_location);	
		
		// The adapter and the place lookup below share this one client; it is connected here and
		// in onResume, and disconnected in onPause.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Places.GEO_DATA_API)
		.addApi(Places.PLACE_DETECTION_API)
		.build();
		mGoogleApiClient.connect();
		
		
		locationListView = (ListView) findViewById(R.id.locationListView);
		Double latitude = PreferenceAdapter.getLatitude(mActivity);
		Double longitude = PreferenceAdapter.getLongitude(mActivity);
		// Suggestions are biased to a box 0.003 degrees each way around the stored point, about
		// 330 m of latitude on each side. With latitude 12.970 and longitude 77.590 the box runs
		// from 12.967 to 12.973 and from 77.587 to 77.593.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(latitude,longitude));
		builder.include(new LatLng(latitude,longitude+.003));
		builder.include(new LatLng(latitude,longitude-.003));
		builder.include(new LatLng(latitude+.003,longitude));
		builder.include(new LatLng(latitude-.003,longitude));
		LatLngBounds bounds = builder.build();
		
		lAdapter = new CustomeLocationListAdapter(this,mGoogleApiClient, bounds,null);
		locationListView.setAdapter(lAdapter);
		
		
		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 clears the selected coordinates to zero and geocodes at once; every other
				// row is resolved through Places first.
				if(position != 0){
					pd.show();
					 CustomeLocationListAdapter.PlaceAutocomplete item = lAdapter.getItem(position);
			            final String placeId = String.valueOf(item.placeId);
			        	Log.i(TAG, "Autocomplete item selected: " + item.description);
			        	
			        	// The stored list is a JSON array of objects with a placeId field. It is
			        	// scanned from the last entry back and stops at the first match, so a
			        	// place is saved only once. If the text does not parse, exists stays false
			        	// and the place is added.
			        	String previous_list = PreferenceAdapter.getLocationList(mActivity);
			        	boolean exists = false;
				        try {
							JSONArray localAreas = new JSONArray(previous_list);
							for (int i = (localAreas.length()-1); i >= 0; i--) {
								String place_id = localAreas.getJSONObject(i).getString("placeId");
								if(place_id.compareTo(String.valueOf(item.placeId)) == 0){
									exists = true;
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
				        if(!exists)
				        	PreferenceAdapter.addLocationList(mActivity, String.valueOf(item.placeId), String.valueOf(item.description));
				        
				        
			            // The lookup is asynchronous, so the dialog shown above stays up until
			            // mUpdatePlaceDetailsCallback or handler1 dismisses it.
			            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
			            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
					
				}else{
					PreferenceAdapter.setSelectedLatitude(mActivity, 0d);
					PreferenceAdapter.setSelectedLongitude(mActivity, 0d);
					geocodeLocation();
				}
			}
		});
		
		mAutocompleteView = (EditText) findViewById(R.id.autocomplete_places);
		mAutocompleteView.addTextChangedListener(new TextWatcher() {
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	Log.d(TAG, "setOnKeyListener = " + mAutocompleteView.getText());
	        	// Every edit passes the whole current text to the adapter, which refilters its
	        	// suggestions.
	        	lAdapter.updateFilter(mAutocompleteView.getText());
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	             
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	             
	        }
	    });
		
		
		ImageView cancelButton = (ImageView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAutocompleteView.getText().toString().length() != 0){
					mAutocompleteView.setText("");
					lAdapter.updateFilter("");
				}
			}
		});
		
	}
	
	 private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
	        @Override
	        public void onResult(PlaceBuffer places) {
	            // On failure the buffer is released and the dialog dismissed here, because
	            // geocodeLocation is never reached.
	            if (!places.getStatus().isSuccess()) {
	                // Request did not complete successfully
	                
	                places.release();
	                pd.dismiss();
	                DialogHandler.openNetworkErrorDialog(mActivity);
	                return;
	            }
	            // Get the Place object from the buffer.
	            final Place place = places.get(0);
	            
	            // The coordinates are copied out before release, because a PlaceBuffer's entries
	            // cannot be read after it is released.
	            PreferenceAdapter.setSelectedLatitude(mActivity, place.getLatLng().latitude);
				PreferenceAdapter.setSelectedLongitude(mActivity, place.getLatLng().longitude);
				places.release();
				geocodeLocation();
	        }
	    };
	
	@Override
	protected void onResume() {
		super.onResume();
		LocationUpdate.start(mActivity);
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onPause() {
	    mGoogleApiClient.disconnect();
	    LocationUpdate.stop(mActivity);
	    super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		// Back leaves only once a location has been registered. Until then super is not called, so
		// the press does nothing.
		if(PreferenceAdapter.getRegisteredLocation(mActivity) ){
			Intent intent = new Intent(LocationActivity.this,MainNavigationDrawer.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		DialogHandler.openNetworkErrorDialog(mActivity);
		
	}
	/**
	 * This handler is created without a looper while the activity is constructed, so it is bound
	 * to the main thread. That lets handleMessage touch views and start activities even though the
	 * geocode runs on a worker thread. A what of 1 means success; any other value, including the 0
	 * sent on an exception, shows the network error dialog.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{	
			pd.dismiss();
			if(msg.what == 1)
			{
				pd.dismiss();
				
				// Marking the location registered lets onBackPressed here, and MainActivity later,
				// skip past this screen.
				PreferenceAdapter.setRegisteredLocation(mActivity, true);
				
				PreferenceAdapter.setSearchProductType(mActivity, -2);				
				Intent intent = new Intent(LocationActivity.this,MainNavigationDrawer.class);
				startActivity(intent);
				finish();
				
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				
			}else{
				DialogHandler.openNetworkErrorDialog(mActivity);
			}
		}
	};
	/**
	 * The geocode request runs off the UI thread and reports back only through handler1.
	 * Exceptions thrown here are logged and reported to handler1 as a failure.
	 */
	public void geocodeLocation(){
		// The dialog is shown here as well as in the row click, so row 0, which skips the place
		// lookup, also shows it; handler1 dismisses it.
		pd.show();
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{	try{
						HttpHandler.sendGoogleGeocodeRequest(mActivity,handler1);	
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" for the
					// log.
					Log.e("threadmessage",String.valueOf(e.getMessage()));
					handler1.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}
	
}
