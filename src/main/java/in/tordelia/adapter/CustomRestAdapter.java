/*
 * Turns a JSON array of businesses into list rows showing name, suggestion, distance from the
 * user, an open or closed badge, the ordering mode, rating and thumbnail. The constructor
 * precomputes one entry per business into seven parallel lists that share the same index. getView
 * only reads them back by position, so every list must stay the same length.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.ImageThumbnailDownloader;
import in.tordelia.common.PreferenceAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomRestAdapter extends BaseAdapter {

	/**
	 * Parallel per-business values: index i in each list belongs to business i of the
	 * constructor's array.
	 */
	ArrayList<String> shopName = new ArrayList<String>();
	ArrayList<String> shopAddress = new ArrayList<String>();
	ArrayList<String> shopFeatures = new ArrayList<String>();
	ArrayList<String> shopFeatures2 = new ArrayList<String>();
	ArrayList<String> shopImage = new ArrayList<String>();
	ArrayList<Integer> shopOpen = new ArrayList<Integer>();
	ArrayList<Double> shopRating = new ArrayList<Double>();
	LayoutInflater inflater;
	Activity mActivity;
	public CustomRestAdapter(Activity activity, JSONArray business_list) {
		mActivity = activity;
		// If a business entry cannot be read as an object, the exception is thrown before anything
		// is added for it. The loop ends there, and the lists stay aligned, holding only the
		// earlier businesses.
		try {
			shopName = new ArrayList<String>();
			shopAddress = new ArrayList<String>();
			shopFeatures = new ArrayList<String>();
			shopFeatures2 = new ArrayList<String>();
			shopImage = new ArrayList<String>();
			shopOpen = new ArrayList<Integer>();
			shopRating = new ArrayList<Double>();
			// A missing "rating" gives 0 stars and a missing "image" the placeholder, so every list
			// gets one entry per business.
			for(int i=0; i< business_list.length(); i++){
				JSONObject obj = business_list.getJSONObject(i);
				
				shopName.add(obj.optString("name"));
				shopFeatures.add(obj.optString("suggestion"));
				
				// ----------		Calculate distance between shop and self		------------ //
				float[] dist = new float[1];
				String latitude = obj.optString("latitude");
				String longitude = obj.optString("longitude");
				// Distance is computed only when both coordinates are non-empty. distanceBetween
				// writes metres into dist[0] from the user's stored position, and these are shown
				// in kilometres with up to two decimals, so 2345.6 m gives "2.35 Km". Without
				// coordinates the row shows an empty string.
				if("".compareTo(latitude) != 0 && "".compareTo(longitude) != 0){
					Location.distanceBetween(
							PreferenceAdapter.getLatitude(activity),
							PreferenceAdapter.getLongitude(activity),
							Double.parseDouble(latitude),
							Double.parseDouble(longitude),
							dist);
					DecimalFormat df = new DecimalFormat("#.##");
					shopAddress.add(df.format(dist[0]/1000) + " Km");
				} else{
					shopAddress.add("");
				}
				
				// ----------		Check shop is open or closed		------------ //
				if(obj.optBoolean("open")){
					// Stores drawable resource ids, which getView passes straight to
					// setImageResource.
					shopOpen.add(R.drawable.open);
				} else{
					shopOpen.add(R.drawable.closed);
				}
				
				// ----------		Check shop delivery, pickup or only chat		------------ //
				if(obj.optBoolean("onlineorder")){
					if(obj.optBoolean("delivery")){
						shopFeatures2.add("Chat, Order, Delivery");
					} else{
						shopFeatures2.add("Chat, Order, Pickup");
					}
				} else{
					shopFeatures2.add("Chat, Visit Our Shop");
				}
				
				shopRating.add(obj.optDouble("rating", 0));
				shopImage.add(obj.optString("image"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return shopName.size();
	}

	/**
	 * Returns the business name only, not the JSON object.
	 */
	@Override
	public Object getItem(int position) {
		return shopName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and filled from the precomputed lists at this
		// position. The thumbnail loads through ImageThumbnailDownloader.
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		rowView = inflater.inflate(R.layout.layout_rest_view, parent, false);
		ImageView restImageView = (ImageView) rowView.findViewById(R.id.restImageView);
		TextView restNameTextView = (TextView) rowView.findViewById(R.id.restNameTextView);
		TextView locationTextView = (TextView) rowView.findViewById(R.id.locationTextView);
		TextView likeTextView = (TextView) rowView.findViewById(R.id.likeTextView);
		TextView likeTextView2 = (TextView) rowView.findViewById(R.id.likeTextView2);
		RatingBar rateingBar = (RatingBar) rowView.findViewById(R.id.rateingBar);
		ImageView imageOpenClose = (ImageView) rowView.findViewById(R.id.imageOpenClose);
		
		restNameTextView.setText(shopName.get(position));
		locationTextView.setText(shopAddress.get(position));
		likeTextView.setText(shopFeatures.get(position));
		likeTextView2.setText(shopFeatures2.get(position));
		rateingBar.setRating(shopRating.get(position).floatValue());
		imageOpenClose.setImageResource(shopOpen.get(position));
		
		new ImageThumbnailDownloader(mActivity, restImageView, shopImage.get(position));
		
		return rowView;
	}
}
