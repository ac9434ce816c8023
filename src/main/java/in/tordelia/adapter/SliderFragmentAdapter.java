/*
 * Builds one slide fragment per pager page. Resource images win whenever the id array is
 * non-empty; otherwise URL slides are used, passing the business JSON at the same index only when
 * slides are clickable. The page count comes from the constructor or setCount, not from the array
 * lengths.
 */
package in.tordelia.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.tordelia.fragment.SliderFragment;
import in.tordelia.fragment.SliderFragmentUrl;

import org.json.JSONArray;
import org.json.JSONException;

public class SliderFragmentAdapter extends FragmentPagerAdapter {

	private int mCount;
	private int[] mSlideImagesId;
	private String[] mSlideImagesUrl;
	private Activity mActivity;
	private JSONArray mBusiness;
	private boolean mIsClickable;

	public SliderFragmentAdapter(Activity activity, FragmentManager fm, int[] slideImagesId, String[] slideImagesUrl, JSONArray business, int count, boolean isClickable) {
		super(fm);
		this.mActivity = activity;
		this.mSlideImagesId = slideImagesId;
		this.mSlideImagesUrl = slideImagesUrl;
		this.mBusiness = business;
		this.mCount = count;
		this.mIsClickable = isClickable;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		if(mSlideImagesId.length > 0){			
			SliderFragment sliderFragment = new SliderFragment();
			sliderFragment.setImage(mSlideImagesId[position]);
			fragment = (Fragment) sliderFragment;
		}else if(mSlideImagesUrl.length > 0){
			try {
				SliderFragmentUrl sliderFragmentUrl = new SliderFragmentUrl();
				if(mIsClickable){
					sliderFragmentUrl.setData(mActivity, mSlideImagesUrl[position],mBusiness.getJSONObject(position).toString(),mIsClickable);
				}else{
					sliderFragmentUrl.setData(mActivity, mSlideImagesUrl[position],"",mIsClickable);
				}
				
				fragment = (Fragment) sliderFragmentUrl;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Null when both arrays are empty or the business entry cannot be read.
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count){
		// Counts outside 1 to 10 are ignored, e.g. 0 or 11 keeps the old count.
		if(count > 0 && count <= 10){
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
