package com.dranotia.android;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed replies of the REST queries sent by MistRestApiManager.
 */
interface MistRestApiQueryResponseListener {

    void onSitesQuery(JSONArray sites);

    /**
     * @param beaconJSONarrayList one array of beacons per site asked for
     */
    void onBeaconsQuery(ArrayList<JSONArray> beaconJSONarrayList);

    void onMapQuery(JSONArray mapJSONarray);

    void onVirtualBeaconQuery(JSONArray virtualBeacons);

    void onRFDiagStartResponse(JSONObject jsonObject);

    void onRFDiagStopResponse(JSONObject jsonObject);

    void onClientInformation(JSONObject jsonObject);

    void onZoneStatsUpdated(JSONObject jsonObject);
}
