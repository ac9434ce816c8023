/*
 * Pairs each image resource with the text at the same index in one text slide fragment per page.
 */
package in.tordelia.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.tordelia.fragment.SliderFragmentText;

public class SliderFragmentTextAdapter extends FragmentPagerAdapter {

	private int[] mSlideImagesId;
	private String[] mSlideImagesText;

	public SliderFragmentTextAdapter(Activity activity, FragmentManager fm, int[] slideImagesId, String[] slideImagesText) {
		super(fm);
		this.mSlideImagesId = slideImagesId;
		this.mSlideImagesText = slideImagesText;
	}

	@Override
	public Fragment getItem(int position) {

		SliderFragmentText sliderFragmentText = new SliderFragmentText();
		sliderFragmentText.setData(mSlideImagesId[position],mSlideImagesText[position]);
		return sliderFragmentText;
	}

	@Override
	public int getCount() {
		// The page count follows the id array, so the text array needs at least as many entries or
		// getItem goes out of bounds.
		return mSlideImagesId.length;
	}
}
