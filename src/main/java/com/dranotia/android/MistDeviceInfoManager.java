package com.dranotia.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dranotia.android.logging.MistLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi facts of the device: its MAC and the access point it is connected to.
 */
class MistDeviceInfoManager {
    private static JSONObject apInformation;

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * The Wi-Fi MAC, or "" when there is none.
     */
    static String getClientMAC(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
    }

    /**
     * Reads the BSSID, SSID and signal of the access point the device is connected to.
     */
    static JSONObject getDeviceInfoFromAP(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info != null) {
            try {
                apInformation = new JSONObject().put("BSSID", info.getBSSID()).put("SSID", info.getSSID())
                        .put("RSSI", info.getRssi());
                MistLog.d("MistDeviceInfoManager", "AP information: " + apInformation);
            } catch (JSONException e) {
                MistLog.e("MistDeviceInfoManager", "JSONException in getDeviceInfoFromAP " + e.getMessage());
            }
        }
        return apInformation;
    }
}
