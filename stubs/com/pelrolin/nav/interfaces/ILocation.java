package com.pelrolin.nav.interfaces;

import com.torrirex.enums.LocationMode;

/**
 * Stand-in for the navigation SDK's location: indoor (campus, facility, x, y in pixels, floor z)
 * or outdoor (lat, lon). Its implementer is the app's com.torrirex.utils.gis.Location.
 */
public interface ILocation {
    double getX();

    double getY();

    double getZ();

    double getLat();

    double getLon();

    String getCampusId();

    String getFacilityId();

    LocationMode getLocationType();
}
