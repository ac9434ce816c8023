/*
 * Tests LocationActivity under Robolectric. Before each test, location permissions are granted, a
 * device position is stored and the activity is created and resumed. Searches are typed into the
 * autocomplete field, and the tests wait for the list to fill before picking rows. Row 0 appears
 * in every case the tests check, and later rows are search results or recent places. The tests
 * cover what a pick stores, repeat picks in the recent list, a place that cannot be found, a lost
 * connection, back handling and location updates across a pause.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import in.tordelia.common.PreferenceAdapter;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	ActivityController<LocationActivity> controller;
	LocationActivity activity;
	ListView list;

	@Before
	public void open() throws Exception {
		StandIn.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The coordinates are stored as the raw long bits of the doubles under the keys latitude
		// and longitude.
		StandIn.prefs().edit().putLong("latitude", Double.doubleToLongBits(12.9352))
				.putLong("longitude", Double.doubleToLongBits(77.6245)).commit();
		// setup takes the activity through create, start and resume, so the field and the location
		// listener are live.
		controller = Robolectric.buildActivity(LocationActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.locationListView);
	}

	void pick(int position) {
		// Builds the row's view and clicks it, with the position passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void pickingAPlaceStoresItAndOpensTheDrawer() throws Exception {
		((EditText) activity.findViewById(R.id.autocomplete_places)).setText("indiranagar");
		// Three rows in all; the second is the first matching place.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("100 Feet Road, Indiranagar, Bengaluru", list.getAdapter().getItem(1).toString());

		pick(1);
		StandIn.waitFor(() -> activity.isFinishing());
		StandIn.next(activity, MainNavigationDrawer.class);
		// A pick stores the place's coordinates and its address parts from country down to level
		// 4, sets the registered flag and saves one recent place.
		assertEquals(12.9719, PreferenceAdapter.getSelectedLatitude(activity), 1e-9);
		assertEquals(77.6412, PreferenceAdapter.getSelectedLongitude(activity), 1e-9);
		assertEquals("IN", PreferenceAdapter.getCountry(activity));
		assertEquals("KA", PreferenceAdapter.getAdministrativeLevel1(activity));
		assertEquals("Bangalore Urban", PreferenceAdapter.getAdministrativeLevel2(activity));
		assertEquals("Bengaluru", PreferenceAdapter.getAdministrativeLevel3(activity));
		assertEquals("Indiranagar", PreferenceAdapter.getAdministrativeLevel4(activity));
		assertTrue(PreferenceAdapter.getRegisteredLocation(activity));
		assertEquals(1, new JSONArray(PreferenceAdapter.getLocationList(activity)).length());
	}

	@Test
	public void emptyFieldListsTheRecentPlacesOnceEach() throws Exception {
		EditText field = activity.findViewById(R.id.autocomplete_places);
		field.setText("koramangala");
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
		pick(1);
		StandIn.waitFor(() -> activity.isFinishing());

		LocationActivity again = Robolectric.buildActivity(LocationActivity.class).setup().get();
		ListView recent = again.findViewById(R.id.locationListView);
		// Row 0 plus the one place saved by the first pick.
		assertEquals(2, recent.getAdapter().getCount());
		((EditText) again.findViewById(R.id.autocomplete_places)).setText("koramangala");
		StandIn.waitFor(() -> recent.getAdapter().getCount() == 3);
		// Picks the same place a second time; the list of recent places must still hold one entry
		// afterwards.
		recent.performItemClick(null, 1, 1);
		((EditText) again.findViewById(R.id.autocomplete_places)).setText("");
		StandIn.waitFor(() -> recent.getAdapter().getCount() == 2);
		assertEquals(1, new JSONArray(PreferenceAdapter.getLocationList(again)).length());
	}

	@Test
	public void rowZeroGeocodesTheDevicePosition() throws Exception {
		pick(0);
		StandIn.waitFor(() -> activity.isFinishing());
		// Row 0 leaves the selected latitude at 0 but stores the area geocoded from the position
		// set in open.
		assertEquals(0, PreferenceAdapter.getSelectedLatitude(activity), 0);
		assertEquals("Koramangala", PreferenceAdapter.getAdministrativeLevel4(activity));
	}

	@Test
	public void aRecentPlaceThatCannotBeFoundShowsTheNetworkError() throws Exception {
		// Adds a recent place whose lookup fails; picking it must hide the loader, show a dialog
		// and keep the activity open.
		PreferenceAdapter.addLocationList(activity, "closed-place", "Old Market, Koramangala, Bengaluru");
		LocationActivity again = Robolectric.buildActivity(LocationActivity.class).setup().get();
		((ListView) again.findViewById(R.id.locationListView)).performItemClick(null, 1, 1);
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(again.pd.isShowing());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aSearchWithoutAConnectionKeepsTheListUntilItIsRebuilt() throws Exception {
		// With the Google API client disconnected, the typed search must not change the list.
		activity.mGoogleApiClient.disconnect();
		((EditText) activity.findViewById(R.id.autocomplete_places)).setText("indiranagar");
		// Polls every 5 ms, for at most 5 s, until the main looper has queued work.
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
		// Only row 0 is there, both before and after that queued work runs.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void backIsBlockedUntilALocationIsRegistered() {
		// Back is ignored until the registered location flag is set; after that it finishes and
		// opens the drawer.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		PreferenceAdapter.setRegisteredLocation(activity, true);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		StandIn.next(activity, MainNavigationDrawer.class);
	}

	@Test
	public void devicePositionIsKeptWhileResumed() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// A fix while resumed is stored, but one after pause leaves the stored latitude as it was.
		shadowOf(manager).simulateLocation(fix(12.9784, 77.6408));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12.9784, PreferenceAdapter.getLatitude(activity), 1e-9);
		assertEquals(77.6408, PreferenceAdapter.getLongitude(activity), 1e-9);

		controller.pause();
		shadowOf(manager).simulateLocation(fix(13.0035, 77.5709));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12.9784, PreferenceAdapter.getLatitude(activity), 1e-9);
	}

	/**
	 * Fills in the time and the elapsed realtime as well as the coordinates, so the fix carries a
	 * current timestamp.
	 */
	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
