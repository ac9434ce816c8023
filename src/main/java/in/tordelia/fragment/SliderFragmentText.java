/*
 * Shows one slider page: a drawable resource with a caption beneath it. setData supplies both
 * before display. onSaveInstanceState stores them in the bundle, and onCreate reads them back when
 * the fragment is recreated without a new setData call.
 */
package in.tordelia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.R;

@SuppressLint("InflateParams")
public class SliderFragmentText extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_CONTENT_TEXT = "TestFragment:ContentText";
    int mImageId;
    String mImageText;

    public void setData(int imageId, String imageText)
    {
        mImageId = imageId;
        mImageText = imageText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are restored only when the image key is present; otherwise the values from
        // setData stay in place.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(KEY_CONTENT)))
        {
            mImageId = savedInstanceState.getInt(KEY_CONTENT);
            mImageText = savedInstanceState.getString(KEY_CONTENT_TEXT);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_text_slider, null);

        ImageView image = (ImageView) root.findViewById(R.id.slider_image);
        // The image is set from a resource id, not a URL; the caption is set as given.
        image.setImageResource(mImageId);

        TextView text = (TextView) root.findViewById(R.id.slider_text);
        text.setText(mImageText);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, mImageId);
        outState.putString(KEY_CONTENT_TEXT, mImageText);
    }
}
