package com.pelrolin.interfaces;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.pelrolin.nav.interfaces.ILabel;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;

/** Stand-in for the SDK's map view listener: taps, bubbles, loading, zoom and floor events of the map. */
public interface PelrolinDualMapViewListener {
    void onPoiClick(IPoi poi);

    void onBubbleClick(IPoi poi);

    void onMultipointClick(IPoi poi);

    void onMapClick(LatLng latLng, String buildingId, int floor);

    void onMapLongClick(LatLng latLng, String buildingId, int floor);

    void onMapLongClick(ILocation location);

    void mapDidLoad();

    void mapDidLoadFloor(String campusId, String facilityId, int floorId);

    /** A view for the POI's bubble, or null for the default one. */
    View aboutToOpenBubble(IPoi poi);

    void onLabelClick(ILabel label);

    View aboutToOpenUserBubble();

    void onUserlocationClick();

    void onUserLocationBubbleClick();

    void onMyParkingMarkerClick();

    void onMyParkingBubbleClick();

    View aboutToOpenParkingBubble();

    void onZoomChange(float zoom);

    void OnFloorChange(int floorId);
}
