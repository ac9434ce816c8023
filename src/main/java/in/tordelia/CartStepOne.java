/*
 * Shows the cart before checkout and rebuilds every figure from the stored cart each time
 * updateCart runs. The cart, its figures, the comments and the address all live in
 * PreferenceAdapter, so the two list adapters, the summary and proceed all read one shared state
 * rather than fields of this class. onCreate binds the views and then calls updateCart once with
 * firstLoad true, so the stored comments and address fill their fields. proceed stores what was
 * typed before any check, so a dialog or a step back does not lose it. Each way out starts the
 * next screen and then finishes this one.
 */
package in.tordelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.tordelia.adapter.CustomEditOrderAdapter;
import in.tordelia.adapter.CustomeSelectDealsAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.PreferenceAdapter;

/**
 * First cart step: the items with + and -, the shop's deals, the figures, comments and the
 * delivery address. Proceeding checks the minimum order and the address, then opens CartStepTwo.
 */
public class CartStepOne extends Activity {
	/**
	 * Bound in onCreate before the first updateCart call, which writes to them.
	 */
	ListView itemList, dealList;
	TextView cartSummary, cartItemCount;
	EditText cartComments, cartAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_step_one);
		itemList = (ListView) findViewById(R.id.cartItemList);
		dealList = (ListView) findViewById(R.id.cartDealList);
		cartSummary = (TextView) findViewById(R.id.cartSummary);
		cartItemCount = (TextView) findViewById(R.id.cartItemCount);
		cartComments = (EditText) findViewById(R.id.cartComments);
		cartAddress = (EditText) findViewById(R.id.cartAddress);

		((ImageView) findViewById(R.id.cartBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((Button) findViewById(R.id.cartProceed)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proceed();
			}
		});
		// Must follow the findViewById calls, since updateCart fills these views; with an empty
		// stored cart it leaves for the shop straight away.
		updateCart(true);
	}

	/**
	 * Re-reads the cart into both lists, the figures and the item count. The first call also fills
	 * the comments and address fields from what was stored. An empty cart returns to the shop.
	 */
	public void updateCart(boolean firstLoad) {
		// Checked before any adapter is built, so removing the last item makes the next refresh
		// return to the shop, as the cart test shows after two presses of minus.
		if (PreferenceAdapter.getCart(this).length() == 0) {
			onBackPressed();
			return;
		}
		// Only on the first load, so later refreshes keep whatever the user has typed since.
		if (firstLoad) {
			cartComments.setText(PreferenceAdapter.getCartComments(this));
			cartAddress.setText(PreferenceAdapter.getAddress(this));
		}
		// New adapters on each call, so both lists show the stored cart as it is now.
		itemList.setAdapter(new CustomEditOrderAdapter(this));
		dealList.setAdapter(new CustomeSelectDealsAdapter(this));
		cartItemCount.setText(PreferenceAdapter.getCartCounter(this) + " items");

		String summary = "Subtotal : \u20B9 " + PreferenceAdapter.getCartSubTotal(this)
				+ "\nDiscount : - \u20B9 " + PreferenceAdapter.getCartDiscount(this)
				+ "\nDelivery : \u20B9 " + PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(this);
		double serviceTax = PreferenceAdapter.getCartServiceTax(this);
		double salesTax = PreferenceAdapter.getCartSalesTax(this);
		double vatTax = PreferenceAdapter.getCartVATTax(this);
		// Each tax line is added only when its amount is non-zero; in the cart test only the
		// service tax line appears.
		if (serviceTax != 0)
			summary += "\nService Tax : \u20B9 " + serviceTax;
		if (salesTax != 0)
			summary += "\nSales Tax : \u20B9 " + salesTax;
		if (vatTax != 0)
			summary += "\nVAT Tax : \u20B9 " + vatTax;
		// A cart with a variable-priced item shows text in place of the stored total.
		if (PreferenceAdapter.hasCartVariableItems(this))
			summary += "\nTotal : variable cost";
		else
			summary += "\nTotal : \u20B9 " + PreferenceAdapter.getCartTotal(this);
		cartSummary.setText(summary);
	}

	/**
	 * Saves the typed comments and address first, then checks the minimum order, then the address,
	 * and opens step two only when both pass.
	 */
	private void proceed() {
		String address = cartAddress.getText().toString().trim();
		PreferenceAdapter.setCartComments(this, cartComments.getText().toString().trim());
		PreferenceAdapter.setAddress(this, address);

		// Shortfall against the shop's minimum. With a subtotal of 180 and a minimum of 300,
		// missing is 120 and the dialog asks for ₹120 more; zero or less passes.
		int missing = PreferenceAdapter.getSelectedBusinessProfileMinimumOrderCost(this) - PreferenceAdapter.getCartSubTotal(this);
		if (missing > 0) {
			DialogHandler.openInvalidCartDialog(this, "The minimum order is \u20B9 "
					+ PreferenceAdapter.getSelectedBusinessProfileMinimumOrderCost(this)
					+ ". Please add items worth \u20B9 " + missing + " more.");
		} else if (PreferenceAdapter.hasSelectedBusinessProfileDelivery(this) && address.length() == 0) {
			// Reached only once the minimum is met and only for shops that deliver; the address
			// was trimmed, so an entry made only of spaces counts as empty.
			DialogHandler.openAddressErrorDialog(this);
		} else {
			startActivity(new Intent(this, CartStepTwo.class));
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Returns to the shop, whose tabs are rebuilt from the stored profile.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, TabView.class);
		// False here, while the shop history passes true when it opens a shop.
		intent.putExtra("reload", false);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
