/*
 * Lists the cart items for editing in CartStepOne, each row showing name, unit price and count
 * with plus and minus buttons. The cart is read from PreferenceAdapter once, in the constructor.
 * The buttons change the stored cart through PreferenceAdapter and then call
 * mActivity.updateCart(false); this adapter's own items array is not reloaded by the clicks.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.CartStepOne;
import in.tordelia.R;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomEditOrderAdapter extends BaseAdapter{
    /**
     * Typed as CartStepOne instead of Activity because the click handlers call its updateCart
     * method.
     */
    CartStepOne mActivity;
    JSONArray items;
    
    public CustomEditOrderAdapter(CartStepOne activity) {
        mActivity = activity;
        // A snapshot of the stored cart; each object holds id, name, price and count.
        items = PreferenceAdapter.getCart(mActivity);
    }
    
    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject item = null;
        try {
            item = items.getJSONObject(position);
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
        View rootView = inflater.inflate(R.layout.order_details_list_item, parent, false);
        
        TextView name = (TextView) rootView.findViewById(R.id.editProductName);
        TextView price = (TextView) rootView.findViewById(R.id.editPrice);
        TextView number = (TextView) rootView.findViewById(R.id.numberOfProduct);
        ImageView imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
        ImageView imgMinus = (ImageView) rootView.findViewById(R.id.imgMinus);
        
        try {            
            JSONObject item = items.getJSONObject(position);
            // These finals are captured by the row's listeners, so each button acts on its own
            // row's item.
            final String itemId = item.optString("id");
            final String itemName = item.optString("name");
            final int itemPrice = item.optInt("price");
            final int itemCount = item.optInt("count");
            
            name.setText(itemName);
            // A stored price of 0 means the price is not fixed, so a label is shown instead of an
            // amount.
            if(itemPrice == 0) {
                price.setText("₹ variable cost");
            }
            else {
                price.setText("₹ "+Integer.toString(itemPrice));
            }
            number.setText(Integer.toString(itemCount));
            imgAdd.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Adds one more unit through the same call the chat adapter uses, passing the
                    // stored unit price again.
                    PreferenceAdapter.addCartItem(mActivity, itemId, itemName, itemPrice);
                    mActivity.updateCart(false);
                }
            });
            imgMinus.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removes one unit by item id.
                    PreferenceAdapter.removeCartItem(mActivity, itemId);
                    mActivity.updateCart(false);
                }
            });
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

}
