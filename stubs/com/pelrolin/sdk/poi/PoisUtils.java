package com.pelrolin.sdk.poi;

import com.google.android.gms.maps.model.LatLng;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's POI utilities: POIs and categories come from the project the app loaded
 * (ProjectConf); sorting and category visibility are done here.
 */
public class PoisUtils {

    private static volatile List<PoiCategory> visibleCategories = null;

    public static List<IPoi> getAllCampusPoisList(String campusId) {
        return ProjectConf.getInstance().getAllCampusPoisList(campusId);
    }

    public static List<PoiCategory> getPoiCategoies() {
        return ProjectConf.getInstance().getCategories();
    }

    /** A new list, by description without regard to case. */
    public static List<IPoi> getPoiListSortedAlphabetical(List<IPoi> pois) {
        List<IPoi> res = new ArrayList<>(pois);
        Collections.sort(res, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getpoiDescription(), b.getpoiDescription()));
        return res;
    }

    /** A new list, nearest to the location first. */
    public static List<IPoi> getPoiListSortedByLocation(List<IPoi> pois, ILocation location) {
        List<IPoi> res = new ArrayList<>(pois);
        if (location != null) {
            Collections.sort(res, (a, b) -> Double.compare(distance(a, location), distance(b, location)));
        }
        return res;
    }

    /**
     * Metres: on the same facility from x/y and the facility's pixels per metre, otherwise from lat/lon;
     * another floor of the facility counts a further 100 m.
     */
    static double distance(IPoi p, ILocation l) {
        String facility = l.getFacilityId();
        if (facility != null && facility.equals(p.getFacilityID()) && "internal".equals(p.getPoiNavigationType())) {
            FacilityConf f = ProjectConf.getInstance().getCampus(l.getCampusId()) == null ? null
                    : ProjectConf.getInstance().getCampus(l.getCampusId()).getFacilityConf(facility);
            double scale = f == null ? 1 : f.getPixelsToMeter();
            return Math.hypot(p.getX() - l.getX(), p.getY() - l.getY()) / scale + (p.getZ() == l.getZ() ? 0 : 100);
        }
        return MathUtils.distance(new LatLng(p.getPoiLatitude(), p.getPoiLongitude()), new LatLng(l.getLat(), l.getLon()));
    }

    /** Only these categories are drawn on the map; an empty list means none. */
    public static void setPoiCategoriesVisible(List<PoiCategory> categories) {
        visibleCategories = Collections.unmodifiableList(new ArrayList<>(categories));
    }

    public static void setAllPoisCategoriesVisible() {
        visibleCategories = null;
    }

    /** Whether the map draws the POI under the current category visibility. */
    public static boolean isVisible(IPoi poi) {
        List<PoiCategory> visible = visibleCategories;
        if (visible == null) {
            return true;
        }
        for (PoiCategory c : visible) {
            if (poi.getPoitypes().contains(c.getPoitype())) {
                return true;
            }
        }
        return false;
    }
}
