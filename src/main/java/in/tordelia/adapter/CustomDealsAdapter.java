/*
 * Lists the deals stored for the selected business profile, read from PreferenceAdapter once at
 * construction. Each row loads the deal image and builds a headline from discount, discount_type
 * and min_amount. It then adds the deal's name and description on extra lines when they are not
 * empty, and sets the image height to a third of the screen height.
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

public class CustomDealsAdapter extends BaseAdapter {
    Activity mActivity;
    /**
     * Deal objects with image, name, description, validity, code, min_amount, discount and
     * discount_type keys; missing keys read as "" or 0.
     */
    JSONArray mDeals;
    
    public CustomDealsAdapter(Activity activity) {
        mActivity = activity;
        mDeals = PreferenceAdapter.getSelectedBusinessProfileDeals(activity);
    }

    @Override
    public int getCount() {
        return mDeals.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject item = null;
        try {
            item = mDeals.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();

        final View rootView = inflater.inflate(R.layout.deals_fragment_item, parent, false);
        
        ImageView dealsImage = (ImageView) rootView.findViewById(R.id.dealsImage);
        try {
            final String image_url = mDeals.getJSONObject(position).optString("image");            
            // The downloader is only constructed and no reference is kept; it is given the target
            // ImageView directly.
            new ImageDownloader(mActivity, dealsImage, image_url);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        try {
            // The deal's name key becomes the first extra line and its description key the second.
            String description = mDeals.getJSONObject(position).optString("name");
            String disclaimer = mDeals.getJSONObject(position).optString("description");
            String deal = "";
            String validity = mDeals.getJSONObject(position).optString("validity");
            String code = mDeals.getJSONObject(position).optString("code");
            int min_amount = mDeals.getJSONObject(position).optInt("min_amount");
            int discount = mDeals.getJSONObject(position).optInt("discount");
            int discount_type = mDeals.getJSONObject(position).optInt("discount_type");
            
            // discount_type 1 gives a percentage and any other value gives rupees. For example,
            // discount 50 with min_amount 300 gives "GET ₹ 50 OFF ON ORDERS ABOVE ₹300", or "GET
            // 50 % OFF ON ORDERS ABOVE ₹300" when the type is 1.
            deal = "₹ "+discount;
            // discount_type 1 is a percentage discount
            if(discount_type == 1) deal = discount+" %";
            
            deal = "GET "+deal+" OFF ON ORDERS ABOVE ₹"+min_amount;
            if(!description.isEmpty()) {
                deal = deal+"\n"+description;
            }
            if(!disclaimer.isEmpty()) {
                deal = deal+"\n"+disclaimer;                
            }
            
            TextView dealsCode = (TextView) rootView.findViewById(R.id.dealsCode);
            dealsCode.setText(code);
            
            TextView dealsValidity = (TextView) rootView.findViewById(R.id.dealsValidity);
            dealsValidity.setText(validity);
            
            TextView dealsDescription = (TextView) rootView.findViewById(R.id.dealsDescription);
            dealsDescription.setText(deal);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads the full display height in pixels on every getView call.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        
        // This cast requires the image's parent in deals_fragment_item to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dealsImage.getLayoutParams();
        // Changes the params object in place before the row is attached, so the height takes
        // effect when the row is laid out. For example, a 1920-pixel-high display gives a
        // 640-pixel image.
        params.height = height/3;

        return rootView;
    }

}
