/*
 * Builds the history list from the stored chase business list, then reopens a shop on tap. The
 * stored string is parsed into mBusiness each time the view is created. If parsing fails,
 * mBusiness keeps its last value, which starts as an empty array, so the list shows nothing
 * instead of failing. The adapter and the click handler share that array, so a row's position maps
 * to the same shop object. A tap stores that shop as the selected business and starts TabView with
 * reload true before finishing the host activity.
 */
package in.tordelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.tordelia.R;
import in.tordelia.TabView;
import in.tordelia.adapter.CustomRestAdapter;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shopping history: the shops opened before, newest first, in the search's rows. A tap opens the
 * shop again.
 */
@SuppressLint("InflateParams")
public class PastChases extends Fragment {

    ListView PastList;
    Activity mActivity;
    CustomRestAdapter rAdapter;
    /**
     * Starts empty so a parse failure still leaves a non-null array for the adapter.
     */
    JSONArray mBusiness = new JSONArray();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.order_status_fragment, null);

        mActivity = getActivity();
        try {
            mBusiness = new JSONArray(PreferenceAdapter.getChaseBusinessList(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PastList = (ListView) root.findViewById(R.id.PastList);
        rAdapter = new CustomRestAdapter(mActivity, mBusiness);
        PastList.setAdapter(rAdapter);
        PastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The whole shop object is stored as JSON text; if reading it fails, the
                    // earlier selection stays but TabView still opens.
                    PreferenceAdapter.setSelectedBusiness(mActivity, mBusiness.getJSONObject(position).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent in = new Intent(getActivity(), TabView.class);
                // True here, because a shop from the history is being opened; the cart's back
                // button passes false.
                in.putExtra("reload", true);
                startActivity(in);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        return root;
    }
}
