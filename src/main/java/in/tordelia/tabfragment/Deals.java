/*
 * Shows deals as a list whose rows come from a CustomDealsAdapter built from the hosting activity.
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
import in.tordelia.adapter.CustomDealsAdapter;

public class Deals extends Fragment {
	ListView dealsList;
	CustomDealsAdapter dAdapter;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied against a container.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.deals_fragment, null);
		
		dealsList = (ListView)root.findViewById(R.id.dealsList);
		dAdapter = new CustomDealsAdapter(getActivity());
		dealsList.setAdapter(dAdapter);
		
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
