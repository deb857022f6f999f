/*
 * Keeps the map's virtual beacons and the regions being ranged, each region with its set of
 * notifiers. An incoming notification is matched by its vbid against the beacons, and each
 * matching beacon is reported in every ranged region that holds it. Matches are collected under
 * the lock, and the listener is then called outside it.
 */
package com.dranotia.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Ranges the map's virtual beacons: a notification that names a virtual beacon (by "vbid") reports
 * it in every region being ranged that holds it.
 */
class MistVirtualBeaconManager {
    private final MistVirtualBeaconListener listener;
    /**
     * A region stays a key only while it has at least one notifier; the last removal drops the
     * region.
     */
    private final Map<MSTBeaconRegion, Set<MistRangeNotifier>> rangedRegions = new HashMap<>();
    private MSTVirtualBeacon[] virtualBeacons = new MSTVirtualBeacon[0];

    MistVirtualBeaconManager(MistVirtualBeaconListener listener) {
        this.listener = listener;
    }

    synchronized void didReceiveVirtualBeaconInformation(MSTVirtualBeacon[] virtualBeacons) {
        this.virtualBeacons = virtualBeacons;
    }

    synchronized void startRangingBeaconsInRegion(MSTBeaconRegion region, MistRangeNotifier notifier) {
        // A notifier added twice for the same region is stored once.
        rangedRegions.computeIfAbsent(region, r -> new HashSet<>()).add(notifier);
    }

    synchronized void stopRangingBeaconsInRegion(MSTBeaconRegion region, MistRangeNotifier notifier) {
        Set<MistRangeNotifier> notifiers = rangedRegions.get(region);
        if (notifiers != null && notifiers.remove(notifier) && notifiers.isEmpty()) {
            rangedRegions.remove(region);
        }
    }

    /**
     * Returns a new set, so a notifier ranging several regions appears once and callers can't
     * change the stored sets.
     */
    synchronized Set<MistRangeNotifier> getRangingNotifiers() {
        Set<MistRangeNotifier> all = new HashSet<>();
        for (Set<MistRangeNotifier> notifiers : rangedRegions.values()) {
            all.addAll(notifiers);
        }
        return all;
    }

    void didReceiveClientMsg(String message) {
        JSONObject notification = NotificationCommon.getNotification(message);
        // A frame that is not a notification gives an empty vbid, which matches no beacon.
        String vbid = notification != null ? notification.optString("vbid") : "";
        Map<MSTBeaconRegion, List<MSTBeacon>> found = new HashMap<>();
        synchronized (this) {
            for (MSTVirtualBeacon beacon : virtualBeacons) {
                if (!vbid.isEmpty() && vbid.equals(beacon.vbid)) {
                    for (MSTBeaconRegion region : rangedRegions.keySet()) {
                        if (region.matches(beacon)) {
                            // Each match is a new MSTBeacon copy, so a region gets one entry per
                            // virtual beacon with that vbid.
                            found.computeIfAbsent(region, r -> new ArrayList<>()).add(new MSTBeacon(beacon));
                        }
                    }
                }
            }
        }
        // Calls the listener once per region with at least one match, and not at all when nothing
        // matched.
        for (Map.Entry<MSTBeaconRegion, List<MSTBeacon>> entry : found.entrySet()) {
            listener.setRangeBeacons(entry.getValue(), entry.getKey());
        }
    }
}
