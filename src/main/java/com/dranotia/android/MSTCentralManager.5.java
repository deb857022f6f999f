package com.dranotia.android;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.adapter.go.LocalCloud;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.MessageObject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager that starts up Mist localization engine. It provides the
 * interfaces to control the localization engine.
 * <p/>
 * {@link #start()} is called to start localization.
 */

public class MSTCentralManager implements
        MistWebSocketListener,
        MistRestApiQueryResponseListener,
        MistBeaconManagerListener,
        MistCommonManagerListener,
        MistSensorManagerListener,
        MistVirtualBeaconListener {

    private static final String TAG;
    public static boolean ERROR;
    public static boolean WARN;
    public static boolean INFO;
    public static boolean DEBUG;
    public static boolean VERBOSE;

    protected static String tag;

    private MistWebSocketManager webSocketManagerProducer;
    private MistBeaconManager mistBeaconManager;
    private MistSensorManager mistSensorManager;
    private MistRestApiManager mistRestApiManager;
    private MistVirtualBeaconManager mistVirtualBeaconManager;
    private MistLocationManager mistLocationManager;
    private MarvisManager marvisManager;
    private String hostUri;
    private String topic;
    private String sdkName;
    private String defaultAPHUUID;
    private MSTPoint relativeLocation;
    private LatLng location;
    private MSTMap mstMap;
    private boolean isLocationCollectionOn;
    private boolean isAppStarted;
    private boolean shouldSendLocationResponseAlways;
    private boolean isDataCollectionOn;
    private boolean isLastKnownLocationResponsePossible;
    private boolean enableDebugLogging;
    private int noResponseIdleTimeCounter;
    Context context;
    protected String responseString;

    private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue;


    private HashMap<String,HashMap<Integer,Integer[]>> vBLEList;

    private final Lock lock;


    private int sensorScanningRate;
    private int beaconSlidingWindow;
    private boolean isSmoothingOn;
    private double lastX;
    private double lastY;
    private ArrayList<Double> xPrevious;
    private ArrayList<Double> yPrevious;

    /**
     * Listener to this object so the caller can
     * get notification when location update available or when any
     * errors happens.
     * <p/>
     */
    private MSTCentralManagerListener mstCentralManagerListener;

    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;

    /**
     * True if raw RSSIs are sent to the cloud.
     */
    private boolean shouldSendRawRSSIs;

    /*********************************************

     Location Response Handler

     * @param locationData
     *********************************************/
    private void receiveLocationData(String locationData) {

        if (locationData != null) {
            if (VERBOSE) {
                MistLog.v(tag, String.format(Locale.US, "Received location response: %s", locationData));
            }

            // Any non-null response resets the no-response counters, even one that later fails to
            // parse.
            numMessageSentWithNoResponseCounter = 0;
            isLastKnownLocationResponsePossible = true;
            // If parsing fails or a required key is missing, x and y stay 0 and the rest of the
            // method still runs, so listeners are still notified.
            double x = 0, y = 0;
            boolean hasMotion = false;
            String uid = null;
            String timestamp = null;
            String mapName = null;
            if(VERBOSE){
                MistLog.v(tag, String.format(Locale.US, "Received %s as location response", locationData));
            }
            noResponseIdleTimeCounter = 0;
            try {
                JSONObject responseObject = new JSONObject(locationData);
                LocalCloud.getInstance().storeEpResponse(responseObject,this.responseLatency);

                // All four keys must be present; otherwise no field is read and the defaults above
                // are used.
                if (responseObject.has("ReplyPath") && responseObject.has("XFloat") && responseObject.has("YFloat") && responseObject.has("MapName")) {
                    // Provide the Radio Coordinates (PLE) for debugging
                    providePleAndInterceptForDebug(responseObject);

                    if(DEBUG){
                        MistLog.d(tag,String.format(Locale.US,"Converted location response to JSON as %s",responseObject.toString()));
                    }

                    responseObject.getString("ReplyPath");
                    if (responseObject.has("UniqueID")) {
                        uid = responseObject.getString("UniqueID");
                    }
                    if (responseObject.has("Timestamp")) {
                        timestamp = responseObject.getString("Timestamp");
                    }
                    x = responseObject.getDouble("XFloat");
                    y = responseObject.getDouble("YFloat");
                    mapName = responseObject.getString("MapName");
                    if(VERBOSE){
                        MistLog.v(tag,String.format(Locale.US,"Location response: id %s, timestamp %s, x %f, y %f map %s",uid,timestamp,x,y,mapName));
                    }
                    lastX = x;
                    lastY = y;
                    // getBoolean throws when "Motion" is absent; lastX and lastY are already set
                    // by then, and the catch below keeps the parsed x and y.
                    hasMotion = responseObject.getBoolean("Motion");

                    if(responseObject.has("InfoFromTerminator")){
                        JSONObject infoTerminatorObject = responseObject.getJSONObject("InfoFromTerminator");
                        if(infoTerminatorObject.has("Latency_ms")){
                            backendLatency = infoTerminatorObject.getDouble("Latency_ms");
                        }
                    }

                    if (DEBUG) {
                        MistLog.d(tag, "receiveLocationData: " + responseObject);
                    }
                }

            } catch (JSONException e) {

                if(ERROR){
                    MistLog.e(tag, "JSON Extraction error while parsing location response. " + e.getMessage());
                }
                mistLoggingMetricsHub.reportLogMessage("Issue parsing the location response: " + locationData,
                        MistOriginator.CENTRAL_MANAGER, MistLogType.ISSUE_PARSING_JSON);
                mistLoggingMetricsHub.increaseMetrics(MistOriginator.CENTRAL_MANAGER,MistLogType.ISSUE_PARSING_JSON);

            }

            // Smoothing
            if (!isSmoothingOn) {
                // Dropping the history means smoothing starts from an empty window when it is
                // turned back on.
                if (xPrevious != null)
                    xPrevious = null;
                if (yPrevious != null)
                    yPrevious = null;
                if (DEBUG) {
                    MistLog.d(tag, "Smoothing Off");
                }
                responseString = "X " + x + " Y " + y;
            } else {
                if (DEBUG) {
                    MistLog.d(tag, "Smoothing On");
                }
                x = averageX(x);
                y = averageY(y);
                // Rounds to two decimals for the log string only, so 4.8567 is shown as 4.86. The
                // unrounded averages are still used below.
                responseString = "X " + (Math.round(x * 100) / 100.0) + " Y " + (Math.round(y * 100) / 100.0);
                if (DEBUG) {
                    MistLog.d(tag, "Response " + responseString);
                }

            }

            // Listeners get either a one-element array holding the current map or null when no map
            // is set.
            MSTMap arrayList[] = null;
            if (mstMap != null) {
                arrayList = new MSTMap[1];
                arrayList[0] = mstMap;
            }

            Date to = new Date();

            totalResponses++;

            // Convert the location data into GPS coordinates and report them to the listener.

            double latitude = convertedLatitude(y);
            double longitude = convertedLongitude(x);

            if(VERBOSE){
                MistLog.d(tag, String.format(Locale.US, "Converted latitude=%f, longitude=%f", latitude, longitude));
            }
            // An exact 0 in either coordinate is treated as no location. convertedLongitude
            // returns 0 when there is no map origin, so a missing origin ends up here too.
            if(latitude == 0.00 || longitude == 0.00) {
                if(WARN){
                    MistLog.w(tag, "MSTCentralManager: setting the lat long to null");
                }
                location = null;

            }else {
                MistLog.i(tag, "MSTCentralManager: setting the lat long");
                location = new LatLng(latitude,longitude);
            }

            if(INFO){
                MistLog.i(tag, "Receiving location with map");
            }
            String locationUpdatedMessage;

            if (location == null) {
                locationUpdatedMessage = "onLocationUpdated: location = NULL";
            } else {
                locationUpdatedMessage = "onLocationUpdated: lat = " + location.latitude + ", lng = " + location.longitude;
            }

            if(INFO) {
                MistLog.i(tag, locationUpdatedMessage);
            }

            SourceType sourceType = SourceType.MIST;
            // Above 1000 counts as laggy and exactly 0 as unknown; any value from 1 to 1000 stays
            // MIST.
            if (responseLatency > 1000) {
                sourceType = SourceType.MISTLAGGY;
            } else if (responseLatency == 0) {
                sourceType = SourceType.MISTUNKNOWNLAG;
            }

            if (mstCentralManagerListener != null) {
                mstCentralManagerListener.receivedLogMessageForCode(
                        "Receiving location with map",
                        MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeReceivedLE);
                mstCentralManagerListener.receivedVerboseLogMessage("Receiving location with map");
                mstCentralManagerListener.onLocationUpdated(location,
                        arrayList, sourceType, to);
            }
            // The indoor-only listener gets the log messages but never the location.
            if (mstCentralManagerIndoorOnlyListener != null) {
                mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode(
                        "Receiving location with map",
                        MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeReceivedLE);
                mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage("Receiving location with map");
                // Location is not returned for indoor only.
            }

            final String logLEDebug = "BLUEDOT: Using LE (x=" + x + ", y=" + y + ", hasMotion=" + ((hasMotion == true) ? "1" : "0") + ", latency=" + responseLatency
                    + ", Type=0)";
            System.out.println(logLEDebug);
            if(VERBOSE) {
                MistLog.v(tag, logLEDebug);
            }

            if (location != null) {
                if(VERBOSE) {
                    MistLog.v(tag, "Location: " + timestamp + " Lat = " + location.latitude + "; Long = " + location.longitude);
                }else if(VERBOSE){
                    MistLog.v(tag, "Relative Location:" + timestamp + " X = " + relativeLocation.x + " Y = " + relativeLocation.y);
                }
            }

        } else {

            noResponseIdleTimeCounter++;
            mistLoggingMetricsHub.reportLogMessage("No location response received from cloud. Switching to OS location",
                    MistOriginator.CENTRAL_MANAGER, MistLogType.NO_MIST_LOCATION);

           // mistLocationManager and mistLoggingMetricsHub are created in
           // ressurectLocationUpdates, so this branch requires start() to have run first.
           Location OsLocation = mistLocationManager.getCurrentLocation();
           Date to = new Date();


            if (OsLocation != null && INFO) {
                MistLog.i(tag, "onLocationUpdated: lat = " + OsLocation.getLatitude() + ", lng = " + OsLocation.getLongitude());
            }

            if (mstCentralManagerListener != null) {
                mstCentralManagerListener.onLocationUpdated(
                        OsLocation != null ? new LatLng(OsLocation.getLatitude(), OsLocation.getLongitude()) : null,
                        null,
                        SourceType.OS, to);
            }

            // The idle counter wraps back to 0 after eight consecutive null responses.
            if (noResponseIdleTimeCounter == 8) {
                noResponseIdleTimeCounter = 0;
            }
        }
    }

    private double getXWithMapOrigin(LatLng mapOrigin, LatLng location) {
        if (mapOrigin != null) {
            // Earth radius in meters, radians-to-degrees factor
            double x = (location.longitude - mapOrigin.longitude) * Math.cos(mapOrigin.latitude) * 6.378137E06 / 57.29577951308232;
            return Math.round(x);
        } else {
            return 0;
        }
    }

    private	double getYWithMapOrigin(LatLng mapOrigin, LatLng location) {
        if (mapOrigin != null) {
            // Origin minus location, so y grows southward. A location 0.001 degrees south of the
            // origin gives y = 111.
            double y = (mapOrigin.latitude - location.latitude) * 6.378137E06 / 57.29577951308232;
            return Math.round(y);
        } else {
            return 0;
        }
    }
    private double convertedLongitude(double x) {
        if (getMapOrigin() != null) {
            double digitTruncation = 100000.0;

            // Earth radius in meters, radians-to-degrees factor
            double numerator = x / 6.378137E06 * 57.29577951308232;
            double denominator = Math.cos(getMapOrigin().latitude);
            double longitude = getMapOrigin().longitude + numerator / denominator;

            // Rounds to 5 decimal places, about 1.1 m of longitude at the equator; for example
            // 123.456789 becomes 123.45679.
            return Math.round(longitude * (digitTruncation)) / (digitTruncation);
        }
        return 0;
    }

    private double averageX(double x) {

        if (xPrevious == null) {
            xPrevious = new ArrayList<Double>();
        }

        // Keeps at most the five latest values. For 1, 2, 3, 4, 5 the average is 3; adding 10
        // drops the 1 and gives (2+3+4+5+10)/5 = 4.8.
        if (xPrevious.size() < 5)  //to make a list of latests five X location values
        {
            xPrevious.add(x);
        } else if (xPrevious.size() == 5) {
            xPrevious.remove(0);
            xPrevious.add(x);
        }

        double averageX = 0.0;
        for (int i = 0; i < xPrevious.size(); i++) {
            averageX += (double) xPrevious.get(i);
        }
        averageX /= xPrevious.size();

        return averageX;
    }

    private double averageY(double x) {

        if (yPrevious == null) {
            yPrevious = new ArrayList<Double>();
        }

        // Same five-value window as averageX, applied to the y values.
        if (yPrevious.size() < 5)  //to make a list of latest five Y location values
        {
            yPrevious.add(x);
        } else if (yPrevious.size() == 5) {
            yPrevious.remove(0);
            yPrevious.add(x);
        }

        double averageY = 0.0;
        for (int i = 0; i < yPrevious.size(); i++) {
            averageY += (double) yPrevious.get(i);
        }
        averageY /= yPrevious.size();
        return averageY;
    }

    MistLoggingMetricsHub mistLoggingMetricsHub;

    private void enableRemoteLogging(String ipAddress) {
        MistLog.enableRemoteLogging(context, ipAddress);
    }

    private void disableRemoteLogging() {
        MistLog.disableRemoteLogging();
    }

    private void enableDebugLogging() {
        enableDebugLogging = true;
    }

    /**
     * Deletes the same file that errorLogging writes to.
     */
    private void disableDebugLogging() {
        enableDebugLogging = false;
        File file = new File(Environment.getExternalStorageDirectory()+"/logfile.log");
        if(file.exists())
        {
            file.delete();
        }
    }

    /**
     * Dumps logcat output into a file on external storage.
     */
    protected void errorLogging() {

        try {
            File file1 = new File(Environment.getExternalStorageDirectory() + "/logfile.log");
            if(file1.exists())
            {
                file1.delete();
            }

            file1.createNewFile();
            String cmd = "logcat -f "+file1.getAbsolutePath();
            java.lang.Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            if(ERROR) {
                MistLog.e(tag, "IOException in error logging. " + e.getMessage());
            }
        }

    }

    public void saveClientInformation(String clientInformation){
        mistRestApiManager.saveClientInformation(clientInformation);
    }

    public void getClientInformation(){
        mistRestApiManager.sendClientInformationQuery();
    }

    /*****************************************************
     This method is used for starting the Mist APIs.
     *******************************************************/

    public synchronized void start() {
        // A non-empty queue is replaced by an empty one of capacity 60, so pending messages are
        // dropped. A null queue stays null.
        if (messageObjectBlockingQueue != null && messageObjectBlockingQueue.size() > 0) {
            messageObjectBlockingQueue = new ArrayBlockingQueue<MessageObject>(60);
        }
        //Check OS version.
        if (Build.VERSION.SDK_INT >= 21) {
            if (INFO) {
                MistLog.i(tag, "OS version is at or higher than level 21. Mist Location will function as expected");
            }
            isLastKnownLocationResponsePossible = false;
            isAppStarted = true;
            ressurectLocationUpdates();
            startPrepareDataTask(); //Start preparing data for Mist cloud.
        } else {
            MistLog.a(tag, "OS version is lower than Level 20. Mist location will not function as expected");
            //Inform the user and hence the client listener.
            if (mstCentralManagerListener != null) {
                mstCentralManagerListener.onMistErrorReceived("OS version is lower than Level 21. Mist location will not function as expected", new Date());
            }
            if (mstCentralManagerIndoorOnlyListener != null) {
                mstCentralManagerIndoorOnlyListener.onMistErrorReceived("OS version is lower than Level 21. Mist location will not function as expected", new Date());
            }
        }
        // Runs whether or not the OS check passed. A failure here is logged and swallowed.
        try {
            LocalCloud.getInstance().initializeDR();
        }
        catch (Exception e) {
            Log.e(TAG, "LocalCloud  initializeDR() method call " + e.getMessage());
        }
    }

    private void ressurectLocationUpdates() {
        try
        {
            this.lock.lock();

            if(DEBUG)
                MistLog.d(tag,"Starting MSTCentralManager: ");

            if(enableDebugLogging)
            {
                errorLogging();
            }

            // initiateManagers hands webSocketManagerProducer to a new MistRestApiManager, so it
            // runs after initWebSocket.
            this.initWebSocket();

            this.initiateManagers();

            // The hub is created only once. shouldSendMetricsNow is copied only at that moment and
            // is not refreshed on later starts.
            if(mistLoggingMetricsHub == null){
                mistLoggingMetricsHub = new MistLoggingMetricsHub();

                this.shouldSendMetricsNow = mistLoggingMetricsHub.shouldSendMetricsNow;
            }

            this.isLocationCollectionOn = false;
            this.enableDebugLogging = false;
            this.shouldSendLocationResponseAlways = true;

            if(VERBOSE) {
                MistLog.v(this.sdkName, "Mist Manager Start");
            }

            if(DEBUG) {
                MistLog.d(tag, "Connecting to");
            }
            if(DEBUG) {
                MistLog.d(tag, this.hostUri);
            }
            if(DEBUG) {
                MistLog.d(tag, this.topic);
            }

            this.startServicesAndUpdate();

            if (marvisEnabled) {
                startMarvisSendLoop();
            }
        }
        catch (Exception e)
        {
            if(ERROR){
                MistLog.e(tag,"Exception in  ressurectLocationUpdates" + e.getMessage());
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    private long responseLatency;
    private int marvisPassiveTestInterval;
    private int marvisActiveTestInterval;
    private long maxSavedResultsSizeInKB;
    private boolean marvisEnabled;
    private double backendLatency;
    private boolean shouldSendMetricsNow;
    private long totalResponses;
    private int numMessageSentWithNoResponseCounter;

    /**
     * This is called from ressurectLocationUpdates with this.lock already held, so the lock must
     * allow reentrant locking. Managers other than the beacon manager are created once and reused
     * on later starts.
     */
    private synchronized void initiateManagers() {
        try {
            this.lock.lock();
            if(marvisEnabled) {
                if (marvisManager == null) {
                    marvisManager = MarvisManager.getInstance(this.context);
                    marvisManager.setMaxSavedResultsSizeInKB(this.maxSavedResultsSizeInKB);
                }
                // Starts on every call, with the current intervals, even when the instance already
                // existed.
                marvisManager.start(marvisPassiveTestInterval, marvisActiveTestInterval, this.maxSavedResultsSizeInKB);
            }

            if(mistRestApiManager == null){
                mistRestApiManager = new MistRestApiManager(this.webSocketManagerProducer, this);
                mistRestApiManager.setRestListener();
            }

            if(mistBeaconManager == null)
            {
                // A window of at least 1 selects the constructor that takes the window and the raw
                // RSSI flag; 0 or below uses the other constructor.
                if(beaconSlidingWindow >= 1) {
                    mistBeaconManager = new MistBeaconManager(this, this.context, this.sdkName, this.sdkName, this, this.getBatteryUsage(), beaconSlidingWindow, shouldSendRawRSSIs);
                }
                else {
                    mistBeaconManager = new MistBeaconManager(this, this.context, this.sdkName, this.sdkName, this, this.getBatteryUsage());
                }

                mistBeaconManager.defaultAPHUUID = this.defaultAPHUUID;

                mistBeaconManager.start();
                mistBeaconManager.isDataCollectionOn = isDataCollectionOn;
                // The virtual BLE list is passed only when it is non-empty.
                if(vBLEList!=null && vBLEList!=null && vBLEList.size() > 0)
                    mistBeaconManager.setVBLEList(vBLEList);
            }else
            {
                mistBeaconManager.stop();
                mistBeaconManager.setBatteryUsage(this.getBatteryUsage());
                mistBeaconManager.start();
                mistBeaconManager.isDataCollectionOn = isDataCollectionOn;
                if(vBLEList!=null && vBLEList!=null && vBLEList.size() > 0)
                    mistBeaconManager.setVBLEList(vBLEList);
            }

            if(mistLocationManager == null){
                mistLocationManager = new MistLocationManager(this, this.context, this.sdkName);
            }

            if(mistSensorManager == null){
                this.startMistSensorManager();
            }

            if (mistVirtualBeaconManager == null) {
                mistVirtualBeaconManager = new MistVirtualBeaconManager(this);
            }
        }
        catch (Exception e)
        {
            if(ERROR){
                MistLog.e(tag,"Exception in  initiateManagers" + e.getMessage());
            }
        }
        finally {
            this.lock.unlock();

        }
    }

    /**
     * Does nothing if a sensor manager already exists. A rate of 0 or less selects the constructor
     * without a rate.
     */
    private void startMistSensorManager() {

        if (this.mistSensorManager == null) {
            if (this.sensorScanningRate > 0) {
                this.mistSensorManager = new MistSensorManager(this, this.context, this.sdkName,this, this.sensorScanningRate);
            } else {
                this.mistSensorManager = new MistSensorManager(this, this.context, this.sdkName,this);
            }

            this.mistSensorManager.start();
        }
    }
}
