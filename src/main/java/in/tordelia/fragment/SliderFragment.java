/*
 * Inflates the slide layout and shows the image id that setImage put in mImageId; the id is held
 * only in that field and is read when the view is built.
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

import in.tordelia.R;

/**
 * Slide showing one local image; setImage must be called before the view is created.
 */
@SuppressLint("InflateParams")
public class SliderFragment extends Fragment {

    /**
     * Zero until setImage is called.
     */
    int mImageId;

    public void setImage(int imageId)
    {
        mImageId = imageId;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_slider, null);
        ((ImageView) root.findViewById(R.id.slider_image)).setImageResource(mImageId);
        return root;
    }
}
