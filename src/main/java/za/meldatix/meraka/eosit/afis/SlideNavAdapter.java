/*
 * Backs the navigation drawer list. Each row pairs the name at one index of drawerItemNames with
 * the icon resource at the same index of imgNames.
 */
package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SlideNavAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String[] drawerItemNames;
    int[] imgNames;

    /**
     * The two arrays are read by position. imgNames must have at least as many entries as
     * drawerItemNames, or getView fails for the extra rows.
     */
    public SlideNavAdapter(Context context, String[] drawerItemNames, int[] imgNames) {
        this.context = context;
        this.drawerItemNames = drawerItemNames;
        this.imgNames = imgNames;
    }
    @Override
    public int getCount() {
        // The row count comes from the names alone.
        return drawerItemNames.length;
    }
    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem or getItemId; callers work with the position.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get LayoutInflater object
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get itemView from drawer_list_item.xml
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        // Find the name and icon views of the drawer item
        TextView txtDrawerListItemName = (TextView) itemView.findViewById(R.id.drawerItemName);
        // Each call inflates a fresh row without using convertView, so no recycled view is reused.
        ImageView img = (ImageView) itemView.findViewById(R.id.drawerItemIcon);
        // Set drawerItemNames to txtDrawerListItemName
        txtDrawerListItemName.setText(drawerItemNames[position]);
        //set image icon
        img.setImageResource(imgNames[position]);
        // Return itemView
        return itemView;
    }
}
