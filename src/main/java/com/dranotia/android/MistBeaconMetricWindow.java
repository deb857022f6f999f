package com.dranotia.android;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MistBeaconMetricWindow provides for a reusable calculation window
 * for averaging beacon metrics. Each instance of this class (i.e. each "window")
 * would have a unique window value.
 * Each calculation will provide metrics for the total averages like
 * average beacons per beam
 *
 **/
class MistBeaconMetricWindow  {

    private int windowMs;
    private float windowSec;
    private int beamCount;
    private int beamTotal;
    private float beamAvg;
    private float beamsPerSec;
    private int beaconCount;
    private int beaconTotal;
    private float beaconAvg;
    private float beaconsPerSec;
    private float beaconsPerBeam;
    private Lock updateLock;

    /**
     * Constructor
     *
     * @param windowMs
     *           Specify the number of milliseconds for this window
     */
    public MistBeaconMetricWindow(int windowMs) {
        this.windowMs = windowMs;
        // For example, 5000 ms gives 5.0 seconds.
        this.windowSec = windowMs/1000.0f;
        this.updateLock = new ReentrantLock();
        this.resetMetrics();
    }

    private void resetMetrics() {
        this.beamCount = 0;
        this.beamTotal = 0;
        this.beamAvg = 0.0f;
        this.beaconCount = 0;
        this.beaconTotal = 0;
        this.beaconAvg = 0.0f;
        this.beaconsPerBeam = 0.0f;
    }

    /**
     * Update metrics
     *
     * @param beaconMetricEntries
     *           List of entries; only those within the window are counted.
     */
    public void update(List<MistBeaconMetricEntry> beaconMetricEntries) {
        // The lock is held across reset and recomputation so that two concurrent updates don't
        // interleave their totals.
        this.updateLock.lock();
        long nowMs = new Date().getTime();
        MistBeaconMetricEntry entry = null;
        this.resetMetrics();
        for (int i = 0, l = beaconMetricEntries.size(); i < l; i++) {
            entry = beaconMetricEntries.get(i);
            // Entries older than windowMs minus 100 ms are skipped. With a 5000 ms window, an
            // entry 4950 ms old is excluded and one 4900 ms old is counted. Future timestamps are
            // counted.
            if ((nowMs - entry.getTimestamp()) > (this.windowMs - 100)) {
                continue;
            }
            // beamCount and beaconCount are incremented together, so they always hold the same
            // value.
            this.beamCount++;
            this.beamTotal += entry.getNumUniqueBeams();
            this.beaconCount++;
            this.beaconTotal += entry.getTotalBeacons();
        }
        //note: float conversions not needed below since both are floats
        this.beamAvg = (this.beamCount == 0) ? 0.0f :
            ((float)this.beamTotal)/this.beamCount;
        // Rates divide totals by the window length. For example, 40 beacons over 5 seconds gives 8
        // per second. A zero window yields 0.
        this.beamsPerSec = (this.windowSec == 0.0f) ? 0.0f : this.beamTotal/this.windowSec;
        this.beaconAvg = (this.beaconCount == 0) ? 0.0f :
            ((float)this.beaconTotal)/this.beaconCount;
        this.beaconsPerSec = (this.windowSec == 0) ? 0.0f : this.beaconTotal/this.windowSec;
        // For example, 40 beacons over 10 beams gives 4.0. If no beams were counted, the result is
        // 0.
        this.beaconsPerBeam = (this.beamTotal == 0) ? 0.0f :
            ((float)this.beaconTotal)/this.beamTotal;
        this.updateLock.unlock();
    }

    public int getWindowMs() {
        return this.windowMs;
    }

    public int getBeamCount() {
        return this.beamCount;
    }

    public int getBeamTotal() {
        return this.beamTotal;
    }

    public float getBeamAvg() {
        return this.beamAvg;
    }

    public float getBeamsPerSec() {
        return this.beamsPerSec;
    }

    public int getBeaconCount() {
        return this.beaconCount;
    }

    public int getBeaconTotal() {
        return this.beaconTotal;
    }

    public float getBeaconAvg() {
        return this.beaconAvg;
    }

    public float getBeaconsPerSec() {
        return this.beaconsPerSec;
    }

    /**
     * Calculated by dividing beaconTotal by beamTotal.
     */
    public float getBeaconsPerBeam() {
        return this.beaconsPerBeam;
    }
}
