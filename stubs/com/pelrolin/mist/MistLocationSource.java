package com.pelrolin.mist;

import android.content.Context;

import com.dranotia.android.AppMode;
import com.dranotia.android.BatteryUsage;
import com.dranotia.android.MSTCentralManager;
import com.dranotia.android.MSTCentralManagerListener;
import com.dranotia.android.MSTCentralManagerStatusCode;
import com.dranotia.android.MSTEnv;
import com.dranotia.android.MSTMap;
import com.dranotia.android.MSTOrgCredentialsManager;
import com.dranotia.android.MSTPoint;
import com.dranotia.android.MSTVirtualBeacon;
import com.dranotia.android.SourceType;
import com.dranotia.android.model.AppModeParams;
import com.google.android.gms.maps.model.LatLng;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.torrirex.locationutils.ThirdPartyLocationSource;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.scanners.BlipsScanner;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.gis.Location;
import com.torrirex.wireless.WlBlip;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's adapter to the location vendor's cloud (the com.dranotia.android
 * library). init enrols the device with the loaded project's location_source token, points the
 * token's environment at the app's server host (enrolment API on its port, cloud websocket on
 * port + 2) and starts an MSTCentralManager. Its map-relative point (metres east and south of the
 * map's top-left corner) on a map that location_source.maps names goes to the
 * PelrolinLocationProvider as an indoor location on that campus, facility and floor, in the
 * facility's pixels from its origin; a fix on no named map goes as an outdoor one. The beacons it
 * hears go to the BlipsScanner as blips named UUID/major/minor. The background send and rest
 * durations (minutes) go to the manager through AppModeParams, in BACKGROUND mode while the app
 * is in the background (setBackground); the foreground pair, which the library has no
 * counterpart for, and the snap flag are kept. A failed enrolment or a library error goes to the
 * connection-error listener.
 */
public class MistLocationSource implements ThirdPartyLocationSource, MSTCentralManagerListener {

    private static MistLocationSource instance;
    private static final double EARTH_RADIUS = 6371000;

    private double backgroundSendDuartion = 1, backgroundRestDuartion = 4, foregroundSendDuartion = 1, foregroundRestDuartion = 0;
    private boolean snapLocationToGis = false;
    private AppMode appMode = AppMode.FOREGROUND;
    private Context context;
    private MSTCentralManager manager;
    private JSONObject maps = new JSONObject();
    private Runnable connectionErrorListener;

    public static synchronized MistLocationSource getInstance() {
        if (instance == null) {
            instance = new MistLocationSource();
        }
        return instance;
    }

    public void init(final Context context) {
        this.context = context;
        stop();
        JSONObject source = ProjectConf.getInstance().getJson().optJSONObject("location_source");
        String server = PropertyHolder.getInstance().getServerName();
        if (source == null || server == null) {
            return;
        }
        maps = source.optJSONObject("maps") != null ? source.optJSONObject("maps") : new JSONObject();
        String token = source.optString("token");
        URI uri = URI.create(server);
        MSTEnv.setServer(token.substring(0, 1), "wss://" + uri.getHost() + ":" + (uri.getPort() + 2) + "/ws",
                uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort());
        MSTOrgCredentialsManager.enrollDeviceWithToken(context, token, (name, orgId, secret, error, envKey) -> {
            if (error != null) {
                onMistErrorReceived(error, new Date());
                return;
            }
            stop();
            manager = new MSTCentralManager(context, orgId, secret);
            manager.setEnvironment(envKey);
            manager.setMSTCentralManagerListener(this);
            applyDurations();
            manager.start();
        });
    }

    /** Stops the running manager, if any. */
    public synchronized void stop() {
        if (manager != null) {
            manager.stop();
            manager = null;
        }
    }

    /** The running manager, or null before an enrolment succeeded. */
    public MSTCentralManager getCentralManager() {
        return manager;
    }

    /** Called (on the thread that met the error) when the cloud cannot be reached. */
    public void setConnectionErrorListener(Runnable listener) {
        connectionErrorListener = listener;
    }

    /** The app went to the background (true) or came back to the foreground (false). */
    public void setBackground(boolean background) {
        appMode = background ? AppMode.BACKGROUND : AppMode.FOREGROUND;
        applyDurations();
    }

    private void applyDurations() {
        if (manager != null) {
            manager.setAppMode(new AppModeParams(appMode, BatteryUsage.HIGH_BATTERY_USAGE_HIGH_ACCURACY, true,
                    backgroundSendDuartion, backgroundRestDuartion));
        }
    }

    public void setSnapLocationToGis(boolean snap) {
        snapLocationToGis = snap;
    }

    public double getBackgroundSendDuartion() {
        return backgroundSendDuartion;
    }

    public void setBackgroundSendDuartion(double v) {
        backgroundSendDuartion = v;
        applyDurations();
    }

    public double getBackgroundRestDuartion() {
        return backgroundRestDuartion;
    }

    public void setBackgroundRestDuartion(double v) {
        backgroundRestDuartion = v;
        applyDurations();
    }

    public double getForegroundSendDuartion() {
        return foregroundSendDuartion;
    }

    public void setForegroundSendDuartion(double v) {
        foregroundSendDuartion = v;
    }

    public double getForegroundRestDuartion() {
        return foregroundRestDuartion;
    }

    public void setForegroundRestDuartion(double v) {
        foregroundRestDuartion = v;
    }

    /** The campus, facility and floor that location_source.maps gives the map, or null. */
    private JSONObject place(MSTMap[] maps) {
        return maps != null && maps[0] != null ? this.maps.optJSONObject(maps[0].mapId) : null;
    }

    @Override
    public void onLocationUpdated(LatLng location, MSTMap[] maps, SourceType sourceType, Date dateUpdated) {
        if (location != null && place(maps) == null) {
            PelrolinLocationProvider.getInstance().deliver(new Location(null, null, location.latitude, location.longitude, 0));
        }
    }

    @Override
    public void onMistErrorReceived(String message, Date date) {
        if (connectionErrorListener != null) {
            connectionErrorListener.run();
        }
    }

    @Override
    public void receivedLogMessageForCode(String message, MSTCentralManagerStatusCode code) {
    }

    @Override
    public void receivedVerboseLogMessage(String message) {
    }

    @Override
    public void onRelativeLocationUpdated(MSTPoint relativeLocation, MSTMap[] maps, Date dateUpdated) {
        JSONObject place = place(maps);
        Campus campus = place == null ? null : ProjectConf.getInstance().getCampus(place.optString("campus"));
        FacilityConf f = campus == null ? null : campus.getFacilityConf(place.optString("facility"));
        if (relativeLocation != null && f != null && maps[0].mapOrigin != null) {
            // the facility's origin to the map's corner, in metres east and south
            double east = Math.toRadians(maps[0].mapOrigin.longitude - f.getOriginLon()) * EARTH_RADIUS * Math.cos(Math.toRadians(f.getOriginLat()));
            double south = Math.toRadians(f.getOriginLat() - maps[0].mapOrigin.latitude) * EARTH_RADIUS;
            Location l = new Location();
            l.setCampusId(campus.getId());
            l.setFacilityId(f.getId());
            l.setZ(place.optDouble("z", 0));
            l.setX((east + relativeLocation.getX()) * f.getPixelsToMeter());
            l.setY((south + relativeLocation.getY()) * f.getPixelsToMeter());
            PelrolinLocationProvider.getInstance().deliver(l);
        }
    }

    @Override
    public void onMapUpdated(MSTMap map, Date dateUpdated) {
    }

    @Override
    public void onBeaconDetected(JSONArray beaconArray, Date dateUpdated) {
        List<WlBlip> blips = new ArrayList<>();
        for (int i = 0; i < beaconArray.length(); i++) {
            JSONObject b = beaconArray.optJSONObject(i);
            blips.add(new WlBlip(b.optString("UUID") + "/" + b.optInt("Major") + "/" + b.optInt("Minor"), b.optInt("RSSI")));
        }
        BlipsScanner.getInstance().onScan(blips);
    }

    @Override
    public void onNotificationReceived(Date dateReceived, String message) {
    }

    @Override
    public void onVirtualBeaconListUpdated(MSTVirtualBeacon[] virtualBeacons, Date dateUpdated) {
    }

    @Override
    public void onClientInformationUpdated(String clientName) {
    }

    @Override
    public void onPressureUpdated(double pressure, Date dateUpdated) {
    }

    @Override
    public void onMistRecommendedAction(String message) {
    }
}
