package com.pelrolin.interfaces;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.enums.LocationMode;

/**
 * Stand-in for the SDK's custom marker: an icon the app puts at (x, y, floor) in a facility or at
 * a LatLng outdoors.
 */
public interface ICustomMarker {
    String getId();

    void setId(String id);

    String getProjectId();

    void setProjectId(String projectId);

    String getCampusId();

    void setCampusId(String campusId);

    String getFacilityId();

    void setFacilityId(String facilityId);

    LocationMode getLocationMode();

    void setLocationMode(LocationMode mode);

    float getX();

    float getY();

    void setX(float x);

    void setY(float y);

    int getFloor();

    void setFloor(int floor);

    LatLng getLatLng();

    void setLatLng(LatLng latLng);

    Bitmap getIcon();

    void SetIcon(Bitmap icon);
}
