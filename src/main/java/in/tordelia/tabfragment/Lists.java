/*
 * Shows a list whose rows come from a CustomeListAdapter chosen by the int "value" argument. Item
 * clicks are switched off at the list level.
 */
package in.tordelia.tabfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.tordelia.R;
import in.tordelia.adapter.CustomeListAdapter;

@SuppressLint("InflateParams")
public class Lists extends Fragment {
	int mListId;
	ListView listsList;
	CustomeListAdapter lAdapter;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.list_fragment, null);

		// The fragment must be created with arguments; getInt returns 0 when "value" is absent.
		mListId = getArguments().getInt("value");

		listsList = (ListView)root.findViewById(R.id.listsList);

		lAdapter = new CustomeListAdapter(getActivity(), mListId);
		listsList.setAdapter(lAdapter);
                // Clears any item click listener, so tapping a row triggers nothing from the list
                // itself.
                listsList.setOnItemClickListener(null);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the field is refreshed here; the adapter built in onCreateView is not recreated.
		mListId = getArguments().getInt("value");	
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
