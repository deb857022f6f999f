package com.dranotia.android;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.util.MapImageDownloader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central manager for all location-enabled and/or map-enabled applications.
 */
public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener,
        MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {

    /**
     * These flags are static, so they are shared by all instances; all are off by default.
     */
    public static boolean ERROR = false;
    public static boolean INFO = false;
    public static boolean DEBUG = false;
    public static boolean VERBOSE = false;
    private static final String TAG;
    protected static String tag;
    Context context;
    private MSTMap mstMap;
    private JSONArray mapCache;
    private ArrayList<String> mapIDCache;
    private HashMap<String, HashMap<Integer, Integer[]>> vBLEList;
    private String orgId;

    /**
     * Listener for indoor(maps) and outdoor(geolocation) updates from the MSTCentralManager.
     * */
    private MSTCentralManagerListener mstCentralManagerListener;

    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;

    /**
     * Relative location consisting of map ID and coordinate pair.
     */
    private MSTPoint relativeLocation;

    private LatLng mapOrigin;

    //Managers
    private MistRestApiManager mistRestApiManager;
    private MistBeaconManager mistBeaconManager;

    private String beaconsNotOnMap;
    private boolean didGetBeacons;
    MistLoggingMetricsHub mistLoggingMetricsHub;

    private boolean isMapRequested;

    private String mapIdFromLEResult;

    /**
     * Builds the virtual beacon table keyed by UUID, then major, then an array of minors, from the
     * organisation's beacon arrays, and hands it to the beacon manager.
     */
    @Override
    public void onBeaconsQuery(ArrayList<JSONArray> beaconJSONarrayList) {
        if (DEBUG) MistLog.d(tag,"onBeaconsQuery: "+ beaconJSONarrayList);

        if(INFO)MistLog.i(tag, "Received org beacons info");
        if (mstCentralManagerListener != null) {
            mstCentralManagerListener.receivedLogMessageForCode("Received org beacons info",
                    MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
            mstCentralManagerListener.receivedVerboseLogMessage("Received org beacons info");
        }
        if (mstCentralManagerIndoorOnlyListener != null) {
            mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Received org beacons info", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
            mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage("Received org beacons info");
        }

        //init the virtual beacon list
        if (vBLEList == null) {
            // The map persists across calls, so repeated queries accumulate into it rather than
            // replace it.
            vBLEList = new HashMap<>();
        }
        // The whole list is passed on before vBLEList is rebuilt from it.
        MistFilterManager.procuredBeacon(beaconJSONarrayList, orgId);
        didGetBeacons = true;

        //iterate through each JSONArray in the JSONArrayList received
        for (JSONArray beaconsJSONArray : beaconJSONarrayList) {
            // Each raw array is stored before its entries are parsed, so entries that fail parsing
            // are still stored.
            LocalCloud.getInstance().storeSiteDevices(beaconsJSONArray);
            for (int i = 0; i < beaconsJSONArray.length(); i++) {
                //parse the data and add/update the beacons managed by this class
                try {
                    JSONObject beaconObj = beaconsJSONArray.getJSONObject(i);
                    // With org.json, get throws on a missing key, so a beacon without type, uuid
                    // or major is skipped by the catch while the rest of the array is still
                    // parsed.
                    String beaconType = (String) beaconObj.get("type");
                    String beaconUUID = "";
                    if (beaconObj.get("uuid") != null) {

                        beaconUUID = beaconObj.get("uuid").toString();
                    }

                    Integer major = beaconObj.get("major") != null ? Integer.parseInt(beaconObj.get("major").toString()) : null;
                    JSONArray minors = beaconObj.has("minors") ? (JSONArray) beaconObj.get("minors") : null;

                    if (beaconsNotOnMap == null) {
                        beaconsNotOnMap = "";
                    }

                    //iterate the vbles and check if UUID is contained
                    if (vBLEList.keySet().contains(beaconUUID)) {
                        //extract the list of majors and minors from the vble for existing uuid
                        HashMap majorMinorMap = (HashMap) vBLEList.get(beaconUUID);

                        //check the majors in the vble for this virtual beacon before adding/modifying the minors
                        if (majorMinorMap != null && majorMinorMap.keySet().contains(major)) {
                            //major already in the list, modify the minors
                            Integer[] existingMinors = (Integer[]) majorMinorMap.get(major);
                            // Arrays.asList is fixed-size, so the minors are copied into an
                            // ArrayList before new ones are appended.
                            ArrayList<Integer> minorList = new ArrayList(Arrays.asList(existingMinors));

                            int countMinors = minors != null ? minors.length() : 0;
                            for (int j = 0; j < countMinors; j++) {
                                Integer beaconMinor = minors.getInt(j);
                                if (!minorList.contains(beaconMinor)) {
                                    minorList.add(beaconMinor);
                                }
                            }
                            // Minors are merged without duplicates, e.g. existing [1, 2] plus
                            // incoming [2, 3] gives [1, 2, 3]. Minors are only ever added, never
                            // removed.
                            Integer[] modifiedMinors = new Integer[minorList.size()];
                            majorMinorMap.put(major, minorList.toArray(modifiedMinors));
                        } else {
                            //major not present, add the minor and major to the list
                            Integer[] newMinors = minors != null ? new Integer[minors.length()] : new Integer[0];
                            for (int j = 0; j < newMinors.length; j++) {
                                newMinors[j] = minors.getInt(j);
                            }
                            majorMinorMap.put(major, newMinors);
                        }
                        vBLEList.put(beaconUUID, majorMinorMap);
                    } else {
                        //uuid is not present, add the minor, major to the list
                        Integer[] newMinors = minors != null ? new Integer[minors.length()] : new Integer[0];
                        for (int j = 0; j < newMinors.length; j++) {
                            newMinors[j] = minors.getInt(j);
                        }
                        HashMap majorMinorMap = new HashMap();
                        majorMinorMap.put(major, newMinors);
                        vBLEList.put(beaconUUID, majorMinorMap);
                    }
                } catch (JSONException e) {
                    if (ERROR) MistLog.e(tag, "JSON Extraction error in Beacons REST Query. " + e.getMessage());
                }
            }
        }
        //  set the VBLE list to the BLE manager
        if (INFO)MistLog.i(tag, "onBeaconListUpdated: vbles = " + vBLEList.toString());
        if (mistBeaconManager != null) {
            // The same map instance is handed over, so later calls that modify it are seen by the
            // beacon manager.
            mistBeaconManager.setVBLEList(vBLEList);
        }
        // This is reported only when non-empty; the empty string set during parsing never triggers
        // a report.
        if (beaconsNotOnMap != null && beaconsNotOnMap.length() > 0) {
            mistLoggingMetricsHub.reportLogMessage(beaconsNotOnMap, MistOriginator.CENTRAL_MANAGER, MistLogType.BEACON_NOT_ON_MAP);
            mistLoggingMetricsHub.increaseMetrics(MistOriginator.CENTRAL_MANAGER, MistLogType.BEACON_NOT_ON_MAP);
        }
    }

    /**
     * Merges the received maps into the cache and, if the map named by the last location result is
     * present, builds and publishes it.
     */
    @Override
    public void onMapQuery(JSONArray mapJSONarray) {
        if (DEBUG) MistLog.d(tag,"onMapQuery: "+ mapJSONarray);

        // The order matters: the cache is merged first so that the ID list and the map lookup see
        // the newly received maps.
        updateMapCache(mapJSONarray);

        extractMapIDList();
        getMapDetailsFromCache();
    }

    /**
     * Extract the Map IDs, which are used for the beacon API query.
     */
    private void extractMapIDList(){
        // Every cached ID is appended on each call without clearing or checking for existing
        // entries.
        if(mapIDCache==null){
            mapIDCache = new ArrayList<>();
        }
        // This relies on updateMapCache having run first to set mapCache.
        for (int i = 0; i < mapCache.length(); i++) {
            try {
                JSONObject mapObject = mapCache.getJSONObject(i);
                String mapID = "";
                //the map ID may come under either of two keys
                if( mapObject.has("ID")) {
                    mapID = mapObject.getString("ID");
                    mapIDCache.add(mapID);
                }else if ((mapObject.has("id"))){
                    mapID = mapObject.getString("id");
                    mapIDCache.add(mapID);
                }
                if(VERBOSE) MistLog.v(tag, String.format(Locale.US, "Adding map ID %s to Map ID list", mapID));
            } catch (JSONException e){
                if (ERROR) MistLog.e(tag, "JSONException in onMapQuery");
            }
        }
    }

    /**
     * Merges mapList into mapCache by "id": matching entries are replaced, new ones appended, and
     * entries without "id" are always appended.
     */
    private void updateMapCache(JSONArray mapList){
        //We'll need to add the maps received for this site ID
        //into the local map cache if it does not exist
        //or update the same if it exists
        if(mapCache==null){
            if(DEBUG) MistLog.v(tag,"Map cache is null");
            // On the first call the received array itself becomes the cache, not a copy.
            mapCache = mapList;
            if(DEBUG) MistLog.v(tag,String.format(Locale.US,"Map cache is %s",mapCache.toString()));
        }
        else {
            if(DEBUG) MistLog.v(tag, String.format(Locale.US, "Map cache is %s", mapCache.toString()));
            // The try wraps the whole loop, so one malformed entry stops the rest of mapList from
            // being merged.
            try {
                //iterate the maps received
                for (int j = 0; j < mapList.length(); j++) {
                    boolean mapExists = false;
                    JSONObject mapMetaData = (JSONObject) mapList.get(j);
                    //iterate the maps in the cache for a particular site ID
                    for (int k = 0; k < mapCache.length(); k++) {
                        JSONObject mapFromCache = (JSONObject)mapCache.get(k);
                        // Ids are compared case-insensitively here, but the lookup in
                        // getMapDetailsFromCache uses an exact match.
                        if(mapFromCache.has("id") && mapMetaData.has("id")&&(mapFromCache.getString("id").equalsIgnoreCase(mapMetaData.getString("id")))){
                            // The replaced map is appended at the end rather than kept in place,
                            // so cache order changes on every update.
                            mapCache.remove(k);
                            mapCache.put(mapMetaData);
                            mapExists = true;
                            if (VERBOSE) MistLog.v(tag, String.format(Locale.US, "Map Cache: Updating map for ID %s", mapMetaData.getString("id")));
                        }
                    }
                    if (!mapExists){
                        mapCache.put(mapMetaData);
                        if (VERBOSE) MistLog.v(tag, String.format(Locale.US, "Map Cache: Adding map for ID %s", mapMetaData.getString("id")));
                    }
                }
            }catch (JSONException e){
                if (ERROR) MistLog.e(tag, "JSONException in map caching");

            }
        }
    }

    /**
     * Looks for the cache entry whose id equals mapIdFromLEResult exactly, and builds an MSTMap
     * for it.
     */
    private void getMapDetailsFromCache(){
        //Get the map details from the map ID, which we use to get the map, as well as update/do LE things.
        if(mapCache!=null) {
            for (int i = 0; i < mapCache.length(); i++) {
                JSONObject mapObject = null;
                try {
                    mapObject = mapCache.getJSONObject(i);
                    if(VERBOSE) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Found id %s and map object %s", mapObject.getString("id"), mapObject));

                } catch (JSONException e) {
                    if (ERROR) MistLog.e(MSTCentralManager.tag, "JSON Extraction error in Maps REST Query. " + e.getMessage());
                }

                if (VERBOSE) MistLog.v(MSTCentralManager.tag, "Looking for Map id " + mapIdFromLEResult);

                try {
                    // If reading this entry failed above, mapObject is null and this throws; the
                    // outer catch logs it and moves on to the next entry.
                    if (mapObject.getString("id").equals(mapIdFromLEResult)) {
                        // A match ends the pending map request, and a fresh MSTMap is built for
                        // it.
                        isMapRequested = false;
                        mstMap = new MSTMap();

                        try {
                            if (VERBOSE) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Found the map %s in the cache", mapIdFromLEResult));

                            mstMap.mapId = mapObject.getString("id");
                            mstMap.mapName = mapObject.getString("name");

                            JSONObject origin = null;

                            try {
                                // latlng_tl is optional; without it the map has no geographic
                                // origin.
                                origin = mapObject.getJSONObject("latlng_tl");
                            } catch (JSONException e) {
                                if (ERROR) MistLog.e(MSTCentralManager.tag, "No geolocation based origin was found. " + e.getMessage());
                            }

                            if (origin != null) {
                                double originLat = origin.getDouble("lat");
                                double originLng = origin.getDouble("lng");

                                mstMap.mapOrigin = new LatLng(originLat, originLng);

                            } else {
                                mstMap.mapOrigin = null;
                            }

                            // Any type other than "google" is treated as an image map, and an
                            // image map without "url" throws into the catch below before listeners
                            // are notified.
                            if (mapObject.getString("type").equals("google")) {
                                mstMap.mapType = MapType.GOOGLE;
                                if (DEBUG) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Map is %s type, origin %s", "GOOGLE", mstMap.getMapOrigin().toString()));
                            } else {
                                mstMap.mapType = MapType.IMAGE;
                                mstMap.mapImageURL = mapObject.getString("url");
                                // Get the map image from the image downloader
                                mstMap.map = MapImageDownloader.loadBitmap(context, mstMap.mapId);

                                if (mapObject.has("height_m"))
                                    mstMap.mapHeight = mapObject.getDouble("height_m");
                                if (mapObject.has("width_m")) {

                                    mstMap.mapWidth = mapObject.getDouble("width_m");
                                }

                                if (mapObject.has("ppm")) {

                                    mstMap.mapScale = mapObject.getDouble("ppm");
                                    // mapScale keeps the raw pixels-per-metre value, while ppm is
                                    // clamped to at least 1.0. For example, a ppm of 0.5 gives
                                    // mapScale 0.5 and ppm 1.0.
                                    mstMap.ppm =  Math.max(mapObject.getDouble("ppm"), 1.0);

                                }
                                if (mapObject.has("origin_x"))
                                    mstMap.originX = mapObject.getDouble("origin_x");

                                if (mapObject.has("origin_y"))
                                    mstMap.originY = mapObject.getDouble("origin_y");
                                // A JSON null reads back as the text "null", so both a null value
                                // and the literal string "null" count as absent.
                                if (mapObject.has("wayfinding_path") && (mapObject.opt("wayfinding_path") != null) &&
                                        !mapObject.opt("wayfinding_path").toString().equalsIgnoreCase("null")) {
                                    mstMap.wayfindingPath = mapObject.getJSONObject("wayfinding_path").toString();
                                }

                                if (mapObject.has("sitesurvey_path") && (mapObject.opt("sitesurvey_path") != null) && !mapObject.opt("sitesurvey_path").toString().equalsIgnoreCase("null")) {
                                    if (mapObject.optJSONObject("sitesurvey_path") != null) {
                                        JSONArray sitesurveylatlonglist = new JSONArray();
                                        // An object-valued path becomes a one-element array
                                        // holding its JSON text as a string, e.g. {"a":1} becomes
                                        // ["{\"a\":1}"]. siteSurveyPath is therefore always array
                                        // text.
                                        sitesurveylatlonglist.put(mapObject.optJSONObject("sitesurvey_path").toString());
                                        mstMap.siteSurveyPath = sitesurveylatlonglist.toString();
                                    } else if (mapObject.optJSONArray("sitesurvey_path") != null) {
                                        mstMap.siteSurveyPath = mapObject.optJSONArray("sitesurvey_path").toString();
                                    }
                                }

                                if(mapObject.has("site_id")){
                                    mstMap.siteId = mapObject.getString("site_id");
                                }

                                if(mapObject.has("wayfinding")&&(mapObject.opt("wayfinding")!= null)&&!mapObject.opt("wayfinding").toString().equalsIgnoreCase("null")) {
                                    JSONObject wayfindingObject = mapObject.getJSONObject("wayfinding");
                                    if (wayfindingObject != null && wayfindingObject.has("micello") && (wayfindingObject.opt("micello") != null) && !wayfindingObject.opt("micello").toString().equalsIgnoreCase("null")) {
                                        mstMap.micelloValue = wayfindingObject.getJSONObject("micello").toString();
                                    }
                                    if (wayfindingObject != null && wayfindingObject.has("jibestream") && (wayfindingObject.opt("jibestream") != null) && !wayfindingObject.opt("jibestream").toString().equalsIgnoreCase("null")) {
                                        mstMap.jibestreamValue = wayfindingObject.getJSONObject("jibestream").toString();
                                    }
                                    if (wayfindingObject != null && wayfindingObject.has("default")) {
                                        mstMap.defaultMap = wayfindingObject.getString("default");
                                    }


                                }

                                try {
                                    if(mapObject.has("locationDotSource")) {
                                        String locationDotSourceStr = mapObject.getString("locationDotSource");
                                        if (locationDotSourceStr != null) {
                                            // The value must match a LocationDotSource constant
                                            // name exactly; anything else throws and is logged
                                            // below, leaving the field unset.
                                            mstMap.locationDotSource = MSTMap.LocationDotSource.valueOf(locationDotSourceStr);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (ERROR) MistLog.e(TAG, "Excpetion while parsing locationDotSource with msg: " + e.getMessage());
                                }




                                if (VERBOSE) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Map Name: %s\n Map Type: %s\nImage URL: %s\nHeight: %f\nWidth: %f\nScale: %f",
                                        mstMap.mapName, mstMap.mapType, mstMap.mapImageURL, mstMap.mapHeight, mstMap.mapWidth, mstMap.mapScale));

                            }


                            // Maps are stored before listeners are notified.
                            storeSiteMapListToLocalCloud();

                            if (INFO) MistLog.i(MSTCentralManager.tag, "Received maps info from API");
                            if (mstCentralManagerListener != null) {
                                mstCentralManagerListener.receivedLogMessageForCode("Received maps info from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
                                mstCentralManagerListener.receivedVerboseLogMessage("Received maps info from API");

                                if (INFO) MistLog.i(MSTCentralManager.tag, "onMapUpdated called");
                                mstCentralManagerListener.onMapUpdated(mstMap, new Date());
                                // Each listener receives a one-element array holding only this
                                // map, together with whatever relative location was last held.
                                mstCentralManagerListener.onRelativeLocationUpdated(relativeLocation, new MSTMap[]{mstMap}, new Date());
                            }

                            // Both listeners are notified independently when both are set.
                            if(mstCentralManagerIndoorOnlyListener != null){
                                mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Received maps info from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
                                mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage("Received maps info from API");
                                if (INFO) MistLog.i(MSTCentralManager.tag, "onMapUpdated called");
                                mstCentralManagerIndoorOnlyListener.onMapUpdated(mstMap, new Date());
                                mstCentralManagerIndoorOnlyListener.onRelativeLocationUpdated(relativeLocation, new MSTMap[]{mstMap}, new Date());
                            }

                            if (DEBUG) MistLog.d(MSTCentralManager.tag, "Found map with Map Name: " + mstMap.mapName + "\nType: " + mstMap.mapType + "\nImage URL: " + mstMap.mapImageURL + "\nHeight:" + mstMap.mapHeight + "\nWidth:" + mstMap.mapWidth + "\nScale: " + mstMap.mapScale);
                        } catch (Exception ex) {
                            if (ERROR) MistLog.e(MSTCentralManager.tag, "Caught exception. " + ex.toString());
                            if (ERROR) MistLog.e(MSTCentralManager.tag, "JSON Extraction error in decoding Maps REST Query. " + ex.getMessage());
                        }

                        // This runs for every cache entry whose id matches, even when parsing
                        // above threw and no listener was notified, so the virtual beacon query
                        // still goes out for that map.
                        mistRestApiManager.sendVirtualBeaconsQuery(mapIdFromLEResult);
                    } else if (DEBUG) MistLog.d(MSTCentralManager.tag, String.format(Locale.US, "Found %s in the map cache instead of %s", mapObject.getString("id"), mapIdFromLEResult));
                } catch (Exception e) {
                    if (ERROR) MistLog.e(MSTCentralManager.tag, "Caught exception. " + e.toString());
                    if (ERROR) MistLog.e(MSTCentralManager.tag, "JSON Extraction error in getting Map ID from REST Query");
                }
            }
        }
    }
}
