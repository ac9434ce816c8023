/*
 * Drives the cart flow through the real screens under Robolectric. Two starters are added from a
 * shop's Starters tab, and the cart icon opens CartStepOne. The first test follows the summary
 * text through a deal, quantity changes and the two proceed dialogs, then empties the cart. The
 * second confirms an order and finds it, with its comments, in the order status list of the
 * drawer.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import in.tordelia.common.PreferenceAdapter;
import in.tordelia.fragment.OrderStatus;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** Paneer Tikka (180) and Chicken 65 (220) added from the Starters tab, then the cart icon. */
	static CartStepOne cartWithTwoStarters(String phone) throws Exception {
		TabView shop = StandIn.openShop(phone, 1);
		View starters = StandIn.tab(shop, 3).getView();
		ListView products = starters.findViewById(R.id.productList);
		// Each product row is built anew with getView, and its add button is clicked directly on
		// that row.
		for (int i = 0; i < 2; i++)
			products.getAdapter().getView(i, null, products).findViewById(R.id.productAddCart).performClick();
		shop.findViewById(R.id.tabViewAddCart).performClick();
		return StandIn.next(shop, CartStepOne.class);
	}

	static View row(CartStepOne cart, int listId, int position) {
		ListView list = cart.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static String summary(CartStepOne cart) {
		return ((TextView) cart.findViewById(R.id.cartSummary)).getText().toString();
	}

	/**
	 * Returns the title of the latest alert dialog, or null if none was shown. A click that opens
	 * no new dialog can still return an earlier title.
	 */
	static String proceed(CartStepOne cart) {
		cart.findViewById(R.id.cartProceed).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void cartFiguresFollowTheItemsAndTheDeal() throws Exception {
		CartStepOne cart = cartWithTwoStarters("9812345630");
		// The numbers are 180 + 220 = 400, delivery 30, and a tax of 21.5, which matches 5% of
		// 430; the total 451.5 is shown as 452.
		assertEquals("Subtotal : \u20B9 400\nDiscount : - \u20B9 0\nDelivery : \u20B9 30\nService Tax : \u20B9 21.5\nTotal : \u20B9 452", summary(cart));
		assertEquals("2 items", ((TextView) cart.findViewById(R.id.cartItemCount)).getText().toString());

		// The first deal takes 40 off, which is 10% of 400. The tax becomes 19.5 (5% of 390), and
		// 409.5 is shown as 410.
		row(cart, R.id.cartDealList, 0).findViewById(R.id.btnRadio).performClick();
		assertEquals("Subtotal : \u20B9 400\nDiscount : - \u20B9 40\nDelivery : \u20B9 30\nService Tax : \u20B9 19.5\nTotal : \u20B9 410", summary(cart));

		// Minus on the 220 item removes its row. Only 180 remains, the discount returns to 0, and
		// the minimum-order dialog appears.
		row(cart, R.id.cartItemList, 1).findViewById(R.id.imgMinus).performClick();
		assertEquals(1, ((ListView) cart.findViewById(R.id.cartItemList)).getAdapter().getCount());
		assertTrue(summary(cart).startsWith("Subtotal : \u20B9 180\nDiscount : - \u20B9 0"));
		assertEquals("Add more items", proceed(cart));

		// Adding one more of the 180 item makes 360, which passes the minimum. With no address
		// typed, the address dialog opens and the cart stays open.
		row(cart, R.id.cartItemList, 0).findViewById(R.id.imgAdd).performClick();
		assertEquals("Address not available", proceed(cart));
		assertFalse(cart.isFinishing());

		// Two presses empty the cart, so updateCart goes back to the shop with reload false.
		row(cart, R.id.cartItemList, 0).findViewById(R.id.imgMinus).performClick();
		row(cart, R.id.cartItemList, 0).findViewById(R.id.imgMinus).performClick();
		TabView back = StandIn.next(cart, TabView.class);
		assertFalse(back.getIntent().getBooleanExtra("reload", true));
	}

	@Test
	public void confirmingPlacesTheOrderAndEmptiesTheCart() throws Exception {
		CartStepOne cart = cartWithTwoStarters("9812345631");
		((EditText) cart.findViewById(R.id.cartAddress)).setText("Flat 4, 5th Block, Koramangala");
		((EditText) cart.findViewById(R.id.cartComments)).setText("Less spicy");
		// The address and comments are typed first so that proceed stores them for the order.
		proceed(cart);
		CartStepTwo confirm = StandIn.next(cart, CartStepTwo.class);
		assertEquals(8, ((ListView) confirm.findViewById(R.id.confirmList)).getAdapter().getCount());
		assertEquals("Total : \u20B9 452", ((TextView) confirm.findViewById(R.id.confirmTotal)).getText().toString());

		// The order is sent on a thread, so the test waits for the handler to finish the activity.
		confirm.findViewById(R.id.confirmOrder).performClick();
		StandIn.waitFor(() -> confirm.isFinishing());
		MainNavigationDrawer drawer = StandIn.next(confirm, MainNavigationDrawer.class);
		assertEquals(0, PreferenceAdapter.getCart(drawer).length());
		assertEquals(0, PreferenceAdapter.getCartCounter(drawer));

		TextView searchTitle = drawer.findViewById(R.id.searchImageSliderTitle);
		StandIn.waitFor(() -> searchTitle.getText().length() > 0);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Runs the main looper's pending work, so the drawer item click shows the order status
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		OrderStatus orders = (OrderStatus) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = orders.getView().findViewById(R.id.PastList);
		StandIn.waitFor(() -> list.getAdapter() != null);
		View order = list.getAdapter().getView(0, null, list);
		// The newest order carries the shop, the rounded total and the comments typed in step one.
		assertEquals("Spice Route Kitchen", ((TextView) order.findViewById(R.id.orderShop)).getText().toString());
		assertEquals("Rs. 452", ((TextView) order.findViewById(R.id.orderCost)).getText().toString());
		assertTrue(((TextView) order.findViewById(R.id.orderTime)).getText().toString().contains("Comments :: Less spicy"));
	}
}
