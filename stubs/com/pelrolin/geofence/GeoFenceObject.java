package com.pelrolin.geofence;

import com.pelrolin.nav.interfaces.ILocation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's geofence: an id, a name, a type and a polygon, on one floor of a facility
 * (points are x,y in map pixels) or, without a facility, outdoors (points are lat,lon).
 */
public class GeoFenceObject {

    private String id, name, type, campusId, facilityId;
    private int floor;
    private double[][] polygon = new double[0][];

    /** {"id","name","type","campus","facility","z","polygon":[[x,y] or [lat,lon],...]} */
    public static GeoFenceObject parse(JSONObject o) {
        GeoFenceObject g = new GeoFenceObject();
        g.id = o.optString("id");
        g.name = o.optString("name", "");
        g.type = o.optString("type");
        g.campusId = o.optString("campus", null);
        g.facilityId = o.optString("facility", null);
        g.floor = o.optInt("z");
        JSONArray a = o.optJSONArray("polygon");
        g.polygon = new double[a == null ? 0 : a.length()][];
        for (int i = 0; i < g.polygon.length; i++) {
            g.polygon[i] = new double[] {a.optJSONArray(i).optDouble(0), a.optJSONArray(i).optDouble(1)};
        }
        return g;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** Whether the fix lies inside the polygon (ray casting), on the same facility and floor. */
    public boolean contains(ILocation l) {
        double px, py;
        if (facilityId != null) {
            if (!facilityId.equals(l.getFacilityId()) || floor != (int) l.getZ()) {
                return false;
            }
            px = l.getX();
            py = l.getY();
        } else {
            if (campusId != null && !campusId.equals(l.getCampusId())) {
                return false;
            }
            px = l.getLat();
            py = l.getLon();
        }
        boolean in = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double[] a = polygon[i], b = polygon[j];
            if ((a[1] > py) != (b[1] > py) && px < (b[0] - a[0]) * (py - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }
}
