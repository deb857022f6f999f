package com.dranotia.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * The app's callback for indoor (map) and outdoor (geolocation) updates of the MSTCentralManager.
 */
public interface MSTCentralManagerListener extends MSTCentralManagerIndoorOnlyListener {

    void onLocationUpdated(LatLng location, MSTMap[] maps, SourceType sourceType, Date dateUpdated);
}
