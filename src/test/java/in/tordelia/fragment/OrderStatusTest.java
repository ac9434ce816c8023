/*
 * Places one order for a fresh phone directly through StandIn.get, then opens My Orders from the
 * drawer and checks the listed order. Whether a tap dials the shop depends on the SIM state set on
 * Robolectric's telephony shadow, so each test sets that state before the screen is built.
 */
package in.tordelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.tordelia.MainNavigationDrawer;
import in.tordelia.R;
import in.tordelia.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {

	/** My Orders, opened from the drawer once the search has answered, for a phone with one order. */
	static ListView myOrders(String phone) throws Exception {
		StandIn.signIn(phone, 0);
		// The order goes straight to the server with the signed-in token; the cart text is
		// URL-encoded because it holds spaces, colons and an equals sign.
		StandIn.get("at/api/mobileorder?token=" + StandIn.prefs().getString("token", "") + "&phone=" + phone
				+ "&bid=2&brid=1&cost=520&discount=50&code=SAVE50&address=Koramangala&name=&deals=&cart="
				+ URLEncoder.encode("Basmati Rice 5 kg :: QTY = 1", "UTF-8"));
		MainNavigationDrawer drawer = Robolectric.buildActivity(MainNavigationDrawer.class).setup().get();
		TextView title = drawer.findViewById(R.id.searchImageSliderTitle);
		// Waits for search to fill its title before switching, as the drawer tests do.
		StandIn.waitFor(() -> title.getText().length() > 0);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = drawer.findViewById(R.id.PastList);
		// The list gets its adapter only after the orders request answers.
		StandIn.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static void sim(int state) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(state);
	}

	@Test
	public void ordersOfThePhoneAreListedAndATapDialsTheShop() throws Exception {
		sim(TelephonyManager.SIM_STATE_READY);
		ListView list = myOrders("9812345640");
		assertEquals(1, list.getAdapter().getCount());
		// newInstance is expected to hand back an OrderStatus.
		assertTrue(OrderStatus.newInstance(RuntimeEnvironment.getApplication()) instanceof OrderStatus);
		TextView shop = list.getAdapter().getView(0, null, list).findViewById(R.id.orderShop);
		assertEquals("Green Basket Grocers", shop.getText().toString());

		list.performItemClick(null, 0, 0);
		// The dial intent is looked up on the application's shadow, not the drawer's.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The tel: URI carries the shop's number from the server data.
		assertEquals("tel:9900112233", dial.getDataString());
	}

	@Test
	public void withoutASimATapDialsNothing() throws Exception {
		sim(TelephonyManager.SIM_STATE_ABSENT);
		ListView list = myOrders("9812345641");
		list.performItemClick(null, 0, 0);
		// With the SIM absent, the tap is expected to start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
