/*
 * Pairs a POI category with a flag that says whether it is shown on the map. The flag starts true,
 * and the no-argument constructor leaves the category null until setCategory is called.
 */
package com.torrirex.settings;

import com.pelrolin.sdk.poi.PoiCategory;

public class poiCategoryFilter {



       private PoiCategory category =  null;
      private boolean showOnMap = true ;


    public poiCategoryFilter() {
    }


    public poiCategoryFilter(PoiCategory category) {
        this.category = category;
    }

    public PoiCategory getCategory() {
        return category;
    }

    public void setCategory(PoiCategory category) {
        this.category = category;
    }

    public boolean isShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }
}
