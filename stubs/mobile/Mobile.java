/*
 * Every field is static and every public method is synchronized on the class, so all calls share
 * one beacon list, one map table, one last packet and one cloud reply. storeSiteDevices appends
 * without clearing, and device returns the first matching entry. initializeDR resets the sequence,
 * the cloud reply and the last packet, but keeps the beacons and maps. insert keeps the previous
 * packet when the data does not parse, so getLocationEstimate and detectMotion then read the older
 * one. Weights grow tenfold per 20 dB: RSSI -40 gives 0.01 and -60 gives 0.001.
 */
package mobile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the bundled native location engine (a Go library bound as mobile.Mobile). It keeps
 * the site's beacons (map_id, uuid, major, minors, x, y) and maps it is given, finds the map of the
 * strongest known beacon heard, and estimates the position on the device as the RSSI-weighted
 * centre of the known beacons heard (or the cloud's last reply when LE is in use), snapped into
 * the map's bounds, with the heading of the last compass sample.
 */
public class Mobile {
    private static final List<JSONObject> siteDevices = new ArrayList<>();
    private static final Map<String, JSONObject> maps = new HashMap<>();
    private static boolean useLE;
    private static long sequence;
    private static JSONObject epResponse;
    private static JSONObject lastPacket = new JSONObject();

    private static JSONObject device(JSONObject beacon) {
        for (JSONObject device : siteDevices) {
            JSONArray minors = device.optJSONArray("minors");
            if (device.optString("uuid").equalsIgnoreCase(beacon.optString("UUID"))
                    && device.optInt("major", -1) == beacon.optInt("Major", -2)
                    && (minors == null || minors.toString().matches(".*[\\[,]" + beacon.optInt("Minor") + "[,\\]].*"))) {
                return device;
            }
        }
        return null;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static synchronized boolean storeSiteDevices(byte[] devices) {
        try {
            JSONArray array = new JSONArray(text(devices));
            for (int i = 0; i < array.length(); i++) {
                siteDevices.add(array.getJSONObject(i));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static synchronized boolean storeMapInfo(byte[] mapInfo) {
        try {
            JSONArray array = new JSONArray(text(mapInfo));
            for (int i = 0; i < array.length(); i++) {
                maps.put(array.getJSONObject(i).optString("id"), array.getJSONObject(i));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static synchronized void setUseLE(boolean le) {
        useLE = le;
    }

    public static synchronized void initializeDR() {
        sequence = 0;
        epResponse = null;
        lastPacket = new JSONObject();
    }

    public static synchronized void insert(byte[] data) {
        try {
            lastPacket = new JSONObject(text(data));
        } catch (JSONException e) {
            // not a packet: nothing to keep
        }
    }

    public static synchronized void storeEpResponse(byte[] response, long requestId) {
        try {
            epResponse = new JSONObject(text(response));
        } catch (JSONException e) {
            epResponse = null;
        }
    }

    /**
     * The map of the strongest heard beacon that is one of the site's, or "" if none is.
     */
    public static synchronized String getMapId(byte[] beacons) {
        JSONArray heard;
        try {
            heard = new JSONObject(text(beacons)).optJSONArray("Beacon");
        } catch (JSONException e) {
            return "";
        }
        JSONObject best = null;
        for (int i = 0; heard != null && i < heard.length(); i++) {
            JSONObject beacon = heard.optJSONObject(i);
            if (beacon != null && device(beacon) != null && (best == null || beacon.optDouble("RSSI") > best.optDouble("RSSI"))) {
                best = beacon;
            }
        }
        return best == null ? "" : device(best).optString("map_id");
    }

    public static synchronized byte[] getLocationEstimate(byte[] packet) {
        try {
            insert(packet);
            JSONArray heard = lastPacket.optJSONArray("Beacon");
            double sx = 0, sy = 0, sw = 0;
            String mapId = "";
            for (int i = 0; heard != null && i < heard.length(); i++) {
                JSONObject device = device(heard.getJSONObject(i));
                if (device != null) {
                    double w = Math.pow(10, heard.getJSONObject(i).optDouble("RSSI", -100) / 20.0);
                    sx += w * device.optDouble("x");
                    sy += w * device.optDouble("y");
                    sw += w;
                    mapId = device.optString("map_id");
                }
            }
            JSONArray compass = lastPacket.optJSONArray("Compass");
            double heading = compass != null && compass.length() > 0 ? compass.getJSONObject(compass.length() - 1).optDouble("magnetic", 0) : 0;
            JSONObject backend = epResponse == null ? new JSONObject() : point(epResponse.optDouble("XFloat"), epResponse.optDouble("YFloat"), heading, mapId);
            JSONObject raw = useLE && epResponse != null ? point(epResponse.optDouble("XFloat"), epResponse.optDouble("YFloat"), heading, mapId)
                    : sw > 0 ? point(sx / sw, sy / sw, heading, mapId) : null;
            if (raw == null) {
                return null;
            }
            JSONObject client = new JSONObject().put("Raw", raw).put("Snapped", snap(raw, mapId));
            JSONObject estimates = new JSONObject().put("Client", client)
                    .put("Backend", new JSONObject().put("Raw", backend).put("Snapped", backend.length() > 0 ? snap(backend, mapId) : backend))
                    .put("Offset", new JSONObject().put("Raw", new JSONObject().put("Heading", 0)));
            JSONObject result = new JSONObject().put("Sequence", new JSONObject().put("Number", ++sequence))
                    .put("LocationEstimates", estimates).put("DRVersion", "stand-in")
                    .put("DrParams", new JSONObject().put("UseLE", useLE)).put("LocEst", new JSONArray().put(raw))
                    .put("DRInternals", new JSONObject().put("Hash", "").put("State", "").put("StateLite", ""));
            return result.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject point(double x, double y, double heading, String mapId) throws JSONException {
        return new JSONObject().put("X", x).put("Y", y).put("Heading", heading).put("MapID", mapId);
    }

    /**
     * The point moved into the map's bounds (width_m by height_m), when the map is known.
     */
    private static JSONObject snap(JSONObject point, String mapId) throws JSONException {
        JSONObject map = maps.get(mapId);
        if (map == null) {
            return point;
        }
        double x = Math.max(0, Math.min(point.optDouble("X"), map.optDouble("width_m", Double.MAX_VALUE)));
        double y = Math.max(0, Math.min(point.optDouble("Y"), map.optDouble("height_m", Double.MAX_VALUE)));
        return point(x, y, point.optDouble("Heading"), mapId);
    }

    /**
     * Moving when the last packet's linear acceleration exceeds 0.5 m/s^2.
     */
    public static synchronized boolean detectMotion() {
        JSONArray acc = lastPacket.optJSONArray("LinearAcc");
        for (int i = 0; acc != null && i < acc.length(); i++) {
            JSONObject a = acc.optJSONObject(i);
            if (a != null && Math.sqrt(Math.pow(a.optDouble("X", 0), 2) + Math.pow(a.optDouble("Y", 0), 2) + Math.pow(a.optDouble("Z", 0), 2)) > 0.5) {
                return true;
            }
        }
        return false;
    }
}
