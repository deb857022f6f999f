package com.pelrolin.nav.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in for the navigation SDK's point of interest. Its implementers are the app's own
 * (com.torrirex.utils.PoiData, com.torrirex.search.BaseLocationObj).
 */
public interface IPoi {
    String getPoiID();

    String getpoiDescription();

    ILocation getLocation();

    float getX();

    float getY();

    double getZ();

    PointF getPoint();

    double getPoiLatitude();

    double getPoiLongitude();

    /** "internal" (indoor, x/y on a facility floor) or "external" (outdoor, lat/lon). */
    String getPoiNavigationType();

    String getCampusID();

    String getFacilityID();

    String getUrl();

    String getMediaurl();

    boolean isPoiPlayMultyMedia();

    Bitmap getIcon();

    String getKeyWordsAsString();

    List<String> getPoiKeywords();

    boolean isShowPoiOnSearches();

    String getPoiuri();

    /** The poitypes of the categories the POI belongs to. */
    List<String> getPoitypes();
}
