/*
 * Every piece of map state is held in instance fields and handed back by the getters at the end,
 * so a caller can check what the map would show. The parking store, however, is a static field
 * that each constructor sets, so getSavedParkingLocation returns null until some instance has been
 * built. The listener sets are copy-on-write, so each callback loop iterates over a snapshot and a
 * listener may unregister while it is being called. onResume subscribes arrival and posts the load
 * to the main looper, so mapDidLoad fires after onResume returns, and never fires if onDestroy has
 * already set destroyed. Simulated fixes are posted under the simulation token, which
 * stopSimulation uses to drop every pending one, and stopNavigation, reached from arrival, cancels
 * the remaining steps.
 */
package com.pelrolin.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.pelrolin.interfaces.ICustomMarker;
import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.interfaces.PelrolinCustomMarkersListener;
import com.pelrolin.interfaces.PelrolinDualMapViewListener;
import com.pelrolin.interfaces.PelrolinNavigationListener;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.INavInstruction;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoisUtils;
import com.torrirex.enums.LocationMode;
import com.torrirex.enums.NavigationState;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.MathUtils;
import com.torrirex.utils.gis.Location;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the SDK's dual (indoor and outdoor) map view. It renders no map: it keeps the map's
 * state (floor shown, camera target, zoom, POIs shown, open bubble, trip route, navigation target,
 * custom markers, user icon and marker flags, the parking spot) and calls its listeners back as the
 * renderer does: mapDidLoad and mapDidLoadFloor after onResume; mapDidLoadFloor and OnFloorChange
 * when the floor changes; aboutToOpenBubble when a bubble opens; STARTED and a first instruction on
 * navigateTo; STOPED when a running navigation stops or a fix comes within ARRIVE_METERS of the
 * target (after onNavigationArriveToPoi). Simulated navigation steps fixes to the target through
 * PelrolinLocationProvider.deliver until the navigation stops. The parking spot is kept in SharedPreferences. Taps arrive
 * through the perform* methods.
 */
public class PelrolinDualMapView extends FrameLayout {

    static final double ARRIVE_METERS = 3;
    static final int SIMULATION_STEPS = 5;
    static final long SIMULATION_STEP_MS = 1000;
    private static final String PARKING = "parking";

    private static SharedPreferences parkingStore;

    private final Set<PelrolinDualMapViewListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<PelrolinNavigationListener> navigationListeners = new CopyOnWriteArraySet<>();
    private final Set<PelrolinCustomMarkersListener> markerListeners = new CopyOnWriteArraySet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object simulation = new Object();

    private Integer floor = null;
    private ILocation camera;
    private float zoom = 18;
    private boolean poisHidden, autoOpenBubble = true, switchFloorMarkers, originMarker, destinationMarker;
    private boolean userVisible = true, destroyed;
    private List<IPoi> shownPois = new ArrayList<>();
    private IPoi bubble;
    private List<IPoi> route = new ArrayList<>();
    private ILocation target;
    private IPoi targetPoi;
    private List<ICustomMarker> customMarkers = new ArrayList<>();
    private ICustomMarker markerBubble;
    private Bitmap userIcon;

    private final MyLocationListener arrival = new MyLocationListener() {
        @Override
        public void onLocationDelivered(ILocation location) {
            if (target != null && distance(location, target) <= ARRIVE_METERS) {
                for (PelrolinNavigationListener l : navigationListeners) {
                    l.onNavigationArriveToPoi(targetPoi, new ArrayList<>(route));
                }
                stopNavigation();
            }
        }

        @Override
        public void onCampusRegionEntrance(String campusId) {
        }

        @Override
        public void onFacilityRegionEntrance(String facilityId, String privacySharing) {
        }

        @Override
        public void onFacilityRegionExit(String facilityId, String privacySharing) {
        }

        @Override
        public void onFloorChange(String campusId, String facilityId, int z) {
        }

        @Override
        public void onLocationModeChange(LocationMode mode) {
        }
    };

    public PelrolinDualMapView(Context context) {
        this(context, null);
    }

