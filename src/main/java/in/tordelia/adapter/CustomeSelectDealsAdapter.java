/*
 * Shows the deals stored in preferences as rows for the CartStepOne activity, each with a radio
 * button and a "name (code)" label. The deals array is read once in the constructor. Each getView
 * checks the row's radio against the stored selected deal, and tapping a radio stores that deal
 * and asks the activity to refresh the cart.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import in.tordelia.CartStepOne;
import in.tordelia.R;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomeSelectDealsAdapter extends BaseAdapter {

	JSONArray deals;
	CartStepOne mActivity;

	public CustomeSelectDealsAdapter(CartStepOne activity) {
		super();
		this.mActivity = activity;
		deals = PreferenceAdapter.getSelectedBusinessProfileDeals(mActivity);
	}

	@Override
	public int getCount() {
		return deals.length();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null when the entry at pos cannot be read as a JSON object, since the exception
		// is only logged.
		JSONObject jsonObject = null;
		try {
			jsonObject = deals.getJSONObject(pos);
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
		View dealView = inflater.inflate(R.layout.select_deal_item, parent,false);
		
		try {

			TextView txtDeal = (TextView)dealView.findViewById(R.id.txtDeal);
			RadioButton btnRadio = (RadioButton)dealView.findViewById(R.id.btnRadio);			
			
			final JSONObject deal = deals.getJSONObject(position);
			final int did = deal.optInt("did");
			final String name = deal.optString("name");
			final String code = deal.optString("code");
			
			// An empty stored string means no deal is selected, so the row stays unchecked.
			// Otherwise only the row whose "did" equals the stored deal's is checked, e.g. a
			// stored did of 7 checks only the row with did 7. optInt gives 0 when "did" is missing
			// on both sides, so they match.
			if(!"".equals(PreferenceAdapter.getCartSelectedDeal(mActivity))){
				JSONObject selectedDeal = new JSONObject(PreferenceAdapter.getCartSelectedDeal(mActivity));
				if(selectedDeal.optInt("did") == did){
					btnRadio.setChecked(true);
				}else{
					btnRadio.setChecked(false);
				}
			}else{
				btnRadio.setChecked(false);
			}
			
			txtDeal.setText(name + " ("+ code +")");
			
			btnRadio.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The whole deal JSON is saved before updateCart runs.
					PreferenceAdapter.setCartSelectedDeal(mActivity,deal.toString());
					mActivity.updateCart(false);
				}
				
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dealView;
	}
}
