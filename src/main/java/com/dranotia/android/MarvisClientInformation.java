/*
 * Builds one JSON description of the device, the SDK and the host app, and serves it from a single
 * shared instance. The constructor resolves the Mist UUID, the SDK name and the SDK version, then
 * fills clientInformation from getDeviceInfo, getSDKInfo and a timestamp. Nothing rebuilds it
 * afterwards, so battery charge and timestamp reflect the moment the instance was created.
 */
package com.dranotia.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dranotia.android_framework.R;

import org.json.JSONException;
import org.json.JSONObject;

class MarvisClientInformation {
    Context context;
    private static MarvisClientInformation instance;

    public static final String TAG = MarvisClientInformation.class
            .getSimpleName();
    private String mistUUID;
    private String sdkName;
    private String sdkVersion;
    private static String model = "";
    private static String manufacturer = "";
    private static final String ANDROID_OS = Build.VERSION.RELEASE;

    JSONObject clientInformation = new JSONObject();

    private MarvisClientInformation(Context context){
        this.context = context;
        mistUUID = MistIDGenerator.getMistUUID(context.getApplicationContext());
        // The SDK name is "Marvis-SDK" followed directly by the versionName of the context's own
        // package, e.g. "2.1" gives "Marvis-SDK2.1"; if the package lookup fails the name stays
        // "Marvis-SDK".
        String SDKname = "Marvis-SDK";
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            SDKname += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException while getting MArvis SDK version. " + e.getMessage());
        }
        sdkName = SDKname;
        try {
            // Any failure reading the string resource, not only a missing one, falls back to
            // "0.0.001".
            sdkVersion = context.getApplicationContext().getString(R.string.mist_sdk_version);
        } catch (Exception e) {
            Log.e(TAG, "Error in fetching Marvis SDK version " + e.getMessage());
            sdkVersion = "0.0.001";
        }
        try{
            // mistUUID, sdkName and sdkVersion must already be set here because getSDKInfo reads
            // those fields; a JSONException leaves clientInformation with only the keys put before
            // it.
            clientInformation.put("Device", getDeviceInfo());
            clientInformation.put("SDK", getSDKInfo());
            clientInformation.put("ClientInfoTimestamp", Utils.getDateString());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException getting client information");
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context argument is
     * used only on that first call.
     */
    public static synchronized MarvisClientInformation getInstance(Context context) {
        if (instance == null) {
            instance = new MarvisClientInformation(context);
        }
        return instance;
    }

    /**
     * Returns the object built in the constructor rather than a copy, so a caller's changes are
     * seen by later callers.
     */
    public JSONObject getClientInformation() {
        return clientInformation;
    }

    /**
     * jsonObject exists before any put, so a JSONException returns a partly filled object rather
     * than null; MAC is left out when the lookup gives null or an empty string.
     */
    private JSONObject getDeviceInfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Manufacturer", getDeviceManufacturer());
            jsonObject.put("Model", getDeviceModelName());
            jsonObject.put("OS", getOSInfo());
            jsonObject.put("Version", getVersion());

            String mac = MistDeviceInfoManager.getClientMAC(context);

            if (mac != null && !mac.equals("")) {
                jsonObject.put("MAC", mac);
            }
            jsonObject.put("BatteryPercentCharge", Integer.toString(getBatteryPercentCharge(context)));
        }catch (JSONException e){
            if(MSTCentralManager.ERROR){
                Log.e(TAG, "JSONException getting basic device information");
            }
        }
        return jsonObject;
    }

    private String getDeviceManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            return capitalizeFirstLetter(manufacturer);
        } else {
            return "";
        }
    }

    private String getDeviceModelName() {
        String model = Build.MODEL;
        if (model != null) {
            return model;
        } else {
            return "";
        }
    }

    /**
     * The release string is read once, when the class is initialized.
     */
    private static String getVersion() {
        return ANDROID_OS;
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns the latest
     * battery broadcast without registering anything. Charge is level divided by scale, truncated:
     * level 3 and scale 4 give 0.75, then 75.
     */
    private static int getBatteryPercentCharge(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }

    private JSONObject getSDKInfo() {
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("MistID", mistUUID);
            jsonObject.put("SDKName", sdkName);
            jsonObject.put("SDKVersion", sdkVersion);
            jsonObject.put("App", getAppName(context));
            jsonObject.put("AppVersion", getAppVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Falls back to "Unknown" when there is no package manager or the lookup throws.
     */
    private String getAppName(Context context) {
        String appName = "Unknown";
        PackageManager pMgr = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        if (pMgr != null) {
            try {
                applicationInfo = pMgr.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            } catch (Exception ex) {
                applicationInfo = null;
            }
        }
        if (applicationInfo != null) {
            appName = (String) pMgr.getApplicationLabel(applicationInfo);
        }
        return appName;
    }

    /**
     * Formats versionName followed by versionCode in parentheses, e.g. "1.4(14)", or returns
     * "Unknown" when the package info cannot be read.
     */
    private String getAppVersion(Context context) {
        String versionName = "Unknown";
        PackageManager pMgr = context.getPackageManager();
        PackageInfo packageInfo = null;
        if (pMgr != null) {
            try {
                packageInfo = pMgr.getPackageInfo(context.getPackageName(), 0);
            } catch (Exception ex) {
                packageInfo = null;
            }
        }
        if (packageInfo != null) {
            int version = packageInfo.versionCode;
            versionName =  packageInfo.versionName + "(" + version + ")";
        }

        return versionName;
    }

    /**
     * Uppercases the first letter of the string and the first letter after each whitespace,
     * leaving the rest unchanged: "samsung electronics" becomes "Samsung Electronics". Non-letters
     * do not clear the flag, so "(htc" becomes "(Htc"; null or empty input is returned as is.
     */
    private String capitalizeFirstLetter(String str) {
        if (TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";

        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
    /**
     * Fixed platform name stored under "OS", separate from the release string under "Version".
     */
    private static String getOSInfo() {
        return "Android";
    }


}
