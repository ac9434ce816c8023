/*
 * Lists the products of one category of the selected business profile and lets the user add them
 * to the cart. The constructor takes that category's product array from the stored profile.
 * getView then builds each row from the array, choosing the price text and the cart button state
 * from the product's "sale" value and the profile's online-order and open flags. A cart tap stores
 * the item through PreferenceAdapter and refreshes the activity's cart counter.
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
import in.tordelia.common.DialogHandler;
import in.tordelia.common.ImageDownloader;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomProductAdapter extends BaseAdapter {

	Activity mActivity;
	String mCategory;
    JSONArray mProducts;

	/**
	 * Scans the profile's categories for the first entry whose "category" equals the given string
	 * and keeps its "products" array. With no match, or if no entry can be read, the adapter stays
	 * empty with a count of 0.
	 */
	public CustomProductAdapter(Activity activity, String category) {
		mActivity = activity;
		mCategory = category;
		mProducts = new JSONArray();
		JSONArray allProducts = PreferenceAdapter.getSelectedBusinessProfileProducts(activity);
		for(int i=0; i< allProducts.length(); i++){
			try {
				JSONObject obj = allProducts.getJSONObject(i);
				String type = obj.optString("category");
				if(category.compareTo(type) == 0){
					mProducts = obj.getJSONArray("products");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public int getCount() {
		return mProducts.length();
	}

	/**
	 * Returns the product object at the position, or null if that entry cannot be read as a JSON
	 * object.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
        try {
			jsonObject = mProducts.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mActivity.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.products_layout_item, parent, false);

		final ImageView productAddCart = (ImageView) itemView.findViewById(R.id.productAddCart);
		ImageView productImage = (ImageView) itemView.findViewById(R.id.productImage);	
		
		try {
			String image_url = mProducts.getJSONObject(position).optString("image");
			new ImageDownloader(mActivity, productImage, image_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			((TextView) itemView.findViewById(R.id.productTitle)).setText(mProducts.getJSONObject(position).optString("name"));
			((TextView) itemView.findViewById(R.id.productDescription)).setText(mProducts.getJSONObject(position).optString("description"));
			
			// The price text follows "sale", which optInt reads as 0 when it is missing. A
			// positive value shows the rupee amount, 0 shows the order or visit hint depending on
			// online ordering, and any negative value shows the variable-cost text.
			if(mProducts.getJSONObject(position).optInt("sale") > 0){
				((TextView) itemView.findViewById(R.id.productCost)).setText("\u20B9 "+mProducts.getJSONObject(position).optInt("sale"));
			} else{
				if(mProducts.getJSONObject(position).optInt("sale") == 0){
					if(PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity))
						((TextView) itemView.findViewById(R.id.productCost)).setText("Order via chat");
					else
						((TextView) itemView.findViewById(R.id.productCost)).setText("Visit Shop");
				} else{
					((TextView) itemView.findViewById(R.id.productCost)).setText("\u20B9 variable cost");
				}
			}
			
			// The cart button is hidden unless online ordering is on and "sale" is either positive
			// or exactly -1. For example, a sale of 0 or -2 hides it, while -1 keeps it visible as
			// a variable-cost item.
			if( !PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity) || (mProducts.getJSONObject(position).optInt("sale") <= 0 && mProducts.getJSONObject(position).optInt("sale") != -1)){
				productAddCart.setVisibility(View.INVISIBLE);
			} else{
				if(PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)){
					// As shop is open, so enable button
					productAddCart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A -1 sale is added at price 0. The cart key joins the category
								// and "pid" with an underscore, so product 12 in "Cakes" becomes
								// "Cakes_12". After adding, the tab counter is set from the stored
								// cart count.
								if(mProducts.getJSONObject(position).optInt("sale") != -1){
									PreferenceAdapter.addCartItem(
											mActivity,
											mCategory+"_"+mProducts.getJSONObject(position).optInt("pid"),
											mProducts.getJSONObject(position).optString("name"),
											mProducts.getJSONObject(position).optInt("sale"));
								} else{
									PreferenceAdapter.addCartItem(
											mActivity,
											mCategory+"_"+mProducts.getJSONObject(position).optInt("pid"),
											mProducts.getJSONObject(position).optString("name"),
											0);
								}
								((TextView) mActivity.findViewById(R.id.tabCartItemCounter)).setText(
										Integer.toString(PreferenceAdapter.getCartCounter(mActivity)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else{
					// As shop is closed, then handle it here
					productAddCart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogHandler.openShopClosedDialog(mActivity);
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		    	
        // Each product image is made a third of the screen height, so 1920 pixels give 640. Its
        // layout params are changed in place before the row is returned.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;	// get the screen height
		
		RelativeLayout.LayoutParams params = 
		(RelativeLayout.LayoutParams) productImage.getLayoutParams();
		
		// Changes the height of the image
		params.height = height/3;

		return itemView;
	}
}
