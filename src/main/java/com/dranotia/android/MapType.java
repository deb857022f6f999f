package com.dranotia.android;

/**
 * Kind of map: a geographic (Google) map or a floor-plan image.
 */
public enum MapType {
    GOOGLE,
    IMAGE
}
