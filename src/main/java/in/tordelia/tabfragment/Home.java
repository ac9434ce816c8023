/*
 * Builds the business home tab from values read through PreferenceAdapter. It shows an
 * auto-advancing image slider with a dot indicator, then address, contact, open state, rating
 * text, an order/delivery panel and an optional feedback list. A Timer posts slide advances
 * through a Handler every 4 seconds, and onDestroyView cancels it. Screen size sets the slider
 * height and the order/delivery column widths. The button and the address icon switch the
 * activity's tab pager to other tabs.
 */
package in.tordelia.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.adapter.CustomeFeedbackListAdapter;
import in.tordelia.adapter.SliderFragmentAdapter;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.viewpagerindicator.CirclePageIndicator;
import in.tordelia.viewpagerindicator.PageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Home extends Fragment {


	/**
	 * Its length is both the page count given to the slider adapter and the point where sliding
	 * wraps.
	 */
	private String[] slideImages;
	LinearLayout homeLinearLayout;
	RelativeLayout homeRelative;

	PagerAdapter adapter;
	ViewPager hPager;
	SliderFragmentAdapter hAdapter;
	PageIndicator hIndicator;
	HorizontalScrollView mHorizantalScroll;

	Button chatBtn;

	Timer swipeTimer;

	ListView feedBackList;
	CustomeFeedbackListAdapter fAdapter;

	/**
	 * Belongs to the activity, not this fragment's layout, and is driven by index from the click
	 * listeners.
	 */
	ViewPager tabViewPager;

	Activity mActivity;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.home_fragment, null);

		mActivity = getActivity();

		hPager = (ViewPager)root.findViewById(R.id.homeImageSlider);
		homeRelative = (RelativeLayout)root.findViewById(R.id.homeRelative);
		homeLinearLayout = (LinearLayout)root.findViewById(R.id.homeLinearLayout);
		// Looked up in the activity's view tree because the scroll view sits outside this
		// fragment's layout.
		mHorizantalScroll = (HorizontalScrollView)getActivity().findViewById(R.id.mHorizantalScroll);

		getActivity().getActionBar();

		slideImages = PreferenceAdapter.getSelectedBusinessProfileImages(mActivity);
		hAdapter = new SliderFragmentAdapter(mActivity, getChildFragmentManager(), new int[0], slideImages, new JSONArray(), slideImages.length, false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeRelative.getLayoutParams();
		// The slider container takes a third of the screen height, e.g. 1920 px gives 640 px. The
		// existing params object is changed in place.
		params.height = height / 3;

		hPager.setAdapter(hAdapter);

		// Captured once, so the runnable wraps at the image count seen when the view was created.
		final int noOfImage = slideImages.length;
		final Handler handler = new Handler();
		// advances the slider, wrapping back to the first image
		final Runnable Update = new Runnable() {
			public void run() {
				if ( hPager != null){
					int currentImage = hPager.getCurrentItem();
					// Wrap check: with 3 images, page 2 goes to 0, while pages 0 and 1 advance by
					// one.
					if (currentImage+1 == noOfImage) {
						hPager.setCurrentItem(0, true);
					} else {
						hPager.setCurrentItem(currentImage+1, true);
					}
				}
			}
		};

		// The fragment instance can outlive its view, so a timer from an earlier onCreateView is
		// stopped before being replaced.
		if (swipeTimer != null){
			swipeTimer.cancel();
			swipeTimer.purge();
		}

		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() { // task to be scheduled
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so it only posts Update to handler,
				// which touches the ViewPager on the thread that ran onCreateView. The first
				// advance comes after 4000 ms, then one every 4000 ms.
				handler.post(Update);
			}
		}, 4000, 4000);

		CirclePageIndicator homeImageIndicator = (CirclePageIndicator)root.findViewById(R.id.homeImageIndicator);
		hIndicator = homeImageIndicator;
		homeImageIndicator.setViewPager(hPager);

		// Converts dp to pixels: at density 2.0, a radius of 5 becomes 10 px and a stroke of 2
		// becomes 4 px.
		final float density = getResources().getDisplayMetrics().density;
		homeImageIndicator.setBackgroundColor(Color.parseColor("#00000000"));
		homeImageIndicator.setRadius(5 * density);
		homeImageIndicator.setPageColor(Color.parseColor("#ffffff"));
		homeImageIndicator.setFillColor(Color.parseColor("#e42e36"));
		homeImageIndicator.setStrokeColor(Color.parseColor("#e42e36"));
		homeImageIndicator.setStrokeWidth(2 * density);

		((TextView)root.findViewById(R.id.homeAddress)).setText(PreferenceAdapter.getSelectedBusinessProfileAddress(mActivity));
		((TextView)root.findViewById(R.id.homeContact)).setText(PreferenceAdapter.getSelectedBusinessProfileContact(mActivity));

		ImageView open = (ImageView)root.findViewById(R.id.homeOpen);
		if (PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)){
			open.setImageResource(R.drawable.open);
		} else {
			open.setImageResource(R.drawable.closed);
		}

		((RatingBar)root.findViewById(R.id.homeRating)).setRating(PreferenceAdapter.getSelectedBusinessProfileRating(mActivity));
		int rating_num = PreferenceAdapter.getSelectedBusinessProfileRatingNum(mActivity);

		// Picks plural or singular wording. A count of 0 or below shows the invitation text.
		if (rating_num > 1){
			((TextView)root.findViewById(R.id.homeNumRating)).setText( rating_num + " Ratings");
			((TextView)root.findViewById(R.id.homeFeedbackNumRating)).setText( "CHASE FEEDBACK ( " + rating_num + " Ratings )");
		} else if (rating_num == 1) {
			((TextView)root.findViewById(R.id.homeNumRating)).setText( rating_num + " Rating");
			((TextView)root.findViewById(R.id.homeFeedbackNumRating)).setText( "CHASE FEEDBACK ( " + rating_num + " Rating )");
		} else {
			String text = "Be the first to give us feedback.";
			((TextView)root.findViewById(R.id.homeNumRating)).setText(text);
			((TextView)root.findViewById(R.id.homeFeedbackNumRating)).setText( "CHASE FEEDBACK ( Not rated yet )");
		}

		root.findViewById(R.id.homeOrderLayout);
		root.findViewById(R.id.homeDeliveryLayout);
		root.findViewById(R.id.homeOrder);
		ImageView homeOrderCost = (ImageView)root.findViewById(R.id.homeOrderCost);
		root.findViewById(R.id.homeDelivery);
		ImageView homeDeliveryCost = (ImageView)root.findViewById(R.id.homeDeliveryCost);
		TextView homeOrderText = (TextView)root.findViewById(R.id.homeOrderText);
		TextView homeOrderCostText = (TextView)root.findViewById(R.id.homeOrderCostText);
		TextView homeDeliveryText = (TextView)root.findViewById(R.id.homeDeliveryText);
		TextView homeDeliveryCostText = (TextView)root.findViewById(R.id.homeDeliveryCostText);

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) homeOrderText.getLayoutParams();
		// Each panel text column gets half the screen width minus 20 px, e.g. 1080 px gives 520
		// px.
		params1.width = width/2 - 20;
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) homeDeliveryText.getLayoutParams();
		params2.width = width/2 - 20;

		chatBtn = (Button)root.findViewById(R.id.chatBtn);
		feedBackList = (ListView)root.findViewById(R.id.feedBackList);

		tabViewPager = (ViewPager)getActivity().findViewById(R.id.tabViewPager);

		// Online ordering sends the button to tab index 3. Otherwise the button goes to tab index
		// 1.
		if (PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity)){

			chatBtn.setText("Order Now");
			homeOrderText.setText("Online Order");
			homeOrderCostText.setText("Min. Cost : " + PreferenceAdapter.getSelectedBusinessMinOrderCost(mActivity) + " Rs.");

			if (PreferenceAdapter.hasSelectedBusinessProfileDelivery(mActivity)){
				homeDeliveryText.setText("Home Delivery");

				// A delivery cost of 0 is shown as "Free" instead of "0 Rs.".
				if (PreferenceAdapter.getSelectedBusinessDeliveryCost(mActivity) == 0){
					homeDeliveryCostText.setText("Delivery : Free");
				} else {
					homeDeliveryCostText.setText("Delivery : " + PreferenceAdapter.getSelectedBusinessDeliveryCost(mActivity) + " Rs.");
				}
			} else { 
				homeDeliveryText.setText("Pickup Order");
				// INVISIBLE hides the cost icon and text but keeps their space, so the panel
				// layout does not shift.
				homeDeliveryCost.setVisibility(View.INVISIBLE);
				homeDeliveryCostText.setVisibility(View.INVISIBLE);
			}

			chatBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					tabViewPager.setCurrentItem(3, true);
				}
			});
		} else {
			chatBtn.setText("Chat Now");
			homeOrderText.setText("Online Order");
			// OR-ing keeps the existing paint flags and adds strike-through to show that online
			// ordering is not offered.
			homeOrderText.setPaintFlags(homeOrderText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			homeDeliveryText.setText("Visit our shop");
			homeOrderCost.setVisibility(View.INVISIBLE);
			homeOrderCostText.setVisibility(View.INVISIBLE);
			homeDeliveryCost.setVisibility(View.INVISIBLE);
			homeDeliveryCostText.setVisibility(View.INVISIBLE);

			chatBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					tabViewPager.setCurrentItem(1, true);
				}
			});
		}

		// The adapter is set only when stored feedbacks exist; setListViewHeight needs an adapter,
		// so it is called only in this branch.
		if (PreferenceAdapter.getSelectedBusinessProfileFeedbacks(mActivity).length() > 0){

			fAdapter = new CustomeFeedbackListAdapter(getActivity());
			feedBackList.setAdapter(fAdapter);
			setListViewHeight(feedBackList);
		}


		((ImageView)root.findViewById(R.id.homeAddressImage)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The target tab index comes from stored preferences, not a fixed number.
				tabViewPager.setCurrentItem(PreferenceAdapter.getSelectedBusinessTabs(mActivity), true);
			}
		});

		// The dial listener is attached only when a SIM is ready. Otherwise tapping the contact
		// icon does nothing.
		if (isTelephonyEnabled()){
			((ImageView)root.findViewById(R.id.homeContactImage)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// dial the first of the comma-separated contact numbers
					String[] temp = PreferenceAdapter.getSelectedBusinessProfileContact(mActivity).split(",");

					// ACTION_DIAL opens the dialer with the number filled in and does not place a
					// call. For "123, 456", temp[0] gives "tel:123".
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+temp[0].trim()));
					startActivity(intent);
				}
			});
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Stops sliding once the view is gone. Only onCreateView schedules a new timer.
		if (swipeTimer != null)
			swipeTimer.cancel();
		super.onDestroyView();
	}

	private boolean isTelephonyEnabled(){
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the telephony service exists and the SIM reports SIM_STATE_READY.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	// sizes the list to show all its rows, with some extra room
	private void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();

		int listviewHeight = 0;
		View mView;
		for (int i = 0; i < adapter.getCount(); i++){
			// A null convertView makes the adapter build a fresh view for each row, and each is
			// then measured with no size limit.
			mView = adapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listviewHeight += mView.getMeasuredHeight();
		}

		// Adds 20% to the summed row heights, e.g. three 100 px rows give 300, which becomes 360.
		listviewHeight = (int)Math.round(listviewHeight*1.2);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows have count - 1 dividers between them: with 3 rows and a 2 px divider, 360 + 4 = 364
		// px.
		params.height = (listView.getDividerHeight() * (adapter.getCount() - 1)) + listviewHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
