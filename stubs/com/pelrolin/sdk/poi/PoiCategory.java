package com.pelrolin.sdk.poi;

/**
 * Stand-in for the SDK's POI category: its key (poitype), the text shown for it, and whether the
 * categories screen lists it.
 */
public class PoiCategory {

    private final String poitype;
    private final String poidescription;
    public boolean showInCatgories;

    public PoiCategory(String poitype, String poidescription, boolean showInCatgories) {
        this.poitype = poitype;
        this.poidescription = poidescription;
        this.showInCatgories = showInCatgories;
    }

    public String getPoitype() {
        return poitype;
    }

    public String getPoidescription() {
        return poidescription;
    }
}
