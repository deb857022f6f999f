/*
 * Classifies REST response text by its shape: each check parses the string with org.json and
 * returns true only when the relevant object carries every key of a fixed set. The sites, beacons
 * and virtual-beacons checks expect a JSON array and look only at its first element, and the RF
 * diagnostics check expects a single object. The maps check accepts an array, an object or,
 * failing both, raw text that merely contains each key name. Apart from that text fallback,
 * malformed JSON yields false instead of an exception.
 */
package com.dranotia.android;

import com.dranotia.android.logging.MistLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RESTCommon {

    /**
     * Returns false for null data, an empty array, text that is not an array, or a first element
     * that is not an object. Only element 0 is inspected, so a mixed array is judged by its first
     * entry alone.
     */
    protected static boolean isSites(final String data) {
        boolean isSites = false;
        JSONObject jsonObj = null;

        if(data != null) {
            JSONArray sites;
            try {
                sites = new JSONArray(data);

                if (sites.length() > 0) {
                    jsonObj = sites.getJSONObject(0);
                }
            } catch (JSONException e) {
                // Unparseable text that mentions ReplyPath or message skips the error log; any
                // other parse failure is logged whatever the ERROR flag says.
                if (!(data.contains("ReplyPath") || data.contains("message"))) {
                    MistLog.e(MSTCentralManager.tag, "JSON Exception in isSites check");
                }
            }
        }

        // has tests key presence only, so a key mapped to JSON null still counts, and extra keys
        // do not matter. Example: a first object with all nine site keys plus others returns true,
        // while the same object without timezone returns false.
        if (null != jsonObj &&
                jsonObj.has("name") &&
                jsonObj.has("latlng") &&
                jsonObj.has("org_id") &&
                jsonObj.has("modified_time") &&
                jsonObj.has("country_code") &&
                jsonObj.has("address") &&
                jsonObj.has("created_time") &&
                jsonObj.has("id") &&
                jsonObj.has("timezone")) {
            isSites = true;
        }


        return isSites;
    }

    /**
     * Same first-element scheme as isSites, but with beacon keys that include minors; virtual
     * beacons are told apart by requiring minor instead.
     */
    protected static boolean isBeacons(final String data) {
        boolean isBeacons = false;
        JSONObject jsonObj = null;

        if(data != null) {
            JSONArray beaconArray;
            try {
                beaconArray = new JSONArray(data);

                if (beaconArray.length() > 0) {
                    jsonObj = beaconArray.getJSONObject(0);
                }
            } catch (JSONException e) {
                if (!(data.contains("ReplyPath") || data.contains("message"))) {
                    MistLog.e(MSTCentralManager.tag, "JSON Exception in isBeacons check");
                }
            }
        }
        if (null != jsonObj &&
                jsonObj.has("major") &&
                jsonObj.has("map_id") &&
                jsonObj.has("uuid") &&
                jsonObj.has("beam_disabled") &&
                jsonObj.has("x") &&
                jsonObj.has("y") &&
                jsonObj.has("type") &&
                jsonObj.has("id") &&
                jsonObj.has("minors")) {
            isBeacons = true;
        }


        return isBeacons;
    }

    /**
     * Tries three readings in turn: a JSON array whose first element must be a map, a single JSON
     * object, and finally a plain substring search over the raw text. The whole payload is written
     * to the debug log at each step.
     */
    protected static boolean isMaps(final String data) {

        if(MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "isMaps? " + data);
        }

        JSONArray mapArray;
        try {
            mapArray = new JSONArray(data);
            if(MSTCentralManager.DEBUG) {
                MistLog.d(MSTCentralManager.tag, "isMaps? " + "JSONArray " + data);
            }
            JSONObject jsonObj = null;
            try {

                // An empty array, or a first element that is not an object (caught by the inner
                // handler), falls through to the default false at the end.
                if (mapArray.length() > 0) {
                    jsonObj = mapArray.getJSONObject(0);
                }

                if(null != jsonObj) {
                    return isMap(jsonObj);
                }
            } catch (JSONException e) {
                if(MSTCentralManager.ERROR) {
                    MistLog.e(MSTCentralManager.tag, "JSON Exception JSONArray in isMaps check");
                }
            }
        } catch (JSONException e) {
            // Reached only when the text does not parse as an array; an object that parses is
            // judged by isMap, and nothing after this block runs.
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(data);
                if(MSTCentralManager.DEBUG) {
                    MistLog.d(MSTCentralManager.tag, "isMaps? " + "JSONObject " + data);
                }
                return isMap(jsonObj);
            } catch (JSONException ex) {
                if(MSTCentralManager.DEBUG) {
                    MistLog.d(MSTCentralManager.tag, "isMaps? " + "String" + data);
                }
                // Substring matching finds the names anywhere, including inside values or in
                // truncated text, and shorter names match inside longer ones. Example: text
                // holding width_m and height_m already satisfies width and height.
                if(data.contains("width_m") &&
                        data.contains("name") &&
                        data.contains("url") &&
                        data.contains("height_m") &&
                        data.contains("site_id") &&
                        data.contains("org_id") &&
                        data.contains("ppm") &&
                        data.contains("height") &&
                        data.contains("width") &&
                        data.contains("thumbnail_url") &&
                        data.contains("modified_time") &&
                        data.contains("created_time") &&
                        data.contains("type") &&
                        data.contains("id")) {
                    if(MSTCentralManager.DEBUG) {
                        MistLog.d("Mist", "isMaps String = true");
                    }
                    return true;
                }
                if(MSTCentralManager.DEBUG) {
                    MistLog.d("Mist", "isMaps String = false");
                }

                return false;
            }
        }

        if(MSTCentralManager.DEBUG){
            MistLog.d("Mist", "isMaps default = false");
        }

        return false;
    }

    /**
     * Requires all fourteen map keys on the object. This is the same set as the substring fallback
     * in isMaps, so the two lists must be changed together.
     */
    private static boolean isMap(JSONObject mapObj) {
        if (mapObj.has("width_m") &&
                mapObj.has("name") &&
                mapObj.has("url") &&
                mapObj.has("height_m") &&
                mapObj.has("site_id") &&
                mapObj.has("org_id") &&
                mapObj.has("ppm") &&
                mapObj.has("height") &&
                mapObj.has("width") &&
                mapObj.has("thumbnail_url") &&
                mapObj.has("modified_time") &&
                mapObj.has("created_time") &&
                mapObj.has("type") &&
                mapObj.has("id")) {
            if(MSTCentralManager.DEBUG) {
                MistLog.d("Mist", "isMaps = true");
            }
            return true;
        }

        if(MSTCentralManager.DEBUG) {
            MistLog.d("Mist", "isMaps = false");
        }

        return false;
    }

    /**
     * First-element scheme again, requiring keys such as minor, power, x_m, y_m and message.
     * Because message is one of the required keys, unparseable text that contains that word skips
     * the error log.
     */
    protected static boolean isVirtualBeacons(final String data) {
        boolean isVirtualBeacons = false;
        JSONObject jsonObj = null;

        if(data != null) {
            JSONArray beaconArray;
            try {

                beaconArray = new JSONArray(data);

                if (beaconArray.length() > 0) {
                    jsonObj = beaconArray.getJSONObject(0);
                }
            } catch (JSONException e) {
                if (!(data.contains("ReplyPath") || data.contains("message"))) {
                    MistLog.e(MSTCentralManager.tag, "JSON Exception in isVirtualBeacons check");
                }
            }
        }
        if (null != jsonObj &&
                jsonObj.has("major") &&
                jsonObj.has("minor") &&
                jsonObj.has("map_id") &&
                jsonObj.has("name") &&
                jsonObj.has("power") &&
                jsonObj.has("x_m") &&
                jsonObj.has("y_m") &&
                jsonObj.has("org_id") &&
                jsonObj.has("message") &&
                jsonObj.has("uuid") &&
                jsonObj.has("x") &&
                jsonObj.has("y") &&
                jsonObj.has("id")) {
            isVirtualBeacons = true;
        }

        return isVirtualBeacons;
    }

    /**
     * Expects a single JSON object rather than an array, and logs every parse failure, with no
     * ReplyPath or message exemption and no ERROR flag check.
     */
    protected static boolean isRFDiagResponse(final String data) {
        boolean isRFDiagResponse = false;
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(data);
        } catch (JSONException e) {
            MistLog.e(MSTCentralManager.tag, "JSON Exception in isRFDiagResponse check");
        }

        if (null != jsonObj &&
                jsonObj.has("is_sitesurvey") &&
                jsonObj.has("name") &&
                jsonObj.has("map_id") &&
                jsonObj.has("sdkclient_uuid") &&
                jsonObj.has("type") &&
                jsonObj.has("start_time") &&
                jsonObj.has("created_time") &&
                jsonObj.has("duration") &&
                jsonObj.has("id")) {
            isRFDiagResponse = true;
        }

        return isRFDiagResponse;
    }

}
