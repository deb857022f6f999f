package com.dranotia.android;

import java.util.List;

/**
 * The app's callback for ranging virtual beacons in a region.
 */
public interface MistRangeNotifier {

    void didRangeBeaconsInRegion(List<MSTBeacon> beacons, MSTBeaconRegion region);
}
