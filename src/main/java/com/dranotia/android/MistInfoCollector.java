/*
 * Static helpers that read connection, battery, device and app facts from Android. The app name
 * and version lookups return "Unknown" on any exception, the battery level returns -1 when it
 * cannot be read, and the model returns "" when Build.MODEL is null. The connection type is
 * delegated to MarvisPassive.
 */
package com.dranotia.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Device, connection and app facts put into each packet.
 */
class MistInfoCollector {

    static String getConnectionType(Context context) {
        return MarvisPassive.getConnectionType(context);
    }

    /**
     * Battery charge in percent from the last battery broadcast, or -1 when unknown.
     */
    static int getBatteryLevel(Context context) {
        // A null receiver registers nothing and only returns the sticky ACTION_BATTERY_CHANGED
        // intent, or null when there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to percent, rounding down; for example, level 45 of scale 50 gives 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    static String getModelInfo() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    static String getOSInfo() {
        return "Android";
    }

    static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * The version name followed by the version code, e.g. "1.4.2(57)".
     */
    static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field.
            return info.versionName + "(" + info.versionCode + ")";
        } catch (Exception e) {
            return "Unknown";
        }
    }
}
