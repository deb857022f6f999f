/*
 * Immutable record of one scan cycle: a timestamp and two counts, unique beams and total beacons,
 * all set in the constructor with no setters.
 */
package com.dranotia.android;

/**
 * One scan cycle's beacon counts, for MistBeaconMetricWindow.
 */
class MistBeaconMetricEntry {
    private final long timestamp;
    private final int numUniqueBeams;
    private final int totalBeacons;

    MistBeaconMetricEntry(long timestamp, int numUniqueBeams, int totalBeacons) {
        this.timestamp = timestamp;
        this.numUniqueBeams = numUniqueBeams;
        this.totalBeacons = totalBeacons;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getNumUniqueBeams() {
        return numUniqueBeams;
    }

    public int getTotalBeacons() {
        return totalBeacons;
    }
}
