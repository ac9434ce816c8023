/*
 * Builds a read-only summary of the pending order as two parallel string arrays. There is one row
 * per cart item, followed by six fixed rows: delivery, discount, comments, name, phone and
 * address. Every value is read from PreferenceAdapter once in the constructor, so later changes to
 * the cart or profile need a new adapter. getView shows each label and drops the price view for
 * rows whose price is empty.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomConfirmOrderAdapter extends BaseAdapter {
    Activity mActivity;
    /**
     * Parallel arrays: index i in both describes row i.
     */
    String [] mName = new String[]{};
    String [] mPrice = new String[]{};
    
    public CustomConfirmOrderAdapter(Activity activity) {
        mActivity = activity;
        
        JSONArray items = PreferenceAdapter.getCart(mActivity);
        // The extra 6 slots hold the fixed trailing rows. For example, 2 cart items give 8 rows:
        // 0–1 items, 2 delivery, 3 discount, 4 comments, 5 name, 6 phone, 7 address.
        mName = new String[items.length()+6];
        mPrice = new String[items.length()+6];
        
        for(int i=0;i<items.length();i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                final String name = item.optString("name");
                final int count = item.optInt("count");
                final int price = item.optInt("price");
                mName[i] = name+" * "+count;
                // Shows the line total. For example, price 120 and count 3 show "₹ 360"; a zero
                // total (zero price or zero count) shows "₹ ~" instead.
                if(price*count == 0) {
                    mPrice[i] = "₹ ~";
                }
                else {
                    mPrice[i] = "₹ "+(price*count);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mName[items.length()] = "Delivery";
        mPrice[items.length()] = "₹ "+PreferenceAdapter.getSelectedBusinessProfileDeliveryCost(mActivity);
        // A non-zero discount is shown with a leading minus; zero shows "₹ 0".
        if(PreferenceAdapter.getCartDiscount(mActivity) == 0) {
            mName[items.length()+1] = "Discount";
            mPrice[items.length()+1] = "₹ 0";
        }
        else {
            mName[items.length()+1] = "Discount";
            mPrice[items.length()+1] = "- ₹ "+PreferenceAdapter.getCartDiscount(mActivity);
        }
        
        // Info rows put the label and value on two lines in the name and leave the price empty,
        // which getView uses to remove the price view.
        mName[items.length()+2] = "Comments\n"+PreferenceAdapter.getCartComments(mActivity);
        mPrice[items.length()+2] = "";
        
        mName[items.length()+3] = "Name\n"+PreferenceAdapter.getName(mActivity);
        mPrice[items.length()+3] = "";
        
        mName[items.length()+4] = "Phone\n"+PreferenceAdapter.getPhone(mActivity);
        mPrice[items.length()+4] = "";
        
        mName[items.length()+5] = "Address\n"+PreferenceAdapter.getAddress(mActivity);
        mPrice[items.length()+5] = "";
    }
    
    @Override
    public int getCount() {
        return mName.length;
    }

    @Override
    public Object getItem(int position) {
        return mName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = mActivity.getLayoutInflater().inflate(R.layout.confirm_order_list_item, parent, false);
        
        TextView name = (TextView) rootView.findViewById(R.id.confirmProduct);
        TextView price = (TextView) rootView.findViewById(R.id.confirmProductPrice);

        name.setText(mName[position]);
        // An empty price means an info row, so the price TextView is removed and the name gets the
        // whole row.
        if(mPrice[position].compareTo("") == 0) {
            ViewGroup parentImage = (ViewGroup) price.getParent();
            parentImage.removeView(price);
        }
        else {
            price.setText(mPrice[position]);
        }
        return rootView;
    }

}
