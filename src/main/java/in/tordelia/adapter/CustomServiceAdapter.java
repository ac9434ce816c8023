/*
 * Shows the services of the selected business profile as rows with a title, a description and an
 * image. The services array is read once from PreferenceAdapter in the constructor, and getView
 * indexes into it.
 */
package in.tordelia.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.ImageDownloader;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceAdapter extends BaseAdapter {

	Activity mActivity;
    JSONArray mServices;

	public CustomServiceAdapter(Activity activity) {
		mActivity = activity;
		mServices = PreferenceAdapter.getSelectedBusinessProfileServices(activity);
	}

	@Override
	public int getCount() {
		return mServices.length();
	}

	/**
	 * Returns the service object at the position, or null if that entry cannot be read as a JSON
	 * object.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
        try {
			jsonObject = mServices.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call and fills it from the service at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mActivity.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.services_list_item, parent, false);		

		ImageView serviceImage = (ImageView) itemView.findViewById(R.id.serviceImage);
		
		// A missing "name" or "description" shows as empty text, because optString defaults to an
		// empty string.
		try {
			((TextView) itemView.findViewById(R.id.serviceTextTitle)).setText(mServices.getJSONObject(position).optString("name"));
			((TextView) itemView.findViewById(R.id.serviceTextDescription)).setText(mServices.getJSONObject(position).optString("description"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			String image_url = mServices.getJSONObject(position).optString("image");
			new ImageDownloader(mActivity, serviceImage, image_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		    	
        // The image height is set to a third of the screen height, so 2400 pixels give 800. The
        // layout params object is edited in place.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;	// get the screen height
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) serviceImage.getLayoutParams();
		
		// Changes the height of the image
		params.height = height/3;

		return itemView;
	}
}
