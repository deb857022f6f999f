package com.pelrolin.sdk.location;

import android.os.Handler;
import android.os.Looper;

import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.geofencing.GeoFencingUtils;
import com.torrirex.utils.gis.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's location provider: every fix handed to deliver() (by the app's
 * simulation or a location source) goes to the subscribers on the main thread, with the campus,
 * facility, floor and mode changes derived from the fix before it, after the geofences have
 * been checked against it.
 */
public class PelrolinLocationProvider {

    private static PelrolinLocationProvider instance;

    private final List<MyLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ILocation last = null;

    public static synchronized PelrolinLocationProvider getInstance() {
        if (instance == null) {
            instance = new PelrolinLocationProvider();
        }
        return instance;
    }

    public void subscribeForLocation(MyLocationListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void unSubscribeFromLocationService(MyLocationListener l) {
        listeners.remove(l);
    }

    /** The last fix; before any, an empty location. */
    public ILocation getUserLocation() {
        ILocation l = last;
        return l == null ? new Location() : l;
    }

    public void deliver(ILocation l) {
        ILocation before = last;
        last = l;
        GeoFencingUtils.onLocationDelivered(l);
        main.post(() -> {
            for (MyLocationListener s : listeners) {
                if (before == null || before.getLocationType() != l.getLocationType()) {
                    s.onLocationModeChange(l.getLocationType());
                }
                if (l.getCampusId() != null && (before == null || !l.getCampusId().equals(before.getCampusId()))) {
                    s.onCampusRegionEntrance(l.getCampusId());
                }
                String from = before == null ? null : before.getFacilityId();
                if (from != null && !from.equals(l.getFacilityId())) {
                    s.onFacilityRegionExit(from, null);
                }
                if (l.getFacilityId() != null && !l.getFacilityId().equals(from)) {
                    s.onFacilityRegionEntrance(l.getFacilityId(), null);
                } else if (l.getFacilityId() != null && before.getZ() != l.getZ()) {
                    s.onFloorChange(l.getCampusId(), l.getFacilityId(), (int) l.getZ());
                }
                s.onLocationDelivered(l);
            }
        });
    }
}
