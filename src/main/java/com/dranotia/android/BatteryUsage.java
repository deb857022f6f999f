package com.dranotia.android;

import android.bluetooth.le.ScanSettings;

/**
 * Trade-off between battery use and accuracy; each value picks the BLE scan mode.
 */
public enum BatteryUsage {
    HIGH_BATTERY_USAGE_HIGH_ACCURACY(ScanSettings.SCAN_MODE_LOW_LATENCY),
    MEDIUM_BATTERY_USAGE_MEDIUM_ACCURACY(ScanSettings.SCAN_MODE_BALANCED),
    LOW_BATTERY_USAGE_LOW_ACCURACY(ScanSettings.SCAN_MODE_LOW_POWER);

    final int scanMode;

    BatteryUsage(int scanMode) {
        this.scanMode = scanMode;
    }
}
