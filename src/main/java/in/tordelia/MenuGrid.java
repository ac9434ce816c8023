/*
 * Shows the active product types as a grid and stores the chosen one's typeId as the selected
 * product type before returning to the drawer screen. The drawer shows its search fragment only
 * for a type of zero or above.
 */
package in.tordelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import in.tordelia.adapter.CustomMenuGridViewAdapter;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuGrid extends Activity {
	Activity mActivity;
	JSONArray mProductTypes;
	
	
	CustomMenuGridViewAdapter mAdapter;
	GridView menuGridView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_grid);
        
        mActivity = this;
        menuGridView = (GridView) findViewById(R.id.menuGridView);
        
        try {
        	// The stored text must be a JSON array of objects; if it fails to parse, mProductTypes
        	// is still null when the adapter receives it.
        	mProductTypes = new JSONArray(PreferenceAdapter.getActiveProductTypes(mActivity));
	       	
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
        
        
        mAdapter = new CustomMenuGridViewAdapter(this, mProductTypes);
        menuGridView.setAdapter(mAdapter);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
				
			}
        	
        });
    }

    @Override
	public void onBackPressed() {
    	// Only -1 is turned into 0, so the drawer shows its search fragment instead of sending the
    	// user straight back here; any other negative value is kept.
    	if(PreferenceAdapter.getSelectedProductType(mActivity) == -1){
			PreferenceAdapter.setSelectedProductType(mActivity, 0);
			
		}
		
		Intent intent = new Intent(MenuGrid.this,MainNavigationDrawer.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, R.anim.slide_in_down);
	}
    private void selectItem(int position) {
		try{
			// optInt gives 0 when an entry has no typeId. A row outside the array, or one that is
			// not an object, throws; then nothing is stored and the screen stays.
			int typeId = mProductTypes.getJSONObject(position).optInt("typeId");
			PreferenceAdapter.setSelectedProductType(mActivity, typeId);
			
			Intent intent = new Intent(MenuGrid.this,MainNavigationDrawer.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.slide_in_down);
		}catch(JSONException je){
			je.printStackTrace();
		}
	}
}
