/*
 * Shows the navigation drawer entries, pairing each label in the caller's list with the icon at
 * the same index in a fixed array of eight drawables.
 */
package in.tordelia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.MainNavigationDrawer;
import in.tordelia.R;

import java.util.ArrayList;

public class CustomDrawerListAdapter extends BaseAdapter{
    Activity context;
    ArrayList<String> drawerElement = new ArrayList<String>();
    /**
     * Icons are matched to labels by index, so the label list must follow this order and have at
     * most eight entries; position 8 or higher would overrun the array.
     */
    int [] image = {
            R.drawable.search, R.drawable.past, R.drawable.order,
            R.drawable.privacy, R.drawable.terms, R.drawable.contact,
            R.drawable.like32, R.drawable.share
        };
    
    /**
     * Keeps the caller's list itself, not a copy; changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public CustomDrawerListAdapter(MainNavigationDrawer context,ArrayList<String> drawerElement) {
        this.context = context;
        this.drawerElement = drawerElement;
    }

    @Override
    public int getCount() {
        return drawerElement.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerElement.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with a null root, so layout_ attributes on the item's root element are not
        // applied.
        View rootView = context.getLayoutInflater().inflate(R.layout.layout_drawer_item, null);

        TextView drawerText = (TextView) rootView.findViewById(R.id.drawerText);
        ImageView drawerImage = (ImageView) rootView.findViewById(R.id.drawerImage);
        
        drawerText.setText(drawerElement.get(position));
        drawerImage.setImageResource(image[position]);
        
        return rootView;
    }

}
