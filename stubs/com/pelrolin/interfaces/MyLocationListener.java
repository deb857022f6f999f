package com.pelrolin.interfaces;

import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.enums.LocationMode;

/** Stand-in for the SDK's listener of the user's location (called on the main thread). */
public interface MyLocationListener {
    void onLocationDelivered(ILocation location);

    void onCampusRegionEntrance(String campusId);

    void onFacilityRegionEntrance(String facilityId, String privacySharing);

    void onFacilityRegionExit(String facilityId, String privacySharing);

    void onFloorChange(String campusId, String facilityId, int z);

    void onLocationModeChange(LocationMode mode);
}
