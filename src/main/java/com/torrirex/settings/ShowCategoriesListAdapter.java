/*
 * Binds each category filter to a row that shows the category's type name and a yes or no icon for
 * its show-on-map flag. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.torrirex.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrirex.dual.R;

import java.util.List;

public class ShowCategoriesListAdapter extends ArrayAdapter<poiCategoryFilter> {

	Context context;

	public ShowCategoriesListAdapter(Context context, int resourceId,
			List<poiCategoryFilter> filters) {
		super(context, resourceId, filters);

		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		ImageView showOnMap;
		TextView categoryTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		poiCategoryFilter rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation and view lookups happen only for a new row; a recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.show_category_list_item,
					null);
			holder = new ViewHolder();

			holder.showOnMap = (ImageView) convertView
					.findViewById(R.id.showonmap);
			holder.categoryTitle = (TextView) convertView
					.findViewById(R.id.categoryTitle);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Both branches set the icon, so a recycled row never keeps the previous row's state.
		if (rowItem.isShowOnMap()) {
			holder.showOnMap.setImageResource(R.drawable.yes);
		} else {
			holder.showOnMap.setImageResource(R.drawable.no);
		}
		// The title shown is the category's poitype value.
		holder.categoryTitle.setText(rowItem.getCategory().getPoitype());

		return convertView;
	}
}
