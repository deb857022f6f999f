package com.pelrolin.sdk.data;

import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.PropertyHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's data provider: it answers from the app's own PropertyHolder and
 * ProjectConf, so the whole program sees one project.
 */
public class PelrolinDataProvider {

    public static String getCampusId() {
        return PropertyHolder.getInstance().getCampusId();
    }

    public static String getFacilityId() {
        return PropertyHolder.getInstance().getFacilityID();
    }

    public static String getFloorPickerFacilityId() {
        return getFacilityId();
    }

    /** {"floors": List of the floor ids}; empty for an unknown facility. */
    public static Map<String, Object> getFacilityInfo(String campusId, String facilityId) {
        Map<String, Object> info = new HashMap<>();
        FacilityConf f = facility(campusId, facilityId);
        info.put("floors", f == null ? new ArrayList<Integer>() : new ArrayList<>(f.getFloorTitles().keySet()));
        return info;
    }

    public static String getFloorTitle(String campusId, String facilityId, int floor) {
        FacilityConf f = facility(campusId, facilityId);
        String title = f == null ? null : f.getFloorTitle(floor);
        return title == null ? "" : title;
    }

    private static FacilityConf facility(String campusId, String facilityId) {
        Campus c = ProjectConf.getInstance().getCampus(campusId);
        return c == null ? null : c.getFacilityConf(facilityId);
    }

    public static List<String> getGeofencesTypes() {
        return ProjectConf.getInstance().getGeofenceTypes();
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
