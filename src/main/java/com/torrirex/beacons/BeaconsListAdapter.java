/*
 * Shows each Beacon of a list as one row of four labelled text views for level, ID, facility and
 * floor. Row views are reused through a holder kept in each view's tag.
 */
package com.torrirex.beacons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrirex.dual.R;

import java.util.List;

public class BeaconsListAdapter extends ArrayAdapter<Beacon>{

    Context context;

    public BeaconsListAdapter(Context context, int resourceId,
                           List<Beacon> items) {
        super(context, resourceId, items);
        this.context = context;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Beacon item = getItem(position);

        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.beacons_list_item, null);
            holder = new ViewHolder();

            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.id = (TextView) convertView.findViewById(R.id.id);
            holder.facility = (TextView) convertView
                    .findViewById(R.id.facility);
            holder.floor = (TextView) convertView
                    .findViewById(R.id.floor);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();

        // Each text is a label plus the value, so a level of -70 shows as "Level:  -70".
        holder.level.setText("Level:  " + item.getLevel());
        holder.id.setText("ID:  " + item.getId());
        holder.facility.setText("Facility:  " + item.getFacility());
        holder.floor.setText("Floor:  " + item.getFloor());

        return convertView;
    }

    /**
     * Caches the row's text views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        TextView level;
        TextView id;
        TextView facility;
        TextView floor;

    }

}
