/*
 * Wraps Android's LocationManager to keep the latest OS fix. start registers this object for
 * network and GPS updates on the main looper, onLocationChanged stores each fix, and stop
 * unregisters it. getCurrentLocation returns the stored fix; when none has arrived, it seeds one
 * with the newest last-known location from the enabled providers. Both start and the seeding need
 * fine or coarse location permission. Without that permission, or without a location service,
 * start only logs and the getter returns null until a fix is stored.
 */
package com.dranotia.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dranotia.android.logging.MistLog;

/**
 * The OS location, used when the cloud gives no location: updates from the network and GPS
 * providers while started, else the last known fix.
 */
@SuppressWarnings("MissingPermission")
class MistLocationManager implements LocationListener {
    private final Context context;
    private final String tag;
    private final LocationManager locationManager;
    /**
     * Volatile so a fix stored on the main looper is seen by callers on other threads.
     */
    private volatile Location currentLocation;

    MistLocationManager(MSTCentralManager centralManager, Context context, String sdkName) {
        this.context = context;
        this.tag = sdkName;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isPermitted() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    void start() {
        if (locationManager == null || !isPermitted()) {
            MistLog.w(tag, "OS location is not available");
            return;
        }
        // Each provider is tried on its own, so a disabled or failing GPS still leaves network
        // updates running.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // At most one update per second with no minimum distance; callbacks run on the
                    // main looper, so the calling thread needs no Looper.
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                MistLog.e(tag, "Cannot request " + provider + " location: " + e.getMessage());
            }
        }
    }

    void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    Location getCurrentLocation() {
        // Seeding runs only while no fix has arrived; once one is stored, it is returned as is.
        if (currentLocation == null && locationManager != null && isPermitted()) {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by time across providers; for example, a network fix from
                // 10 s ago wins over a GPS fix from 5 min ago.
                if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                    currentLocation = last;
                }
            }
        }
        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }
}
