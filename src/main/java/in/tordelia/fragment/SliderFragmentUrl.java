/*
 * Shows one slider page whose image is either a bitmap restored from saved state or fetched from a
 * URL by ImageDownloader. When the page is clickable, a tap stores its business string as the
 * selected business, opens TabView with reload set and finishes the current activity. The bundle
 * keys written in onSaveInstanceState are read back in onCreate.
 */
package in.tordelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.tordelia.R;
import in.tordelia.TabView;
import in.tordelia.common.ImageDownloader;
import in.tordelia.common.PreferenceAdapter;

@SuppressLint("InflateParams")
public class SliderFragmentUrl extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_CONTENT_URL = "TestFragment:ContentUrl";
    private static final String KEY_CONTENT_BUSINESS = "TestFragment:ContentBusiness";
    private static final String KEY_CONTENT_CLICKABLE = "TestFragment:ContentClickable";
    String mImageUrl = "";
    Bitmap mImageBitmap;
    Activity mActivity;
    String mBusiness;
    boolean mIsClickable;

    /**
     * Sets the activity, URL, business and clickability before display. The saved state keeps the
     * last three and the bitmap; the activity is taken again on recreation.
     */
    public void setData(Activity mActivity, String imageUrl, String business, boolean isClickable)
    {
        this.mActivity = mActivity;
        mImageUrl = imageUrl;
        mBusiness = business;
        mIsClickable = isClickable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image key is written on every save, even when the bitmap is null. So any recreated
        // fragment takes this branch, and a null bitmap leads to a fresh download.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(KEY_CONTENT)))
        {
            mImageBitmap = savedInstanceState.getParcelable(KEY_CONTENT);
            mActivity = getActivity();
            mImageUrl = savedInstanceState.getString(KEY_CONTENT_URL);
            mBusiness = savedInstanceState.getString(KEY_CONTENT_BUSINESS);
            mIsClickable = savedInstanceState.getBoolean(KEY_CONTENT_CLICKABLE);
        } else
        {
            // Only restored state sets the bitmap, so a newly created page starts with none and
            // fetches its image.
            mImageBitmap = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_slider, null);

        ImageView image = (ImageView) root.findViewById(R.id.slider_image);

        // A restored bitmap is shown directly. Otherwise the view and URL are handed to
        // ImageDownloader, using the activity from setData or from onCreate.
        if (mImageBitmap != null)
        {
            image.setImageBitmap(mImageBitmap);
        } else
        {
            new ImageDownloader(mActivity, image, mImageUrl);
        }

        // Pages made without the clickable flag get no listener, so tapping them does nothing.
        if (mIsClickable) {

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the business string as given, then opens TabView the same way a list
                    // row does in SearchShops.
                    PreferenceAdapter.setSelectedBusiness(mActivity, mBusiness);
                    Intent in = new Intent(getActivity(), TabView.class);
                    in.putExtra("reload", true);
                    startActivity(in);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CONTENT, mImageBitmap);
        outState.putString(KEY_CONTENT_URL, mImageUrl);
        outState.putString(KEY_CONTENT_BUSINESS, mBusiness);
        outState.putBoolean(KEY_CONTENT_CLICKABLE, mIsClickable);
    }
}
