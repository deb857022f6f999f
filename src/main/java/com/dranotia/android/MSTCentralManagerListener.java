package com.dranotia.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.json.JSONArray;

/**
 * The app's callback for indoor (map) and outdoor (geolocation) updates of the MSTCentralManager.
 */
public interface MSTCentralManagerListener {

    void receivedLogMessageForCode(String message, MSTCentralManagerStatusCode code);

    void receivedVerboseLogMessage(String message);

    void onLocationUpdated(LatLng location, MSTMap[] maps, SourceType sourceType, Date dateUpdated);

    void onRelativeLocationUpdated(MSTPoint relativeLocation, MSTMap[] maps, Date dateUpdated);

    void onMapUpdated(MSTMap map, Date dateUpdated);

    void onBeaconDetected(JSONArray beaconArray, Date dateUpdated);

    void onNotificationReceived(Date dateReceived, String message);

    void onVirtualBeaconListUpdated(MSTVirtualBeacon[] virtualBeacons, Date dateUpdated);

    void onClientInformationUpdated(String clientName);

    void onPressureUpdated(double pressure, Date dateUpdated);

    void onMistRecommendedAction(String message);

    void onMistErrorReceived(String message, Date date);
}
