/*
 * Lists the feedback entries of the selected business profile, each row showing the reviewer name,
 * the feedback text and a star rating read from the stored feedbacks array.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class CustomeFeedbackListAdapter extends BaseAdapter {

	Activity mActivity;
    JSONArray mFeedbacks;
    
	public CustomeFeedbackListAdapter(Activity activity) {
		mActivity = activity;
		mFeedbacks = PreferenceAdapter.getSelectedBusinessProfileFeedbacks(activity);
	}

	@Override
	public int getCount() {
		return mFeedbacks.length();
	}

	/**
	 * Returns the feedback object at the position, or null when that entry cannot be read as one.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
        try {
			jsonObject = mFeedbacks.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	LayoutInflater inflater;
	/**
	 * The inflater field is fetched again from the activity on each call, and a new row view is
	 * inflated every time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = mActivity.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.feedback_list_view, parent, false); 
		
		TextView nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
		TextView feedBackTxt = (TextView) itemView.findViewById(R.id.feedBackTxt);
		RatingBar feedbackRatingbar = (RatingBar) itemView.findViewById(R.id.feedbackRatingbar);
		
		// A missing name or feedback shows as empty text. A missing "rating" gives NaN from
		// optDouble, which is cast to float unchanged.
		try {
			nameTxt.setText(mFeedbacks.getJSONObject(position).optString("name"));
			feedBackTxt.setText(mFeedbacks.getJSONObject(position).optString("feedback"));
			feedbackRatingbar.setRating((float)mFeedbacks.getJSONObject(position).optDouble("rating"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return itemView;
	}
}
