/*
 * Builds the map tab from stored coordinates: one marker for the selected shop and one for the
 * user. A background thread then asks HttpHandler for directions between them. The answer comes
 * back through handler on the main thread, which either draws the route or shows the network
 * error. decodePolyline turns the encoded route into points by adding up deltas. The markers and
 * the route are kept in fields of this fragment.
 */
package in.tordelia.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import in.tordelia.R;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Location tab: the shop and the user on a map, joined by the route that the directions API
 * gives.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class ViewMap extends Fragment {

	Activity mActivity;
	GoogleMap mMap;
	Marker shopMarker, userMarker;
	Polyline route;

	// 2 carries the encoded route, 1 means no route (the markers stay alone), 0 a failed request.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// When what is 2, msg.obj must be the encoded route string; the line is drawn 8
				// wide over the markers already placed.
				route = mMap.addPolyline(new PolylineOptions().addAll(decodePolyline((String) msg.obj))
						.color(Color.parseColor("#e42e36")).width(8));
			} else if (msg.what == 0) {
				DialogHandler.openNetworkErrorDialog(mActivity);
			}
		}
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.view_map, null);
		mActivity = getActivity();
		mMap = ((MapView)root.findViewById(R.id.mapView)).getMap();

		// The shop position comes from the selected business and the user position from the stored
		// device location.
		final LatLng shop = new LatLng(PreferenceAdapter.getSelectedBusinessLatitude(mActivity),
				PreferenceAdapter.getSelectedBusinessLongitude(mActivity));
		final LatLng user = new LatLng(PreferenceAdapter.getLatitude(mActivity), PreferenceAdapter.getLongitude(mActivity));
		shopMarker = mMap.addMarker(new MarkerOptions().position(shop).title(PreferenceAdapter.getSelectedBusinessName(mActivity)));
		userMarker = mMap.addMarker(new MarkerOptions().position(user).title("You"));

		// distanceBetween gives metres; the directions request takes km to pick walking or driving.
		float[] dist = new float[1];
		Location.distanceBetween(user.latitude, user.longitude, shop.latitude, shop.longitude, dist);
		// For example, 2500 m between the two points gives 2.5.
		final float distance = dist[0] / 1000;
		// The directions call runs off the main thread; both ends are sent as "lat,lng" strings.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpHandler.sendGoogleDirectionsRequest(mActivity, handler,
							user.latitude + "," + user.longitude, shop.latitude + "," + shop.longitude, distance);
				} catch (Exception e) {
					Log.e("threadmessage", e.getMessage());
				}
			}
		}.start();

		return root;
	}

	/**
	 * Google's encoded polyline: each coordinate is a zig-zag encoded delta in 1e-5 degrees,
	 * written in 5-bit chunks offset by 63.
	 */
	static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		// lat and lng are running sums, because each pair in the string is a delta from the
		// previous point.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			// Two values per point, latitude first, then longitude.
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Subtracting 63 gives back a chunk. Its low 5 bits are placed at growing
					// shifts, and the 0x20 bit means that more chunks follow for this value.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The low bit is the sign: a result of 4 gives 2, and a result of 3 gives ~1,
				// which is -2.
				delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// The sums are in 1e-5 degrees; for example, 1297190 becomes 12.9719.
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}
}
