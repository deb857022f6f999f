/*
 * Shows each stop of a trip as a list row with its stop number, description and floor name, and
 * turns the row's button into a start-navigation action for that stop. getView fills a cached
 * ViewHolder per row, numbers the row through getRealPosition, and reads the floor title from the
 * selected facility. The rows, getItem and getCount all read the same pois list handed to the
 * constructor, so changes to that list show up once the list view redraws.
 */
package com.torrirex.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apputils.AppSettingsHolder;
import apputils.SmartFragmentManager;

import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.FacilityContainer;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.nav.interfaces.IPoi;

import java.util.ArrayList;
import java.util.List;

import simulation.SimulationPlayer;

public class MyTripListAdapter extends ArrayAdapter<IPoi> {

	Context context;
	List<IPoi> pois;
	PlanMyVisitFragment parent=null;
	private View.OnClickListener golistListerner = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	/**
	 * items is kept both by the superclass and in pois; getItem and getCount read pois, so the two
	 * must stay the same list.
	 */
	public MyTripListAdapter(Context context, int resourceId, List<IPoi> items) {
		super(context, resourceId, items);
		this.context = context;
		this.pois = items;
	}

	public void setPlanMyTripFragment(PlanMyVisitFragment pmvfrag)
	{
		parent=pmvfrag;
	}
	/* private view holder class */
	private class ViewHolder {
		TextView poiIcon;
		TextView poiText;
		TextView floorText;
		RelativeLayout poiXImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final IPoi rowItem = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// The single-stop background is applied only when a row is first inflated; a recycled
			// row keeps whatever background it was created with.
			if (pois.size() == 1) {
				convertView = mInflater.inflate(
						com.torrirex.dual.R.layout.mytrip_list_item, null);
				try {
					convertView
							.setBackgroundResource(com.torrirex.dual.R.drawable.layout_bg_selector_single);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				convertView = mInflater.inflate(
						com.torrirex.dual.R.layout.mytrip_list_item, null);
			}
			holder = new ViewHolder();

			holder.poiIcon = (TextView) convertView
					.findViewById(com.torrirex.dual.R.id.mytrippoiIcontext);
			holder.poiText = (TextView) convertView
					.findViewById(com.torrirex.dual.R.id.mytrippoiText);
			holder.floorText = (TextView) convertView
					.findViewById(com.torrirex.dual.R.id.mytripfloorText);
			holder.poiXImg = (RelativeLayout) convertView
					.findViewById(com.torrirex.dual.R.id.mytripgrayximageButton);
			/* associate the convertView with the holder */

			convertView.setTag(holder);

		} else {
			/* reuse the row view */
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows that getRealPosition skips get a blank number rather than showing -1.
		int index = getRealPosition(rowItem);

		if (index != -1)
			holder.poiIcon.setText(String.valueOf(index));
		else
			holder.poiIcon.setText("");

		holder.poiText.setText(rowItem.getpoiDescription());
		// generate floor name
		int z = (int) rowItem.getZ();
		String floorName = FacilityContainer.getInstance().getSelected()
				.getFloorTitle(z);
		holder.floorText.setText(floorName);

		// A new listener is attached each time the row is bound, so a recycled row always
		// navigates to the item it currently shows.
		holder.poiXImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (rowItem != null) {
					// The order is: stop any simulation playback, record the stop in search
					// history, make it the navigation target with no explicit start, report to
					// analytics if enabled, then open the map fragment for this poi.
					SimulationPlayer.getInstance().stopPlaying();
					SearchDataHolder.getInstance().addHistory(rowItem);

					AppSettingsHolder.getInstance().setPoiForNavigation(
							Navigable.wrapPoi(rowItem));
					AppSettingsHolder.getInstance().setPoiForStartNavigation(
							null);
					if (PropertyHolder.getInstance().isAnalytic()) {
						com.pelrolin.sdk.data.Analytics.getInstance()
								.sendReport(
										"navigate",
										rowItem.getpoiDescription(),
										com.pelrolin.sdk.data.PelrolinDataProvider
												.getCampusId(),
										com.pelrolin.sdk.data.PelrolinDataProvider
												.getFacilityId());
					}
					SmartFragmentManager.getInstance().ReplaceToFragment(
							LocationSharingMapFragment
									.createFromToMapFragmentForPoi(rowItem),
							2);

				}
			}
		});
		return convertView;
	}

	@Override
	public IPoi getItem(int position) {
		return pois.get(position);
	}

	// 1-based number among the real destinations, skipping floor switches, parking and idr entries
	private int getRealPosition(IPoi poi) {
		List<IPoi> list = new ArrayList<IPoi>();
		for (IPoi p : pois) {

			if (!(!p.getPoiID().startsWith("switch_floor_") && !p.getPoiID()
					.equals("parking_poi")) || p.getPoiID().contains("idr")) {
				continue;
			}
			list.add(p);

		}
		if (list.contains(poi))
			return list.indexOf(poi) + 1;
		else
			return -1;

	}

	@Override
	public int getCount() {
		return pois.size();

	}
}
