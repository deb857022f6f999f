package com.torrirex.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelrolin.sdk.poi.PoiCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists categories by their description. categories is the list passed to super, so the filter
 * changes the rows shown by refilling it.
 */
public class CategoriesListAdapter extends ArrayAdapter<PoiCategory> {

	private Filter filter;
	private List<PoiCategory> categories;

	public CategoriesListAdapter(Context context, int resource, List<PoiCategory> objects) {
		super(context, resource, objects);
		this.categories = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getPoidescription());
		return view;
	}

	/**
	 * Case-insensitive match anywhere in the description or the type, over the categories the
	 * adapter was built with; an empty query shows them all again.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			final List<PoiCategory> source = new ArrayList<PoiCategory>(categories);
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence chars) {
					String seq = chars.toString().toLowerCase();
					List<PoiCategory> res = new ArrayList<PoiCategory>();
					for (PoiCategory c : source) {
						if (c.getPoidescription().toLowerCase().contains(seq) || c.getPoitype().toLowerCase().contains(seq)) {
							res.add(c);
						}
					}
					FilterResults result = new FilterResults();
					result.values = res;
					result.count = res.size();
					return result;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence chars, FilterResults result) {
					setNotifyOnChange(false);
					clear();
					addAll((List<PoiCategory>) result.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
