/*
 * Shows a list of orders from a JSONArray supplied by the caller, one row per order with shop,
 * receipt, status, a combined time/cart/contact text and the cost. Missing keys read as empty
 * strings or 0 through optString and optInt.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.tordelia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomOrderListAdapter extends BaseAdapter{
    Activity mActivity;
    JSONArray mList;
    
    
    public CustomOrderListAdapter(Activity activity, JSONArray list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.length();
    }

    @Override
    public Object getItem(int position) {
        // Null instead of an exception when position is out of range.
        JSONObject list = null;
        try {
            list = mList.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.order_status_item, parent, false);

        TextView shop = (TextView) rootView.findViewById(R.id.orderShop);
        TextView receipt = (TextView) rootView.findViewById(R.id.orderReceipt);
        TextView status = (TextView) rootView.findViewById(R.id.orderStatus);
        TextView time = (TextView) rootView.findViewById(R.id.orderTime);
        TextView cost = (TextView) rootView.findViewById(R.id.orderCost);
        
        try {
            JSONObject list = mList.getJSONObject(position);
            String mShop = list.optString("shop");
            String mReceipt = list.optString("receipt");
            String mStatus = list.optString("status");
            String mTime = list.optString("time");
            String mCart = list.optString("cart");
            String mContact = list.optString("contact");
            int mCost = list.optInt("cost");
            
            shop.setText(mShop);
            receipt.setText(mReceipt);
            status.setText(mStatus);
            // Time, cart contents and shop contact are joined with blank lines into one block. The
            // tap the text mentions is not handled in this adapter.
            time.setText(mTime+"\n\n"+mCart+"\n\nTap here for calling the shop at "+mContact+" to confirm/cancel the order.");
            // A cost of 0 (including a missing cost) is shown as "Rs. ~" instead of an amount.
            if(mCost == 0){
                cost.setText("Rs. ~");
            }
            else {
                cost.setText("Rs. "+mCost);
            }
            
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

}
