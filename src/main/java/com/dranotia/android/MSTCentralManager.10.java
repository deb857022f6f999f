package com.dranotia.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central manager that receives callbacks from the websocket, REST, beacon, sensor and virtual
 * beacon managers and forwards results to the host's debug and ranging listeners. The single lock
 * guards the buffered heading and altitude arrays, which are filled from sensor callbacks.
 */
public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener,
        MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {
    protected static String tag;

    public static boolean ERROR;
    public static boolean DEBUG;
    public static boolean VERBOSE;
    /**
     * These flags are static, so every instance shares them; volatile makes a write on one thread
     * visible to the others.
     */
    private static volatile boolean isFirstDRInternalData;
    private static volatile boolean enabledPacketLogging;

    private static int logLevel;
    private static int userLogLevel;
    private final Lock lock;

    private JSONArray updatedHeading = null;
    private JSONArray updatedAltitude = null;
    private MistWebSocketManager webSocketManagerProducer;
    private MistRestApiManager mistRestApiManager;
    private MSTCentralManagerDebugListener mstCentralManagerDebugListener;
    private JSONObject clientInformation;
    private String walkToolTopic;
    private double drClientHeading;
    private double drOffsetHeading;
    private MistBeaconManager mistBeaconManager;
    private MistVirtualBeaconManager mistVirtualBeaconManager;
    private boolean shouldUpdateAppAboutHeadingAccuracy = false;
    private HashMap<String, Integer> requestInTimeIntsHistoric;
    private MistLocationAdvanceListener mistLocationAdvanceListener;

    Context context;
    private String appName;
    private String appVersion;

    private volatile boolean isStartRfRecordingInitiated;
    private volatile boolean isConnected;

    /**
     * Missing sensor components are stored as 0.0, so a null or short values array still yields a
     * complete entry. Time is epoch seconds with a fraction, for example 1500 ms past a second
     * gives x.5.
     */
    private void updateHeadingArray(double magneticHeading, int accuracy, float[] values) {
            if (updatedHeading == null) {
                updatedHeading = new JSONArray();
            }
            JSONObject headingInfo = new JSONObject();
            try {
                headingInfo.put("magnetic", magneticHeading);
                headingInfo.put("accuracy", accuracy);
                headingInfo.put("GeoX", values != null && values.length >= 1 ? values[0] : 0.0);
                headingInfo.put("GeoY", values != null && values.length >= 2 ? values[1] : 0.0);
                headingInfo.put("GeoZ", values != null && values.length >= 3 ? values[2] : 0.0);
                headingInfo.put("Time", System.currentTimeMillis() / 1000.0);
                // The append takes the same lock as the altitude buffer, so other code holding the
                // lock sees whole entries.
                try {
                    lock.lock();
                    updatedHeading.put(headingInfo);
                } finally {
                    lock.unlock();
                }
            } catch (Exception e) {
                if (MSTCentralManager.ERROR)
                    MistLog.e(tag, "Exception in adding heading information");
            }
    }

    @Override
    public void didUpdateAltitude(float altitude, float delta) {
        updateAltitude(altitude, delta);
    }

    /**
     * The whole update runs under the lock, including creating the array on first use.
     */
    private void updateAltitude(double altitude, double delta) {
        try {
            lock.lock();
            if (updatedAltitude == null) {
                updatedAltitude = new JSONArray();
            }

            JSONObject altitudeInfo = new JSONObject();
            try {
                updatedAltitude.put(altitude);
            } catch (JSONException e) {
                if (MSTCentralManager.ERROR)
                    MistLog.e(tag, "JSONException in adding altitude information");
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * The net effect is that the flag is true exactly when the latest accuracy is below 2. For
     * example, 1 sets it and 2 or 3 clears it.
     */
    private void shouldIntimateAppAboutHeadingAccuracy(int accuracy) {
                if (!shouldUpdateAppAboutHeadingAccuracy) {
                    if (accuracy < 2) {
                        shouldUpdateAppAboutHeadingAccuracy = true;
                    }
                } else {
                    if (accuracy >= 2) {
                        shouldUpdateAppAboutHeadingAccuracy = false;
                    }
                }
    }

    private String sdkName;

    private String getDateString() {
        Date now = new Date();
        TimeZone z = TimeZone.getTimeZone("UTC");
        // The pattern 'SSSS' pads milliseconds to four digits, so 123 ms prints as "0123".
        // Locale.US keeps the digits ASCII, and the time zone is UTC so the trailing 'Z' is
        // accurate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
        sdf.setTimeZone(z);

        return sdf.format(now);
    }

    private String getDateStringForRFRecording() {
        Date now = new Date();
        TimeZone z = TimeZone.getTimeZone("UTC");
        // The result has no colons or spaces, so it can be used inside a recording name or file
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        sdf.setTimeZone(z);

        return sdf.format(now);
    }

    private boolean dwellingState;
    private String timeStamp;

    public void setDwell(boolean state, String timeStamp) {
            dwellingState = state;
            this.timeStamp = timeStamp;
    }

    private String dateMarkerVisited;
    private int startX;
    private int startY;
    private int staticX;
    private int staticY;
    private int endX;
    private int endY;
    private String comment;
    private String walkComment;
    private Date commentTime;
    private LatLng commentedLocation;
    private String rfRecordingId;
    private String waypointName;

    private volatile boolean shouldSendDRInternalsAlways;
    private int commentCounter;
    private boolean isCommentingModeOn;
    private static boolean isRecordingCompleted;

    private String collectionStatus;
    private int collectionCounter;
    private boolean isDataCollectionOn;

    private JSONObject messageObject;
    private boolean didSpotVbeacon;
    private int walkSecondsCounter;
    private boolean shouldSendPressure;
    private Date vbeaconSpotDate;

    /**
     * An endX or endY of -1 means no destination, which the three-argument setMarkerInformation
     * sets. If collectionStatus was never set, equals() throws a NullPointerException; the catch
     * below ends the method, and fields set up to that point keep their values.
     */
    private void sendDataCollectionData(JSONObject dataSent) {
        JSONObject data = new JSONObject();
        JSONObject dataMarker = new JSONObject();

        try {
            //If data is available, add it to the JSONarray
            if (endX != -1 && endY != -1) {
                dataMarker.put("Date", dateMarkerVisited);
                JSONObject startObj = new JSONObject();
                startObj.put("X", startX);
                startObj.put("Y", startY);
                dataMarker.put("Actual", startObj);
                JSONObject endObj = new JSONObject();
                endObj.put("X", endX);
                endObj.put("Y", endY);
                dataMarker.put("Dest", endObj);
            }
            // A marker with a destination counts as motion and restarts the walk-seconds count.
            if (collectionStatus.equals("start")) {
                dataMarker.put("Collection", "collection is in progress");
                if (endX != -1 && endY != -1) {
                    dataMarker.put("Motion", 1);
                    walkSecondsCounter = 0;
                } else {
                    dataMarker.put("Motion", 0);
                }
            }

            if (collectionStatus.equals("accuracy")) {
                dataMarker.put("Collection", "collection is in progress");
                if (endX != -1 && endY != -1) {
                    dataMarker.put("Motion", 1);
                    walkSecondsCounter = 0;
                } else {
                    dataMarker.put("Motion", 0);
                }
            }

            if (isDataCollectionOn) {
                if (walkComment != null) {
                    dataMarker.put("Comment", walkComment.replace("\n", ""));
                }
            }
            if (messageObject != null)
                messageObject.put("Marker", dataMarker);

            // A spotted vbeacon is reported once, then the flag and date are cleared.
            if(didSpotVbeacon && messageObject!= null) {
                messageObject.put("Vbeacon", "Spotted a vbeacon at " + vbeaconSpotDate.toString());
                didSpotVbeacon = false;
                vbeaconSpotDate = null;
            }
            // Notes are attached on five consecutive calls. On the sixth call the counter resets
            // and commenting mode switches off. This needs commentTime and commentedLocation set
            // first, or the NullPointerException catch ends the method.
            if (isCommentingModeOn) {
                if (commentCounter < 5) {

                    JSONObject commentObject = new JSONObject();
                    commentObject.put("Date", commentTime.toString());
                    String loc = commentedLocation.latitude + ", " + commentedLocation.longitude;
                    commentObject.put("Location", loc);
                    commentObject.put("Comment", comment);
                    messageObject.put("Notes", commentObject);
                    commentCounter++;
                } else {
                    commentCounter = 0;
                    isCommentingModeOn = false;
                }
            }

            // The bundle is built only for a marker with a destination while collection status is
            // "start" or "accuracy".
            if (endX != -1 && endY != -1) {
                if (collectionStatus.equals("start") || collectionStatus.equals("accuracy")) {
                    //Bundle everything into a JSONObject to be sent over
                    data.put("topic", walkToolTopic);
                    data.put("Request", dataSent);
                    data.put("hashkey", "");
                    data.put("Date", getDateString());
                    data.put("MistID", getMistUUID());
                    data.put("TestID", sdkName);

                    //appID
                    if (getAppName() != null && getAppVersion() != null) {
                        data.put("AppID", getAppName() + " " + getAppVersion());

                    } else {
                        data.put("AppID", "Unknown");
                    }
                    JSONObject deviceObject = new JSONObject();
                    deviceObject.put("UniqueID", getMistUUID());
                    deviceObject.put("Model", MistInfoCollector.getModelInfo());
                    data.put("Device", deviceObject);
                }
            }
        } catch (JSONException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(tag, "JSON exception in sending data collection data");
        } catch (NullPointerException e) {
            if (MSTCentralManager.VERBOSE)
                MistLog.e(tag, "Null pointer exception in sendStaticData");
        }
    }

    /**
     * Every overload clears rfRecordingId and waypointName. The longer overloads chain through the
     * shorter ones and then set their own extra field.
     */
    protected void setMarkerInformation(String date, int sX, int sY, int eX, int eY, String comment) {
        dateMarkerVisited = date;
        startX = sX;
        startY = sY;
        endX = eX;
        endY = eY;
        walkComment = comment;
        staticX = startX;
        staticY = startY;
        rfRecordingId = "";
        waypointName = "";
    }

    /**
     * Setting endX and endY to -1 marks a static point with no destination.
     */
    private void setMarkerInformation(String date, int sX, int sY) {
        dateMarkerVisited = date;
        startX = sX;
        startY = sY;
        endX = -1;
        endY = -1;
        staticX = startX;
        staticY = startY;
        rfRecordingId = "";
        waypointName = "";
    }

    private void setMarkerInformation(String date, int sX, int sY, String rfId) {
        setMarkerInformation(date, sX, sY);
        rfRecordingId = rfId;
    }

    public void setMarkerInformation(String date, int sX, int sY, String rfId, String name) {
        setMarkerInformation(date, sX, sY, rfId);
        waypointName = name;
    }

    /**
     * Nothing is requested unless the websocket is connected; otherwise the debug listener, if
     * any, gets a failure. The flags are set before the REST call, so they are already in place
     * when its response arrives.
     */
    public void startRFDiagRecording(String tag, String protocol, String band, String option) {
        if(isConnected) {
            isRecordingCompleted = false;
            isFirstDRInternalData = true;
            isStartRfRecordingInitiated = true;
            String time = String.format("%1s", getDateStringForRFRecording());
            mistRestApiManager.startRFDiagRecording(time, protocol, band);
        } else {
            if(mstCentralManagerDebugListener != null) {
                mstCentralManagerDebugListener.onStartRFRecordingResponse("", false, "Websocket is not connected");
            }
        }
    }

    /**
     * The initiated flag is cleared before the stop request is sent.
     */
    public void stopRFDiagRecording(String name, String id){
        if(isConnected) {
            isStartRfRecordingInitiated = false;
            mistRestApiManager.stopRFDiagRecording(name, id);
        } else {
            if(mstCentralManagerDebugListener != null) {
                mstCentralManagerDebugListener.onStopRFRecordingResponse(false, "Websocket is not connected", 0);
            }
        }
    }

    private double slope;
    private Date startTime;
    private Date endTime;
    private double velocity;

    /**
     * A null status throws here. "start" and "accuracy" reset the counter; getCollectionCounter
     * resets it on "stop".
     */
    public void setCollectionStatus(String status) {
        collectionStatus = status;
        if (collectionStatus.equals("start") || collectionStatus.equals("accuracy")) {
            collectionCounter = 0;
        }
    }

    /**
     * For example, start (0,0) and end (3,4) give a distance of 5.
     */
    private double calculateDistance() {
        return Math.sqrt(Math.abs((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)));
    }

    private void calculateVelocity() {
        if(MSTCentralManager.DEBUG) {
            MistLog.d("Mist Debug", "Velocity Start Time: " + startTime);
            MistLog.d("Mist Debug", "Velocity End Time: " + endTime);
        }
        // The velocity keeps its previous value when the elapsed time is 0 or negative, or when
        // either time is null.
        if (calculateTotalTimeInSecs() > 0) {
            velocity = calculateDistance() / calculateTotalTimeInSecs();
        }
    }

    private double calculateTotalTimeInSecs() {
        if (endTime == null || startTime == null) {
            return 0;
        }
        // This is long division, so the seconds are truncated before the conversion to double. For
        // example, 1999 ms gives 1 and 999 ms gives 0.
        return ((endTime.getTime() - startTime.getTime()) / 1000);
    }

    private void calculateSlope() {

        // A vertical segment has no finite slope, so POSITIVE_INFINITY is used as its marker.
        // calculateNextX and calculateNextY test for it.
        if (endX != startX) {
            slope = (double) (endY - startY) / (endX - startX);
        } else {
            slope = Double.POSITIVE_INFINITY;
        }
    }

    private double calculateNextX(int milliSeconds) {
        if (slope != Double.POSITIVE_INFINITY) {
            // This moves velocity*milliSeconds along the line. For slope 4/3 the x step is that
            // length times 3/5, so a length of 5 from (0,0) lands at x=3 and then y=4.
            return startX + (velocity * milliSeconds) / (Math.sqrt(1 + (slope * slope)));
        }
        return startX;
    }

    private double calculateNextY(int milliSeconds) {
        if (slope != Double.POSITIVE_INFINITY) {
            return startY + slope * (calculateNextX(milliSeconds) - startX);
        }
        // On a vertical line x stays fixed and the whole step goes to y.
        return startY + velocity * milliSeconds;
    }

    protected int getCollectionCounter() {
        if (collectionStatus.equals("stop")) {
            collectionCounter = 0;
        }
        return collectionCounter;
    }

    protected void startCommenting() {
        isCommentingModeOn = true;
    }

    protected void stopCommenting() {
        isCommentingModeOn = false;
    }

    protected void setCommentingLocation(LatLng location) {
        commentedLocation = location;
    }

    protected void setComment(String comment) {
        this.comment = comment;
    }

    protected void setCommentTime(Date time) {
        commentTime = time;
    }

    public void setAppInformation(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    /**
     * When no name was set or it is empty, the name is read from the context.
     */
    private String getAppName() {
        return TextUtils.isEmpty(appName) ? MistInfoCollector.getAppName(context) : appName;
    }

    private String getAppVersion() {
        return TextUtils.isEmpty(appVersion) ? MistInfoCollector.getAppVersion(context) : appVersion;
    }

    /**
     * The working level and the user level are always set together.
     */
    private void setLogLevel(int log_level) {
        logLevel = log_level;
        userLogLevel = logLevel;
    }
    public String getDeviceInformation(){
        if (clientInformation == null) {
            return "Mist ID: " + getMistUUID();
        } else {
            return "Name: " + clientInformation + "\nMist ID: " + getMistUUID();
        }
    }

    private void provideBeaconInfoForDebug(JSONArray beaconInfo) {
        try {
            // Parsing the string form gives an independent copy, so adding RSSICount leaves the
            // caller's array unchanged. An entry without an "RSSIs" array throws, and then the
            // listener gets nothing for this batch.
            JSONArray beaconInfoTemp = new JSONArray(beaconInfo.toString());
            for (int i = 0; i < beaconInfo.length(); i++) {
                beaconInfoTemp.getJSONObject(i).put("RSSICount", beaconInfoTemp.getJSONObject(i).getJSONArray("RSSIs").length());
            }
            if(mstCentralManagerDebugListener != null) {
                mstCentralManagerDebugListener.onBeaconsSent(beaconInfoTemp);
                if(MSTCentralManager.DEBUG) {
                    MistLog.d(tag, "Beacon Info for host application: " + beaconInfoTemp.toString());
                }
            }
        } catch (JSONException e) {
            if(MSTCentralManager.ERROR) {
                MistLog.e(tag, "JSON error while creating JsonArray of beacon info for debug. " + e.getMessage());
            }
        }
    }

    private void providePleAndInterceptForDebug(JSONObject response) {
        try {
            if(response != null && mstCentralManagerDebugListener != null) {
                // If either key is missing, getInt throws and the listener is not called.
                int ple = response.getInt("Ple");
                int intercept = response.getInt("Intercept");
                mstCentralManagerDebugListener.onPleAndInterceptUpdate(ple, intercept);
                if(MSTCentralManager.DEBUG) {
                    MistLog.d(tag, "Ple and Intercept Info for host application ple: " + ple + " intercept: " + intercept);
                }

            }
        } catch (JSONException e) {
            if(MSTCentralManager.ERROR) {
                MistLog.e(tag, "JSON error while extracting Ple and Intercept for debug. " + e.getMessage());
            }
        }
    }
    private void provideSendRateForDebug(long sendRate) {
        if(mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onSendRateUpdate(sendRate);
            if(MSTCentralManager.DEBUG) {
                MistLog.d(tag, "Send rate Info for host application, send rate in milliseconds :" + sendRate);
            }
        }
    }

    @Override
    public void onRestartScan(long restartScanRate) {
        if(mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.onRestartScanRateUpdate(restartScanRate);
            if(MSTCentralManager.DEBUG) {
                MistLog.d(tag, "Restart scan rate Info for host application, restart scan rate in milliseconds :" + restartScanRate);
            }
        }
    }

    private void provideRequestInTimeInt(long requestInTimeInt) {
         try {
             if (mstCentralManagerDebugListener != null) {
                 mstCentralManagerDebugListener.onRequestInTimeInt(requestInTimeInt);
                 if (MSTCentralManager.DEBUG) {
                     MistLog.d(tag, "Latency of current packet for host application, in milliseconds :" + requestInTimeInt);
                 }
             }
             // The latency is bucketed to one decimal in seconds and values above 2 go into a
             // single "2.0" bucket. For example, 1234 ms gives "1.2" and 3500 ms gives "2.0". The
             // listener above has already received the raw value.
             String latency = String.format("%.1f", requestInTimeInt / 1000F);
             if(Float.valueOf(latency) > 2) {
                 latency = Float.toString(2L);
             }
             Integer temp = requestInTimeIntsHistoric.get(latency);
             if (temp == null || temp == 0) {
                 requestInTimeIntsHistoric.put(latency, 1);
             } else {
                 requestInTimeIntsHistoric.put(latency, temp + 1);
             }
             if (mstCentralManagerDebugListener != null) {
                 mstCentralManagerDebugListener.onRequestInTimeIntHistoric(requestInTimeIntsHistoric);
                 if(MSTCentralManager.DEBUG) {
                     MistLog.d(tag, "Historic Latency of packets grouped together for host application :" + requestInTimeIntsHistoric.toString());
                 }
             }
        } catch (Exception e) {
             if(MSTCentralManager.ERROR) {
                 MistLog.e(tag, "Exception while preparing latency info for debug. " + e.getMessage());
             }
        }
    }

    private boolean isWriteDRResultEnabled;

    public void isWriteDRResult(boolean isWriteDR) {
        isWriteDRResultEnabled = isWriteDR;
    }

    private volatile Handler prepareDataHandler;
    private volatile HandlerThread prepareDataHandlerThread;
    private Runnable prepareDataTask;

    private void startPrepareDataTask() {
        // Calling this again is harmless. The task is posted only when the handler is newly
        // created, so repeated starts never queue it twice.
        if(prepareDataHandlerThread == null) {
            prepareDataHandlerThread = new HandlerThread("prepareDataHandlerThread");
            prepareDataHandlerThread.start();
        }
        if(prepareDataHandler == null) {
            prepareDataHandler = new Handler(prepareDataHandlerThread.getLooper());
            prepareDataHandler.post(prepareDataTask);
        }
    }

    void stopPrepareDataTask() {
        // Pending runs of the task are removed before the thread quits. Clearing both fields lets
        // the next start create a fresh thread and handler.
        if(prepareDataHandler != null) {
            prepareDataHandler.removeCallbacks(prepareDataTask);
            prepareDataHandler = null;
        }
        if(prepareDataHandlerThread != null) {
            // quitSafely lets messages that are already due finish, then drops later ones.
            prepareDataHandlerThread.quitSafely();
            prepareDataHandlerThread = null;
        }
    }

    @Override
    public void didBluetoothStateChange(boolean isBleTurnedOn) {

    }

    public void startRangingBeaconsInRegion(MSTBeaconRegion region, MistRangeNotifier rangeNotifier) {
        if(mistVirtualBeaconManager != null) {
            mistVirtualBeaconManager.startRangingBeaconsInRegion(region, rangeNotifier);
        }
    }

    public void stopRangingBeaconsInRegion(MSTBeaconRegion region, MistRangeNotifier rangeNotifier) {
        if(mistVirtualBeaconManager != null) {
            mistVirtualBeaconManager.stopRangingBeaconsInRegion(region, rangeNotifier);
        }
    }

    @Override
    public void setRangeBeacons(List<MSTBeacon> vBeaconsDiscovered, MSTBeaconRegion beaconRegion) {
        // Every registered notifier receives the same discovered list and region.
        Set<MistRangeNotifier> rangeNotifiers = mistVirtualBeaconManager != null ? mistVirtualBeaconManager.getRangingNotifiers() : null;
        if(mistVirtualBeaconManager != null && rangeNotifiers != null) {
            for (MistRangeNotifier rangeNotifier : rangeNotifiers) {
                rangeNotifier.didRangeBeaconsInRegion(vBeaconsDiscovered, beaconRegion);
            }
        }
    }
    private int compassOffset;
    private boolean useOffset;

    public void setCompassOffset(int compassOffset) {
        this.compassOffset = compassOffset;
    }

    public void setUseOffset(boolean enable) {
        useOffset = enable;
    }

    private boolean dDead;

    public void setdDead(boolean isDDead) {
        dDead = isDDead;
    }

    public void setSendPressure(boolean enable){
        shouldSendPressure = enable;
    }
    public void enableSendingAllBeaconsData(boolean enable) {
        // The beacon manager's flag is kept in step so both sides agree on data collection.
        isDataCollectionOn = enable;
        if (mistBeaconManager != null) {
            mistBeaconManager.isDataCollectionOn = enable;
        }
    }

    public void sendDRInternalsAlways(boolean sendDRInternals){
        shouldSendDRInternalsAlways = sendDRInternals;
    }

    public void useLE(boolean useLE) {
        // This goes to the LocalCloud singleton, so the setting applies process-wide, not per
        // manager.
        LocalCloud.getInstance().setUseLE(useLE);
    }
    public void initializeDR() {
       LocalCloud.getInstance().initializeDR();
    }

    public void startPacketLogging() {
        // The old log file is deleted first so each logging session starts from an empty file.
        Utils.deleteFile("packet_timestamp.txt");
        setEnabledPacketLogging(true);
    }

    public void stopPacketLogging() {
        setEnabledPacketLogging(false);
    }
    private void setEnabledPacketLogging(boolean isEnabled){
        // The static flag is recorded even when no websocket manager exists yet.
        enabledPacketLogging = isEnabled;
        if (webSocketManagerProducer != null) {
            webSocketManagerProducer.setEnabledPacketLogging(isEnabled);
        }
    }
    private boolean getEnabledPacketLogging(){
        return enabledPacketLogging;
    }
    public double getDrOffsetHeading() {
        return drOffsetHeading;
    }
    public double getDrClientHeading() {
        return drClientHeading;
    }

    public void setMistLocationAdvanceListener(MistLocationAdvanceListener mistLocationAdvanceListener) {
        this.mistLocationAdvanceListener = mistLocationAdvanceListener;
    }

    public void enableRSSITimestamp(boolean enable) {
        if (mistBeaconManager != null) {
            mistBeaconManager.enableRSSITimestamp(enable);
        }
    }

    @Override
    public void onReceivedTime(WebSocket conn, String text) {

    }

}
