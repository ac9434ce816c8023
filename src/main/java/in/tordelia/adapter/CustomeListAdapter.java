/*
 * Shows one product list of the selected business profile and lets the user add its items to the
 * cart. The list's description text holds one item per line. The constructor finds the list by its
 * "lid" and splits the description into parallel name and price arrays. getView reads them by
 * position to show the price and wires the cart button to the profile's online-order and open
 * flags.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomeListAdapter extends BaseAdapter {
	 
	Activity mActivity;
    String[] itemName;
    int[] itemPrice;
    int mListId;
    
	/**
	 * With no list matching listId, the description stays empty, and splitting "" yields one empty
	 * line. The adapter then shows a single row with an empty name.
	 */
	public CustomeListAdapter(Activity activity, int listId) {
		mActivity = activity;
		mListId = listId;
		String listDescription = "";
		JSONArray arr = PreferenceAdapter.getSelectedBusinessProfileProductLists(activity);
		for(int i=0; i<arr.length(); i++){
			try {
				JSONObject obj = arr.getJSONObject(i);
				int id = obj.optInt("lid");
				if(id == listId){
					mListId = id;
					listDescription = obj.optString("description");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String[] items = listDescription.split("\n");
		itemName = new String[items.length];
		itemPrice = new int[items.length];
		for (int i=0; i<items.length; i++){
			// Each line is split at "::" into a name and a price, so "Tea :: 15" gives name "Tea"
			// and price 15. A price containing "NA", or one that fails to parse, stays 0.
			String[] temp = items[i].split("::");
			itemName[i] = temp[0].trim();
			itemPrice[i] = 0;
			
			// Lines without a "::" price part keep price 0
			if (temp.length > 1 && !temp[1].contains("NA")) {
				// The price is read as a number and its paise dropped, so "120.00" and "120" both
				// give 120.
				String cost = temp[1];
                try {
                    itemPrice[i] = (int) Double.parseDouble(cost.trim());
                } catch (NumberFormatException e) {}
            }
		}
	}
	
	@Override
	public int getCount() {
		return itemName.length;
	}

	@Override
	public Object getItem(int position) {
		return itemName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View itemView = mActivity.getLayoutInflater().inflate(R.layout.list_layout_item, parent, false);
		TextView txtItem = (TextView) itemView.findViewById(R.id.listTxtItem);
		txtItem.setText(itemName[position]);
		TextView txtCost = (TextView) itemView.findViewById(R.id.listTxtCost); 
		// Prices of 0 or below show the variable-cost text instead of a number.
		if(itemPrice[position]>0){
			txtCost.setText(Integer.toString(itemPrice[position]));
		} else{
			txtCost.setText("variable cost");
		}
		ImageView listItemAddCart = (ImageView) itemView.findViewById(R.id.listItemAddCart);		
		 
		if(PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity)){
			if(PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)){
				// As shop is open, so enable button
				listItemAddCart.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// The cart key joins the list id and the row position with a dot, for
						// example "7.2". Variable-cost items are added with price 0.
						PreferenceAdapter.addCartItem(mActivity, mListId+"."+position, itemName[position], itemPrice[position]);
						((TextView) mActivity.findViewById(R.id.tabCartItemCounter)).setText(Integer.toString(PreferenceAdapter.getCartCounter(mActivity)));
					}
				});
			} else{
				// As shop is closed, then handle it here
				listItemAddCart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHandler.openShopClosedDialog(mActivity);
					}
				});
			}
		} else{
			listItemAddCart.setVisibility(View.INVISIBLE);
		}

		return itemView;
	}

}
