package com.dranotia.android;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.AppModeParams;
import com.dranotia.android.model.MessageObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"MissingPermission", "TryFinallyCanBeTryWithResources"}) public class MSTCentralManager
        implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener,
        MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {
    // Source for the five log flags computed in updateDebug.
    private static int logLevel;

    private static final String TAG;

    // Derived from logLevel by updateDebug, and shared by every instance.
    public static boolean ERROR, WARN, INFO, DEBUG, VERBOSE;

    protected static String tag;

    private MSTMap mstMap;

    private String clientName;

    private MSTCentralManagerListener mstCentralManagerListener;

    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;

    private MSTCentralManagerDebugListener mstCentralManagerDebugListener;


    private MistLocationManager mistLocationManager;

    private MistSensorManager mistSensorManager;

    private MistVirtualBeaconManager mistVirtualBeaconManager;


    private JSONObject clientInformation;

    private JSONArray updatedGyroscope;

    private JSONArray updatedRawAcceleration;

    private JSONArray updatedMagneticField;

    private JSONArray updatedGravity;

    private JSONArray updatedGameRotationVector;

    private JSONArray updatedUncalibratedGyroscope;

    // volatile because connection state is read from the background schedule thread.
    private volatile boolean isConnected;

    private boolean isAppStarted;

    private long sendStart;

    private boolean shouldWorkInBackground;

    //How long the app should send the sensor data in background
    private double sendDurationInBackgroundInMins;

    //How long the app should rest and not send any data in background
    private double restDurationInBackgroundInMins;

    private ScheduledExecutorService backgroundScheduledExecutorService;

    private int sensorScanningRate;

    // Latest values taken from the latency, unanswered and timed-out callbacks.
    private long responseLatency, responseSeqNum, unansweredRequests, timedOutRequests, responseWebsocketCounter;

    private Runnable backgroundRunnableTask;

    private boolean shouldStopAndDisconnect;

    Context context;

    // Keeps only entries whose map_id matches the current map, ignoring case. An entry that lacks
    // any of major, minor, power, uuid, x, y, message or url is logged and skipped, and the rest
    // are still parsed. id and name default to an empty string. Listeners receive the array even
    // when it is empty.
    @Override
    public void onVirtualBeaconQuery(JSONArray responJsonArray) {
        String debug = "Received virtual beacons from API:" + (responJsonArray != null ? responJsonArray.toString() : "");
        if (VERBOSE) {
            MistLog.v(tag, debug);
        }
        if (mstCentralManagerListener != null) {
            mstCentralManagerListener.receivedLogMessageForCode("Received virtual beacons from API ",
                    MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
            mstCentralManagerListener.receivedVerboseLogMessage(debug);
        }

        if (mstCentralManagerIndoorOnlyListener != null) {
            mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Received virtual beacons from API ",
                    MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
            mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage(debug);
        }

        List<MSTVirtualBeacon> mstVirtualBeaconList = new ArrayList<>();
        for (int i = 0; i < responJsonArray.length(); i++) {
            try {
                JSONObject jsonObject = responJsonArray.getJSONObject(i);
                if (jsonObject.has("map_id") && jsonObject.getString("map_id").equalsIgnoreCase(mstMap.mapId)) {

                    MSTVirtualBeacon mstVirtualBeacon = new MSTVirtualBeacon();

                    mstVirtualBeacon.vbid = jsonObject.optString("id");
                    mstVirtualBeacon.name = jsonObject.optString("name");
                    mstVirtualBeacon.major = jsonObject.getInt("major");
                    mstVirtualBeacon.map = mstMap;
                    mstVirtualBeacon.minor = jsonObject.getInt("minor");
                    mstVirtualBeacon.power = jsonObject.getString("power");
                    // The uuid string is lowercased before it is parsed.
                    mstVirtualBeacon.uuid = UUID.fromString(jsonObject.getString("uuid").toLowerCase());
                    mstVirtualBeacon.x = jsonObject.getInt("x");
                    mstVirtualBeacon.y = jsonObject.getInt("y");
                    mstVirtualBeacon.message = jsonObject.getString("message");
                    mstVirtualBeacon.url = jsonObject.getString("url");

                    mstVirtualBeaconList.add(mstVirtualBeacon);
                }
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSON Extraction error in virtual beacon REST Query. " + e.getMessage());
                }
            }
        }
        MSTVirtualBeacon[] mstVirtualBeaconsArray = mstVirtualBeaconList.toArray(new MSTVirtualBeacon[mstVirtualBeaconList.size()]);
        if (VERBOSE) {
            MistLog.v(tag, "onVirtualBeaconListUpdated: " + "mstVirtualBeaconArray = " + Arrays.toString(mstVirtualBeaconsArray));
        }
        if (mstCentralManagerListener != null) {
            mstCentralManagerListener.onVirtualBeaconListUpdated(mstVirtualBeaconsArray, new Date());
        }

        if (mstCentralManagerIndoorOnlyListener != null) {
            mstCentralManagerIndoorOnlyListener.onVirtualBeaconListUpdated(mstVirtualBeaconsArray, new Date());
        }

        if (mistVirtualBeaconManager != null) {
            mistVirtualBeaconManager.didReceiveVirtualBeaconInformation(mstVirtualBeaconsArray);
        }
    }

    // A null object or a map_id for another map is reported to the debug listener as a parsing
    // failure. A non-empty id counts as success.
    @Override
    public void onRFDiagStartResponse(final JSONObject jsonObject) {

        String rfDiagStartResponse = String.format("Received RFDiag Start response: %1s", jsonObject != null ? jsonObject.toString() : null);

        if (VERBOSE) {
            MistLog.v(tag, rfDiagStartResponse);
        }
        try {
            if (jsonObject != null && jsonObject.has("map_id") && jsonObject.getString("map_id").equalsIgnoreCase(mstMap.mapId)) {

                String recordingID = jsonObject.optString("id");
                if (recordingID != null && recordingID.length() > 0) {
                    if (mstCentralManagerDebugListener != null) {
                        mstCentralManagerDebugListener.onStartRFRecordingResponse(recordingID, true, "");
                        // initializeDR runs only when a debug listener is registered.
                        LocalCloud.getInstance().initializeDR();
                    }
                } else {
                    if (mstCentralManagerDebugListener != null) {
                        mstCentralManagerDebugListener.onStartRFRecordingResponse("", false, "Empty Recording ID");
                    }
                }
            } else {
                if (mstCentralManagerDebugListener != null) {
                    mstCentralManagerDebugListener.onStartRFRecordingResponse("", false, "Exception in Json parsing");
                }
            }
        } catch (JSONException e) {
            if (ERROR) {
                MistLog.e(tag, "JSON Extraction error in RFDiag Start REST Query. " + e.getMessage());
            }
            if (mstCentralManagerDebugListener != null) {
                mstCentralManagerDebugListener.onStartRFRecordingResponse("", false, "Exception in Json parsing");
            }
        }
    }

    // A successful stop needs a non-empty id and an integer duration. A missing duration throws,
    // and that is reported as a parsing failure. Failures always report a duration of 0.
    @Override
    public void onRFDiagStopResponse(JSONObject jsonObject) {

        try {
            if (jsonObject != null && jsonObject.has("map_id") && jsonObject.getString("map_id").equalsIgnoreCase(mstMap.mapId)) {
                String debug = "Received RFDiag Stop response:" + jsonObject.toString();
                if (VERBOSE) {
                    MistLog.v(tag, debug);
                }

                String recordingID = jsonObject.optString("id");
                if (recordingID != null && recordingID.length() > 0) {
                    int duration = jsonObject.getInt("duration");
                    if (mstCentralManagerDebugListener != null) {
                        mstCentralManagerDebugListener.onStopRFRecordingResponse(true, "", duration);
                    }
                } else {
                    if (mstCentralManagerDebugListener != null) {
                        mstCentralManagerDebugListener.onStopRFRecordingResponse(false, "Empty Recording ID", 0);
                    }
                }
            } else {
                if (mstCentralManagerDebugListener != null) {
                    mstCentralManagerDebugListener.onStopRFRecordingResponse(false, "Exception in Json parsing", 0);
                }
            }
        } catch (JSONException e) {
            if (ERROR) {
                MistLog.e(tag, "JSON Extraction error in RFDiag Stop REST Query. " + e.getMessage());
            }
            if (mstCentralManagerDebugListener != null) {
                mstCentralManagerDebugListener.onStopRFRecordingResponse(false, "Exception in Json parsing", 0);
            }
        }
    }


    // Objects without a "name" are ignored. Otherwise the whole object is kept and the name is
    // passed to both listeners.
    @Override
    public void onClientInformation(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.has("name")) {
                this.clientInformation = jsonObject;
                this.clientName = jsonObject.getString("name");
                if (VERBOSE) {
                    MistLog.v(tag, "onClientInformationUpdated: " + "Client information was updated to be " + jsonObject.getString("name"));
                }
                if (this.mstCentralManagerListener != null) {
                    this.mstCentralManagerListener.onClientInformationUpdated(this.clientName);
                }

                if (this.mstCentralManagerIndoorOnlyListener != null) {
                    this.mstCentralManagerIndoorOnlyListener.onClientInformationUpdated(this.clientName);
                }
            }
        } catch (JSONException e) {
            if (ERROR) {
                MistLog.e(tag, "JSONException in onClientInformation. " + e.getMessage());
            }
        }
    }

    @Override
    public void onZoneStatsUpdated(JSONObject jsonObject) {
        String debug = "Zone Stats Updated: " + jsonObject;
        if (VERBOSE) {
            MistLog.v(tag, "onZoneStatsUpdated: " + debug);
        }
    }

    // Each flag turns on at one more level than the one before. 0 or less disables all logging and
    // 5 or more enables all. Example: logLevel 3 sets ERROR, WARN and INFO, and leaves DEBUG and
    // VERBOSE false.
    private void updateDebug() {
        ERROR = logLevel > 0;
        WARN = logLevel > 1;
        INFO = logLevel > 2;
        DEBUG = logLevel > 3;
        VERBOSE = logLevel > 4;
    }

    // Returns null when the location manager has no fix yet.
    public LatLng getCurrentOSLocation() {
        Location location = mistLocationManager.getCurrentLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    // Non-positive durations fall back to 1 minute of sending and 10 minutes of rest. When
    // shouldWorkInBackground is false, the stored durations are left unchanged.
    @Deprecated
    public void setBackgroundParams(boolean shouldWorkInBackground,
                                    double sendDurationInBackgroundInMins,
                                    double restDurationInBackgroundInMins) {
        this.shouldWorkInBackground = shouldWorkInBackground;
        if (shouldWorkInBackground) {
            this.sendDurationInBackgroundInMins = sendDurationInBackgroundInMins > 0 ? sendDurationInBackgroundInMins : 1;
            this.restDurationInBackgroundInMins = restDurationInBackgroundInMins > 0 ? restDurationInBackgroundInMins : 10;
        }
    }

    // The rate is stored even when no sensor manager exists yet. A running manager is restarted so
    // the new duration takes effect.
    public void setSensorScanningRate(int sensorScanningRate) {
        this.sensorScanningRate = sensorScanningRate;
        if (mistSensorManager != null) {
            mistSensorManager.setScanDuration(sensorScanningRate);
            mistSensorManager.restart();
        }
    }

    private AppModeParams appModeParams;

    public AppModeParams getAppModeParams() {
        return appModeParams;
    }

    private AppMode appMode;

    private BackgroundState backgroundState;

    private boolean didJustMoveBackToForeground;

    // Unlike setBackgroundParams, this method stores non-positive durations as 0, not as defaults.
    public void setAppMode(AppModeParams appModeParams) {
        this.appModeParams = appModeParams;
        setBatteryUsage(appModeParams.getBatteryUsage());
        shouldWorkInBackground = appModeParams.isShouldWorkInBackground();
        sendDurationInBackgroundInMins = appModeParams.getSendDuration() > 0 ? appModeParams.getSendDuration() : 0;
        restDurationInBackgroundInMins = appModeParams.getRestDuration() > 0 ? appModeParams.getRestDuration() : 0;
        appMode = appModeParams.getAppMode();
        // FOREGROUND acts only once after a BACKGROUND call and only while isAppStarted is false.
        // Clearing didJustMoveBackToForeground makes repeated FOREGROUND calls do nothing.
        switch (appModeParams.getAppMode()) {
            case FOREGROUND:
                if (!isAppStarted) {
                    if (didJustMoveBackToForeground) {
                        // The background schedule is torn down before location updates are
                        // restarted.
                        stopBackground();
                        Log.d(TAG, "Terminate Location Updates -- Moving to foreground");
                        stopForBackground();
                        ressurectLocationUpdates();
                        didJustMoveBackToForeground = false;
                    }
                }
                break;
            case BACKGROUND:
                // Set even when background work is disabled, so the next FOREGROUND call still
                // restores location updates.
                didJustMoveBackToForeground = true;
                if (appModeParams.isShouldWorkInBackground()) {
                    startBackground();
                } else {
                    System.out.println("Terminate Location Updates -- Moving to Background");
                    stopForBackground();
                }
                break;
        }
    }

    private int backgroundSendCounter;

    private ScheduledFuture backgroundScheduledFuture;

    // With a live connection this starts directly in Sending with fresh counters. Otherwise it
    // enters Transition and restarts location updates first.
    private void startBackground() {
        if (isConnected && checkInternetConnection()) {
            backgroundState = BackgroundState.Sending;
            backgroundSendCounter = 0;
            sendStart = 0;
        } else {
            backgroundState = BackgroundState.Transition;
            ressurectLocationUpdates();
        }
        // The task runs at once (delay 0), then every minute until stopBackground cancels it.
        backgroundScheduledExecutorService = Executors.newScheduledThreadPool(4);
        backgroundScheduledFuture = backgroundScheduledExecutorService.scheduleAtFixedRate(backgroundRunnableTask, 0, 1, TimeUnit.MINUTES);
    }

    // Returns all background state to its idle values. Nulling the future and the executor makes a
    // second call harmless.
    private void stopBackground() {
        shouldStopAndDisconnect = false;
        backgroundSendCounter = 0;
        sendStart = 0;
        backgroundState = BackgroundState.Unknown;
        if (backgroundScheduledFuture != null) {
            // cancel(true) also interrupts a run that is in progress.
            backgroundScheduledFuture.cancel(true);
        }
        backgroundScheduledFuture = null;
        // release the pool threads created in startBackground
        if (backgroundScheduledExecutorService != null) {
            backgroundScheduledExecutorService.shutdownNow();
        }
        backgroundScheduledExecutorService = null;
    }

    // Stores the newest latency, sequence number and counter before handing on the timestamp and
    // the latency.
    @Override
    public void didUpdateLatency(long LatencyMs, long SeqNum, long WebsocketCounter, String TimeStamp) {
        responseSeqNum = SeqNum;
        responseLatency = LatencyMs;
        responseWebsocketCounter = WebsocketCounter;
        receiveLocationData(TimeStamp);
        provideRequestInTimeInt(LatencyMs);
    }

    @Override
    public void didUpdateOverallUnansweredRequestsCount(long count) {
        unansweredRequests = count;
        if (DEBUG) {
            MistLog.d(tag, String.format(Locale.US, "%s Outstanding requests count: %d", new Date().toString(), count));
        }


        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onUnansweredCountUpdated(count, new Date());
        }
    }

    @Override
    public void didUpdateTimedOutRequests(long count) {
        timedOutRequests = count;
        if (DEBUG) {
            MistLog.d(tag, String.format(Locale.US, "%s Timed out requests count: %d", new Date().toString(), count));
        }


        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onTimedOutRequestCountUpdated(count, new Date());
        }
    }

    // Gives the handle to every queued message whose date string matches, ignoring case, so
    // duplicate time strings all share one handle. It is synchronized with onHandleForResponse, so
    // tagging and removal never interleave.
    @Override
    public synchronized void onHandleForRequest(int Handle, String TimeString) {
        Iterator<MessageObject> iter = messageObjectBlockingQueue.iterator();
        while (iter.hasNext()) {
            MessageObject messageObject = iter.next();
            if (TimeString.equalsIgnoreCase(messageObject.getDateString())) {
                messageObject.setHandle(Handle);
            }
        }
    }

    // For each queued message whose handle matches, removes every queued message with an earlier
    // TimeMs. The matched message and any with an equal or later TimeMs stay. Example: TimeMs 100,
    // 200, 300 and a response for the 200 entry leaves 200 and 300.
    @Override
    public synchronized void onHandleForResponse(int Handle) {
        Iterator<MessageObject> iter;
        Iterator<MessageObject> iter1 = messageObjectBlockingQueue.iterator();
        while (iter1.hasNext()) {
            MessageObject messageObject = iter1.next();

            if (Handle == messageObject.getHandle()) {
                // A second iterator over the same queue. ArrayBlockingQueue iterators are weakly
                // consistent, so removing through this one does not make the outer loop throw
                // ConcurrentModificationException.
                iter = messageObjectBlockingQueue.iterator();
                while (iter.hasNext()) {
                    try {
                        MessageObject queueObject = iter.next();
                        long y = queueObject.getJsonObject().getLong("TimeMs");
                        long x = messageObject.getJsonObject().getLong("TimeMs");

                        if (y < x) {
                            iter.remove();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while removing packet from queue" + e.getMessage());
                    }
                }
            }
        }
    }

    // The app is alerted about heading accuracy before the heading array is updated and before the
    // debug listener is told.
    @Override
    public void didUpdateHeading(double trueNorth, int status, float[] headingArray) {
        shouldIntimateAppAboutHeadingAccuracy(status);
        updateHeadingArray(trueNorth, status, headingArray);
        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.didUpdateHeading(trueNorth, status, headingArray);
        }
    }

    // Writes the display rotation as text under "Orientation". Without a WindowManager the
    // rotation stays 0, so the text is "ROTATION_0". A rotation outside the four constants writes
    // an empty string.
    private void getDisplayOrientation(JSONObject jsonObject) throws JSONException {
        String rotation_text = "";
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = 0;
        if (mgr != null) {
            rotation = mgr.getDefaultDisplay().getRotation();
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation_text = "ROTATION_0";
                break;

            case Surface.ROTATION_90:
                rotation_text = "ROTATION_90";
                break;

            case Surface.ROTATION_180:
                rotation_text = "ROTATION_180";
                break;

            case Surface.ROTATION_270:
                rotation_text = "ROTATION_270";
                break;
        }
        jsonObject.put("Orientation", rotation_text);
    }


    // An entry is appended on every call. When the input is null or not exactly three values, the
    // appended entry is an empty object. Time is stored in seconds: 1500 ms becomes 1.5.
    @Override
    public void didUpdateGyroscope(float[] gyroscopeValue, double timestampInMillis) {

        if (updatedGyroscope == null) {
            updatedGyroscope = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (gyroscopeValue != null && gyroscopeValue.length == 3) {
            try {

                jsonObject.put("X", gyroscopeValue[0]);
                jsonObject.put("Y", gyroscopeValue[1]);
                jsonObject.put("Z", gyroscopeValue[2]);
                jsonObject.put("Time", timestampInMillis / 1e3);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateGyroscope");
                }
            }
        }
        // The append happens under lock, so concurrent sensor callbacks do not interleave writes
        // to the shared array.
        try {
            lock.lock();
            updatedGyroscope.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

    // Same rules as the gyroscope: exactly three values, time in seconds, one entry appended per
    // call.
    @Override
    public void didUpdateRawAcceleration(float[] rawAccelerationValue, double timestampInMillis) {

        if (updatedRawAcceleration == null) {
            updatedRawAcceleration = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (rawAccelerationValue != null && rawAccelerationValue.length == 3) {
            try {

                jsonObject.put("X", rawAccelerationValue[0]);
                jsonObject.put("Y", rawAccelerationValue[1]);
                jsonObject.put("Z", rawAccelerationValue[2]);
                jsonObject.put("Time", timestampInMillis / 1e3);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateRawAcceleration");
                }
            }
        }

        try {
            lock.lock();
            updatedRawAcceleration.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

    // Same rules as the gyroscope: exactly three values, time in seconds, one entry appended per
    // call.
    @Override
    public void didUpdateMagneticField(float[] magneticFieldValue, double timestampInMillis) {
        if (updatedMagneticField == null) {
            updatedMagneticField = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (magneticFieldValue != null && magneticFieldValue.length == 3) {
            try {

                jsonObject.put("X", magneticFieldValue[0]);
                jsonObject.put("Y", magneticFieldValue[1]);
                jsonObject.put("Z", magneticFieldValue[2]);
                jsonObject.put("Time", timestampInMillis / 1e3);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateMagneticField");
                }
            }
        }
        try {
            lock.lock();
            updatedMagneticField.put(jsonObject);
        } finally {
            lock.unlock();
        }

    }

    // Same rules as the gyroscope: exactly three values, time in seconds, one entry appended per
    // call.
    @Override
    public void didUpdateGravity(float[] gravityVector, double timestampInMillis) {
        if (updatedGravity == null) {
            updatedGravity = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (gravityVector != null && gravityVector.length == 3) {
            try {
                jsonObject.put("X", gravityVector[0]);
                jsonObject.put("Y", gravityVector[1]);
                jsonObject.put("Z", gravityVector[2]);
                jsonObject.put("Time", timestampInMillis / 1e3);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateGravity");
                }
            }
        }

        try {
            lock.lock();
            updatedGravity.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

    // Requires exactly four components and also stores the fourth as W.
    @Override
    public void didUpdateGameRotationVector(float[] gameRotationVector,
                                            double timestampInMillis) {

        if (updatedGameRotationVector == null) {
            updatedGameRotationVector = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (gameRotationVector != null && gameRotationVector.length == 4) {
            double timestamp = (timestampInMillis) / 1e3;
            try {

                jsonObject.put("Time", timestamp);
                jsonObject.put("X", gameRotationVector[0]);
                jsonObject.put("Y", gameRotationVector[1]);
                jsonObject.put("Z", gameRotationVector[2]);
                jsonObject.put("W", gameRotationVector[3]);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateGameRotationVector");
                }
            }
        }
        try {
            lock.lock();
            updatedGameRotationVector.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

    // Accepts three or more values but records only the first three.
    @Override
    public void didUpdateUncalibratedGyroscope(float[] gyroscopeUncalibratedValue,
                                               double timestampInMillis) {

        if (updatedUncalibratedGyroscope == null) {
            updatedUncalibratedGyroscope = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        if (gyroscopeUncalibratedValue != null && gyroscopeUncalibratedValue.length >= 3) {
            try {

                jsonObject.put("X", gyroscopeUncalibratedValue[0]);
                jsonObject.put("Y", gyroscopeUncalibratedValue[1]);
                jsonObject.put("Z", gyroscopeUncalibratedValue[2]);
                jsonObject.put("Time", timestampInMillis / 1e3);
            } catch (JSONException e) {
                if (ERROR) {
                    MistLog.e(tag, "JSONException in didUpdateGyroscope");
                }
            }
        }
        try {
            lock.lock();
            updatedUncalibratedGyroscope.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

    // Guards appends to the six sensor JSON arrays.
    private final Lock lock;

    // volatile so that a replaced queue reference is visible to every thread.
    private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue;

}
