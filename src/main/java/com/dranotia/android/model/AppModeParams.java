package com.dranotia.android.model;

import com.dranotia.android.AppMode;
import com.dranotia.android.BatteryUsage;

/**
 * How the SDK should work in the given app mode: battery use, and whether and how long (in
 * minutes) to send and rest in the background.
 */
public class AppModeParams {
    private final AppMode appMode;
    private final BatteryUsage batteryUsage;
    private final boolean shouldWorkInBackground;
    private final double sendDuration;
    private final double restDuration;

    public AppModeParams(AppMode appMode, BatteryUsage batteryUsage, boolean shouldWorkInBackground,
                         double sendDuration, double restDuration) {
        this.appMode = appMode;
        this.batteryUsage = batteryUsage;
        this.shouldWorkInBackground = shouldWorkInBackground;
        this.sendDuration = sendDuration;
        this.restDuration = restDuration;
    }

    public AppMode getAppMode() {
        return appMode;
    }

    public BatteryUsage getBatteryUsage() {
        return batteryUsage;
    }

    public boolean isShouldWorkInBackground() {
        return shouldWorkInBackground;
    }

    public double getSendDuration() {
        return sendDuration;
    }

    public double getRestDuration() {
        return restDuration;
    }
}
