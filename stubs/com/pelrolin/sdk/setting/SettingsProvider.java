package com.pelrolin.sdk.setting;

import com.pelrolin.nav.enums.ExitsSelectionType;
import com.torrirex.enums.MapRotationType;
import com.torrirex.nav.location.sharing.ReportLimitation;
import com.torrirex.utils.PropertyHolder;

/**
 * Stand-in for the SDK's settings: it keeps the values the app sets for the map view and the
 * location reports, and answers them back.
 */
public class SettingsProvider {

    private static SettingsProvider instance;

    private boolean floorPickerVisible = true, instructionsOnMap = true, userAnalytics = false;
    private String routeColor = "#0000ff";
    private ExitsSelectionType exitsSelectionType = ExitsSelectionType.CLOSE_TO_ORIGIN;
    private float hidingPoisZoomLevel;
    private int analyticsInterval, mapType = 1;
    private ReportLimitation reportLimitation = ReportLimitation.IN_CAMPUS;
    private MapRotationType mapRotation = MapRotationType.COMPASS;

    public static synchronized SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    public void setFloorPickerVisibility(boolean visible) {
        floorPickerVisible = visible;
    }

    public void setRouteColor(String color) {
        routeColor = color;
    }

    public void setDisplayNavigationInstructionsOnMap(boolean display) {
        instructionsOnMap = display;
    }

    public void setExitsSelectionType(ExitsSelectionType type) {
        exitsSelectionType = type;
    }

    public void setHidingPoisZoomLevel(float level) {
        hidingPoisZoomLevel = level;
    }

    public boolean isUserAnalyticsEnabled() {
        return userAnalytics;
    }

    public void setUserAnalyticsEnable(boolean enable) {
        userAnalytics = enable;
    }

    public int getAnalyticsInterval() {
        return analyticsInterval;
    }

    public void setAnalyticsInterval(int ms) {
        analyticsInterval = ms;
    }

    public ReportLimitation getLocationReportLimitation() {
        return reportLimitation;
    }

    public void setLocationReportLimitation(ReportLimitation limitation) {
        reportLimitation = limitation;
    }

    public MapRotationType getMapRotationType() {
        return mapRotation;
    }

    public void setMapRotation(MapRotationType rotation) {
        mapRotation = rotation;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public String getAppLanguage() {
        return PropertyHolder.getInstance().getUserLaguagePreference();
    }
}
