/*
 * Builds the drawer for a freshly signed-in user and checks the search fragment. The title counts
 * the shops, rows list them nearest first, the deals slider opens a shop, and typed searches
 * narrow the list. The city name is taken from the stored address levels, and deals that answer
 * after a pause leave the slide timer stopped.
 */
package in.tordelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.TimerTask;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.tordelia.MainNavigationDrawer;
import in.tordelia.R;
import in.tordelia.StandIn;
import in.tordelia.TabView;
import in.tordelia.adapter.CustomRestAdapter;
import in.tordelia.common.PreferenceAdapter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchShopsTest {
	/**
	 * The controller is kept so a test can pause the activity.
	 */
	ActivityController<MainNavigationDrawer> drawer;
	MainNavigationDrawer activity;
	TextView title;
	ListView list;

	@Before
	public void open() throws Exception {
		StandIn.signIn("9812345602", 0);
		drawer = Robolectric.buildActivity(MainNavigationDrawer.class).setup();
		activity = drawer.get();
		title = activity.findViewById(R.id.searchImageSliderTitle);
		list = activity.findViewById(R.id.restListView);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void staleUserRegistersThenSeesTheShopsNearestFirst() throws Exception {
		// The title reads "2 Local Shops" once the search answers; by then the registration is
		// expected to be marked updated.
		StandIn.waitFor(() -> title.getText().toString().equals("2 Local Shops"));
		assertTrue(PreferenceAdapter.isRegisteredUpdated(activity));

		// Position 0 is not a shop, so the nearest shop is row 1.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Spice Route Kitchen", text(first, R.id.restNameTextView));
		// Distances show two decimals followed by "Km".
		assertEquals("0.21 Km", text(first, R.id.locationTextView));
		assertEquals("Chat, Order, Delivery", text(first, R.id.likeTextView2));
		// The rating is a float, so it is compared within 0.05.
		assertEquals(4.3f, ((RatingBar) first.findViewById(R.id.rateingBar)).getRating(), 0.05f);
		assertEquals("Green Basket Grocers", text(list.getAdapter().getView(2, null, list), R.id.restNameTextView));
		ViewPager deals = activity.findViewById(R.id.searchImageSlider);
		assertEquals(2, deals.getAdapter().getCount());
		// Slider pages are created after the adapter is set, so the test waits for an image view
		// to appear.
		StandIn.waitFor(() -> deals.findViewById(R.id.slider_image) != null);
		deals.findViewById(R.id.slider_image).performClick();
		// Tapping a deal selects its shop and starts TabView.
		assertEquals("Spice Route Kitchen", PreferenceAdapter.getSelectedBusinessName(activity));
		assertEquals(TabView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// cityName shows administrative_level_4 as signIn stored it.
		assertEquals("Koramangala", ((TextView) activity.findViewById(R.id.cityName)).getText().toString());
	}

	@Test
	public void typedSearchNarrowsTheShopsAndATapOpensOne() throws Exception {
		StandIn.waitFor(() -> title.getText().toString().equals("2 Local Shops"));
		EditText search = activity.findViewById(R.id.searchEditor);
		search.setText("biryani");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// One match uses the singular wording; no match, below, gives the longer message.
		StandIn.waitFor(() -> title.getText().toString().equals("1 local shop"));

		// A tap on row 0 is expected to start nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		assertEquals("Spice Route Kitchen", PreferenceAdapter.getSelectedBusinessName(activity));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("reload", false));

		search.setText("pizza");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> title.getText().toString().equals("No local shops found. Please modify your search."));
	}

	@Test
	public void aShopWithoutRatingOrImageIsStillListed() throws Exception {
		// A row carrying only a name, with no rating or image, must still render.
		CustomRestAdapter shops = new CustomRestAdapter(activity, new JSONArray("[{\"name\":\"Corner Bakery\"}]"));
		assertEquals("Corner Bakery", text(shops.getView(0, null, list), R.id.restNameTextView));
	}

	@Test
	public void anEmptyLevelLeavesTheLevelAboveOnShow() throws Exception {
		StandIn.prefs().edit().putString("administrative_level_3", "Bengaluru")
				.putString("administrative_level_4", new String("")).commit();
		MainNavigationDrawer again = Robolectric.buildActivity(MainNavigationDrawer.class).setup().get();
		assertEquals("Bengaluru", ((TextView) again.findViewById(R.id.cityName)).getText().toString());
	}

	@Test
	public void dealsThatArriveWhilePausedStartNoTimer() throws Exception {
		StandIn.waitFor(() -> title.getText().toString().equals("2 Local Shops"));
		// The title is cleared so waitFor can tell when the new answer arrives.
		title.setText("");
		((EditText) activity.findViewById(R.id.searchEditor)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Pausing before that answer arrives is the case under test.
		drawer.pause();
		StandIn.waitFor(() -> title.getText().toString().equals("2 Local Shops"));
		SearchShops shops = (SearchShops) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Timer.schedule throws IllegalStateException on a cancelled timer, so the throw shows
		// that swipeTimer stays cancelled and no slide runs while paused.
		assertThrows(IllegalStateException.class, () -> shops.swipeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}
}
