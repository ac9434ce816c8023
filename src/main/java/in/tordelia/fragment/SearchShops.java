/*
 * Shows a list of businesses under a header that holds a deal image slider and a results title,
 * and runs searches through HttpHandler on background threads. onResume starts location updates
 * and searches with an empty query. If registration is not marked as updated, it registers first,
 * and handler1 sends the search once that succeeds. The search box sends typed queries. Every
 * search reply reaches handler, which rebuilds mBusiness, the list adapter, the title and the
 * slider, and restarts a timer that swipes the slider every four seconds. onPause stops location
 * updates and that timer.
 */
package in.tordelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import in.tordelia.R;
import in.tordelia.TabView;
import in.tordelia.adapter.CustomMenuGridViewAdapter;
import in.tordelia.adapter.CustomRestAdapter;
import in.tordelia.adapter.SliderFragmentAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.LocationUpdate;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.utils.TransparentProgressDialog;
import in.tordelia.viewpagerindicator.CirclePageIndicator;
import in.tordelia.viewpagerindicator.PageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class SearchShops extends Fragment {

    Activity mActivity;

    ListView restListView;
    CustomRestAdapter rAdapter;

    RelativeLayout productDetails;

    ViewPager sPager;
    SliderFragmentAdapter sAdapter;
    CirclePageIndicator searchImageIndicater;
    LinearLayout searchImageSliderTitleLayout;
    TextView searchImageSliderTitle;
    PageIndicator sIndicator;
    
    // Holds the businesses behind the list rows and is the same array given to the adapter. Each
    // reply replaces it, and the row click listener reads it.
    JSONArray mBusiness;
    // Drives the slider auto-swipe. It is assigned only in handleMessage, which cancels the old
    // timer first, so at most one runs.
    Timer swipeTimer;

    TransparentProgressDialog pd;

    EditText searchEditor;

    // Screen height in pixels, read in onCreateView; the slider area is sized to a third of it.
    int mHeight;

    final String TAG = "in.tordelia.fragment.SearchShops";

    PagerAdapter adapter;

    // The context is not used; each call returns a new fragment with no arguments.
    public static Fragment newInstance(Context context) {
        return new SearchShops();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_search_location, null);

        mActivity = getActivity();

        restListView = (ListView) root.findViewById(R.id.restListView);

        // The header takes list position 0, so each list position is one above its index in
        // mBusiness.
        View header = inflater.inflate(R.layout.layout_rest_header, null);
        restListView.addHeaderView(header);

        // Starts with an empty array so the list has an adapter before the first reply.
        mBusiness = new JSONArray();
        rAdapter = new CustomRestAdapter(getActivity(), mBusiness);
        restListView.setAdapter(rAdapter);

        restListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // For example, position 3 maps to mBusiness index 2. The business is stored as
                    // a JSON string before TabView opens.
                    PreferenceAdapter.setSelectedBusiness(mActivity, mBusiness.getJSONObject(position - 1).toString());
                } catch (JSONException e) {
                    // The header row has no business, so nothing opens.
                    e.printStackTrace();
                    return;
                }

                // Opens TabView with reload set and finishes this activity, so it is not left on
                // the back stack.
                Intent in = new Intent(getActivity(), TabView.class);
                in.putExtra("reload", true);
                startActivity(in);
                getActivity().finish();
                getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        pd = new TransparentProgressDialog(getActivity(), R.drawable.loader);

        searchEditor = (EditText) root.findViewById(R.id.searchEditor);

        searchEditor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the search key sends a query. Returning false leaves the action unconsumed,
                // so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    PreferenceAdapter.setSearchProductType(mActivity, -2);
                    pd.show();
                    // The text is trimmed, so a blank box sends the same empty query that onResume
                    // uses.
                    searchRequest(searchEditor.getText().toString().trim());

                }
                return false;
            }
        });

        searchEditor.setHint("Search in " + PreferenceAdapter.getSelectedProductTypeName(mActivity));

        productDetails = (RelativeLayout) header.findViewById(R.id.productDetails);

        sPager = (ViewPager) header.findViewById(R.id.searchImageSlider);

        searchImageSliderTitle = (TextView) header.findViewById(R.id.searchImageSliderTitle);
        searchImageSliderTitleLayout = (LinearLayout) header.findViewById(R.id.searchImageSliderTitleLayout);

        searchImageIndicater = (CirclePageIndicator) header.findViewById(R.id.searchImageIndicater);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mHeight = displaymetrics.heightPixels;

        // These views come from the activity layout, not this fragment's root. Each later
        // non-empty level overwrites the earlier one, so level 4 wins over 3 and 3 over 2. If all
        // are empty the text is left unchanged.
        TextView cityName = (TextView) getActivity().findViewById(R.id.cityName);
        if (PreferenceAdapter.getAdministrativeLevel2(getActivity()).length() != 0) {
            cityName.setText(PreferenceAdapter.getAdministrativeLevel2(getActivity()));
        }
        if (PreferenceAdapter.getAdministrativeLevel3(getActivity()).length() != 0) {
            cityName.setText(PreferenceAdapter.getAdministrativeLevel3(getActivity()));
        }
        if (PreferenceAdapter.getAdministrativeLevel4(getActivity()).length() != 0) {
            cityName.setText(PreferenceAdapter.getAdministrativeLevel4(getActivity()));
        }

        // The location line shows only level 2, and only when it is non-empty.
        TextView titleSubText = (TextView) getActivity().findViewById(R.id.location);
        if (PreferenceAdapter.getAdministrativeLevel2(getActivity()).length() != 0) {
            titleSubText.setText(PreferenceAdapter.getAdministrativeLevel2(getActivity()));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates run only between here and onPause, which stops them.
        LocationUpdate.start(mActivity);

        int typeId = PreferenceAdapter.getSelectedProductType(mActivity);

        // A type of -1 skips the search, the progress dialog and the footer update.
        if (typeId != -1) {
            pd.show();

            // In both paths a handler later dismisses the dialog shown above: handler1 on
            // registration failure, otherwise handler after the search reply.
            if (PreferenceAdapter.isRegisteredUpdated(mActivity)) {
                searchRequest("");
            } else {
                registerPhoneNumber();
            }

            // The footer views also come from the activity layout; the icon is looked up from the
            // type id.
            ImageView footerImage = (ImageView) getActivity().findViewById(R.id.menuLinearImage);
            TextView footerText = (TextView) getActivity().findViewById(R.id.menuLinearText);

            footerImage.setImageResource(CustomMenuGridViewAdapter.getProductTypeDrawable(typeId));
            footerText.setText(PreferenceAdapter.getSelectedProductTypeName(mActivity));

        }
    }

    @Override
    public void onPause() {
        LocationUpdate.stop(mActivity);
        // Stops the auto-swipe while paused. A new timer is created only when fresh results
        // arrive while resumed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onPause();
    }

    public void checkGooglePlayService() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any status other than SUCCESS opens the network error dialog; on success nothing
        // happens.
        if (status != ConnectionResult.SUCCESS) {
            DialogHandler.openNetworkErrorDialog(mActivity);
        }
    }

    public void registerPhoneNumber() {

        new Thread() {
            public void run() {
                try {
                    // Runs off the calling thread; the reply comes back through handler1.
                    HttpHandler.sendChaseRegisterRequest(mActivity, handler1);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();
    }

    public void searchRequest(final String query) {
        new Thread() {
            public void run() {
                try {
                    // The query is final so the thread can read it, and the reply goes to handler.
                    HttpHandler.sendChaseSearchRequest(mActivity, handler, query);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }

            }
        }.start();
    }

    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A what of 1 means registration succeeded, so the dialog stays up for the search that
            // follows. Any other value shows the error dialog and hides the progress dialog.
            if (msg.what == 1) {
                searchRequest("");
            } else {
                DialogHandler.openNetworkErrorDialog(mActivity);
                pd.dismiss();
            }
        }
    };

    private Handler handler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {

            // Both arrays are reset first, so a failed reply also empties the list, and a row
            // click then finds nothing to select.
            JSONArray deal_list = new JSONArray();
            mBusiness = new JSONArray();

            // A what of 0 marks a failed request: the title shows an error and the list gets an
            // empty adapter.
            if (msg.what == 0) {
                searchImageSliderTitle.setText("An error occurred. Please try again");
                rAdapter = new CustomRestAdapter(getActivity(), mBusiness);
                restListView.setAdapter(rAdapter);
            } else {
                try {
                    final JSONObject obj = (JSONObject) msg.obj;

                    // The reply must hold both "business" and "deal" arrays. If "deal" is missing,
                    // the list is already updated, but the title and slider keep their previous
                    // state.
                    mBusiness = obj.getJSONArray("business");
                    rAdapter = new CustomRestAdapter(getActivity(), mBusiness);
                    restListView.setAdapter(rAdapter);

                    deal_list = obj.getJSONArray("deal");

                    // For example, 0 gives the no-shops message, 1 gives "1 local shop" and 5
                    // gives "5 Local Shops".
                    if (mBusiness.length() == 0) {
                        searchImageSliderTitle.setText("No local shops found. Please modify your search.");
                    } else if (mBusiness.length() > 1) {
                        searchImageSliderTitle.setText(mBusiness.length() + " Local Shops");
                    } else {
                        searchImageSliderTitle.setText(mBusiness.length() + " local shop");
                    }

                    if (deal_list.length() > 0) {

                        String[] slideImages = new String[deal_list.length()];
                        final JSONArray slideBusiness = new JSONArray();

                        // Each deal adds its image string, and the first business with the same
                        // bid joins slideBusiness. optInt gives 0 when bid is absent. A deal that
                        // matches no business adds an image but no business, so the two arrays
                        // then differ in length.
                        for (int i = 0; i < deal_list.length(); i++) {
                            JSONObject obj1 = deal_list.getJSONObject(i);
                            slideImages[i] = obj1.optString("image");
                            int bid = obj1.optInt("bid");
                            for (int j = 0; j < mBusiness.length(); j++) {
                                JSONObject obj2 = mBusiness.getJSONObject(j);
                                if (obj2.optInt("bid") == bid) {
                                    slideBusiness.put(obj2);
                                    break;
                                }
                            }
                        }

                        // The slider area gets a third of the screen height, for example 640 px on
                        // a 1920 px screen. The no-deal branch sets it to 0.
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) productDetails
                                .getLayoutParams();
                        params1.height = mHeight / 3;

                        // Built from the deal images and the matched businesses, with an empty int
                        // array and the flag true. The no-deal branch passes empty arrays and
                        // false.
                        sAdapter = new SliderFragmentAdapter(mActivity,
                                getChildFragmentManager(), new int[]{},
                                slideImages, slideBusiness, slideImages.length, true);

                        sPager.setAdapter(sAdapter);

                        final int noOfImage = slideImages.length;
                        // This local Handler shadows the field and binds to the thread running
                        // handleMessage, so page changes posted from the timer thread run there.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                if (sPager != null) {
                                    int currentImage = sPager.getCurrentItem();
                                    // Wraps around: with 3 images the pages go 0, 1, 2, 0.
                                    if (currentImage + 1 == noOfImage)
                                    {
                                        sPager.setCurrentItem(0, true);
                                    } else
                                    {
                                        sPager.setCurrentItem(currentImage + 1, true);
                                    }
                                }
                            }
                        };

                        // Cancelling the previous timer keeps repeated searches from stacking
                        // several auto-swipes.
                        if (swipeTimer != null)
                        {
                            swipeTimer.cancel();
                            swipeTimer.purge();
                        }
                        swipeTimer = new Timer();
                        // The first swipe comes after 4 s and then every 4 s. The task only posts
                        // Update, because a TimerTask runs on the timer's own thread.
                        swipeTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, 4000, 4000);
                        // Results that arrive while paused start no auto-swipe; the search that
                        // onResume sends starts it again.
                        if (!isResumed()) swipeTimer.cancel();

                        sIndicator = searchImageIndicater;
                        searchImageIndicater.setViewPager(sPager);
                        // density turns the sizes below into pixels; at 2.0 the radius is 10 px
                        // and the stroke 4 px.
                        final float density = getResources().getDisplayMetrics().density;

                        searchImageIndicater.setBackgroundColor(Color.parseColor("#00000000"));
                        searchImageIndicater.setRadius(5 * density);
                        searchImageIndicater.setPageColor(Color.parseColor("#ffffff"));
                        searchImageIndicater.setFillColor(Color.parseColor("#e42e36"));
                        searchImageIndicater.setStrokeColor(Color.parseColor("#e42e36"));
                        searchImageIndicater.setStrokeWidth(2 * density);

                    } else {

                        // Without deals the slider collapses to zero height and gets an empty
                        // adapter with the flag false.
                        final int[] slideImages = new int[]{};

                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) productDetails.getLayoutParams();
                        params1.height = 0;

                        sAdapter = new SliderFragmentAdapter(mActivity,
                                getChildFragmentManager(), slideImages,
                                new String[]{}, new JSONArray(), slideImages.length, false);

                        sPager.setAdapter(sAdapter);
                        sIndicator = searchImageIndicater;
                        searchImageIndicater.setViewPager(sPager);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs after every reply, including failures and caught JSON errors. It closes the
            // dialog shown by onResume or the search box.
            pd.dismiss();
        }
    };

}
