package com.dranotia.android;

import java.util.Date;

import org.json.JSONObject;

/**
 * Per-source points: dead reckoning (DR) and location engine (LE), raw and snapped.
 */
public interface MistLocationAdvanceListener {

    void onDRRelativeLocationUpdated(JSONObject drEstimate, MSTMap map, Date date);

    void onDRRawLocationUpdated(MSTPoint point, MSTMap map, Date date);

    void onDRSnappedLocationUpdated(MSTPoint point, MSTMap map, Date date);

    void onLERawLocationUpdated(MSTPoint point, MSTMap map, Date date);

    void onLESnappedLocationUpdated(MSTPoint point, MSTMap map, Date date);
}
