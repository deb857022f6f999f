/*
 * Samples the current network connection type and airplane-mode state into a new JSON object on
 * each call, through one shared instance created by the first getInstance call. The connection
 * type read in the constructor is replaced on every getPassiveTestsResult call, so only the
 * per-call value reaches a result.
 */
package com.dranotia.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class MarvisPassive {
    Context context;
    private static MarvisPassive instance;

    public static final String TAG = MarvisPassive.class
            .getSimpleName();
    private String connectionType;

    JSONObject passiveTestsResult = new JSONObject();

    private MarvisPassive(Context context) {
        this.context = context;
        connectionType = getConnectionType(context);
    }

    public static synchronized MarvisPassive getInstance(Context context) {
        if (instance == null) {
            instance = new MarvisPassive(context);
        }
        return instance;
    }

    /**
     * A new JSONObject is assigned on each call, so objects handed out earlier are not changed by
     * later calls; airplane mode is stored as the string "true" or "false".
     */
    public JSONObject getPassiveTestsResult() {
        try {
            passiveTestsResult = new JSONObject();
            connectionType = getConnectionType(context);
            passiveTestsResult.put("ConnectionType", connectionType);
            passiveTestsResult.put("AirplaneModeOn", isAirplaneModeOn(context) ? "true" : "false");
            passiveTestsResult.put("Timestamp", Utils.getDateString());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException getting basic device information");
        }
        return passiveTestsResult;
    }

    /**
     * Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; any other connected type
     * gives an empty string, and a missing or disconnected network gives "No connection".
     */
    static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == 0) {
            return "Cellular";
        } else if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == 1) {
            return "WiFi";
        } else if(activeNetwork != null && activeNetwork.isConnected()) {
            return "";
        } else {
            return "No connection";
        }
    }

    /**
     * From API 17 the setting is read from Settings.Global, before that from Settings.System; an
     * unset value defaults to 0, read as off.
     */
    private boolean isAirplaneModeOn(Context context) {
        return Build.VERSION.SDK_INT < 17 ? Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0
                : Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
