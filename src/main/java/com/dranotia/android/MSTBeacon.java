package com.dranotia.android;

/**
 * A virtual beacon found while ranging a region.
 */
public class MSTBeacon {
    public final MSTVirtualBeacon virtualBeacon;

    public MSTBeacon(MSTVirtualBeacon virtualBeacon) {
        this.virtualBeacon = virtualBeacon;
    }
}
