/*
 * Serializes JSON values to strings and passes their bytes to matching static methods of Mobile,
 * turning byte results back into JSONObject values. The class keeps no state apart from its single
 * instance, and empty inputs are not forwarded.
 */
package com.dranotia.android.adapter.go;

import com.dranotia.android.logging.MistLog;

import mobile.Mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCloud {

    private static String tag = "LocalCloud";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LocalCloud instance;

    public boolean storeSiteDevices(JSONArray ac){
        // An empty array is not forwarded and yields false, the same result as a failure reported
        // by Mobile.
        if (ac.length() > 0) {
            return Mobile.storeSiteDevices(ac.toString().getBytes());
        }
        return false;
    }

    public boolean storeMapInfo(JSONArray ac){
        if (ac.length() > 0) {
            return Mobile.storeMapInfo(ac.toString().getBytes());
        }
        return false;
    }

    public void setUseLE(boolean le){
        Mobile.setUseLE(le);
    }

    public void initializeDR(){
        Mobile.initializeDR();
    }

    public void insert(JSONObject ob) {
        // An empty object is dropped without any signal to the caller.
        if (ob.length()>0){
            Mobile.insert(ob.toString().getBytes());
        }
    }
    public void storeEpResponse(JSONObject response, long xClientRequestId){
        if (response.length()>0){
            Mobile.storeEpResponse(response.toString().getBytes(), xClientRequestId);
        }
    }

    public String getMapId(JSONObject ob) {
        return Mobile.getMapId(ob.toString().getBytes());
    }


    public JSONObject getDrEstimates(JSONObject ob) throws JSONException {
        byte[] drEstimate = Mobile.getLocationEstimate(ob.toString().getBytes());
        // A null result becomes an empty JSONObject; non-null bytes must be JSON object text, or
        // the JSONException reaches the caller.
        if (drEstimate != null){
            System.out.println(drEstimate);
            return new JSONObject(new String(drEstimate));
        } else {
            return new JSONObject();
        }
    }

    public boolean detectMotion() {
        // Any exception from Mobile.detectMotion is logged and reported as false.
        try {
            return Mobile.detectMotion();
        } catch (Exception e) {
            MistLog.d(tag, "exception in creating motion dection request: " + e.toString());
            return false;
        }
    }


    private LocalCloud(){
    }

    public static LocalCloud getInstance() {
        if(instance == null) {
            instance = new LocalCloud();
        }
        return instance;
    }

    // commit hash of the bundled DR library
    public String getDRVersion() {
        return "4bacf0f1f608fbb9fb07fa614a2ddb6c376b4c4b";
    }

}
