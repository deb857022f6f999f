package com.pelrolin.nav.enums;

/** Stand-in for the navigation SDK's choice of facility exit for a route. */
public enum ExitsSelectionType {
    CLOSE_TO_ORIGIN
}
