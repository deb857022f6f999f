/*
 * Tells a backend when the device enters or leaves a geofence zone named "bookable". start()
 * subscribes an anonymous listener to the geofencing service, and stop() removes it. Each matching
 * enter or exit event goes through notifyBackend, which launches an OccupyAbandonPOIAsyncTask with
 * the zone id and the project id from PropertyHolder. The helper tracks only one task at a time,
 * and notifyBackend and stop share it.
 */
package com.torrirex.occupancy;

import android.content.Context;
import android.util.Log;

import com.torrirex.utils.PropertyHolder;
import com.pelrolin.geofence.GeoFenceObject;
import com.pelrolin.geofence.ZoneDetection;
import com.pelrolin.sdk.geofencing.GeoFencingUtils;

import java.util.ArrayList;
import java.util.List;

public class OccupancyHelper {

    private final Context context;

    private static final String TAG = OccupancyHelper.class.getName();
    private static final String OCCUPANCY_ZONE_NAME = "bookable";

    // Handle zones entering and exiting.
    private ZoneDetection geoFenceListener = new ZoneDetection() {

        @Override
        public void onZoneEnter(GeoFenceObject zone) {
            // Events for zones with any other name are ignored, even if the service delivers them.
            if (OCCUPANCY_ZONE_NAME.equals(zone.getName()))
                notifyBackend(true, zone.getId());
        }

        @Override
        public void onZoneExit(GeoFenceObject zone) {
            if (OCCUPANCY_ZONE_NAME.equals(zone.getName()))
                notifyBackend(false, zone.getId());
        }

        @Override
        public List<String> getListeningTo() {
            return null;
        }

        @Override
        public void setListeningTo(List<String> listeningTo) {

        }
    };

    private OccupyAbandonPOIAsyncTask notificationTask;

    public OccupancyHelper(Context context) {
        this.context = context;
        // The field is assigned before the check, but a null context still aborts construction.
        if (context == null)
            throw new NullPointerException("context == null");
    }

    private void notifyBackend(boolean occupy, String zoneId) {
        // A quick enter-then-exit cancels the earlier task, so only the latest state is being
        // reported. A request that has already gone out may still have reached the server.
        if (notificationTask != null)
            notificationTask.cancel(true);

        Log.d(TAG, "going to notify backend about " + (occupy ? "occupy" : "abandon") + " event for " + zoneId);
        notificationTask = new OccupyAbandonPOIAsyncTask(occupy, PropertyHolder.getInstance().getProjectId(), zoneId);
        notificationTask.execute();
    }

    public void start() {
        // This is the same name the listener filters on, so the subscription and the filter stay
        // in step.
        List<String> zones = new ArrayList<>();
        zones.add(OCCUPANCY_ZONE_NAME);
        GeoFencingUtils.subscribeToService(geoFenceListener, zones);
    }

    public void stop() {
        GeoFencingUtils.unSubscribeFromService(geoFenceListener);
        // Stopping also interrupts a request still in flight, so no report follows an unsubscribe.
        if (notificationTask != null)
            notificationTask.cancel(true);
    }

}
