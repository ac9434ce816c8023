/*
 * Shows a product list filtered by the string "value" argument, which is passed to a
 * CustomProductAdapter.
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
import in.tordelia.adapter.CustomProductAdapter;

public class Products extends Fragment {
	String mCategory;
	ListView productList;
	CustomProductAdapter pAdapter;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// The fragment must be created with arguments; getString returns null when "value" is
		// absent.
		mCategory = getArguments().getString("value");
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.product_fragment, null);
		productList = (ListView)root.findViewById(R.id.productList);
		pAdapter = new CustomProductAdapter(getActivity(), mCategory);
		productList.setAdapter(pAdapter);
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the field is refreshed on resume; the adapter keeps being used as built in
		// onCreateView.
		mCategory = getArguments().getString("value");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
