package com.dranotia.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Holds the UUIDs of the org's beacons, so the beacon manager keeps only beacons of the org once
 * the org's list is known.
 */
class MistFilterManager {
    private static final Set<String> orgBeaconUUIDs = new HashSet<>();

    static synchronized void procuredBeacon(ArrayList<JSONArray> beaconArrays, String orgId) {
        for (JSONArray beacons : beaconArrays) {
            for (int i = 0; i < beacons.length(); i++) {
                String uuid = beacons.optJSONObject(i) != null ? beacons.optJSONObject(i).optString("uuid") : "";
                if (!uuid.isEmpty()) {
                    orgBeaconUUIDs.add(uuid.toLowerCase());
                }
            }
        }
    }

    /**
     * True when the org's list is not known yet or holds this UUID.
     */
    static synchronized boolean isOrgBeacon(String uuid) {
        return orgBeaconUUIDs.isEmpty() || orgBeaconUUIDs.contains(uuid.toLowerCase());
    }

    static synchronized void clearData() {
        orgBeaconUUIDs.clear();
    }
}
