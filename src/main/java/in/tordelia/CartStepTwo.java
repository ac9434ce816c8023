/*
 * Shows the order built from the stored cart with its total, then places the order on a background
 * thread. The result comes back to the main thread through handler. A click shows the loader, and
 * handleMessage is the only place in this class that dismisses it. A what of 1 empties the stored
 * cart and its counter and moves on to the drawer; any other value keeps the cart and shows the
 * network error.
 */
package in.tordelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.tordelia.adapter.CustomConfirmOrderAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.utils.TransparentProgressDialog;

/**
 * Second cart step: the order summary and its total. Confirming places the order; on success the
 * cart is emptied and the drawer opens.
 */
@SuppressLint("HandlerLeak")
public class CartStepTwo extends Activity {
	/**
	 * Lets the anonymous thread and the handler reach this activity.
	 */
	Activity mActivity;
	TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_step_two);
		mActivity = this;
		// Made once and reused for each confirm click.
		pd = new TransparentProgressDialog(this, R.drawable.loader);

		((ListView) findViewById(R.id.confirmList)).setAdapter(new CustomConfirmOrderAdapter(this));
		TextView total = (TextView) findViewById(R.id.confirmTotal);
		// The same variable-cost rule as the summary in CartStepOne.
		if (PreferenceAdapter.hasCartVariableItems(this))
			total.setText("Total : variable cost");
		else
			total.setText("Total : \u20B9 " + PreferenceAdapter.getCartTotal(this));

		((ImageView) findViewById(R.id.confirmBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((Button) findViewById(R.id.confirmOrder)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				// The network call runs off the main thread; HttpHandler gets handler so it can
				// report back.
				new Thread() {
					@Override
					public void run() {
						try {
							HttpHandler.sendChaseOrderRequest(mActivity, handler);
						} catch (Exception e) {
							Log.e("threadmessage", e.getMessage());
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				// Both the cart and its counter are cleared; the cart test checks that both read
				// zero in the drawer.
				PreferenceAdapter.resetCart(mActivity);
				PreferenceAdapter.resetCartCounter(mActivity);
				startActivity(new Intent(mActivity, MainNavigationDrawer.class));
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				DialogHandler.openNetworkErrorDialog(mActivity);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Step one is rebuilt and reads back the comments and address that its proceed stored.
		startActivity(new Intent(this, CartStepOne.class));
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
