package com.dranotia.android;

import java.util.List;

/**
 * Virtual beacons found in a ranged region by MistVirtualBeaconManager.
 */
interface MistVirtualBeaconListener {

    void setRangeBeacons(List<MSTBeacon> vBeaconsDiscovered, MSTBeaconRegion beaconRegion);
}
