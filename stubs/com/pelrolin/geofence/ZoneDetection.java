package com.pelrolin.geofence;

import java.util.List;

/** Stand-in for the SDK's geofence listener: entering and leaving zones of the subscribed types. */
public interface ZoneDetection {
    void onZoneEnter(GeoFenceObject geo);

    void onZoneExit(GeoFenceObject geo);

    List<String> getListeningTo();

    void setListeningTo(List<String> listeningTo);
}
