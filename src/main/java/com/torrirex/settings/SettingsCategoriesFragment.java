/*
 * Shows the POI categories as a list whose rows toggle "show on map" when tapped, and applies the
 * choice when the fragment pauses. A toggle changes the filter objects held in
 * CategoriesFilterHolder directly, so the adapter only needs a refresh. onPause then passes every
 * category that is still switched on to PoisUtils.setPoiCategoriesVisible.
 */
package com.torrirex.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsCategoriesFragment extends Fragment {
	private View rootView;	
	private ListView list;
	private ShowCategoriesListAdapter adapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_settings_categories,
				container, false);
		// The host must be MainActivity, or the cast fails.
		MainActivity activity = (MainActivity) getActivity();
		activity.enableTitlePadding(false);

		// Makes sure the holder and its filter list exist before the list is built.
		CategoriesFilterHolder.getInstance();

		list = (ListView) rootView.findViewById(R.id.showCategories);
		// A view made again (back from the back stack) gets an adapter of its own.
		adapter = null;
		setlist();

		list.setOnItemClickListener(itemlistener);

		return rootView;
	}

	/**
	 * The adapter is built once per view over the holder's live list. Later calls only refresh it,
	 * because toggles change the same filter objects.
	 */
	private void setlist() {
		if (adapter == null) {
			List<poiCategoryFilter> filters =
					CategoriesFilterHolder.getInstance().getCategoriesFilter();
			adapter = new ShowCategoriesListAdapter(rootView.getContext(), R.layout.show_category_list_item, filters);

			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			// The item is the holder's own filter object, so flipping it here changes the shared
			// state, which onPause later reads.
			poiCategoryFilter filter = (poiCategoryFilter) parent.getItemAtPosition(position);
			filter.setShowOnMap(!filter.isShowOnMap());
			setlist();			
		}
	};
	@Override
    public void onPause()
    {
        // Only categories that are toggled on are collected; if none are on, an empty list is
        // passed on.
        List<PoiCategory> filteredPoiCategories = new ArrayList<PoiCategory>();
        List<poiCategoryFilter> filters = CategoriesFilterHolder.getInstance().getCategoriesFilter();
        for(poiCategoryFilter filter : filters)
        {
            if(filter.isShowOnMap())
            {
                filteredPoiCategories.add(filter.getCategory());
            }
        }


        PoisUtils.setPoiCategoriesVisible(filteredPoiCategories);
        super.onPause();

    }
}
