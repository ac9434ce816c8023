/*
 * Shows services as a list whose rows come from a CustomServiceAdapter built from the hosting
 * activity.
 */
package in.tordelia.tabfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.tordelia.R;
import in.tordelia.adapter.CustomServiceAdapter;

public class Services extends Fragment {	
	ListView serviceList;
	CustomServiceAdapter sAdapter;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// With a null parent, the root's layout_ attributes from the XML are not applied against a
		// container.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.services_fragment, null);
		
		serviceList = (ListView)root.findViewById(R.id.serviceList);
		sAdapter = new CustomServiceAdapter(getActivity());
		serviceList.setAdapter(sAdapter);
		
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
