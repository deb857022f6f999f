package com.dranotia.android;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a primary class of the SDK. Use this class to integrate with Mist Backend.
 */
public class MSTCentralManager implements MistWebSocketListener,
        MistRestApiQueryResponseListener, MistBeaconManagerListener,
        MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {

    private static final String TAG;

    // Context of host application
    Context context;

    private volatile boolean isStartRfRecordingInitiated;
    /**
     * One-shot flag consumed by the next DR response that carries DRInternals.
     */
    private static boolean isRecordingCompleted;
    private static volatile boolean isFirstDRInternalData;

    /**
     * These are static, so the last DR internals are shared by every instance and survive between
     * responses.
     */
    private static volatile String hash, state, stateLite;

    private volatile boolean shouldSendDRInternalsAlways;

    public static boolean ERROR;
    public static boolean DEBUG;
    protected static String tag;
    //Connection settings
    private String sdkVersion, sdkName;

    //Attributes
    private String mistUUID, clientName, topic;
    private double drClientHeading;

    //Settings variables
    private boolean isWriteDRResultEnabled;

    private String mapIdFromLEResult;

    //SeqNum
    private volatile AtomicLong seqNum;

    private JSONObject drDotEstimate;

    private LatLng appModifiedLocationLatLong;
    private double appModifiedLocationX;
    private double appModifiedLocationY;

    private double lastX;
    private double lastY;
    private boolean dDead;
    private int compassOffset;
    private double drOffsetHeading;

    private JSONObject leDotEstimate;

    private boolean useOffset;

    //for updated logic
    private boolean didAppModifiedLocationXY;

    //  For Debug Info
    private long noBeaconsHeard;
    private long noInternet;
    private long mapChangeCounter;
    private boolean shouldEnableDebugInfo;
    private SimpleDateFormat df;
    private Date currentDateTime;
    private long currentTimeInMilliseconds;
    private long webSocketCounter;
    private long totalRequests;
    private long totalResponses;
    private MSTMap mstMap;
    private MSTPoint relativeLocation;
    private double restDurationInBackgroundInMins;
    private double sendDurationInBackgroundInMins;
    private AppMode appMode;
    private int backgroundSendCounter;
    private MSTCentralManagerDebugListener mstCentralManagerDebugListener;

    /**
     * Guards the app-modified location hand-off and the beacon trim.
     */
    private final Lock lock;



    /**
     *
     * This method is used to update the DR Estimates and append in the given Object
     * @param respMsgObj  Json object type
     */
    private void calculateDeadReckoningEstimatesAndAppendResults(JSONObject respMsgObj) {
        JSONObject runningDRResults;
        try {
            runningDRResults = LocalCloud.getInstance().getDrEstimates(respMsgObj);
            // With recording enabled, the raw DR result is appended before any field is copied. A
            // null result throws inside saveFile and is only logged there.
            if (isWriteDRResultEnabled) {
                saveFile("dr_response_recording.txt", runningDRResults);
            }
            Log.i(TAG, (runningDRResults != null) ? runningDRResults.toString() : "respMsgObj is null");
            //Sequence
            if (runningDRResults != null) {
                if (runningDRResults.has("Sequence")) {
                    respMsgObj.put("Sequence", runningDRResults.getJSONObject("Sequence"));
                }
            }

            if (runningDRResults != null) {
                // The string check also rejects a JSON null value, whose toString is "null", so
                // only a real estimates object gets past this point.
                if (runningDRResults.has("LocationEstimates") && runningDRResults.opt("LocationEstimates") != null &&!runningDRResults.opt("LocationEstimates").toString().equalsIgnoreCase("null")) {
                    MistLog.i("GoLogApp", "Go response");
                    MistLog.i("GoLogApp", runningDRResults.getJSONObject("LocationEstimates").toString());

                    if (getEnabledPacketLogging()) {
                        String logString = runningDRResults.getJSONObject("LocationEstimates").toString();
                        Utils.saveLogInFile("packet_timestamp.txt", Utils.getDateString() + "\tDR Response " + logString, "WebSocket Client Timestamp\t " +
                                "Message|MessageObject Timestamp\t" +
                                " Seq Number");
                    }

                    respMsgObj.put("LocationEstimates", runningDRResults.getJSONObject("LocationEstimates"));

                    // Client holds the DR estimate and Backend the LE estimate. The source switch
                    // below picks between them.
                    drDotEstimate = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Client");
                    leDotEstimate = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Backend");
                    drClientHeading = drDotEstimate.getJSONObject("Snapped").optDouble("Heading");
                    // Any of these getJSONObject calls throws if its key is missing. The catch
                    // below then skips everything after it, including DRVersion, DrParams, LocEst
                    // and DRInternals, while fields assigned before the throw keep their new
                    // values.
                    drOffsetHeading = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Offset").getJSONObject("Raw").optDouble("Heading");

                    // Motion is sampled only when a response has estimates.
                    boolean isMovingNow = LocalCloud.getInstance().detectMotion();

                    // Pick the relative location from the estimate source configured on the map
                    if(mstMap!=null) {
                        switch (mstMap.locationDotSource) {
                            case DRRaw:
                                relativeLocation = getMstPointFromDRJson(drDotEstimate.optJSONObject("Raw"), true);
                                break;
                            case DRSnapped:
                                relativeLocation = getMstPointFromDRJson(drDotEstimate.optJSONObject("Snapped"), true);
                                break;
                            case LERaw:
                                relativeLocation = getMstPointFromDRJson(leDotEstimate.optJSONObject("Raw"), false);
                                break;
                            case LESnapped:
                                relativeLocation = getMstPointFromDRJson(leDotEstimate.optJSONObject("Snapped"), false);
                                break;
                            default:
                                // Any other source falls back to the DR snapped estimate, the same
                                // as DRSnapped.
                                relativeLocation = getMstPointFromDRJson(drDotEstimate.optJSONObject("Snapped"), true);
                                break;
                        }
                    }

                    if (relativeLocation != null)
                        relativeLocation.setHasMotion(isMovingNow);
                }
            }
            //DRVersion
            if (runningDRResults != null) {
                if (runningDRResults.has("DRVersion")) {
                    respMsgObj.put("DRVersion", runningDRResults.getString("DRVersion"));
                }
            }

            //DrParams
            if (runningDRResults != null) {
                if (runningDRResults.has("DrParams")) {
                    respMsgObj.put("DrParams", runningDRResults.getJSONObject("DrParams"));
                }
            }

            //LocEst
            if (runningDRResults != null) {
                if (runningDRResults.has("LocEst")) {
                    respMsgObj.put("LocEst", runningDRResults.getJSONArray("LocEst"));
                }
            }

            //                DRInternals
            if (runningDRResults != null) {
                if (runningDRResults.has("DRInternals")) {
                    // Blank values are replaced with "Empty" so the packet never carries an empty
                    // Hash, State or StateLite. A missing key throws and ends the method through
                    // the outer catch.
                    hash=!TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("Hash"))?
                            runningDRResults.getJSONObject("DRInternals").getString("Hash"):"Empty";
                    state = !TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("State"))?
                            runningDRResults.getJSONObject("DRInternals").getString("State"):"Empty";

                    stateLite = !TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("StateLite"))?
                            runningDRResults.getJSONObject("DRInternals").getString("StateLite"):"Empty";

                    JSONObject drInternals = new JSONObject();
                    // The first packet after a recording starts carries the full State once.
                    // Clearing the flag makes every later packet of that recording carry StateLite
                    // instead.
                    if (isFirstDRInternalData && isStartRfRecordingInitiated) {
                        isFirstDRInternalData = false;
                        try {
                            drInternals.put("Hash",hash);
                            drInternals.put("State",state);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        respMsgObj.put("DRInternals", drInternals);
                    } else if (isRecordingCompleted) {
                        isRecordingCompleted = false;
                        try {
                            drInternals.put("Hash", hash);
                            drInternals.put("State", stateLite);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        respMsgObj.put("DRInternals", drInternals);
                    }else if (isStartRfRecordingInitiated) {
                        try {
                            drInternals.put("Hash", hash);
                            drInternals.put("State", stateLite);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        respMsgObj.put("DRInternals", drInternals);
                        Log.d(TAG, respMsgObj.getString("DRInternals"));
                    }

                    // This block runs after the recording branches and reuses the same drInternals
                    // object. When no recording is in progress, it overwrites any Hash and State
                    // set above with the full State.
                    if (shouldSendDRInternalsAlways && !isStartRfRecordingInitiated) {
                        if (runningDRResults.has("DRInternals")) {
                            try {
                                drInternals.put("Hash", hash);
                                drInternals.put("State", state);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        respMsgObj.put("DRInternals", drInternals);
                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            MistLog.e(TAG, "Exception in calculateDeadReckoningEstimatesAndAppendResults" + e.getMessage());
        }
        MistLog.v(tag, "called local cloud dr estimate function");
    }

    private void saveFile(String filename, JSONObject contents) {
        // If creating the folder throws, the path stays empty and the file name is resolved
        // against the separator alone.
        String completePath = "";
        File directory;
        try {
            directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mist/");

            if (!directory.exists()) {
                directory.mkdirs();
                completePath = directory.getAbsolutePath();
            } else if (directory.exists()) {
                completePath = directory.getAbsolutePath();
            }

        }catch (Exception e){
            Log.e(TAG,"error while creating folder");
            e.printStackTrace();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            File file;
            file = new File(completePath + File.separator + filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The file is opened in append mode, so each call adds one JSON line and the file
            // grows across runs.
            fileWriter = new FileWriter(file.getAbsoluteFile(), true);//true to append
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(contents.toString());
            bufferedWriter.write("\n");
            bufferedWriter.close();
        }catch (Exception e){
            Log.e(TAG,"file not found");
            e.printStackTrace();
        } finally {
            if(bufferedWriter!=null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(TAG,"IOException while saving file");
                    e.printStackTrace();
                }
            }
            if(fileWriter!=null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(TAG,"IOException while saving file");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each app-supplied correction is sent once. LatLng wins over X/Y, and whichever is sent is
     * cleared under the lock so the next packet does not repeat it.
     */
    private void getAppModifiedLocationToSend(JSONObject tempObj) throws JSONException {
        try {
            lock.lock();
            if (appModifiedLocationLatLong != null) {
                JSONObject modifiedEstimateLatLongAppJSONObj = new JSONObject();
                modifiedEstimateLatLongAppJSONObj.put("Lat", appModifiedLocationLatLong.latitude);
                modifiedEstimateLatLongAppJSONObj.put("Long", appModifiedLocationLatLong.longitude);
                tempObj.put("ModifiedEstimateLatLong_App", modifiedEstimateLatLongAppJSONObj);

                appModifiedLocationLatLong = null;
            } else {

                if (didAppModifiedLocationXY) {
                    JSONObject modifiedEstimateLatLongAppJSONObj = new JSONObject();
                    modifiedEstimateLatLongAppJSONObj.put("X", appModifiedLocationX);
                    modifiedEstimateLatLongAppJSONObj.put("Y", appModifiedLocationY);
                    tempObj.put("ModifiedEstimate_App", modifiedEstimateLatLongAppJSONObj);

                    didAppModifiedLocationXY = false;
                } else {
                    // When the app supplied nothing, the packet still carries
                    // ModifiedEstimate_App, with -1 for both X and Y.
                    appModifiedLocationX = -1;
                    appModifiedLocationY = -1;

                    JSONObject modifiedEstimateLatLongAppJSONObj = new JSONObject();
                    modifiedEstimateLatLongAppJSONObj.put("X", appModifiedLocationX);
                    modifiedEstimateLatLongAppJSONObj.put("Y", appModifiedLocationY);
                    tempObj.put("ModifiedEstimate_App", modifiedEstimateLatLongAppJSONObj);

                    didAppModifiedLocationXY = false;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Trims the array in place to its first 100 entries by dropping from the end, so callers must
     * put the beams to keep first. For example, 130 entries lose the last 30.
     */
    private void onlyTopBeams(JSONArray beacons) {
        // At exactly 100 entries the lock is taken but nothing is removed.
        if (beacons.length() >= 100) {
            try {
                lock.lock();
                while (beacons.length() > 100) {
                    if (DEBUG)
                        MistLog.d(tag, String.format(Locale.US,
                                "Dropping %s since beam limit reached", beacons.get(beacons.length() - 1)));
                    beacons.remove(beacons.length() - 1);
                }
            } catch (JSONException e) {
                if (ERROR)
                    MistLog.e(tag, String.format(Locale.US,
                            "JSONException %s in onlyTopBeacons", e.getMessage()));
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Unlike the debug block in basicInformation, this one also reports connection type and
     * battery level.
     */
    private void checkIfDebugInfoToSend(JSONObject deviceJsonObject) throws JSONException {
        if (shouldEnableDebugInfo) {
            JSONObject debugObj = new JSONObject();
            debugObj.put("NoBeacon", noBeaconsHeard);
            debugObj.put("MapChange", mapChangeCounter);
            debugObj.put("LastX", lastX);
            debugObj.put("LastY", lastY);
            debugObj.put("NoInternet", noInternet);
            // MapID is always present, as an empty string when no map ID has come back from a
            // location result.
            if (mapIdFromLEResult != null && mapIdFromLEResult.length() > 0)
                debugObj.put("MapID", mapIdFromLEResult);
            else {
                debugObj.put("MapID", "");
            }
            debugObj.put("Connection", MistInfoCollector.getConnectionType(context));
            debugObj.put("Battery", MistInfoCollector.getBatteryLevel(context));
            // With a null device object the debug data is built but dropped.
            if (deviceJsonObject != null)
                deviceJsonObject.put("Debug", debugObj);
        }
    }

    private JSONObject basicDeviceInfo() {
        JSONObject deviceJsonObject = null;
        try {
            deviceJsonObject = new JSONObject();
            deviceJsonObject.put("UniqueID", mistUUID);
            // The default is written back to the field, so later packets also use "Anonymous"
            // until a name is set.
            clientName = (clientName == null) ? (String) "Anonymous" : (String) clientName;
            deviceJsonObject.put("Name", clientName);
            deviceJsonObject.put("Model", MistInfoCollector.getModelInfo());
            deviceJsonObject.put("OS", MistInfoCollector.getOSInfo());
            deviceJsonObject.put("Version", MistInfoCollector.getVersion());

            String mac = MistDeviceInfoManager.getClientMAC(context);
            // The MAC key is left out entirely when no address is available.
            if (mac != null && !mac.equals("")) {
                deviceJsonObject.put("MAC", mac);
            }
        } catch (JSONException e) {
            // On failure the partly filled object is returned, never null, because it is created
            // before the first put.
            if (ERROR) MistLog.e(tag, "JSONException getting basic device information");
        }

        return deviceJsonObject;
    }

    /**
     * Builds a new report object. The two-argument overload fills a given object instead and
     * differs only in the TestID suffix.
     */
    private JSONObject basicInformation(JSONObject deviceJsonObject) throws JSONException {
        JSONObject basicInfoObj = new JSONObject();
        basicInfoObj.put("Topic", topic);
        basicInfoObj.put("Hashkey", mistUUID);
        // Date and TimeMs come from the stored currentDateTime and currentTimeInMilliseconds, not
        // from the clock at this call.
        String dateForReport = df.format(currentDateTime);
        basicInfoObj.put("Date", dateForReport);
        basicInfoObj.put("TimeMs", currentTimeInMilliseconds);
        basicInfoObj.put("MistID", mistUUID);
        basicInfoObj.put("TestID", sdkName.concat("-beacon-restart-fix-mark-v2"));
        basicInfoObj.put("SDKVersion", sdkVersion);
        basicInfoObj.put("App", getAppName());
        basicInfoObj.put("AppVersion", getAppVersion());
        basicInfoObj.put("SeqNum", seqNum);
        basicInfoObj.put("WebsocketNum", webSocketCounter);
        basicInfoObj.put("TotalReqs", totalRequests);
        basicInfoObj.put("TotalRsps", totalResponses);
        System.out.println("Socket: TotalReqs: " + totalRequests + " TotalRsps: " + totalResponses +
                " ∆: " + (totalRequests - totalResponses));
        // The listener is told the request and response totals every time a report header is
        // built.
        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onLocationPacketStatsUpdated(totalRequests, totalResponses, dateForReport);
        }

        basicInfoObj.put("CompassOffset", compassOffset);
        basicInfoObj.put("UseOffset", useOffset);
        basicInfoObj.put("DDead", dDead);

        if (shouldEnableDebugInfo) {
            JSONObject debugObj = new JSONObject();
            debugObj.put("NoBeacon", noBeaconsHeard);
            debugObj.put("MapChange", mapChangeCounter);
            debugObj.put("LastX", lastX);
            debugObj.put("LastY", lastY);
            if (mapIdFromLEResult != null && mapIdFromLEResult.length() > 0)
                debugObj.put("MapID", mapIdFromLEResult);
            else {
                debugObj.put("MapID", "");
            }
            basicInfoObj.put("Debug", debugObj);
        }
        basicInfoObj.put("Device", deviceJsonObject);
        return basicInfoObj;
    }

    private void basicInformation(JSONObject basicInfoObj, JSONObject deviceJsonObject) throws JSONException {
        basicInfoObj.put("Topic", topic);
        basicInfoObj.put("Hashkey", mistUUID);
        String dateForReport = df.format(currentDateTime);
        basicInfoObj.put("Date", dateForReport);
        basicInfoObj.put("TimeMs", currentTimeInMilliseconds);
        basicInfoObj.put("MistID", mistUUID);
        basicInfoObj.put("TestID", sdkName.concat("-production"));
        basicInfoObj.put("SDKVersion", sdkVersion);
        basicInfoObj.put("App", getAppName());
        basicInfoObj.put("AppVersion", getAppVersion());
        basicInfoObj.put("SeqNum", seqNum);
        basicInfoObj.put("WebsocketNum", webSocketCounter);
        basicInfoObj.put("TotalReqs", totalRequests);
        basicInfoObj.put("TotalRsps", totalResponses);
        System.out.println("Socket: TotalReqs: " + totalRequests + " TotalRsps: " + totalResponses +
                " ∆: " + (totalRequests - totalResponses));
        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onLocationPacketStatsUpdated(totalRequests, totalResponses, dateForReport);
        }

        basicInfoObj.put("CompassOffset", compassOffset);
        basicInfoObj.put("UseOffset", useOffset);
        basicInfoObj.put("DDead", dDead);

        if (shouldEnableDebugInfo) {
            JSONObject debugObj = new JSONObject();
            debugObj.put("NoBeacon", noBeaconsHeard);
            debugObj.put("MapChange", mapChangeCounter);
            debugObj.put("LastX", lastX);
            debugObj.put("LastY", lastY);
            if (mapIdFromLEResult != null && mapIdFromLEResult.length() > 0)
                debugObj.put("MapID", mapIdFromLEResult);
            else {
                debugObj.put("MapID", "");
            }
            basicInfoObj.put("Debug", debugObj);
        }
        basicInfoObj.put("Device", deviceJsonObject);
    }

    private void backgroundInformation(JSONObject dataJsonObject) throws JSONException {
        if (appMode == AppMode.BACKGROUND) {
            JSONObject backgroundInfo = new JSONObject();
            // Seconds in the send window minus sends so far. For example, a 2 minute window with
            // 30 sends gives 2 * 60 - 30 = 90.
            backgroundInfo.put("RemSendCount", sendDurationInBackgroundInMins * 60 - backgroundSendCounter);
            backgroundInfo.put("RestInfo", "");
            backgroundInfo.put("SendIntMins", sendDurationInBackgroundInMins);
            backgroundInfo.put("RestIntMins", restDurationInBackgroundInMins);
            dataJsonObject.put("Background", backgroundInfo);
        } else if (backgroundSendCounter > 0) {
            backgroundSendCounter = 0;
        }
    }
}
