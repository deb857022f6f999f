package com.pelrolin.nav.enums;

/** Stand-in for the navigation SDK's project location type: positioning on or off. */
public enum ProjectLocationType {
    FULL_LOCATION, NO_LOCATION
}
