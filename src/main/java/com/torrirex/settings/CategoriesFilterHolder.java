/*
 * Keeps one lazily created, shared list of category filters, one filter per POI category from
 * PoisUtils, together with the selected tab name. releaseInstance empties that list and drops the
 * instance, so the next getInstance rebuilds the filters from the categories current at that time.
 */
package com.torrirex.settings;

import com.torrirex.search.SearchDataHolder;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFilterHolder {

	private static CategoriesFilterHolder instance=null;

	private String SelectedTab = null;	
	private List<poiCategoryFilter> categoriesFilter = new ArrayList<poiCategoryFilter>();	

	public CategoriesFilterHolder() {
		// The returned instance is discarded; the call only makes sure the search data holder has
		// been created.
		SearchDataHolder.getInstance();

		List<PoiCategory> categories = PoisUtils.getPoiCategoies();
		poiCategoryFilter filter;
		for (PoiCategory category : categories) {
			filter = new poiCategoryFilter(category);
			categoriesFilter.add(filter);
		}

	}

	public static CategoriesFilterHolder getInstance() {
		if (instance==null) {
			instance = new CategoriesFilterHolder();
		}
		return instance;
	}

	/**
	 * Clean the instance and mark it for release
	 */
	public static void releaseInstance() {
		if (instance != null) {
			// clean empties the same list object that getCategoriesFilter handed out, so any
			// adapter still holding that list shows no rows.
			instance.clean();			
			instance = null;
		}
	}
	
	private void clean() {
		this.categoriesFilter.clear();
	}

	public List<poiCategoryFilter> getCategoriesFilter() {
		return categoriesFilter;
	}

	/**
	 * Replaces only the reference, so callers that already hold the old list keep it.
	 */
	public void setCategoriesFilter(List<poiCategoryFilter> categoriesFilter) {
		this.categoriesFilter = categoriesFilter;
	}

	public String getSelectedTab() {
		return SelectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		SelectedTab = selectedTab;
	}


}
