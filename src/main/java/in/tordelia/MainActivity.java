/*
 * First screen of the app. A registered user is sent on at once: to the drawer screen when a
 * location is registered, otherwise to LocationActivity. Anyone else sees seven paged slides, each
 * an image with a caption, and a Skip button that opens PhoneLogin. The pager's adapter takes both
 * arrays, and a circle indicator bound to the pager marks the current slide.
 */
package in.tordelia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import in.tordelia.adapter.SliderFragmentTextAdapter;
import in.tordelia.common.PreferenceAdapter;
import in.tordelia.viewpagerindicator.CirclePageIndicator;
import in.tordelia.viewpagerindicator.PageIndicator;

public class MainActivity extends FragmentActivity {
	Button btnSkip;
	ViewPager mPager;
	PageIndicator mIndicator;
	SliderFragmentTextAdapter sAdapter;
    /**
     * Index i of slideImages pairs with index i of slideText. Both hold exactly seven entries, all
     * filled below, so adding a slide means raising both sizes.
     */
    private int[] slideImages = new int[7];  
    private String[] slideText = new String[7];
	PagerAdapter adapter;  
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // A registered user goes on past the slides: to the drawer once a location is registered.
        if (PreferenceAdapter.getRegistered(this)) {
            startActivity(new Intent(this, PreferenceAdapter.getRegisteredLocation(this) ? MainNavigationDrawer.class : LocationActivity.class));
            // finish removes this screen from the back stack, and return skips setContentView and
            // all the slide setup.
            finish();
            return;
        }
         setContentView(R.layout.activity_main);
         
         btnSkip = (Button) findViewById(R.id.btnSkip);
             // Assign all the slider images  
         slideImages[0]=R.drawable.chat_white;                
         slideText[0]="Place your orders via chat / cart and get it delivered at"
         				+ " your door step";
         
         slideImages[1]=R.drawable.deal;                
         slideText[1]="Get best deals & discounts available in your favourite "
         				+"local stores";
         
         slideImages[2]=R.drawable.fruits;                
         slideText[2]="Get fresh fruits & vegetables from local vendors at your "
         				+ "door step";                   
         
         slideImages[3]=R.drawable.food;    
         slideText[3]="Get favourite cuisines from local diner restaurants at your"
         				+ " door step"; 
         
         slideImages[4]=R.drawable.sweets;  
         slideText[4]="Get sweets from your favourite local sweet shops at your"
        		 		+" door step"; 
         
         slideImages[5]=R.drawable.meat;    
         slideText[5]="Get fresh meat from local meat shops at your"
        		 		+" door step"; 
         
         slideImages[6]=R.drawable.sports;                      
         slideText[6]="Get authentic sports items from local sports shops at your"
        		 		+" door step";
         // Now create the slider adapter  
         sAdapter = new SliderFragmentTextAdapter(this,getSupportFragmentManager(), slideImages,slideText);  
	  	 
   // Get the view pager from the layout of main activity. Briefly, we are Binding our view pager with the id of the view pager in our xml file.  
	  			mPager = (ViewPager) findViewById(R.id.pager);
	  			 // Set adapter for the View Pager
	         mPager.setAdapter(sAdapter);  
	         
	             // Binding view pager with Indicator
	         CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
	         // The same indicator is kept here through the PageIndicator type.
	         mIndicator = indicator;
	         indicator.setViewPager(mPager);  
	         
	         
	         
	         // Sizes are given in dp and multiplied by the display density. A radius of 10 becomes
	         // 20 pixels at density 2.0, while a stroke width of 0 stays 0 on any screen.
	         final float density = getResources().getDisplayMetrics().density;                                         
	           indicator.setBackgroundColor(Color.parseColor("#00000000"));
	             indicator.setRadius(10* density);  
	             indicator.setPageColor(Color.parseColor("#D3D4D5"));
	             indicator.setFillColor(Color.parseColor("#e42e36"));
	             indicator.setStrokeColor(Color.BLACK);  
	             indicator.setStrokeWidth(0*density);  
	             btnSkip.setOnClickListener(new View.OnClickListener() {
	     			
	     			@Override
	     			public void onClick(View v) {
	     				// Skip opens PhoneLogin and finishes this screen, so back does not return
	     				// to the slides.
	     				Intent intent = new Intent(MainActivity.this,PhoneLogin.class);
	     				startActivity(intent);
	     				finish();
	     				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	     			}
	     		}); 
           
    }  
}
