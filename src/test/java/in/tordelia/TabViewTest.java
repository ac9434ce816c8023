/*
 * Opens the shop screen through StandIn.openShop, which stores a shop row from the server data as
 * the selected business and starts TabView with reload set. It then waits until tabs exist. The
 * tests check the tab titles and header text built from the shop's profile, the cart badge and
 * button, and the tabs and cart across pause and resume. They also check the error dialog for an
 * unknown shop and the prompt that back gives when the cart holds items.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import in.tordelia.common.PreferenceAdapter;

@RunWith(RobolectricTestRunner.class)
public class TabViewTest {

	@Test
	public void shopProfileBuildsTheTabsInOrder() throws Exception {
		TabView activity = StandIn.openShop("9812345610", 1);
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		// Four fixed tabs lead, the shop's menu categories follow, and two fixed tabs close the
		// row: eight for shop 1.
		assertEquals(Arrays.asList("Home", "Chat/Search", "Deals", "Starters", "Biryani", "Daily Specials", "Services", "Location"), titles);
		assertEquals("Open | Min. Order : \u20B9 200 | 40 mins", ((TextView) activity.findViewById(R.id.tabViewShopDescription)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.tabCartItemCounter)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tabViewAddCart).getVisibility());
		// The stored tab count is expected to be 7 while 8 tabs show.
		assertEquals(7, PreferenceAdapter.getSelectedBusinessTabs(activity));
	}

	@Test
	public void chatOnlyShopHasNoCartAndFewerTabs() throws Exception {
		TabView activity = StandIn.openShop("9812345611", 4);
		// Shop 4 gets four tabs, and its cart button is INVISIBLE, so the button keeps its layout
		// space.
		assertEquals(4, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
		assertEquals("Open | Visit our shop", ((TextView) activity.findViewById(R.id.tabViewShopDescription)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tabViewAddCart).getVisibility());
	}

	@Test
	public void resumingAgainKeepsTheTabsAndTheCart() throws Exception {
		TabView activity = StandIn.openShop("9812345614", 1);
		PreferenceAdapter.addCartItem(activity, "Starters_1", "Paneer Tikka", 180);
		// Pausing and resuming reruns onResume on the same activity; the tabs must stay at 8
		// rather than be added again, and the badge must count the item added before.
		StandIn.shopScreen.pause().resume();
		TextView badge = activity.findViewById(R.id.tabCartItemCounter);
		StandIn.waitFor(() -> badge.getText().toString().equals("1"));
		assertEquals(8, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
	}

	@Test
	public void badAnswerShowsTheNetworkDialog() throws Exception {
		StandIn.signIn("9812345612", 0);
		// bid 99 does not occur among the shops of the server data, so the profile request is
		// expected to come back unusable.
		StandIn.prefs().edit().putString("selected_business", "{\"bid\":99,\"brid\":1}").commit();
		TabView activity = Robolectric.buildActivity(TabView.class,
				new Intent(RuntimeEnvironment.getApplication(), TabView.class).putExtra("reload", true)).setup().get();
		// The dialog is raised only when the request answers, so the test polls for it.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No tab is built when the profile fails.
		assertEquals(0, ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount());
	}

	@Test
	public void backWithItemsInTheCartAsksFirst() throws Exception {
		TabView activity = StandIn.openShop("9812345613", 1);
		PreferenceAdapter.addCartItem(activity, "Starters_1", "Paneer Tikka", 180);
		activity.findViewById(R.id.tabViewback).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cart is not empty", shadowOf(dialog).getTitle().toString());
		assertTrue(!activity.isFinishing());

		// Confirming the dialog leaves the shop and returns to the drawer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> activity.isFinishing());
		StandIn.next(activity, MainNavigationDrawer.class);
	}
}
