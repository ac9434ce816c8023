/*
 * Shows one selected business as a row of tabs above a swipeable pager, with a header for the shop
 * name, its open and order status, and a cart badge. onResume uses the launching intent to choose
 * between fetching the shop again through HttpHandler, clearing the cart first, and rebuilding
 * from what PreferenceAdapter already holds. Either way the main-thread handler ends in
 * initialiseTabHost. That method builds tabs and fragments in one fixed order so tab index and
 * pager index match, and the tab and page listeners keep the two in step. Back navigation asks
 * before leaving when the cart counter is above zero.
 */
package in.tordelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import in.tordelia.adapter.PagerAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.tabfragment.Chat;
import in.tordelia.tabfragment.Deals;
import in.tordelia.tabfragment.Home;
import in.tordelia.tabfragment.Lists;
import in.tordelia.tabfragment.Products;
import in.tordelia.tabfragment.Services;
import in.tordelia.tabfragment.ViewMap;
import in.tordelia.utils.TransparentProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TabView extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    TabHost mTabHost;
    HorizontalScrollView mHorizantalScroll;
    ViewPager mViewPager;
    Activity mActivity;
    /**
     * Kept from onCreate so the tab saved before recreation can be reselected once the tabs are
     * built later in the handler.
     */
    Bundle mSavedInstanceState;
    /**
     * Keyed by tab tag; a later tab with the same tag replaces the earlier entry, and the map is
     * not cleared between rebuilds.
     */
    HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    PagerAdapter mPagerAdapter;
    final String TAG = TabView.class.getCanonicalName();
    TransparentProgressDialog pd;
    TabWidget tabs;
    ImageView cart;
    TextView shopTitle;
    TextView shopFeature;
    LinearLayout cartCounterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_tab_view);
        mActivity = this;
        // Pan makes the window shift instead of resizing the tab layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        pd = new TransparentProgressDialog(this, R.drawable.loader);
        ImageView back = (ImageView) findViewById(R.id.tabViewback);
        cart = (ImageView) findViewById(R.id.tabViewAddCart);
        cartCounterView = (LinearLayout) findViewById(R.id.tabCartItemCounterView);
        shopTitle = (TextView) findViewById(R.id.tabViewShopName);
        shopFeature = (TextView) findViewById(R.id.tabViewShopDescription);
        // Cart icon and counter stay hidden until initialiseTabHost finds that the shop takes
        // online orders.
        cart.setVisibility(View.INVISIBLE);
        cartCounterView.setVisibility(View.INVISIBLE);
        shopTitle.setText(PreferenceAdapter.getSelectedBusinessName(mActivity));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero cart counter means leaving would drop the cart, so the user confirms
                // first.
                if (PreferenceAdapter.getCartCounter(mActivity) > 0) {
                    openDeleteCartDialog(mActivity);
                } else {
                    Intent intent = new Intent(TabView.this, MainNavigationDrawer.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        mHorizantalScroll = (HorizontalScrollView) findViewById(R.id.mHorizantalScroll);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab tag under "tab", which initialiseTabHost reads back from the
        // saved bundle to reselect that tab.
        if (outState != null && mTabHost != null) {
            outState.putString("tab", mTabHost.getCurrentTabTag());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle b = getIntent().getExtras();
        // With no extras nothing is loaded. With "reload" true the cart is cleared and the shop
        // fetched. Otherwise a what=1 message reaches the handler directly, rebuilding tabs from
        // stored shop data with no request and no change to the cart.
        if (b != null) {
            if (b.getBoolean("reload")) {
                PreferenceAdapter.resetCart(mActivity);
                PreferenceAdapter.resetCartCounter(mActivity);
                Loader();
            } else {
                // The message is sent from a new thread, but the handler belongs to the main
                // thread, so initialiseTabHost still runs there.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            Log.e("threadmessage", e.getMessage());
                        }
                    }
                }.start();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the progress dialog and makes the request on a background thread; HttpHandler is given
     * the handler to report back, what 1 meaning success.
     */
    public void Loader() {
        pd.show();
        new Thread() {
            public void run() {
                try {
                    HttpHandler.sendChaseShopRequest(mActivity, handler);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Any what other than 1 shows the network error dialog instead of building tabs.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            if (msg.what == 1) {
                // The shop is loaded, so later resumes rebuild from it and keep the cart.
                getIntent().putExtra("reload", false);
                // Passes the bundle from onCreate, so after recreation the saved tab is
                // reselected.
                initialiseTabHost(mSavedInstanceState);
            } else {
                DialogHandler.openNetworkErrorDialog(mActivity);
            }
        }
    };

    /**
     * Fills the header from the selected business in PreferenceAdapter, then builds tabs in this
     * order: Home, Chat/Search, Deals only if deals are non-empty, one Products tab per category,
     * one Lists tab per product list, Services only if non-empty, Location. Each fragment is added
     * at the same step as its tab, so tab index i shows fragment i in the pager.
     */
    private void initialiseTabHost(Bundle args) {
        // Example: an open shop with online orders, minimum cost 200 and delivery gives "Open |
        // Min. Order : ₹ 200 | " followed by the stored delivery time; a closed shop without
        // online orders gives "Closed | Visit our shop".
        String subtitle = "";
        if (PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)) {
            subtitle += "Open | ";
        } else {
            subtitle += "Closed | ";
        }
        if (PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity)) {
            subtitle += "Min. Order : \u20B9 " + PreferenceAdapter.getSelectedBusinessProfileMinimumOrderCost(mActivity) + " | ";
            if (PreferenceAdapter.hasSelectedBusinessProfileDelivery(mActivity)) {
                subtitle += PreferenceAdapter.getSelectedBusinessProfileDeliveryTime(mActivity);
            } else {
                subtitle += "Pickup";
            }
        } else {
            subtitle += "Visit our shop";
        }
        shopFeature.setText(subtitle);
        // The cart is shown only for online-order shops; when the shop is closed, tapping it opens
        // the closed-shop dialog instead of the cart.
        if (PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity)) {
            cart.setVisibility(View.VISIBLE);
            cartCounterView.setVisibility(View.VISIBLE);
            if (PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)) {
                cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TabView.this, CartStepOne.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else {
                cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHandler.openShopClosedDialog(mActivity);
                    }
                });
            }
        }
        // The badge shows the stored counter, which is 0 right after a reload because onResume
        // reset it.
        TextView counter = (TextView) mActivity.findViewById(R.id.tabCartItemCounter);
        counter.setText(Integer.toString(PreferenceAdapter.getCartCounter(mActivity)));

        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is needed before adding tabs to a TabHost found by id outside a TabActivity.
        this.mTabHost.setup();
        // A rebuild on a later resume starts from an empty strip.
        this.mTabHost.clearAllTabs();

        List<Fragment> fragments = new Vector<Fragment>();
        // Counts the tabs actually added; used below to size each tab and to store the last tab
        // index.
        int tab_counter = 0;

        {
            // Home Tab
            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Home").setIndicator("Home");
            TabInfo tabInfo = new TabInfo("Home", Home.class, args);
            TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
            this.mapTabInfo.put(tabInfo.tag, tabInfo);
            fragments.add(Fragment.instantiate(this, Home.class.getName()));
            tab_counter++;
        }

        {
            // Chat Tab
            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Chat").setIndicator("Chat/Search");
            TabInfo tabInfo = new TabInfo("Chat", Chat.class, args);
            TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
            this.mapTabInfo.put(tabInfo.tag, tabInfo);
            fragments.add(Fragment.instantiate(this, Chat.class.getName()));
            tab_counter++;
        }

        //Deals Tab
        if (PreferenceAdapter.getSelectedBusinessProfileDeals(mActivity).length() > 0) {
            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Deals").setIndicator("Deals");
            TabInfo tabInfo = new TabInfo("Deals", Deals.class, args);
            TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
            this.mapTabInfo.put(tabInfo.tag, tabInfo);
            fragments.add(Fragment.instantiate(this, Deals.class.getName()));
            tab_counter++;
        }

        {
            // Each category becomes its own Products fragment, told which category to show through
            // the "value" string argument.
            JSONArray products = PreferenceAdapter.getSelectedBusinessProfileProducts(mActivity);
            for (int i = 0; i < products.length(); i++) {
                JSONObject list;
                try {
                    list = products.getJSONObject(i);
                    String category = list.optString("category");
                    Bundle bundle = new Bundle();
                    bundle.putString("value", category);
                    TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(category).setIndicator(category);
                    TabInfo tabInfo = new TabInfo(category, Products.class, bundle);
                    TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
                    this.mapTabInfo.put(tabInfo.tag, tabInfo);
                    Fragment frg = Fragment.instantiate(this, Products.class.getName());
                    frg.setArguments(bundle);
                    fragments.add(frg);
                    tab_counter++;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            JSONArray product_lists = PreferenceAdapter.getSelectedBusinessProfileProductLists(mActivity);
            for (int i = 0; i < product_lists.length(); i++) {
                JSONObject list;
                try {
                    list = product_lists.getJSONObject(i);
                    String name = list.optString("name");
                    int lid = list.optInt("lid");

                    Bundle bundle = new Bundle();
                    // Lists fragments get the numeric lid under "value"; optInt yields 0 when lid
                    // is missing.
                    bundle.putInt("value", lid);
                    TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(name).setIndicator(name);
                    TabInfo tabInfo = new TabInfo(name, Lists.class, bundle);
                    TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
                    this.mapTabInfo.put(tabInfo.tag, tabInfo);
                    Fragment frg = Fragment.instantiate(this, Lists.class.getName());
                    frg.setArguments(bundle);
                    fragments.add(frg);
                    tab_counter++;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        {
            // Services Tab
            if (PreferenceAdapter.getSelectedBusinessProfileServices(mActivity).length() > 0) {
                TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Services").setIndicator("Services");
                TabInfo tabInfo = new TabInfo("Services", Services.class, args);
                TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
                this.mapTabInfo.put(tabInfo.tag, tabInfo);
                fragments.add(Fragment.instantiate(this, Services.class.getName()));
                tab_counter++;
            }
        }

        {
            //Location
            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Location").setIndicator("Location");
            TabInfo tabInfo = new TabInfo("Location", ViewMap.class, args);
            TabView.AddTab(this, this.mTabHost, tabSpec, tabInfo);
            this.mapTabInfo.put(tabInfo.tag, tabInfo);
            fragments.add(Fragment.instantiate(this, ViewMap.class.getName()));
            tab_counter++;
        }
        // Red strip with white title text on every tab.
        this.mTabHost.getTabWidget().setBackgroundColor(Color.parseColor("#e42e36"));
        for (int i = 0; i < this.mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) this.mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }

        for (int i = 0; i < this.mTabHost.getTabWidget().getChildCount(); i++) {

            View v = this.mTabHost.getTabWidget().getChildAt(i);
            Drawable d;
            d = getResources().getDrawable(R.drawable.tab_selector_drawable); //the selector that changes the color of the tabs background when it is selected / unselected
            // setColorFilter replaces any earlier filter, so the white MULTIPLY later applied to
            // the current tab takes the place of this red one.
            d.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN); //set the color of the background
            v.setBackgroundDrawable(d); //set the background back to the view, keeping the selector state changing property
        }

        this.mTabHost.setOnTabChangedListener(this);

        // On a first build mViewPager is still null here, so the tab-change listener does not move
        // the pager.
        if (args != null) {
            this.mTabHost.setCurrentTabByTag(args.getString("tab"));
        }

        // Pages come from the fragments list in the order built above.
        this.mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);

        this.mViewPager = (ViewPager) super.findViewById(R.id.tabViewPager);
        this.mViewPager.setAdapter(mPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this);
        this.mTabHost.getTabWidget().getChildAt(this.mTabHost.getCurrentTab()).getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Each tab is a third of the screen width. On a 1080-pixel display every tab is 360
        // pixels, so three fill the row and the rest are reached by scrolling the
        // HorizontalScrollView.
        for (int i = 0; i < tab_counter; i++) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = (width / 3);
        }

        // Stores the index of the last tab, e.g. 2 when only Home, Chat and Location exist.
        PreferenceAdapter.setSelectedBusinessTabs(mActivity, tab_counter - 1);
    }

    /**
     * Every tab gets an empty view as content, since the ViewPager, not the TabHost, shows the
     * pages.
     */
    private static void AddTab(TabView activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        // Both are null until the first build; after that, a tapped tab moves the pager to the
        // same index.
        if (this.mViewPager != null && this.mTabHost != null) {
            int pos = this.mTabHost.getCurrentTab();
            this.mViewPager.setCurrentItem(pos);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.mTabHost != null && this.mHorizantalScroll != null) {
            View tabView = this.mTabHost.getTabWidget().getChildAt(position);
            if (tabView != null) {
                int width = this.mHorizantalScroll.getWidth();
                // Centres the tab in the scroll view. With a 1080-wide scroll view and a 360-wide
                // tab at left 720, scrollPos is 720 − (1080 − 360)/2 = 360, leaving 360 pixels on
                // each side of the tab.
                int scrollPos = tabView.getLeft() - (width - tabView.getWidth()) / 2;
                this.mHorizantalScroll.scrollTo(scrollPos, 0);
            } else {
                // If no tab exists at that position, scrolls by the page's pixel offset instead.
                this.mHorizantalScroll.scrollBy(positionOffsetPixels, 0);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab and applies the white filter to its background.
        if (this.mTabHost != null) {
            this.mTabHost.setCurrentTab(position);
            this.mTabHost.getTabWidget().getChildAt(this.mTabHost.getCurrentTab()).getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * Returns a zero-size placeholder for any tag.
         */
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    /**
     * Holds only the tag; the class and bundle arguments are not stored.
     */
    private class TabInfo {
        private String tag;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
        }

    }

    @Override
    public void onBackPressed() {
        if (PreferenceAdapter.getCartCounter(mActivity) > 0) {
            openDeleteCartDialog(mActivity);
        } else {
            Intent intent = new Intent(this, MainNavigationDrawer.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Cancel, or tapping outside since the dialog is cancelable, keeps the user here with the cart
     * as is.
     */
    public void openDeleteCartDialog(Activity activity) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", new CancelDialogButtonListener());
        builder.setPositiveButton("OK", new ProceedDialogButtonListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Cart is not empty");
        alertDialog.setMessage("Cart items will be removed. Do you want to proceed?");
        alertDialog.show();
    }


    private class CancelDialogButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            return;
        }
    }

    /**
     * This listener does not clear the cart itself; onResume clears it only when an intent asks
     * for "reload".
     */
    private class ProceedDialogButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(TabView.this, MainNavigationDrawer.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            dialog.dismiss();
            return;
        }
    }
}
