/*
 * Turns a list of points of interest into list rows, each showing the description, the campus with
 * an optional floor, the facility, and a "show on map" control. The rows recycle their views
 * through a holder kept in each view's tag. Tapping the map control builds a map fragment for that
 * row's point and slides it in through the shared fragment manager.
 */
package com.torrirex.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.torrirex.dual.R;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.pelrolin.nav.interfaces.IPoi;

import java.util.List;

public class LocationsListAdapter extends BaseAdapter {

	Context context;
	List<IPoi> pois;

	public  LocationsListAdapter(Context context, List<IPoi> pois) {
		this.context = context;
		this.pois = pois;
	}

	@Override
	public int getCount() {
		return pois.size();
	}

	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids follow the index rather than the point, and
		// they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in its tag, so the child views are looked up
		// only when a new row is inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.locations_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.poiName = (TextView) convertView
					.findViewById(R.id.item_poi_name);
			holder.poiDetail = (TextView) convertView
					.findViewById(R.id.item_poi_details);
			holder.poiFac = (TextView) convertView
					.findViewById(R.id.poi_fac);

			convertView.setTag(holder);
			holder.showOnMap = (TextView) convertView
					.findViewById(R.id.item_show_on_map);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.poiName.setText(pois.get(pos).getpoiDescription());

		// The floor suffix appears only for a nonzero z. For example, z = 1.0 truncates to 1 and
		// the text becomes the campus ID followed by ", 1st Floor". A z of 0 shows the campus ID
		// alone.
		if (pois.get(pos).getZ() != 0) {
			int z = (int) pois.get(pos).getZ();			
			String poiDetails =pois.get(pos).getCampusID()+ ", "+z+"st Floor";
			holder.poiDetail.setText(poiDetails);
		}else{
			holder.poiDetail.setText(pois.get(pos).getCampusID());
		}
		holder.poiFac.setText(pois.get(pos).getFacilityID());
		
		// A listener is set on every bind, so a recycled row replaces its old listener and opens
		// the point at its current position.
		holder.showOnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The captured position is used to read the list when the click happens, not when
				// the row was bound.
				LocationSharingMapFragment mapFragment = LocationSharingMapFragment.createMapFragmentForPoi(pois.get(pos));
				
				SmartFragmentManager
				.getInstance()
				.ReplaceToFragment(mapFragment, SmartFragmentManager.SLIDE_UP);

			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView poiName;
		public TextView poiDetail;
		public TextView poiFac;		
		public TextView showOnMap;
	}
}
