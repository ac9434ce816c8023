/*
 * Main screen after registration: a side drawer of eight text entries over a content frame that
 * holds one fragment at a time. Fragments are created by class name from the pack prefix, so
 * strings choose what the frame shows. Drawer rows 0 to 2 swap the fragment and the header bars,
 * rows 3 to 6 open outside pages, and row 7 shares a text message. With a negative product type
 * the screen hands off to MenuGrid at once. Header buttons toggle the drawer, open MenuGrid or
 * open LocationActivity.
 */
package in.tordelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.tordelia.adapter.CustomDrawerListAdapter;
import in.tordelia.common.PreferenceAdapter;

import java.util.ArrayList;

public class MainNavigationDrawer  extends FragmentActivity{
	private ListView mDrawerList;
	private Activity mActivity;
	/**
	 * The order of these entries fixes the row positions tested in the click listener, so
	 * reordering or inserting an entry means changing those branches too.
	 */
	ArrayList<String> drawerElement = new ArrayList<String>();
	protected DrawerLayout mSlidingPanel;
	CustomDrawerListAdapter drawerAdapter;
	LinearLayout customeSearchActionBar, PastChasesLinear, menuLinear;
	TextView phaseChateTitle,cityName;
	ImageView searchMenuNavImage, pastMenuNavImage, editLocation1;
	RelativeLayout drawer_realative;
	/**
	 * This prefix is joined with a simple class name for Fragment.instantiate, which loads the
	 * class by name, so a renamed or moved fragment class fails only at run time.
	 */
	String pack = "in.tordelia.fragment.";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_navigation_drawer);
		mActivity = this;
		
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mSlidingPanel = (DrawerLayout) findViewById(R.id.drawer_layout);
		customeSearchActionBar = (LinearLayout) findViewById(R.id.customeSearchActionBar);
		PastChasesLinear = (LinearLayout) findViewById(R.id.PastChasesLinear);
		menuLinear = (LinearLayout) findViewById(R.id.menuLinear);
		phaseChateTitle = (TextView) findViewById(R.id.phaseChateTitle);
		searchMenuNavImage = (ImageView) findViewById(R.id.searchMenuNavImage);
		pastMenuNavImage = (ImageView) findViewById(R.id.pastMenuNavImage);
		editLocation1 = (ImageView) findViewById(R.id.editLocation1);
		drawer_realative = (RelativeLayout) findViewById(R.id.drawer_realative);
		cityName = (TextView) findViewById(R.id.cityName);
		
		drawerElement.add("Chase Local Shops");
        drawerElement.add("My Orders");
        drawerElement.add("Shopping History");
        drawerElement.add("Privacy");
        drawerElement.add("Terms");
        drawerElement.add("Contact Us");
        drawerElement.add("Feedback");
        drawerElement.add("Share with friends");
        // Hides the titled bar used by rows 1 and 2, so the default SearchShops view starts
        // without it.
        PastChasesLinear.setVisibility(View.GONE);
        drawerAdapter = new CustomDrawerListAdapter(this,drawerElement);
		mDrawerList.setAdapter(drawerAdapter);
		
		
		// With a negative type no fragment is added: MenuGrid is opened and this screen finished,
		// and MenuGrid comes back here after storing a type.
		int typeId = PreferenceAdapter.getSelectedProductType(mActivity);
		if( typeId >= 0){
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
	        tx.replace(R.id.content_frame, Fragment.instantiate(this, pack+"SearchShops"));
	        tx.commit();
		}else{
			Intent intent = new Intent(MainNavigationDrawer.this,MenuGrid.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
		}
		
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String className = "";
				// With a negative type, row 0 starts MenuGrid and finishes this screen, then still
				// goes on to set the bars and swap in SearchShops below.
				if(position == 0){
					int typeId = PreferenceAdapter.getSelectedProductType(mActivity);
					if( typeId< 0){
						Intent intent = new Intent(MainNavigationDrawer.this,MenuGrid.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
					}
					PastChasesLinear.setVisibility(View.GONE);
					customeSearchActionBar.setVisibility(View.VISIBLE);
					className = "SearchShops";
				}else if(position == 1){
					// Rows 1 and 2 hide the search bar and show the titled bar with the row's
					// name.
					customeSearchActionBar.setVisibility(View.GONE);
					
					PastChasesLinear.setVisibility(View.VISIBLE);
					phaseChateTitle.setText("My Orders");
					className = "OrderStatus";
				}else if(position == 2){
					customeSearchActionBar.setVisibility(View.GONE);
					
					PastChasesLinear.setVisibility(View.VISIBLE);
					phaseChateTitle.setText("Shopping History"); 
					className = "PastChases";
				}else if(position == 3){
					// Rows 3 to 6 leave className empty and open a page in another app; the drawer
					// stays open and the fragment is unchanged.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localshops.example/privacy"));
					startActivity(browserIntent);
					 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else if(position == 4){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localshops.example/terms"));
					startActivity(browserIntent);
					 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else if(position == 5){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localshops.example/contact"));
					startActivity(browserIntent);
					 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else if(position == 6){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.tordelia"));
					startActivity(browserIntent);
					 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}else if(position == 7){
					// Row 7 offers a plain-text message through the system chooser rather than a
					// fixed app.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = "Hi there, I am using localshops.example for my local shopping needs. Check it out @ https://goo.gl/d6qss5";
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share app link"));
				}
				

		        // Only rows 0 to 2 set a class name, so only they replace the fragment and close
		        // the drawer; for higher rows pack plus an empty name is never instantiated.
		        if(position < 3){
		        	FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		            tx.replace(R.id.content_frame, Fragment.instantiate(MainNavigationDrawer.this, pack+className));
		            tx.commit();
		            mSlidingPanel.closeDrawer(drawer_realative);
		        }
						
			}
		});
		
		
		searchMenuNavImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCloseDrawer();
			}
		});
		pastMenuNavImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCloseDrawer();
			}
		});
		// Opens MenuGrid and finishes this screen, so the drawer screen is rebuilt when MenuGrid
		// returns.
		menuLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainNavigationDrawer.this,MenuGrid.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
			}
		});
		
		editLocation1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainNavigationDrawer.this,LocationActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
	}
	
	/**
	 * Toggles the drawer whose content is drawer_realative; both header menu icons call it.
	 */
	public void openCloseDrawer() {
		if (mSlidingPanel.isDrawerOpen(drawer_realative)) {
			mSlidingPanel.closeDrawer(drawer_realative);
		} else {
			mSlidingPanel.openDrawer(drawer_realative);
		}
	}
}
