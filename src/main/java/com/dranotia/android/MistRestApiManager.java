/*
 * Sends REST requests to the cloud over the websocket and routes each reply to the central manager
 * by the query type it was sent with. Reads go through get as a "GET path" string, and writes go
 * through send as a JSON object holding method, path and body. Org and site paths are built from
 * the central manager's org id and current map at the moment of sending. Beacon and map queries to
 * several sites share state that their replies fill until the number of sites asked for is
 * reached. setRestListener must be called for replies to come back to onRestResponse.
 */
package com.dranotia.android;

import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.SiteSearchRequest;

import java.util.ArrayList;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud's REST API over the websocket (ep-rest frames). Reads are sent as "GET path", writes
 * as JSON {method, path, body}; each reply comes back under its query type and is handed, parsed,
 * to the central manager. Per-site beacon and map replies are gathered until every site asked for
 * has answered.
 */
class MistRestApiManager implements MistRestApiManagerListener {
    private static final String TAG = "MistRestApiManager";
    private final MistWebSocketManager webSocketManager;
    private final MSTCentralManager centralManager;
    /**
     * Holds one parsed array per beacon reply, in arrival order rather than siteIds order. Each
     * sendBeaconsQuery replaces the list instead of clearing it, so a list already handed to the
     * central manager is not changed afterwards.
     */
    private ArrayList<JSONArray> siteBeacons = new ArrayList<>();
    private int beaconSitesAsked;
    /**
     * Holds the maps from every site's reply, merged into one array. mapSitesAnswered counts the
     * replies, because the array's length does not show how many sites have answered.
     */
    private JSONArray siteMaps = new JSONArray();
    private int mapSitesAsked;
    private int mapSitesAnswered;

    MistRestApiManager(MistWebSocketManager webSocketManager, MSTCentralManager centralManager) {
        this.webSocketManager = webSocketManager;
        this.centralManager = centralManager;
    }

    /**
     * Hands this object to the websocket manager as the receiver of REST replies, which are parsed
     * only in onRestResponse.
     */
    void setRestListener() {
        webSocketManager.setRestApiQueryListener(this);
    }

    private void get(String path, String queryType) {
        webSocketManager.sendRest("GET " + path, queryType);
    }

    /**
     * Builds the request object. If that throws JSONException, the error is logged and the request
     * is dropped.
     */
    private void send(String method, String path, JSONObject body, String queryType) {
        try {
            webSocketManager.sendFullRest(new JSONObject().put("method", method).put("path", path).put("body", body), queryType);
        } catch (JSONException e) {
            MistLog.e(TAG, "JSONException in " + queryType + " " + e.getMessage());
        }
    }

    /**
     * Gives the prefix for org calls: an org id of abc gives /api/v1/orgs/abc.
     */
    private String org() {
        return "/api/v1/orgs/" + centralManager.getOrgId();
    }

    /**
     * Takes the site from the map the central manager currently holds, so RF diagnostic calls go
     * to that map's site.
     */
    private String site() {
        MSTMap map = centralManager.getMapDetails();
        return "/api/v1/sites/" + (map != null ? map.siteId : null);
    }

    /**
     * Asks which sites hold the given Eddystone UIDs. The reply arrives as REST_SITES_SEARCH and
     * is passed to onSitesQuery.
     */
    void sendSitesSearchQuery(SiteSearchRequest request) {
        try {
            send("POST", org() + "/sites/search", new JSONObject().put("eddystone_uids", new JSONArray(request.getEddystoneUids())),
                    MistWebSocketClient.REST_SITES_SEARCH);
        } catch (JSONException e) {
            MistLog.e(TAG, "JSONException in sendSitesSearchQuery " + e.getMessage());
        }
    }

    /**
     * Starts a new gathering round: earlier replies are dropped, and the round completes once
     * siteIds.length replies are stored. With three site ids, the third reply brings the list size
     * to 3 and the list goes to onBeaconsQuery. An empty array sends no queries.
     */
    synchronized void sendBeaconsQuery(String[] siteIds) {
        siteBeacons = new ArrayList<>();
        beaconSitesAsked = siteIds.length;
        for (String siteId : siteIds) {
            get("/api/v1/sites/" + siteId + "/beacons", MistWebSocketClient.REST_BEACONS);
        }
    }

    /**
     * Starts a new map round with the answered count reset to zero, so the count reaches
     * siteIds.length only with replies that arrive after this call.
     */
    synchronized void sendMapsQuery(String[] siteIds) {
        siteMaps = new JSONArray();
        mapSitesAsked = siteIds.length;
        mapSitesAnswered = 0;
        for (String siteId : siteIds) {
            get("/api/v1/sites/" + siteId + "/maps", MistWebSocketClient.REST_MAPS);
        }
    }

