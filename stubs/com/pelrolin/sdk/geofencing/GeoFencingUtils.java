package com.pelrolin.sdk.geofencing;

import android.os.Handler;
import android.os.Looper;

import com.pelrolin.geofence.GeoFenceObject;
import com.pelrolin.geofence.ZoneDetection;
import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.project.ProjectConf;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDK's geofencing service: each listener gets enter and exit events, on the main
 * thread, for the geofences of the types it subscribed to, as the fixes PelrolinLocationProvider
 * delivers cross the geofences of the loaded project ("geofences" of its configuration).
 */
public class GeoFencingUtils {

    private static final Map<ZoneDetection, List<String>> types = new LinkedHashMap<>();
    private static final Map<ZoneDetection, Set<String>> inside = new LinkedHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized void subscribeToService(ZoneDetection listener, List<String> geofenceTypes) {
        types.put(listener, new ArrayList<>(geofenceTypes));
        inside.put(listener, new HashSet<String>());
    }

    public static synchronized void unSubscribeFromService(ZoneDetection listener) {
        types.remove(listener);
        inside.remove(listener);
    }

    /** Called with each fix the location provider delivers. */
    public static void onLocationDelivered(final ILocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                check(location);
            }
        });
    }

    private static void check(ILocation location) {
        List<GeoFenceObject> fences = new ArrayList<>();
        JSONArray a = ProjectConf.getInstance().getJson().optJSONArray("geofences");
        for (int i = 0; a != null && i < a.length(); i++) {
            fences.add(GeoFenceObject.parse(a.optJSONObject(i)));
        }
        List<ZoneDetection> listeners;
        synchronized (GeoFencingUtils.class) {
            listeners = new ArrayList<>(types.keySet());
        }
        for (ZoneDetection l : listeners) {
            for (GeoFenceObject g : fences) {
                List<String> t;
                Set<String> in;
                synchronized (GeoFencingUtils.class) {
                    t = types.get(l);
                    in = inside.get(l);
                }
                if (t == null || !t.contains(g.getType())) {
                    continue;
                }
                if (g.contains(location)) {
                    if (in.add(g.getId())) {
                        l.onZoneEnter(g);
                    }
                } else if (in.remove(g.getId())) {
                    l.onZoneExit(g);
                }
            }
        }
    }
}
