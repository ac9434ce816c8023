/*
 * Robolectric tests that open a shop's tabbed screen with StandIn.openShop, given a phone number
 * and a shop index, then take a tab by its position with StandIn.tab and check its texts, list
 * rows, buttons and the cart. Rows are built straight from a list's adapter. Cart effects are read
 * back through PreferenceAdapter.getCart and through the counter badge in the activity's window.
 * StandIn.waitFor is given a condition wherever a result comes back later, such as chat answers,
 * restored tabs or the map route. Each test signs in with a phone number of its own.
 */
package in.tordelia.tabfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import in.tordelia.R;
import in.tordelia.StandIn;
import in.tordelia.TabView;
import in.tordelia.common.PreferenceAdapter;

/** The tabs of a shop, opened as the app opens them from a shop row. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabsTest {

	/**
	 * A missing id, or a view that is not a TextView, ends the test with an exception rather than
	 * a failed assertion.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the list's adapter for the row with no view to recycle, so any position can be checked
	 * whether or not the ListView has laid that row out.
	 */
	static View row(View tab, int listId, int position) {
		ListView list = tab.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Looks in the whole window rather than in a tab, so the badge can be read after a click in
	 * any tab.
	 */
	static String badge(TabView activity) {
		return text(activity.getWindow().getDecorView(), R.id.tabCartItemCounter);
	}

	@Test
	public void homeShowsTheProfileAndItsButtonsSwitchTabs() throws Exception {
		// The SIM is made ready before the shop opens, so the activity runs with it from its
		// start.
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		TabView activity = StandIn.openShop("9812345620", 1);
		View home = StandIn.tab(activity, 0).getView();
		// The home buttons change this pager's page. The chat button leads to index 3 and the
		// address image to index 7, the tab that the location test takes as a ViewMap.
		ViewPager pager = activity.findViewById(R.id.tabViewPager);

		assertEquals("12, 80 Feet Road, Koramangala 5th Block, Bengaluru", text(home, R.id.homeAddress));
		assertEquals("18 Ratings", text(home, R.id.homeNumRating));
		assertEquals("Min. Cost : 200 Rs.", text(home, R.id.homeOrderCostText));
		assertEquals("Home Delivery", text(home, R.id.homeDeliveryText));
		assertEquals("Delivery : 30 Rs.", text(home, R.id.homeDeliveryCostText));
		// Two feedback rows and two slides come from the opened shop's profile.
		assertEquals(2, ((ListView) home.findViewById(R.id.feedBackList)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) home.findViewById(R.id.homeImageSlider)).getAdapter().getCount());

		home.findViewById(R.id.chatBtn).performClick();
		assertEquals(3, pager.getCurrentItem());
		home.findViewById(R.id.homeAddressImage).performClick();
		assertEquals(7, pager.getCurrentItem());
		home.findViewById(R.id.homeContactImage).performClick();
		// The contact image starts a dial intent instead of placing a call, so the test reads back
		// the intent rather than a call.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9845012345", dial.getDataString());
	}

	@Test
	public void homeSlidesLoadAgainOnARecreatedScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.tab(StandIn.openShop("9812345628", 1), 0);
		// recreate goes through saving and restoring the activity's state, so this checks the
		// restored screen rather than a freshly opened one.
		TabView again = StandIn.shopScreen.recreate().get();
		// The restored screen builds its tabs later, so the test waits for all eight before
		// looking up the first.
		StandIn.waitFor(() -> ((TabWidget) again.findViewById(android.R.id.tabs)).getTabCount() == 8);
		StandIn.tab(again, 0);
		// The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:<pager
		// id>:<position>", so this finds the fragment that the restored pager holds.
		View home = again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabViewPager + ":0").getView();
		assertNotNull(((ImageView) home.findViewById(R.id.slider_image)).getDrawable());
	}

	@Test
	public void homeOfAProfileWithoutImagesHasNoSlides() throws Exception {
		StandIn.signIn("9812345629", 0);
		JSONObject profile = StandIn.shop(4);
		// Only the profile loses image_list; selected_business is written from a fresh
		// StandIn.shop(4).
		profile.remove("image_list");
		StandIn.prefs().edit().putString("selected_business", StandIn.shop(4).toString())
				.putString("selected_business_profile", profile.toString()).commit();
		// reload is false, so the test expects the home tab to be built from the profile written
		// to the preferences above.
		TabView activity = Robolectric.buildActivity(TabView.class,
				new Intent(RuntimeEnvironment.getApplication(), TabView.class).putExtra("reload", false)).setup().get();
		StandIn.waitFor(() -> ((TabWidget) activity.findViewById(android.R.id.tabs)).getTabCount() > 0);
		View home = StandIn.tab(activity, 0).getView();
		// The slider is still there but its adapter has no pages.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.homeImageSlider)).getAdapter().getCount());
	}

	@Test
	public void chatGreetsAndTheShopAnswersEachMessage() throws Exception {
		TabView activity = StandIn.openShop("9812345621", 1);
		View chat = StandIn.tab(activity, 1).getView();
		ListView list = chat.findViewById(R.id.chatList);
		// Row 0 comes before the greeting, so the greeting is row 1.
		StandIn.waitFor(() -> text(row(chat, R.id.chatList, 1), R.id.chatResponseText).startsWith("Welcome to Spice Route Kitchen!"));

		EditText field = chat.findViewById(R.id.chatEditText);
		field.setText("biryani");
		chat.findViewById(R.id.sendButton).performClick();
		// The request row shows at once, before any answer arrives.
		assertEquals("biryani", text(row(chat, R.id.chatList, 2), R.id.chatRequestText));
		// Rows 3 to 5 are the answers to "biryani".
		StandIn.waitFor(() -> list.getAdapter().getCount() == 6);
		View product = row(chat, R.id.chatList, 3);
		assertEquals("Chicken Biryani : \u20B9 260", text(product, R.id.chatResponseText));
		product.findViewById(R.id.chatAddCart).performClick();
		// The id has the category_pid form that StandInServer.message gives its product answers,
		// here category Biryani and pid 3.
		assertEquals("Biryani_3", PreferenceAdapter.getCart(activity).getJSONObject(0).getString("id"));
		assertEquals("1", badge(activity));

		field.setText("time");
		chat.findViewById(R.id.sendButton).performClick();
		// Rows 6 and 7 hold the "time" request and its answer. The answer text matches what
		// StandInServer.message gives an open shop.
		StandIn.waitFor(() -> text(row(chat, R.id.chatList, 7), R.id.chatResponseText).equals("We are open 11 AM to 11 PM. We are open now."));

		field.setText("  ");
		chat.findViewById(R.id.sendButton).performClick();
		// After "time" the list held 8 rows. A blank message adds exactly one row, the prompt,
		// with no request row and no wait.
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(text(row(chat, R.id.chatList, 8), R.id.chatResponseText).startsWith("Please ask us anything"));
	}

	@Test
	public void dealsListTheProfilesDeals() throws Exception {
		TabView activity = StandIn.openShop("9812345622", 1);
		View deal = row(StandIn.tab(activity, 2).getView(), R.id.dealsList, 0);
		assertEquals("FEAST10", text(deal, R.id.dealsCode));
		assertEquals("Valid till 31 Jan", text(deal, R.id.dealsValidity));
		assertEquals("GET 10 % OFF ON ORDERS ABOVE \u20B9300\nWeekend feast\nOn every menu item", text(deal, R.id.dealsDescription));
	}

	@Test
	public void productTabListsItsCategoryAndAddsToTheCart() throws Exception {
		TabView activity = StandIn.openShop("9812345623", 1);
		View tab = StandIn.tab(activity, 4).getView();
		assertEquals(3, ((ListView) tab.findViewById(R.id.productList)).getAdapter().getCount());
		View first = row(tab, R.id.productList, 0);
		assertEquals("Chicken Biryani", text(first, R.id.productTitle));
		assertEquals("\u20B9 260", text(first, R.id.productCost));
		// The third product has no price, so its cost reads "variable cost".
		assertEquals("\u20B9 variable cost", text(row(tab, R.id.productList, 2), R.id.productCost));

		first.findViewById(R.id.productAddCart).performClick();
		// Two clicks on one row give one cart entry whose count is 2, and the badge shows 2, so
		// the badge follows counts rather than the number of entries.
		first.findViewById(R.id.productAddCart).performClick();
		JSONObject item = PreferenceAdapter.getCart(activity).getJSONObject(0);
		assertEquals("Biryani_3", item.getString("id"));
		assertEquals(2, item.getInt("count"));
		assertEquals("2", badge(activity));
	}

	@Test
	public void closedShopAnswersTheCartButtonWithItsDialog() throws Exception {
		TabView activity = StandIn.openShop("9812345624", 3);
		assertEquals("Closed | Min. Order : \u20B9 100 | Pickup", text(activity.getWindow().getDecorView(), R.id.tabViewShopDescription));
		// Tab positions depend on the shop: tab 2 holds products for shop 3 but deals for shop 1.
		row(StandIn.tab(activity, 2).getView(), R.id.productList, 0).findViewById(R.id.productAddCart).performClick();
		assertEquals("Shop closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The closed shop's dialog leaves the cart empty.
		assertEquals(0, PreferenceAdapter.getCart(activity).length());
	}

	@Test
	public void listTabShowsItsLinesAndAddsOne() throws Exception {
		TabView activity = StandIn.openShop("9812345625", 1);
		View tab = StandIn.tab(activity, 5).getView();
		assertEquals("Masala Dosa", text(row(tab, R.id.listsList, 0), R.id.listTxtItem));
		assertEquals("60", text(row(tab, R.id.listsList, 0), R.id.listTxtCost));
		assertEquals("25", text(row(tab, R.id.listsList, 1), R.id.listTxtCost));
		assertEquals("variable cost", text(row(tab, R.id.listsList, 2), R.id.listTxtCost));

		row(tab, R.id.listsList, 1).findViewById(R.id.listItemAddCart).performClick();
		JSONObject item = PreferenceAdapter.getCart(activity).getJSONObject(0);
		// The cart entry takes the line's id and its cost of 25 as an integer price.
		assertEquals("21.1", item.getString("id"));
		assertEquals(25, item.getInt("price"));
	}

	@Test
	public void servicesListTheProfilesServices() throws Exception {
		TabView activity = StandIn.openShop("9812345626", 1);
		View service = row(StandIn.tab(activity, 6).getView(), R.id.serviceList, 0);
		assertEquals("Catering", text(service, R.id.serviceTextTitle));
		assertEquals("Parties of 20 to 200 guests", text(service, R.id.serviceTextDescription));
	}

	@Test
	public void locationTabShowsBothMarkersAndTheRouteBetweenThem() throws Exception {
		TabView activity = StandIn.openShop("9812345627", 1);
		ViewMap map = (ViewMap) StandIn.tab(activity, 7);
		// The route arrives later than the markers, so the test waits for it before reading any
		// points.
		StandIn.waitFor(() -> map.route != null);
		assertEquals(12.9340, map.shopMarker.getPosition().latitude, 1e-9);
		assertEquals(77.6245, map.userMarker.getPosition().longitude, 1e-9);
		// The route starts at the user's point, which is also koramangala-5th-block in Places, and
		// ends at the shop's marker.
		assertEquals(12.9352, map.route.getPoints().get(0).latitude, 1e-9);
		assertEquals(77.6245, map.route.getPoints().get(0).longitude, 1e-9);
		int last = map.route.getPoints().size() - 1;
		assertEquals(12.9340, map.route.getPoints().get(last).latitude, 1e-9);
		assertEquals(77.6230, map.route.getPoints().get(last).longitude, 1e-9);
	}
}