    public PelrolinDualMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PelrolinDualMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parkingStore = context.getApplicationContext().getSharedPreferences("pelrolin_map", Context.MODE_PRIVATE);
    }

    // lifecycle

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            zoom = savedInstanceState.getFloat("zoom", zoom);
        }
    }

    public void onResume() {
        PelrolinLocationProvider.getInstance().subscribeForLocation(arrival);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                for (PelrolinDualMapViewListener l : listeners) {
                    l.mapDidLoad();
                }
                loadFloor(floor != null ? floor : firstFloor());
            }
        });
    }

    public void onPause() {
        PelrolinLocationProvider.getInstance().unSubscribeFromLocationService(arrival);
    }

    public void onDestroy() {
        destroyed = true;
        onPause();
        stopSimulation();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("zoom", zoom);
    }

    // listeners

    public void registerListener(PelrolinDualMapViewListener l) {
        listeners.add(l);
    }

    public void unregisterListener(PelrolinDualMapViewListener l) {
        listeners.remove(l);
    }

    public void registerNavigationListener(PelrolinNavigationListener l) {
        navigationListeners.add(l);
    }

    public void unregisterNavigationListener(PelrolinNavigationListener l) {
        navigationListeners.remove(l);
    }

    public void registerCustomMarkerListener(PelrolinCustomMarkersListener l) {
        markerListeners.add(l);
    }

    // floors and camera

    /** The user's floor when inside the picker's facility, else its first floor. */
    private int firstFloor() {
        ILocation user = PelrolinLocationProvider.getInstance().getUserLocation();
        String facility = PelrolinDataProvider.getFloorPickerFacilityId();
        if (facility != null && facility.equals(user.getFacilityId())) {
            return (int) user.getZ();
        }
        List<?> floors = (List<?>) PelrolinDataProvider.getFacilityInfo(PelrolinDataProvider.getCampusId(), facility).get("floors");
        return floors.isEmpty() ? 0 : (Integer) floors.get(0);
    }

    private void loadFloor(int z) {
        floor = z;
        reDrawPois();
        for (PelrolinDualMapViewListener l : listeners) {
            l.mapDidLoadFloor(PelrolinDataProvider.getCampusId(), PelrolinDataProvider.getFloorPickerFacilityId(), z);
        }
    }

    public void showFloorWithId(int z) {
        loadFloor(z);
        for (PelrolinDualMapViewListener l : listeners) {
            l.OnFloorChange(z);
        }
    }

    /** Centres the camera on the location, switching to its floor inside the picker's facility. */
    public void presentLocation(ILocation location) {
        camera = location;
        if (location.getLocationType() == LocationMode.INDOOR_MODE && location.getFacilityId() != null
                && location.getFacilityId().equals(PelrolinDataProvider.getFloorPickerFacilityId())
                && (floor == null || floor != (int) location.getZ())) {
            showFloorWithId((int) location.getZ());
        }
    }

    public void showMyLocation() {
        presentLocation(PelrolinLocationProvider.getInstance().getUserLocation());
    }

    public void mapZoomIn() {
        zoom(zoom + 1);
    }

    public void mapZoomOut() {
        zoom(zoom - 1);
    }

    private void zoom(float z) {
        zoom = z;
        for (PelrolinDualMapViewListener l : listeners) {
            l.onZoomChange(z);
        }
    }

    public void setUserLocationVisibilty(boolean visible) {
        userVisible = visible;
    }

    public void setUserIcon(Bitmap icon) {
        userIcon = icon;
    }

    // POIs and bubbles

    public void showSwitchFloorMarkers(boolean show) {
        switchFloorMarkers = show;
    }

    public void hideAllPois() {
        poisHidden = true;
        reDrawPois();
    }

    public void showAllPois() {
        poisHidden = false;
        reDrawPois();
    }

    /** Draws the campus POIs of the visible categories: outdoor ones and those on the floor shown of the picker's facility. */
    public void reDrawPois() {
        List<IPoi> pois = new ArrayList<>();
        for (IPoi p : poisHidden ? new ArrayList<IPoi>() : PoisUtils.getAllCampusPoisList(PelrolinDataProvider.getCampusId())) {
            if (PoisUtils.isVisible(p) && ("external".equals(p.getPoiNavigationType()) || floor == null
                    || floor == (int) p.getZ() && String.valueOf(p.getFacilityID()).equals(PelrolinDataProvider.getFloorPickerFacilityId()))) {
                pois.add(p);
            }
        }
        shownPois = pois;
        invalidate();
    }

    /** Centres on the POI and, unless automatic bubbles are off, opens its bubble. */
    public void showPoi(IPoi poi) {
        presentLocation(poi.getLocation());
        if (autoOpenBubble) {
            openPoiBubble(poi);
        }
    }

    public void openPoiBubble(IPoi poi) {
        for (PelrolinDualMapViewListener l : listeners) {
            l.aboutToOpenBubble(poi);
        }
        bubble = poi;
    }

    public void closeBubble(IPoi poi) {
        if (bubble == poi) {
            bubble = null;
        }
    }

    public void enableAutoOpenClosePoiBubble(boolean enable) {
        autoOpenBubble = enable;
    }

    /** A tap on a POI of the map. */
    public void performPoiClick(IPoi poi) {
        for (PelrolinDualMapViewListener l : listeners) {
            l.onPoiClick(poi);
        }
    }

    /** A tap on the open bubble. */
    public void performBubbleClick() {
        IPoi poi = bubble;
        for (PelrolinDualMapViewListener l : listeners) {
            if (poi != null) {
                l.onBubbleClick(poi);
            }
        }
    }

    // trip route

    /** Draws a route through the stops in list order; the options are not read. */
    public void presentMultiPoiRoute(List<IPoi> stops, Object options) {
        route = new ArrayList<>(stops);
        invalidate();
    }

    public void removeMultiPoiRoute() {
        route = new ArrayList<>();
        invalidate();
    }

    // navigation

    public void navigateTo(IPoi poi) {
        startNavigation(poi, poi.getLocation(), poi.getpoiDescription());
    }

    public void navigateTo(ILocation location) {
        startNavigation(null, location, "destination");
    }

    private void startNavigation(IPoi poi, ILocation to, String name) {
        targetPoi = poi;
        target = to;
        for (PelrolinNavigationListener l : navigationListeners) {
            l.onNavigationStateChanged(NavigationState.STARTED);
        }
        final String text = "Go to " + name;
        INavInstruction instruction = new INavInstruction() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public Bitmap getSignBitmap() {
                return null;
            }
        };
        for (PelrolinNavigationListener l : navigationListeners) {
            l.OnNavigationInstructionChanged(instruction);
        }
    }

    /** Ends a simulated walk and stops a running navigation (STOPED). */
    public void stopNavigation() {
        stopSimulation();
        if (target == null) {
            return;
        }
        target = null;
        targetPoi = null;
        for (PelrolinNavigationListener l : navigationListeners) {
            l.onNavigationStateChanged(NavigationState.STOPED);
        }
    }

    public void simulateNavigationTo(IPoi poi) {
        navigateTo(poi);
        walk(PelrolinLocationProvider.getInstance().getUserLocation(), poi.getLocation());
    }

    public void simulateNavigationToParking(ILocation from) {
        ILocation parking = getParkingLocation();
        if (parking != null) {
            navigateTo(parking);
            walk(from, parking);
        }
    }

    /** Delivers fixes on the straight line to the target, one a step; other facility or floor: a jump. */
    private void walk(ILocation from, ILocation to) {
        stopSimulation();
        boolean indoor = from.getLocationType() == LocationMode.INDOOR_MODE && to.getLocationType() == LocationMode.INDOOR_MODE
                && to.getFacilityId() != null && to.getFacilityId().equals(from.getFacilityId()) && from.getZ() == to.getZ();
        boolean outdoor = from.getLocationType() == LocationMode.OUTDOOR_MODE && to.getLocationType() == LocationMode.OUTDOOR_MODE;
        for (int i = 1; i <= SIMULATION_STEPS; i++) {
            double f = (double) i / SIMULATION_STEPS;
            final Location fix = new Location(indoor || outdoor ? from : to);
            if (indoor) {
                fix.setX(from.getX() + (to.getX() - from.getX()) * f);
                fix.setY(from.getY() + (to.getY() - from.getY()) * f);
            } else if (outdoor) {
                fix.setLat(from.getLat() + (to.getLat() - from.getLat()) * f);
                fix.setLon(from.getLon() + (to.getLon() - from.getLon()) * f);
            } else if (i < SIMULATION_STEPS) {
                continue;
            }
            main.postAtTime(new Runnable() {
                @Override
                public void run() {
                    PelrolinLocationProvider.getInstance().deliver(fix);
                }
            }, simulation, SystemClock.uptimeMillis() + i * SIMULATION_STEP_MS);
        }
    }

    public void stopSimulation() {
        main.removeCallbacksAndMessages(simulation);
    }

    public void showOriginMarker(boolean show) {
        originMarker = show;
    }

    public void showNavigatedDestinationMarker(boolean show) {
        destinationMarker = show;
    }

    /** Metres between two fixes: on one floor of a facility, or both outdoors; else infinity. */
    static double distance(ILocation a, ILocation b) {
        if (a.getLocationType() == LocationMode.OUTDOOR_MODE && b.getLocationType() == LocationMode.OUTDOOR_MODE) {
            return MathUtils.distance(new LatLng(a.getLat(), a.getLon()), new LatLng(b.getLat(), b.getLon()));
        }
        if (a.getFacilityId() == null || !a.getFacilityId().equals(b.getFacilityId()) || a.getZ() != b.getZ()) {
            return Double.MAX_VALUE;
        }
        Campus c = ProjectConf.getInstance().getCampus(a.getCampusId());
        FacilityConf f = c == null ? null : c.getFacilityConf(a.getFacilityId());
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()) / (f == null ? 1 : f.getPixelsToMeter());
    }

    // parking

    public void setCurrentLocationAsParking() {
        Location l = new Location(PelrolinLocationProvider.getInstance().getUserLocation());
        parkingStore.edit().putString(PARKING, l.getAsJson().toString()).apply();
    }

    public boolean hasParkingLocation() {
        return getSavedParkingLocation() != null;
    }

    public ILocation getParkingLocation() {
        return getSavedParkingLocation();
    }

    /** The parking spot kept by the map views of this app, or null. */
    public static ILocation getSavedParkingLocation() {
        String saved = parkingStore == null ? null : parkingStore.getString(PARKING, null);
        if (saved == null) {
            return null;
        }
        Location l = new Location();
        try {
            l.parse(new JSONObject(saved));
        } catch (org.json.JSONException e) {
            return null;
        }
        return l;
    }

    public void removeParkingLocation() {
        parkingStore.edit().remove(PARKING).apply();
    }

    public void navigateToParking() {
        ILocation parking = getParkingLocation();
        if (parking != null) {
            startNavigation(null, parking, "my parking");
        }
    }

    public void openMyParkingMarkerBubble() {
        for (PelrolinDualMapViewListener l : listeners) {
            l.aboutToOpenParkingBubble();
        }
    }

    // custom markers

    public void setCustomMarkers(List<ICustomMarker> markers) {
        customMarkers = new ArrayList<>(markers);
        if (!customMarkers.contains(markerBubble)) {
            markerBubble = null;
        }
        invalidate();
    }

    public void openCustomMarkerBubble(ICustomMarker marker) {
        for (PelrolinCustomMarkersListener l : markerListeners) {
            l.aboutToOpenCustomMarkerBubble(marker);
        }
        markerBubble = marker;
    }

    public void closeCustomMarkerBubble(ICustomMarker marker) {
        if (markerBubble == marker) {
            markerBubble = null;
        }
    }

    /** A tap on a custom marker of the map. */
    public void performCustomMarkerClick(ICustomMarker marker) {
        for (PelrolinCustomMarkersListener l : markerListeners) {
            l.onCustomMarkerClick(marker);
        }
    }

    /** A tap on the open custom marker bubble. */
    public void performCustomMarkerBubbleClick() {
        ICustomMarker marker = markerBubble;
        for (PelrolinCustomMarkersListener l : markerListeners) {
            if (marker != null) {
                l.onCustomMarkerBubbleClick(marker);
            }
        }
    }

    // what the map shows

    public Integer getFloor() {
        return floor;
    }

    public ILocation getCameraTarget() {
        return camera;
    }

    public List<IPoi> getShownPois() {
        return shownPois;
    }

    public IPoi getOpenBubble() {
        return bubble;
    }

    public List<IPoi> getRoute() {
        return route;
    }

    public ILocation getNavigationTarget() {
        return target;
    }

    public List<ICustomMarker> getCustomMarkers() {
        return customMarkers;
    }
}
