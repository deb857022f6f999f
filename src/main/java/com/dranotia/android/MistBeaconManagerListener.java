package com.dranotia.android;

/**
 * Events of the BLE scanner in MistBeaconManager.
 */
interface MistBeaconManagerListener {

    void onRestartScan(long restartScanRate);

    void didBluetoothStateChange(boolean isBleTurnedOn);
}
