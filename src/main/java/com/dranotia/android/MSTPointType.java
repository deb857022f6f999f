package com.dranotia.android;

/**
 * Where a point was computed: on the device (dead reckoning) or in the cloud (location engine).
 */
public enum MSTPointType {
    Device,
    Cloud
}
