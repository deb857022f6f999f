package com.dranotia.android;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the web socket, REST query, beacon, common, sensor and virtual beacon listener
 * interfaces. It builds each outgoing packet from the buffered sensor, marker, latency and map
 * state.
 */
public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener, MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {
    private static final String TAG;
    private static boolean isRecordingCompleted;
    private MSTMap mstMap;
    public static boolean ERROR;
    public static boolean WARN;
    public static boolean INFO;
    public static boolean DEBUG;
    protected static String tag;
    private Date currentDateTime;
    private MistLocationManager mistLocationManager;
    private String waypointName;


    private long totalRequests;
    private long timedOutRequests;
    private long unansweredRequests;
    private long responseLatency;
    private double backendLatency;
    private MistRestApiManager mistRestApiManager;
    private String dateMarkerVisited;
    private long restStart;
    private JSONArray mapCache;
    private MistSensorManager mistSensorManager;
    private long webSocketCounter;
    private long responseWebsocketCounter;
    private long sendStart;
    private String rfRecordingId;
    private AppMode appMode;
    private BackgroundState backgroundState;
    private int backgroundSendCounter;
    private int requestCounter;
    private MistBeaconManager mistBeaconManager;
    private int commentCounter;
    private boolean isMapRequested;
    private long noInternet;
    private double sendDurationInBackgroundInMins;
    private boolean shouldStopAndDisconnect;
    private boolean isCommentingModeOn;
    private Date commentTime;
    private String comment;
    private long mapChangeCounter;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int staticX;
    private int staticY;
    private boolean didGetBeacons;
    private MistWebSocketManager webSocketManagerProducer;
    private int numMessageSentWithNoResponseCounter;
    private boolean shouldSendLocationResponseAlways;
    private boolean shouldSwitchToOSLocation;
    private boolean shouldUpdateAppAboutHeadingAccuracy;
    private MSTCentralManagerListener mstCentralManagerListener;
    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;
    private String collectionStatus;
    private boolean isStoreSiteMapListToLocalCloudCalled;
    private long responseSeqNum;
    private String timeStamp;
    private volatile AtomicLong seqNum;
    private boolean isFirstTime;
    private boolean shouldSendPressure;
    private String walkComment;
    private boolean isDataCollectionOn;
    private int walkSecondsCounter;
    private boolean dwellingState;
    private boolean didSpotVbeacon;
    private String mapIdFromLEResult;
    private LatLng commentedLocation;
    private Date vbeaconSpotDate;
    private int sentCount;
    private JSONObject messageObject;
    private JSONArray updatedUncalibratedGyroscope;
    private JSONArray updatedGyroscope;
    private JSONArray updatedAltitude;
    private JSONArray updatedGameRotationVector;
    private JSONArray updatedGravity;
    private JSONArray updatedRawAcceleration;
    private JSONArray updatedMagneticField;
    private JSONArray updatedMagneticHeading;
    private JSONArray updatedLinearAcceleration;
    private boolean isSending;
    private final Lock lock;
    /**
     * Starts true. While it stays true, no packet goes over the web socket, yet sequence numbers,
     * metrics and logs still advance as if one had.
     */
    private volatile boolean queueOnly = true;
    private String[] siteIdArray;



    /**
     * Hands off the accumulated message and starts a fresh one, so data added after the swap lands
     * in the next packet. If shouldSend is false or the swap fails, the packet is dropped and
     * sentCount drops back to 0.
     */
    private void sendInformation(boolean shouldSend, JSONObject YMapObject) {
        JSONObject messageToSend;
        try {
            synchronized (lock) {
                messageToSend = messageObject;
                messageObject = new JSONObject();
            }
        } catch (ConcurrentModificationException e) {
            if (ERROR) {
                MistLog.e(tag, "ConcurrentModificationException");
            }
            messageToSend = null;
            shouldSend = false;
        }
        // Cleared before any early exit or exception, so a failed send never leaves the flag
        // stuck.
        isSending = false;
        if (shouldSend) {
            try {
                if (isFirstTime) {
                    if (didGetBeacons) {
                        if (INFO) {
                            MistLog.i("Mist Info", "Got the beacons");
                        }
                    } else if (INFO) {
                        MistLog.i("Mist Info", "Waiting for beacons");
                    }
                }
                if (INFO) {
                    MistLog.i(tag, "Begin sending JSON. Waiting for LE results");
                }
                if (mstCentralManagerListener != null) {
                    mstCentralManagerListener.receivedLogMessageForCode("Begin sending JSON. Waiting for LE results",
                            MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
                    mstCentralManagerListener.receivedVerboseLogMessage("Begin sending JSON. Waiting for LE results");
                }
                if (mstCentralManagerIndoorOnlyListener != null) {
                    mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Begin sending JSON. Waiting for LE results",
                            MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
                    mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage("Begin sending JSON. Waiting for LE results");
                }
                // Send in the foreground, or in the background while the sending window is still open
                if (appMode == AppMode.FOREGROUND || (backgroundState == BackgroundState.Sending
                        && backgroundSendCounter < sendDurationInBackgroundInMins * 60.0)) {
                    // Only the first send of a background window records its start time.
                    if (appMode == AppMode.BACKGROUND && ++backgroundSendCounter == 1) {
                        sendStart = System.currentTimeMillis();
                    }
                    if (messageToSend != null && !queueOnly) {
                        totalRequests++;
                        String messageDate = messageToSend.optString("Date");
                        messageToSend.put("DateSent", Utils.getDateString());
                        webSocketManagerProducer.sendCompressedData(MistCompression.getCompressedStream(messageToSend),
                                seqNum.get(), webSocketCounter, messageDate);
                        numMessageSentWithNoResponseCounter++;
                        requestCounter++;
                    }
                    // Reset even when queueOnly blocks the actual send.
                    noInternet = 0;
                } else if (backgroundState == BackgroundState.Sending
                        && backgroundSendCounter >= sendDurationInBackgroundInMins * 60.0) {
                    // Background sending window is over: rest and disconnect
                    backgroundState = BackgroundState.Resting;
                    restStart = System.currentTimeMillis();
                    shouldStopAndDisconnect = true;
                }
                checkIfCorrectiveActionNeedsToBeTaken();
                if (collectionStatus.equals("start") || collectionStatus.equals("accuracy")) {
                    sendDataCollectionData(messageToSend);
                }
                // Incremented after the send, so the packet carries the old value. The debug line
                // below already shows the next one.
                seqNum.incrementAndGet();
                if (DEBUG) {
                    MistLog.d(tag, String.format(Locale.US, "Sending packet %s with seq number %d and websocket counter %d",
                            messageToSend != null ? messageToSend.toString() : null, seqNum.get(), webSocketCounter));
                }
                sentCount++;
                String sentDate = new Date().toString();
                sendMetrics(YMapObject, sentDate);
                sendLogs(YMapObject, sentDate);
            } catch (ConcurrentModificationException e) {
                if (WARN) {
                    MistLog.w(tag, String.format(Locale.US, "Dropping the packet with seq number %d and websocket counter %d",
                            seqNum.get(), webSocketCounter));
                }
                sentCount = 0;
                // A dropped packet produces no positioning result. With both flags set, the OS
                // location is reported in its place.
                if (shouldSendLocationResponseAlways && shouldSwitchToOSLocation) {
                    Location currentLocation = mistLocationManager.getCurrentLocation();
                    Date date = new Date();
                    if (currentLocation != null) {
                        if (INFO) {
                            MistLog.i(tag, "onLocationUpdated: lat = " + currentLocation.getLatitude() + ", lng = "
                                    + currentLocation.getLongitude());
                        }
                        MSTCentralManagerListener listener = mstCentralManagerListener;
                        if (listener != null) {
                            listener.onLocationUpdated(new LatLng(currentLocation.getLatitude(),
                                    currentLocation.getLongitude()), null, SourceType.OS, date);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (WARN) {
                MistLog.w(tag, String.format(Locale.US, "Dropping packet with seq num %d and websocket num %d",
                        seqNum.get(), webSocketCounter));
            }
            sentCount = 0;
        }
    }

    /**
     * Returns null for a null or empty site id, and an empty array when no cached map matches.
     * Entries without "site_id" are skipped. mapCache must already be loaded.
     */
    private JSONArray getListOfAllMapsBelongsToSameSite(String siteId) throws JSONException {
        JSONArray allMapsListOfSingleSite = new JSONArray();
        if (siteId == null || "".equals(siteId)) {
            return null;
        }

        for (int i = 0; i < mapCache.length(); i++) {
            JSONObject singleMap = mapCache.getJSONObject(i);
            if (singleMap.has("site_id") && singleMap.getString("site_id").equals(siteId)) {
                allMapsListOfSingleSite.put(singleMap);
            }

        }
        return allMapsListOfSingleSite;
    }

    private void getTestDataToSendIfApplicable(JSONObject YMapObject) {
        JSONObject marker = null;
        try {

            if (collectionStatus.equals("start")) {
                marker = getMarkerJSONObject();
            }

            if (collectionStatus.equals("accuracy")) {
                marker = getMarkerJSONObject();
            }
            // The marker is built while the status is still "stop", so it reports completion and
            // COMPLETED. Resetting to "none" afterwards means the stop marker goes out in exactly
            // one packet.
            if (collectionStatus.equals("stop")) {
                marker = getMarkerJSONObject();
                collectionStatus = "none";
            }

            if (isDataCollectionOn) {
                if (walkComment != null) {
                    if (marker != null) {
                        marker.put("Comment", walkComment.replace("\n", ""));
                    }
                }
            }

            if (marker != null && YMapObject != null) {
                YMapObject.put("Marker", marker);
            }
            // Reported once and then cleared, so each sighting appears in a single packet.
            if (didSpotVbeacon && YMapObject != null) {
                YMapObject.put("Vbeacon", "Spotted a vbeacon at " + vbeaconSpotDate.toString());
                didSpotVbeacon = false;
                vbeaconSpotDate = null;
            }
            // The same note is attached to five consecutive packets. The sixth call attaches
            // nothing and turns commenting mode off.
            if (isCommentingModeOn && YMapObject != null) {
                if (commentCounter < 5) {
                    JSONObject commentJSON = new JSONObject();
                    commentJSON.put("Date", commentTime.toString());
                    commentJSON.put("Location", commentedLocation.latitude + ", " + commentedLocation.longitude);
                    commentJSON.put("Comment", comment);
                    YMapObject.put("Notes", commentJSON);
                    commentCounter++;
                } else {
                    commentCounter = 0;
                    isCommentingModeOn = false;
                }
            }
        } catch (JSONException | NullPointerException e) {
            if (ERROR) {
                MistLog.e("MistError", "Error in marker");
            }
        }
    }

    private JSONObject getMarkerJSONObject() throws JSONException {

        JSONObject marker = new JSONObject();

        // Any status other than "stop" or "none" counts as in progress, including "start" and
        // "accuracy".
        if (!collectionStatus.equals("stop") && !collectionStatus.equals("none")) {
            marker.put("Collection", "collection is in progress");
        } else {
            marker.put("Collection", "collection is completed");
        }
        if (DEBUG) {
            MistLog.d(tag, "Collection is in progress");
        }

        marker.put("Date", dateMarkerVisited);
        JSONObject actual = new JSONObject();
        actual.put("X", startX);
        actual.put("Y", startY);
        marker.put("Actual", actual);
        JSONObject dest = new JSONObject();
        dest.put("X", endX);
        dest.put("Y", endY);
        marker.put("Dest", dest);
        JSONObject current = new JSONObject();
        current.put("X", staticX);
        current.put("Y", staticY);
        marker.put("Current", current);
        marker.put("StaticX", staticX);
        marker.put("StaticY", staticY);
        marker.put("dwell", dwellingState);
        marker.put("timestamp", timeStamp);

        // A -1 in either destination coordinate means no destination, so the marker is static. A
        // real destination restarts the walk seconds count.
        if (endX == -1 || endY == -1) {
            marker.put("Motion", 0);
        } else {
            marker.put("Motion", 1);
            walkSecondsCounter = 0;
        }

        // Recording fields are added only when a recording id is set. The static completion flag
        // is raised only by a "stop" marker.
        if (!TextUtils.isEmpty(rfRecordingId)) {
            marker.put("RecordingId", rfRecordingId);
            marker.put("WaypointName", waypointName);
            if (collectionStatus.equalsIgnoreCase("start")) {
                marker.put("RecordingStatus", "IN_PROGRESS");
            } else if (collectionStatus.equalsIgnoreCase("stop")) {
                marker.put("RecordingStatus", "COMPLETED");
                isRecordingCompleted=true;
            }
        }
        return marker;
    }

    private void getMapDataToSend(JSONObject yaMapObject) throws JSONException {
        if (mstMap != null) {
            // The ppm check avoids dividing by zero. The origin divided by ppm is rounded to three
            // decimals, for example 100 / 3 = 33.333.
            if (mstMap.ppm > 0) {
                if (yaMapObject != null) {
                    yaMapObject.put("originX", Math.round(mstMap.originX / mstMap.ppm * Math.pow(10, 3)) / Math.pow(10, 3));
                    yaMapObject.put("originY", Math.round(mstMap.originY / mstMap.ppm * Math.pow(10, 3)) / Math.pow(10, 3));
                }
            }
        }
    }

    /**
     * -1 means "no new value". Each field is sent once and then reset, so a stale measurement is
     * never repeated. A value of 0 is still sent.
     */
    private void getLatencyDataToSend(JSONObject YMapObject) throws JSONException {
        System.out.println("Socket: RTT: " + responseLatency + " CloudRTT: " + backendLatency);
        if (responseLatency > -1) {
            if (YMapObject != null) {
                YMapObject.put("Latency", responseLatency);
                responseLatency = -1;
            }
        }
        if (backendLatency > -1) {
            if (YMapObject != null) {
                YMapObject.put("CloudLatency", backendLatency);
                backendLatency = -1;
            }
        }

        if (responseSeqNum > -1) {
            if (YMapObject != null) {
                YMapObject.put("RspSeqNum", responseSeqNum);
                responseSeqNum = -1;
            }
        }

        if (responseWebsocketCounter > -1) {
            if (YMapObject != null) {
                YMapObject.put("RspWSNum", responseWebsocketCounter);
                responseWebsocketCounter = -1;
            }
        }
        if (unansweredRequests > -1) {
            if (YMapObject != null) {
                YMapObject.put("OutstReqs", unansweredRequests);
                unansweredRequests = -1;
            }
        }

        if (timedOutRequests > -1) {
            if (YMapObject != null) {
                YMapObject.put("TimeOutReqs", timedOutRequests);
                timedOutRequests = -1;
            }
        }
    }

    private void getSensorDataToSend(JSONObject YMapObject) throws JSONException {
        try {
            // With sensor collection off, the packet carries no sensor keys at all, not even empty
            // arrays.
            if (mistSensorManager == null || !mistSensorManager.isSensorCollectionOn()) {
                return;
            }
            if (currentDateTime != null) {
                // Linear acceleration is read but not replaced, unlike the buffers swapped out
                // below, so the same array is sent again until something else updates it.
                JSONArray linearAcceleration = null;
                try {
                    lock.lock();
                    linearAcceleration = updatedLinearAcceleration;
                } finally {
                    lock.unlock();
                }
                if (linearAcceleration != null) {
                    YMapObject.put("LinearAcc", linearAcceleration);
                } else {
                    YMapObject.put("LinearAcc", new JSONArray());
                }

            } else {
                YMapObject.put("LinearAcc", new JSONArray());
            }

            getCompassInformation(YMapObject);

            getAltitudeInformation(YMapObject);

            getGyroscope(YMapObject);

            getGameRotationVector(YMapObject);

            getDisplayOrientation(YMapObject);

            getGravity(YMapObject);

            getRawAcceleration(YMapObject);

            getMagneticField(YMapObject);
        } catch (NullPointerException e) {
            if (ERROR) {
                MistLog.e(tag, "NPE error while getting sensor data to send " + e.getMessage());
            }
        }

    }

    private void getCompassInformation(JSONObject YMapObject) throws JSONException {
        JSONArray magneticHeading = null;
        try {
            lock.lock();
            magneticHeading = updatedMagneticHeading;
        } finally {
            lock.unlock();
        }

        // Like linear acceleration, the heading buffer is not cleared after reading.
        if (magneticHeading != null) {
            YMapObject.put("Compass", magneticHeading);
        } else {
            YMapObject.put("Compass", new JSONArray());
        }
        // The calibration hint goes out once each time the flag is raised.
        if (shouldUpdateAppAboutHeadingAccuracy) {
            if (mstCentralManagerListener != null) {
                mstCentralManagerListener.onMistRecommendedAction("The Compass isn't calibrated. This will affect accuracy. Please move the device in a figure 8 movement till this message disappears.");
            }

            if (mstCentralManagerIndoorOnlyListener != null) {
                mstCentralManagerIndoorOnlyListener.onMistRecommendedAction("The Compass isn't calibrated. This will affect accuracy. Please move the device in a figure 8 movement till this message disappears.");
            }
            shouldUpdateAppAboutHeadingAccuracy = false;
        }

    }

    private void getRawAcceleration(JSONObject YMapObject) throws JSONException {
        try {
            lock.lock();
            JSONArray rawAcceleration = updatedRawAcceleration;
            updatedRawAcceleration = new JSONArray();
            if (rawAcceleration != null) {
                YMapObject.put("RawAcc", rawAcceleration);
            } else {
                YMapObject.put("RawAcc", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }
    private void getMagneticField(JSONObject YMapObject) throws JSONException {
        try {
            lock.lock();
            JSONArray magneticField = updatedMagneticField;
            updatedMagneticField = new JSONArray();
            if (magneticField != null) {
                YMapObject.put("MagneticField", magneticField);
            } else {
                YMapObject.put("MagneticField", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }

    private void getGravity(JSONObject YMapObject) throws JSONException {
        try {
            lock.lock();
            JSONArray gravity = updatedGravity;
            updatedGravity = new JSONArray();
            if (gravity != null) {
                YMapObject.put("Gravity", gravity);
            } else {
                YMapObject.put("Gravity", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }

    private void getGameRotationVector(JSONObject YMapObject) throws JSONException {
        try {
            lock.lock();
            JSONArray gameRotationVector = updatedGameRotationVector;
            updatedGameRotationVector = new JSONArray();
            if (gameRotationVector != null) {
                YMapObject.put("Quaternion", gameRotationVector);
            } else {
                YMapObject.put("Quaternion", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }


    private void getGyroscope(JSONObject YMapObject) throws JSONException {
        try {
            lock.lock();
            JSONArray gyroscope = updatedGyroscope;
            updatedGyroscope = new JSONArray();
            if (gyroscope != null) {
                YMapObject.put("Gyroscope", gyroscope);
            } else {
                YMapObject.put("Gyroscope", new JSONArray());
            }
            // The uncalibrated gyroscope buffer is discarded here without being sent.
            updatedUncalibratedGyroscope = new JSONArray();
        } finally {
            lock.unlock();
        }

    }

    /**
     * Averages the buffered pressure readings, for example [1000.0, 1002.0] gives 1001.0. An empty
     * buffer gives 0, and a null buffer skips the listener callbacks. Listeners always get the
     * average, but the packet carries it only when shouldSendPressure is set.
     */
    private void getAltitudeInformation(JSONObject YMapObject) throws JSONException {
        JSONArray altitude_;
        double alt = 0;

        try {
            lock.lock();
            altitude_ = updatedAltitude;
            updatedAltitude = new JSONArray();
        } finally {
            lock.unlock();
        }
        if (altitude_ != null) {
            double pres = 0;
            for (int i = 0; i < altitude_.length(); i++) {
                pres += altitude_.getDouble(i);
            }
            if (altitude_.length() > 0) {
                alt = pres / altitude_.length();
            }
            if (mstCentralManagerListener != null) {
                mstCentralManagerListener.onPressureUpdated(alt, new Date());
            }

            if (mstCentralManagerIndoorOnlyListener != null) {
                mstCentralManagerIndoorOnlyListener.onPressureUpdated(alt, new Date());
            }
        }
        YMapObject.put("MilliBars", shouldSendPressure ? alt : 0);
    }


    /**
     * Converts a metre offset to degrees using the WGS 84 equatorial radius, about 111319.49 m per
     * degree. The result is rounded to five decimals. For example, origin 37.0 with offset 111.319
     * gives 36.999. Without an origin it returns 0, which cannot be told apart from a real
     * latitude of 0.
     */
    private double convertedLatitude(double _lat) {
        if (getMapOrigin() != null) {
            // Origin latitude minus changes in metres divided by number of metres per degree of latitude
            return (double) Math.round((getMapOrigin().latitude - (_lat / (6378137.0) * 180 / Math.PI)) * 100000) / 100000;
        }
        return 0;

    }
    private void changeMapIfRequired() {
        try {
            if (mistBeaconManager != null) {
                JSONArray beaconArray = mistBeaconManager.getBeaconInformation();

                // An empty beacon list leaves the current map unchanged.
                if (beaconArray != null && beaconArray.length() > 0) {
                    JSONObject temp = new JSONObject();
                    temp.put("Beacon", beaconArray);

                    MistLog.w(tag, "H% : temp beacon is : " + beaconArray.toString());


                    LocalCloud localCloud = LocalCloud.getInstance();
                    String mapId = localCloud.getMapId(temp);
                    if (mapId != null  && mapId.trim().length() != 0) {

                        // Acts when the beacon-derived map id differs from either the last LE
                        // result or the loaded map.
                        if (mapIdFromLEResult == null || mstMap == null || !mapId.equals(mapIdFromLEResult) || !mstMap.mapId.equals(mapId)) {

                            if (mapCache == null && siteIdArray != null) {
                                // The maps query is sent at most once, guarded by isMapRequested.
                                // Until the cache arrives, mapIdFromLEResult stays unchanged, so
                                // this branch is taken again on later calls.
                                if (!isMapRequested) {
                                    isMapRequested = true;
                                    mistRestApiManager.sendMapsQuery(siteIdArray);
                                }
                            } else {
                                mapIdFromLEResult = mapId;
                                getMapDetailsFromCache();
                                mapChangeCounter++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MistLog.e(tag, e.getMessage());
        }
    }

    private void storeSiteMapListToLocalCloud() {
        try {
            JSONArray singleMapSiteList = getListOfAllMapsBelongsToSameSite(mstMap.getSiteId());
            // Stores the list only once per instance. The flag is set only after a non-null list,
            // so a missing site id lets a later call try again.
            if (singleMapSiteList != null && !isStoreSiteMapListToLocalCloudCalled) {
                isStoreSiteMapListToLocalCloudCalled = true;
                LocalCloud localCloud = LocalCloud.getInstance();
                localCloud.storeMapInfo(singleMapSiteList);
            }
        } catch (Exception e) {
            MistLog.e(TAG, e.getMessage());
        }
    }
}
