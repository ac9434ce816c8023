/*
 * Shows a grid of product types from a JSONArray supplied by the caller, each with its name and an
 * icon chosen by its numeric typeId. getProductTypeDrawable is static and needs no adapter
 * instance.
 */
package in.tordelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.MenuGrid;
import in.tordelia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class CustomMenuGridViewAdapter extends BaseAdapter{
    Activity mActivity;
    // Each element must have a typeId integer and a name string; getView reads them with the
    // throwing getters.
    JSONArray mProductTypes;

    
    public CustomMenuGridViewAdapter(MenuGrid menuGrid, JSONArray productTypes) {
        mActivity = menuGrid;
        mProductTypes = productTypes;
    }

    @Override
    public int getCount() {
        return mProductTypes.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject productType = null;
        try {
            productType = mProductTypes.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with a null root, which the InflateParams suppression above covers; root
        // layout_ attributes are not applied.
        View rootView = inflater.inflate(R.layout.layout_menu_grid_item, null);
        
        try {
            JSONObject productType = mProductTypes.getJSONObject(position);            
            // If typeId or name is missing, the exception is caught and the row is returned with
            // the layout's default image and text.
            int typeId = productType.getInt("typeId");
            String typeName = productType.getString("name");
            
            int id = getProductTypeDrawable(typeId);
            
            ImageView menuGridImage = (ImageView) rootView.findViewById(R.id.menuGridImage);
            menuGridImage.setImageResource(id);
            
            TextView menuGridText = (TextView) rootView.findViewById(R.id.menuGridText);
            menuGridText.setText(typeName);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    // Maps a typeId to an icon resource. IDs 0 to 34 and 100 have entries, and 15 and 17 share the
    // same icon. Any other value falls to the same icon as 0. For example, 7 gives food and 50
    // gives chase.
    public static int getProductTypeDrawable(int typeId) {
        int id;
        switch(typeId){
            case 0: id = R.drawable.chase;break;
            case 1: id = R.drawable.car;break;
            case 2: id = R.drawable.beauty;break;
            case 3: id = R.drawable.education;break;
            case 4: id = R.drawable.electronics;break;
            case 5: id = R.drawable.fashion;break;
            case 6: id = R.drawable.fitness;break;
            case 7: id = R.drawable.food;break;
            case 8: id = R.drawable.grocery;break;
            case 9: id = R.drawable.medical;break;
            case 10: id = R.drawable.hotel;break;
            case 11: id = R.drawable.home_decor;break;
            case 12: id = R.drawable.ngo;break;
            case 13: id = R.drawable.nightlife;break;
            case 14: id = R.drawable.publicservice;break;
            case 15: id = R.drawable.tours;break;
            case 16: id = R.drawable.stationary;break;
            case 17: id = R.drawable.tours;break;
            case 18: id = R.drawable.accountant;break;
            case 19: id = R.drawable.legal;break;
            case 20: id = R.drawable.banking;break;
            case 21: id = R.drawable.hardware;break;
            case 22: id = R.drawable.entertainment;break;
            case 23: id = R.drawable.fruits;break;
            case 24: id = R.drawable.boutique;break;
            case 25: id = R.drawable.optical;break;
            case 26: id = R.drawable.health;break;
            case 27: id = R.drawable.studio;break;
            case 28: id = R.drawable.men;break;
            case 29: id = R.drawable.unisex;break;
            case 30: id = R.drawable.shoes;break;
            case 31: id = R.drawable.jewellery;break;
            case 32: id = R.drawable.sports;break;
            case 33: id = R.drawable.sweets;break;
            case 34: id = R.drawable.meat;break;
            case 100: id = R.drawable.other;break;
            default: id = R.drawable.chase;
        }
        return id;
    }
}