    void sendVirtualBeaconsQuery(String mapId) {
        get("/api/v1/maps/" + mapId + "/vbeacons", MistWebSocketClient.REST_VBEACONS);
    }

    void sendClientInformationQuery() {
        get(org() + "/sdkclients/self", MistWebSocketClient.REST_SELF);
    }

    /**
     * Renames this SDK client. The reply comes back as REST_UPDATE_SELF and is handled like the
     * self query.
     */
    void saveClientInformation(String name) {
        try {
            send("PUT", org() + "/sdkclients/self", new JSONObject().put("name", name), MistWebSocketClient.REST_UPDATE_SELF);
        } catch (JSONException e) {
            MistLog.e(TAG, "JSONException in saveClientInformation " + e.getMessage());
        }
    }

    /**
     * map_id is the current map's id, or JSON null when no map is held.
     */
    void startRFDiagRecording(String name, String protocol, String band) {
        try {
            MSTMap map = centralManager.getMapDetails();
            send("POST", site() + "/rfdiags", new JSONObject().put("name", name).put("protocol", protocol).put("band", band)
                    .put("map_id", map != null ? map.mapId : null), MistWebSocketClient.REST_RFDIAGS_START);
        } catch (JSONException e) {
            MistLog.e(TAG, "JSONException in startRFDiagRecording " + e.getMessage());
        }
    }

    void stopRFDiagRecording(String name, String id) {
        try {
            send("POST", site() + "/rfdiags/" + id + "/stop", new JSONObject().put("name", name), MistWebSocketClient.REST_RFDIAGS_STOP);
        } catch (JSONException e) {
            MistLog.e(TAG, "JSONException in stopRFDiagRecording " + e.getMessage());
        }
    }

    @Override
    public void onRestResponse(WebSocket webSocket, String message, String queryType) {
        try {
            // Site search replies and site list replies share one handler.
            if (MistWebSocketClient.REST_SITES_SEARCH.equals(queryType) || MistWebSocketClient.REST_SITES.equals(queryType)) {
                centralManager.onSitesQuery(new JSONArray(message));
            } else if (MistWebSocketClient.REST_BEACONS.equals(queryType)) {
                ArrayList<JSONArray> done = null;
                // Adding the reply and checking the count happen under one lock, so two replies
                // arriving together can't both see the final size or both miss it.
                synchronized (this) {
                    siteBeacons.add(new JSONArray(message));
                    if (siteBeacons.size() == beaconSitesAsked) {
                        done = siteBeacons;
                    }
                }
                // The callback runs outside the lock, so the central manager's handling doesn't
                // hold up recording other replies.
                if (done != null) {
                    centralManager.onBeaconsQuery(done);
                }
            } else if (MistWebSocketClient.REST_MAPS.equals(queryType)) {
                JSONArray done = null;
                synchronized (this) {
                    // Appends each site's maps one by one, so the central manager gets one flat
                    // array: replies of 2 and 3 maps give 5.
                    JSONArray maps = new JSONArray(message);
                    for (int i = 0; i < maps.length(); i++) {
                        siteMaps.put(maps.get(i));
                    }
                    if (++mapSitesAnswered == mapSitesAsked) {
                        done = siteMaps;
                    }
                }
                if (done != null) {
                    centralManager.onMapQuery(done);
                }
            } else if (MistWebSocketClient.REST_VBEACONS.equals(queryType)) {
                centralManager.onVirtualBeaconQuery(new JSONArray(message));
            } else if (MistWebSocketClient.REST_SELF.equals(queryType) || MistWebSocketClient.REST_UPDATE_SELF.equals(queryType)) {
                centralManager.onClientInformation(new JSONObject(message));
            } else if (MistWebSocketClient.REST_RFDIAGS_START.equals(queryType)) {
                centralManager.onRFDiagStartResponse(new JSONObject(message));
            } else if (MistWebSocketClient.REST_RFDIAGS_STOP.equals(queryType)) {
                centralManager.onRFDiagStopResponse(new JSONObject(message));
            } else if (MistWebSocketClient.REST_ZONES.equals(queryType)) {
                centralManager.onZoneStatsUpdated(new JSONObject(message));
            }
        } catch (JSONException e) {
            // A reply that fails to parse is logged with its raw text. For beacon and map queries
            // it is not counted toward its round, because parsing throws before the add or the
            // increment.
            MistLog.e(TAG, "Unreadable " + queryType + " reply: " + message);
        }
    }
}
