/*
 * Opens two shops from the search list, then builds a new drawer and shows the past-shops page.
 * There, the shops must appear newest first, and a tap must select the shop and reopen it in
 * TabView with reload set.
 */
package in.tordelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.tordelia.MainNavigationDrawer;
import in.tordelia.R;
import in.tordelia.StandIn;
import in.tordelia.TabView;
import in.tordelia.common.PreferenceAdapter;

@RunWith(RobolectricTestRunner.class)
public class PastChasesTest {

	/**
	 * Builds a new drawer and waits for the search title, which is filled once the shop rows have
	 * loaded.
	 */
	static MainNavigationDrawer searched() throws Exception {
		MainNavigationDrawer drawer = Robolectric.buildActivity(MainNavigationDrawer.class).setup().get();
		TextView title = drawer.findViewById(R.id.searchImageSliderTitle);
		StandIn.waitFor(() -> title.getText().length() > 0);
		return drawer;
	}

	@Test
	public void shopsOpenedBeforeAreListedNewestFirstAndReopen() throws Exception {
		StandIn.signIn("9812345650", 0);
		MainNavigationDrawer drawer = searched();
		ListView shops = drawer.findViewById(R.id.restListView);
		// Row 0 is not a shop; rows 1 and 2 are Spice Route Kitchen then Green Basket Grocers, so
		// Green Basket, opened last, should head the history.
		shops.performItemClick(null, 1, 1);
		shops.performItemClick(null, 2, 2);

		// The second drawer can only list what the taps above stored.
		drawer = searched();
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = drawer.findViewById(R.id.PastList);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("Green Basket Grocers", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.restNameTextView)).getText().toString());
		assertEquals("Spice Route Kitchen", ((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.restNameTextView)).getText().toString());

		// Row 1 of the history is the older shop, Spice Route Kitchen; the tap also finishes the
		// drawer.
		history.performItemClick(null, 1, 1);
		assertEquals("Spice Route Kitchen", PreferenceAdapter.getSelectedBusinessName(drawer));
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals(TabView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("reload", false));
		assertTrue(drawer.isFinishing());
	}
}
