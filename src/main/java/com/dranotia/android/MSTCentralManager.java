/*
 * Collects beacon, sensor and map state on the device, sends it as one compressed JSON packet per
 * tick over a websocket, and hands the returned position to the host listeners. start() builds the
 * websocket and the helper managers and starts two handler-thread loops, each running about every
 * 950 ms. prepareData reads beacons, swaps out the buffered sensor arrays, merges dead-reckoning
 * results from LocalCloud, caches a copy for offline replay and leaves the packet in
 * messageObject. sendMethod checks connectivity, reconnects or passes that packet through send()
 * to the socket. Responses arrive through didUpdateLatency and are converted from map metres to
 * latitude and longitude in receiveLocationData, while the REST callbacks fill the site, beacon,
 * map and virtual-beacon caches that pick the current MSTMap. Sensor callbacks append under lock,
 * the object monitor guards the packet hand-off and the offline queue, and setAppMode drives a
 * background cycle of sending and resting windows.
 */
package com.dranotia.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.AppModeParams;
import com.dranotia.android.model.MessageObject;
import com.dranotia.android_framework.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.TimeZone;
import org.json.JSONException;
import android.os.Environment;
import com.dranotia.android.adapter.go.LocalCloud;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import android.location.Location;
import java.util.ConcurrentModificationException;
import android.os.Build;
import com.dranotia.android.model.SiteSearchRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.util.Arrays;
import org.java_websocket.WebSocket;
import com.dranotia.android.util.MapImageDownloader;
import android.view.Surface;
import android.view.WindowManager;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.Set;

/**
 * This is a primary class of the SDK. Use this class to integrate with Mist Backend.
 * <p>
 * Implements the web socket, REST query, beacon, common, sensor and virtual beacon listener
 * interfaces. It builds each outgoing packet from the buffered sensor, marker, latency and map
 * state.
 * <p>
 * The manager that starts up Mist localization engine. It provides the
 * interfaces to control the localization engine.
 * <p/>
 * {@link #start()} is called to start localization.
 * <p>
 * Central coordinator: it receives websocket, REST, beacon, sensor and virtual-beacon callbacks
 * and drives the periodic send loops. State shared with the handler threads is guarded by lock.
 * <p>
 * Central manager for all location-enabled and/or map-enabled applications.
 * <p>
 * Central manager that receives callbacks from the websocket, REST, beacon, sensor and virtual
 * beacon managers and forwards results to the host's debug and ranging listeners. The single lock
 * guards the buffered heading and altitude arrays, which are filled from sensor callbacks.
 */
@SuppressWarnings({"MissingPermission", "TryFinallyCanBeTryWithResources"})
public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener, MistCommonManagerListener, MistSensorManagerListener,
            MistVirtualBeaconListener {

    // Shared by every instance. updateDebug turns each flag on when the level is above that flag's
    // threshold, so 1 enables only ERROR, 3 enables ERROR, WARN and INFO, and 5 or more enables
    // all five.
    private static int logLevel = 1;

    // Values of collectionStatus, compared with equals, so callers must pass these exact
    // lower-case strings. The "accuracy" status is handled like "start" when packets and walk data
    // are built, except that it adds no RecordingStatus to the marker.
    private final String DATA_COLLECTION_START = "start";
    private final String DATA_COLLECTION_STOP = "stop";
    private final String DATA_COLLECTION_NONE = "none";

    /**
     * The default rest time matches BACKGROUND_REST_DURATION, and the default send time matches
     * BACKGROUND_SEND_DURATION. Both are in minutes.
     */
    //How long the app should rest and not send any data in background
    private double restDurationInBackgroundInMins = BACKGROUND_REST_DURATION;
    // Static and volatile, so one switch covers every instance and is seen by the prepare and send
    // threads that write packet timestamp lines; setEnabledPacketLogging also forwards it to the
    // websocket manager.
    private static volatile boolean enabledPacketLogging;
    private static final String TAG = MSTCentralManager.class.getSimpleName();
    private static int userLogLevel = 1;
    // Set when a stop marker is built for an RF recording and cleared by the next dead-reckoning
    // pass, which then attaches the lite state once. Static, so it is shared by all instances.
    private static boolean isRecordingCompleted = false;
    // True until the first dead-reckoning result after startRFDiagRecording has attached the full
    // DR state; startRFDiagRecording sets it back to true for each new recording.
    private static volatile boolean isFirstDRInternalData = true;

    // Passed to the beacon manager when initiateManagers builds or restarts it; setAppMode
    // overwrites it from AppModeParams.
    private volatile BatteryUsage batteryUsage = BatteryUsage.HIGH_BATTERY_USAGE_HIGH_ACCURACY;

    // Wall-clock time of the last packet handed to send(); -1 means none yet, which lets the first
    // packet pass the 850 ms gate in sendMethod.
    private long timeSent = -1;

    // Map id that LocalCloud last derived from heard beacons; getMapDetailsFromCache looks it up
    // in mapCache. Null or empty means no map chosen, and the Debug block then reports MapID as an
    // empty string.
    private String mapIdFromLEResult;
    protected static double NETWORK_LATENCY_THRESHOLD_MS = 1000;

    // Checked by backgroundInformation, sendInformation and preparePacketToSend to decide whether
    // the background send and rest windows apply; setAppMode is the only writer.
    private AppMode appMode = AppMode.FOREGROUND;
    // Set by start() on API 21 and above and cleared by reconnectConnection and
    // terminateLocationUpdates. setAppMode rebuilds the managers on a return to FOREGROUND only
    // while it is false.
    private boolean isAppStarted;
    /**
     * Sequence numbers start at 1 and come from an AtomicLong, so concurrent callers never get the
     * same value.
     */
    //SeqNum
    private volatile AtomicLong seqNum = new AtomicLong(1L);

    private static final int NUM_OF_SIGNIFICANT_DIGITS = 3;

    //DR Thresholds
    protected static int NULL_MAP_THRESHOLD = 8;
    private static int DEAD_RECKONING_THRESHOLD = 2;
    protected static int TCP_SOCKET_RESTART_THRESHOLD = 5;
    private static int CACHE_USAGE_COUNTER = 10;

    /**
     * Listener to this object so the caller can
     * get notification when location update available or when any
     * errors happens.
     * <p/>
     */
    /**
     * Listener for indoor(maps) and outdoor(geolocation) updates from the MSTCentralManager.
     * */
    private MSTCentralManagerListener mstCentralManagerListener;
    // Gets the same log, beacon, map, pressure and relative-location events as the main listener,
    // but receiveLocationData passes it no absolute LatLng updates.
    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;
    // Optional receiver of packet totals, latency histograms, beacon snapshots, send rates and RF
    // recording results; every call site checks it for null first.
    private MSTCentralManagerDebugListener mstCentralManagerDebugListener;


    /**
     * These flags are evaluated once, at class initialisation, from logLevel = 1. Only ERROR is
     * true, and changing logLevel later does not update any of them.
     */
    // Logging parameters
    // Derived from logLevel by updateDebug, and shared by every instance.
    public static boolean ERROR = logLevel > 0;

    public static boolean WARN = logLevel > 1;

    public static boolean INFO = logLevel > 2;

    public static boolean DEBUG = logLevel > 3;

    public static boolean VERBOSE = logLevel > 4;

    // Last reported position as text, "X <x> Y <y>", with both values rounded to two decimals when
    // smoothing is on and left raw when it is off.
    protected String responseString;
    protected String testString;

    // hash, state and stateLite keep the last DRInternals strings from LocalCloud, with an empty
    // string stored as the word Empty. They are static, so every instance sees the latest values.
    private static volatile String hash = "";
    private static volatile String state = "";
    private static volatile String stateLite = "";
    protected static String tag = "MSTCentralManager";
    private long currentTimeInMilliseconds;

    // Beacon RSSI window size. A value of 1 or more selects the MistBeaconManager constructor that
    // takes the window and the raw-RSSI flag; anything below uses the shorter constructor and
    // ignores both.
    private int beaconSlidingWindow = 1;
    /**
     * True if raw RSSIs are sent to the cloud.
     */
    private boolean shouldSendRawRSSIs = true;
    // Text for a BEACON_NOT_ON_MAP log. onBeaconsQuery sets it to an empty string, sendLogs clears
    // it to null after each log send, and the report goes to the metrics hub only when it is
    // non-empty.
    private String beaconsNotOnMap = null;

    // Heading readings buffered by updateHeadingArray. getMagneticHeading moves them into
    // updatedMagneticHeading and starts a new array, so each heading lands in one packet.
    private JSONArray updatedHeading = null;
    // Pressure samples appended by updateAltitude; getAltitudeInformation takes and replaces the
    // array for each packet and reports the mean.
    private JSONArray updatedAltitude = null;
    // Like the other sensor buffers below, created lazily by its callback, filled with one JSON
    // object per reading and swapped for an empty array by the matching getter when a packet is
    // built; null means no reading has arrived since construction.
    private JSONArray updatedGyroscope = null;
    private JSONArray updatedRawAcceleration = null;
    private JSONArray updatedGravity = null;
    private JSONArray updatedMagneticField = null;
    private JSONArray updatedUncalibratedGyroscope = null;
    private JSONArray updatedGeomagneticRotationVector = null;
    private JSONArray updatedRotationVector = null;
    private JSONArray updatedGameRotationVector = null;
    // Raised by shouldIntimateAppAboutHeadingAccuracy when compass accuracy drops below 2 and
    // lowered when it recovers; getCompassInformation also lowers it after warning the listeners.
    private boolean shouldUpdateAppAboutHeadingAccuracy = false;
    // Latest linear-acceleration batch, fetched from MistSensorManager by getLinearAcceleration at
    // the start of each packet and read, not cleared, by getSensorDataToSend.
    private JSONArray updatedLinearAcceleration = null;
    // Heading batch for the packet being built, set by getMagneticHeading and read by
    // getCompassInformation.
    private JSONArray updatedMagneticHeading = null;

    // Last result of checkInternetConnection. reconnectConnection reads this instead of asking
    // ConnectivityManager again, so it reflects the check made earlier in the same tick.
    private volatile boolean isInternetConnection =false;
    /**
     * Boolean returns whether the connection to Web Socket has been initialized
     * or not
     */
    private volatile boolean isConnectionToWebSocketInitated =false;
    // Keeps changeMapIfRequired from sending the maps query on every packet while mapCache is
    // still empty; getMapDetailsFromCache clears it when it finds the wanted map.
    private boolean isMapRequested = false;
    // Latched true once the first map's site list has been stored in LocalCloud; nothing in this
    // class clears it, so later map changes do not store another site list.
    private boolean isStoreSiteMapListToLocalCloudCalled = false;
    private boolean shouldWorkInBackground = false;
    private boolean isInBackground = false;
    //How long the app should send the sensor data in background
    private double sendDurationInBackgroundInMins = BACKGROUND_SEND_DURATION;
    // Background cycle state: Sending while background packets go out, Resting after the window
    // closes, Transition while managers are rebuilt, Unknown outside background mode.
    // sendInformation, preparePacketToSend, backgroundRunnableTask, onConnected and
    // startBackground move it between states.
    private BackgroundState backgroundState = BackgroundState.Unknown;
    // Wall-clock start of the current rest; backgroundRunnableTask compares it with
    // restDurationInBackgroundInMins.
    private long restStart;
    private long sendStart;
    // Set on each move to BACKGROUND so that the next FOREGROUND call rebuilds the managers once
    // and then clears it.
    private boolean didJustMoveBackToForeground = false;
    // Sensor scan rate for MistSensorManager; -1 or any value not above 0 makes
    // startMistSensorManager use that manager's default constructor.
    private int sensorScanningRate = -1;
    // Packets sent in the current background window. sendInformation compares it with
    // sendDurationInBackgroundInMins * 60, which counts one packet per second of the window.
    private int backgroundSendCounter = 0;
    // Tells backgroundRunnableTask that a rest has just begun, so its next run stops the managers
    // and socket.
    private boolean shouldStopAndDisconnect = false;
    /**
     * Lock to synchronize start and stop
     */
    // Guards appends to the six sensor JSON arrays.
    private final Lock lock = new ReentrantLock();
    // Newest prepared packet waiting to be sent. prepareData replaces it and sendInformation takes
    // it, leaving a new empty object; both swaps hold the object monitor.
    private JSONObject messageObject = new JSONObject();
    /**
     * Capacity is fixed at 60 messages, taken from NO_INTERNET_CACHE_MAX_SIZE. A compile-time
     * constant, it can be used here even though it is declared further down.
     */
    // volatile so that a replaced queue reference is visible to every thread.
    private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue = new ArrayBlockingQueue<>(NO_INTERNET_CACHE_MAX_SIZE);
    // Packets handed off since the last drop; a dropped packet resets it to 0, and sendMethod logs
    // "No Packet" while it is 0.
    private int sentCount = 0;
    // Send-loop ticks since the last site-download notice; when it reaches SEND_REST_REQUEST that
    // tick logs the notice and resets it instead of sending.
    private int counterSinceLastRestRequest = 0;
    // Set once the beacons REST query has answered; read only for the first-packet log message.
    private boolean didGetBeacons = false;



    // At one tick per 950 ms, 28,800 ticks take 27,360 s, a little over 7.5 hours.
    private static final int SEND_REST_REQUEST = 28800;
    // Repost delay, in milliseconds, of both the prepare loop and the send loop.
    private static final int SEND_INTERVAL = 950;
    private static final int FILTER_VALUE = 5;
    // onlyTopBeams keeps at most this many beacon entries in a packet.
    private static final int PRUNE_LIMIT = 100;
    // Offline cache depth; at one packet per tick it holds roughly the last minute of packets.
    private static final int NO_INTERNET_CACHE_MAX_SIZE = 60;
    // Milliseconds of continuous lost connectivity after which checkInternetConnection closes a
    // live socket.
    private static final int INTERNET_DOWN_TOLERANCE = 3000;
    private static final int WEBSOCKET_NON_RESPONSIVE_TOLERANCE = 1000;
    private static final int NO_RESPONSE_IDLE_TIME = 8;
    private static final int OS_LOCATION_THRESHOLD = 10;
    // Log tag for the LocalCloud dead-reckoning responses.
    private static final String TAGFORGO = "GoLogApp";

    // Defaults in minutes: setBackgroundParams falls back to these when given a value that is not
    // positive, and the duration fields start with them.
    private static final double BACKGROUND_REST_DURATION = 10;
    private static final double BACKGROUND_SEND_DURATION = 1;

    // When true, the next metrics message is marked Baseline; each metrics send clears it.
    private boolean shouldSendMetricsNow;
    // Makes every dead-reckoning pass attach the full DR state while no RF recording is running.
    private volatile boolean shouldSendDRInternalsAlways;

    private static final String DATA_COLLECTION_ACCURACY = "accuracy";

    // Static and volatile: whether the packet just prepared may go out. preparePacketToSend sets
    // it from the beacon checks and sendMethod passes it to send(), so a packet marked false is
    // dropped rather than sent.
    private static volatile boolean shouldSend = false;

    private boolean shouldSwitchToOSLocation;
    // Adds the Debug block (beacon gaps, map changes, last position, map id) to every packet.
    private boolean shouldEnableDebugInfo = true;
    // Becomes true on the first disconnect, so every later connect leaves isFirstTime false and
    // skips the one-time startup in sendMethod.
    private boolean isReconnect = false;
    private boolean shouldSendLocationResponseAlways = true;
    //for updated logic
    private boolean didAppModifiedLocationXY;
    // appModifiedLocationX and appModifiedLocationY go out as -1 when the app has given no
    // override for the packet.
    private double appModifiedLocationX = -1.0;
    private double appModifiedLocationY = -1.0;
    private boolean isLastKnownLocationResponsePossible = false;
    private long lastSeqNumber = 0;
    private double lastEpRequestMagneticHeading = 0.0;
    private double lastOffset = 0.0;
    private double lastSpeed = 0.0;
    private double lastTimeDeadReckoningEstimateCalculated = 0.0;
    // Offset between wall-clock time and elapsedRealtime in nanoseconds, taken once at class load:
    // with a wall clock of 1,000,000 ms and 400,000 ms since boot it is 600,000 ms, or 6.0E11 ns,
    // which added to an elapsed-realtime nanosecond stamp gives UTC nanoseconds.
    public static final long ToUtcNanos = (System.currentTimeMillis() - (SystemClock.elapsedRealtime())) * (1000000);

    // logTopic, topic and walkToolTopic are chosen from environment in initWebSocket; metrics go
    // to logTopic with "logs" replaced by "stats".
    private String logTopic;
    private String topic;
    private String walkToolTopic;

    // Its first letter picks the backend in initWebSocket: P, S, D, K or E, with production as the
    // fallback.
    private String environment = "P";

    // Cloud-side latency from InfoFromTerminator in the last response; -1 means nothing pending,
    // and getLatencyDataToSend sends it once and then resets it.
    private double backendLatency = -1;
    // Like the other -1 fields below, reported in one packet by getLatencyDataToSend and then
    // reset to -1.
    private long responseSeqNum = -1;

    // Set by the four- and five-argument setMarkerInformation; a non-empty id adds RecordingId,
    // WaypointName and RecordingStatus to each marker.
    private String rfRecordingId;
    // Each loop has its own HandlerThread; a null handler makes the self-reposting task stop at
    // its next run.
    private volatile Handler sendMethodHandler;
    private volatile HandlerThread sendMethodHandlerThread;
    private volatile Handler sendMarvisMethodHandler;
    private volatile HandlerThread sendMarvisMethodHandlerThread;
    private volatile Handler prepareDataHandler;
    private volatile HandlerThread prepareDataHandlerThread;

    private static final String FILENAME = "walkabout_test_results";

    // Replaces "mobile-client" in topic to form the topic for app-modified locations.
    private static final String kAppModifiedLocationTopic = "ondemand-location-zone";
    // Round trip in ms of the last answered packet; above 1000 marks the location MISTLAGGY and
    // exactly 0 marks it MISTUNKNOWNLAG.
    private long responseLatency = -1;
    // Lifetime totals sent in every packet header and to the debug listener; their difference is
    // the number of packets still without an answer.
    private long totalRequests;
    private long totalResponses;
    private int requestCounter;
    private int responseCounter;
    // Counts consecutive null responses and wraps to 0 at NO_RESPONSE_IDLE_TIME.
    private int noResponseIdleTimeCounter;
    // Packets sent since the last location response; reported to the debug listener after each
    // send and zeroed on a response or a new connection.
    private int numMessageSentWithNoResponseCounter;
    private long unansweredRequests = -1;
    private long timedOutRequests = -1;
    private long responseWebsocketCounter = -1;
    // Commenting mode: the comment, its time and its location go into Notes on up to five packets,
    // after which the mode turns itself off.
    private String comment = "";
    private boolean isCommentingModeOn;
    private int commentCounter;
    private LatLng commentedLocation;
    // An end point of -1, -1 marks a stationary marker (Motion 0); any other pair marks a walk
    // toward that destination.
    private int endX = -1;
    private int endY = -1;
    private int startX;
    private int startY;
    // Current marker position, copied from the start point by each setMarkerInformation call.
    private int staticX = 0;
    private int staticY = 0;
    // Last raw position from a location response, reported in the Debug block.
    private double lastX;
    private double lastY;
    // Set together with vbeaconSpotDate when a virtual beacon is seen; the next packet reports it
    // once and both are cleared.
    private boolean didSpotVbeacon = false;
    private boolean dDead;
    private int walkSecondsCounter = 0;
    private boolean hasStartedWriting = false;

    private static final String WAYPOINT_NODE_NAME = "WaypointName";
    private static final String RECORDING_STATUS = "RecordingStatus";
    private static final String RECORDING_IN_PROGRESS = "IN_PROGRESS";
    private static final String RECORDING_COMPLETED = "COMPLETED";
    // One of the DATA_COLLECTION_* strings; "stop" produces one final marker and then becomes
    // "none".
    private String collectionStatus = DATA_COLLECTION_NONE;
    private int collectionCounter = 0;
    private String walkComment = "";
    // Heading of the snapped client estimate from the last LocalCloud result.
    private double drClientHeading;
    private boolean isFileContentsForWalkAlreadySent = true;
    private Date vbeaconSpotDate;

    // When false, MilliBars is sent as 0 while listeners still receive the averaged pressure.
    private boolean shouldSendPressure = true;
    // Client and backend estimate objects from the last DR result;
    // publishCurrentDeadReckoningEstimates reads their Raw and Snapped parts.
    private JSONObject drDotEstimate;
    private JSONObject marvisData;

    // dwellingState and timeStamp come from setDwell and are copied into every marker.
    private boolean dwellingState = false;
    private String timeStamp = "";
    //Settings variables
    private boolean isWriteDRResultEnabled = false;
    private boolean isSnapToPathForDREnabled = false;
    // MarvisManager intervals in milliseconds; the send interval is also the repost delay of
    // sendMarvisMethodTask.
    private int marvisSendInterval = 60000;
    private int marvisPassiveTestInterval = 1000;
    private int marvisActiveTestInterval = 30000;
    // Size limit for saved, unsent MarvisManager results; passed on when the manager is created
    // and by its setter.
    private long maxSavedResultsSizeInKB = 1024;
    // Only when true do ressurectLocationUpdates and initiateManagers start MarvisManager and its
    // send loop.
    private boolean marvisEnabled = false;

    private boolean isSmoothingOn;

    private boolean isDataCollectionOn;

    // Context of host application
    Context context;
    // Background timer created by startBackground and cancelled by stopBackground or a later
    // startBackground.
    private ScheduledFuture backgroundScheduledFuture;
    private ScheduledExecutorService backgroundScheduledExecutorService;


    private JSONObject leDotEstimate;
    private MistLocationAdvanceListener mistLocationAdvanceListener;
    // Time of the packet being built; df formats it into Date, and the gap to the previous one is
    // the send rate.
    private Date currentDateTime;

    private boolean useOffset;

    private String dateMarkerVisited;

    // UTC formatter created on the first packet. basicInformation formats with it, so packets and
    // app-modified locations depend on preparePacketToSend having run once.
    private SimpleDateFormat df;

    private boolean isConnectionUnderway;

    private Date startTime;

    // Start of the current outage; sendMethod turns it into noInternet seconds once the socket is
    // back, then clears it.
    private Date lastInternetDown;
    // Length in seconds of the last outage, sent in the Debug block and zeroed once a packet is
    // sent.
    private long noInternet;

    // True from startRFDiagRecording until stopRFDiagRecording; while set, DR results attach
    // DRInternals to the packet.
    private volatile boolean isStartRfRecordingInitiated;
    // Socket state: set by onConnected and cleared by onDisconnected, onError and outages longer
    // than INTERNET_DOWN_TOLERANCE.
    private volatile boolean isConnected;
    // When connectToMist was last called; reconnectConnection leaves an attempt alone for 1000 ms
    // after it.
    private volatile long connectionInitiationTime;

    //  For Debug Info
    private long noBeaconsHeard;

    // Walk speed from calculateVelocity: marker distance over whole seconds.
    private double velocity;

    // Latency histogram keyed by seconds with one decimal, capped at "2.0", counting responses per
    // bucket.
    private HashMap<String,Integer> requestInTimeIntsHistoric;

    // True until sendMethod has done the one-time startup on a connected socket: starting location
    // and sensors and querying client information.
    private boolean isFirstTime;

    // Slope of the walk from the start to the end marker; POSITIVE_INFINITY for a vertical walk.
    private double slope;

    private int compassOffset;

    private boolean isLocationCollectionOn;

    private double drOffsetHeading;
    private Date commentTime;
    // Last five raw X and Y values for smoothing; set to null when smoothing is off, so the
    // average restarts when it is turned back on.
    private ArrayList<Double> xPrevious;
    private ArrayList<Double> yPrevious;

    // Virtual BLE list: UUID string to major to an array of minors, merged from every beacons
    // query and pushed to MistBeaconManager.
    private HashMap<String,HashMap<Integer,Integer[]>> vBLEList;
    // Client name from onClientInformation; basicDeviceInfo uses and stores "Anonymous" until one
    // arrives.
    private String clientName;
    private String waypointName;
    private JSONObject clientInformation;
    // Equal to orgId; copied into the beacon manager when it is created.
    private String defaultAPHUUID;
    // While true, sendInformation builds packets but does not send them. Disconnect and error set
    // it, and onConnected holds it during the cache replay and clears it afterwards.
    private volatile boolean queueOnly = true;

    // First 20 characters of the org id without dashes, or null when 20 or fewer remain.
    private String orgNamespace;

    private Runnable sendMethodTask;
    private Runnable sendMarvisMethodTask;
    private Runnable prepareDataTask;
    private Runnable backgroundRunnableTask;
    private String sdkName;
    //Connection settings
    private String sdkVersion;

    private AppModeParams appModeParams;

    private LatLng appModifiedLocationLatLong;
    // Created on the first ressurectLocationUpdates; updateBatteryLevel, sendMetrics and sendLogs
    // need it.
    MistLoggingMetricsHub mistLoggingMetricsHub;

    //Attributes
    private String mistUUID;

    // Site ids from the last sites query; changeMapIfRequired reuses them to request maps.
    private String[] siteIdArray;

    // Set by send() and cleared in sendInformation; sendMethod skips a send while it is true.
    private boolean isSending;

    private String orgId;
    private String orgSecret;

    private MSTOrgCredentialsManager mistOrgCredentialsManager;

    private Date endTime;

    private MarvisManager marvisManager;

    private String appName;
    private String appVersion;
    private boolean enableDebugLogging;
    // Websocket URL chosen by initWebSocket.
    private String hostUri;
    // Absolute location from the last response, or null when either converted coordinate is 0.
    private LatLng location;
    // Merged list of maps from all map queries, keyed by id; null until the first onMapQuery and
    // again after stop().
    private JSONArray mapCache;
    // Counts how often the beacon-derived map id changed while the cache was available.
    private long mapChangeCounter;
    // Map ids taken from mapCache; extractMapIDList appends on each map query without removing
    // earlier entries.
    private ArrayList<String> mapIDCache;
    private LatLng mapOrigin;
    private MistBeaconManager mistBeaconManager;
    private MistCommonManager mistCommonManager;
    private MistLocationManager mistLocationManager;
    //Managers
    private MistRestApiManager mistRestApiManager;
    private MistSensorManager mistSensorManager;
    private MistVirtualBeaconManager mistVirtualBeaconManager;
    // Current map chosen by getMapDetailsFromCache; its origin, ppm and offsets drive every
    // coordinate conversion.
    private MSTMap mstMap;
    /**
     * Relative location consisting of map ID and coordinate pair.
     */
    private MSTPoint relativeLocation;
    // Incremented on each connect and sent with each packet as WebsocketNum; the counter echoed by
    // a response is reported back as RspWSNum.
    private long webSocketCounter;
    // Websocket client built once in initWebSocket and handed to the REST manager when that is
    // created.
    private MistWebSocketManager webSocketManagerProducer;

    // Only stores settings and builds the loop tasks; nothing connects or scans until start(). The
    // app version name, device UUID and SDK version are read here, and each failed lookup falls
    // back to a default.
    public MSTCentralManager(Context context, String orgId, String orgSecret) {
        // Each loop task reposts itself before doing its work, so an exception from the work
        // cannot end the loop; nulling the handler stops it at the next run.
        sendMethodTask = new Runnable() {
            @Override
            public void run() {
                if (MSTCentralManager.this.sendMethodHandler != null) {
                    MSTCentralManager.this.sendMethodHandler.postDelayed(this, SEND_INTERVAL);
                    try {
                        MSTCentralManager.this.sendMethod();
                    } catch (Exception e) {
                        Log.e(MSTCentralManager.TAG, "Exception in sendMethod stacktrace is " + Log.getStackTraceString(e));
                    }
                }
            }
        };
        // Reads marvisSendInterval on every run, so a changed interval applies from the next
        // repost.
        sendMarvisMethodTask = new Runnable() {
            @Override
            public void run() {
                if (MSTCentralManager.this.sendMarvisMethodHandler != null) {
                    MSTCentralManager.this.sendMarvisMethodHandler.postDelayed(this,
                            MSTCentralManager.this.marvisSendInterval);
                    try {
                        MSTCentralManager.this.sendMarvis();
                    } catch (Exception e) {
                        Log.e(MSTCentralManager.TAG, "Exception in sendMarvisMethod stacktrace is " + Log.getStackTraceString(e));
                    }
                }
            }
        };
        // No try block here, because prepareData catches every exception itself.
        prepareDataTask = new Runnable() {
            @Override
            public void run() {
                if (MSTCentralManager.this.prepareDataHandler != null) {
                    MSTCentralManager.this.prepareDataHandler.postDelayed(this, SEND_INTERVAL);
                    MSTCentralManager.this.prepareData();
                }
            }
        };
        // Runs every minute in background mode. The first run of a rest stops the managers and
        // socket; later runs wait until the rest has lasted restDurationInBackgroundInMins and
        // then rebuild everything, which with the default 10 minutes is 600,000 ms after
        // restStart.
        backgroundRunnableTask = new Runnable() {
            @Override
            public void run() {
                if (MSTCentralManager.this.backgroundState == BackgroundState.Resting) {
                    if (MSTCentralManager.this.shouldStopAndDisconnect) {
                        if (MSTCentralManager.VERBOSE) {
                            MistLog.v(MSTCentralManager.tag, "Just entering rest. Need to terminate managers");
                        }
                        // Cleared before stopping, so the next run counts down the rest instead of
                        // stopping again.
                        MSTCentralManager.this.shouldStopAndDisconnect = false;
                        System.out.println("Terminate Location Updates -- Resting");
                        MSTCentralManager.this.stopForBackground();
                    } else {
                        if (MSTCentralManager.VERBOSE) {
                            MistLog.v(MSTCentralManager.tag, "Continuing to rest");
                        }
                        if (System.currentTimeMillis() - MSTCentralManager.this.restStart
                                > MSTCentralManager.this.restDurationInBackgroundInMins * 60.0 * 1000.0) {
                            if (MSTCentralManager.VERBOSE) {
                                MistLog.v(MSTCentralManager.tag, "Rest duration is over");
                            }
                            // Transition lasts until the new connection's onConnected switches the
                            // state back to Sending.
                            MSTCentralManager.this.backgroundState = BackgroundState.Transition;
                            MSTCentralManager.this.ressurectLocationUpdates();
                        }
                    }
                }
            }
        };
        this.orgId = orgId;
        this.orgSecret = orgSecret;
        // The namespace is the first 20 characters of the org id without dashes
        if (!TextUtils.isEmpty(orgId) && orgId.replaceAll("-", "").length() > 20) {
            // A 36-character UUID with four dashes leaves 32 characters, of which the first 20 are
            // kept.
            orgNamespace = orgId.replaceAll("-", "").substring(0, 20);
        }
        this.context = context;
        if (VERBOSE) {
            MistLog.d(tag, "batteryUsage: " + getBatteryUsage());
        }
        defaultAPHUUID = orgId;
        String name = "Production-SDK-v4.0.1.-App-";
        mapIdFromLEResult = "";
        try {
            // Falls back to the bare prefix when the package cannot be found.
            name = "Production-SDK-v4.0.1.-App-"
                    + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (ERROR) {
                MistLog.e(tag, "NameNotFoundException while getting version. " + e.getMessage());
            }
        }
        sdkName = name;
        mistUUID = MistIDGenerator.getMistUUID(context.getApplicationContext());
        try {
            sdkVersion = context.getApplicationContext().getString(R.string.mist_sdk_version);
        } catch (Exception e) {
            if (ERROR) {
                MistLog.e(tag, "Error in fetching SDK version " + e.getMessage());
            }
            sdkVersion = "1.5.12";
        }
        isFirstTime = true;
        if (DEBUG) {
            MistLog.d(tag, String.format(Locale.US, "*** MIST ID = %s ***", mistUUID));
            MistLog.d(tag, String.format(Locale.US, "*** ORG ID = %s ***", this.orgId));
        }
        initializeLatencyDebugData();
    }

    // The running loop picks this up at its next repost.
    private void setMarvisSendInterval(int marvisSendInterval) {
        this.marvisSendInterval = marvisSendInterval;
    }

    // Stored for the next MarvisManager start and pushed straight to a running manager; the two
    // setters below work the same way.
    private void setMarvisPassiveTestInterval(int marvisPassiveTestInterval) {
        this.marvisPassiveTestInterval = marvisPassiveTestInterval;
        MarvisManager marvisManager = this.marvisManager;
        if (marvisManager != null) {
            marvisManager.setPassiveTestInterval(marvisPassiveTestInterval);
        }
    }

    private void setMarvisActiveTestInterval(int marvisActiveTestInterval) {
        this.marvisActiveTestInterval = marvisActiveTestInterval;
        MarvisManager marvisManager = this.marvisManager;
        if (marvisManager != null) {
            marvisManager.setActiveTestInterval(marvisActiveTestInterval);
        }
    }

    private void setMarvisMaxSavedResultsSizeInKB(long maxSavedResultsSizeInKB) {
        this.maxSavedResultsSizeInKB = maxSavedResultsSizeInKB;
        MarvisManager marvisManager = this.marvisManager;
        if (marvisManager != null) {
            marvisManager.setMaxSavedResultsSizeInKB(maxSavedResultsSizeInKB);
        }
    }

    // Takes effect at the next ressurectLocationUpdates, which creates MarvisManager and starts
    // its send loop.
    private void enableMarvis() {
        marvisEnabled = true;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgSecret() {
        return orgSecret;
    }

    public String getEnvironment() {
        return environment;
    }

    // initWebSocket reads this only while no websocket manager exists, so it must be set before
    // the first start().
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    // A window below 1 makes initiateManagers use the beacon manager's shorter constructor, which
    // ignores shouldSendRawRSSIs.
    public MSTCentralManager(Context context, String orgId, String orgSecret, int beaconSlidingWindow, boolean shouldSendRawRSSIs) {
        this(context, orgId, orgSecret);
        this.beaconSlidingWindow = beaconSlidingWindow;
        this.shouldSendRawRSSIs = shouldSendRawRSSIs;
    }

    // An Application is a Context, so these constructors reuse the main one and then attach the
    // listeners.
    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret,
            MSTCentralManagerListener mstCentralManagerListener) {
        this(application, orgId, orgSecret);
        this.mstCentralManagerListener = mstCentralManagerListener;
    }

    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret,
            MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener) {
        this(application, orgId, orgSecret);
        this.mstCentralManagerIndoorOnlyListener = mstCentralManagerIndoorOnlyListener;
    }

    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret, MSTCentralManagerListener listener,
            MSTCentralManagerDebugListener mstCentralManagerDebugListener) {
        this(application, orgId, orgSecret, listener);
        this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
    }

    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret, MSTCentralManagerIndoorOnlyListener listener,
            MSTCentralManagerDebugListener mstCentralManagerDebugListener) {
        this(application, orgId, orgSecret, listener);
        this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
    }


	@Deprecated
	public MSTCentralManager(Application application, 
			String orgId,
			String orgSecret,
			MSTCentralManagerListener mSTCentralManagerListener,
			MSTCentralManagerDebugListener mstCentralManagerDebugListener,
			int slidingWindowSize,
			boolean shouldSendRawRSSIs
			) {
		this(application, orgId, orgSecret, mSTCentralManagerListener, mstCentralManagerDebugListener);
		this.beaconSlidingWindow = slidingWindowSize;
		this.shouldSendRawRSSIs = shouldSendRawRSSIs;

	}

	// Starts the latency histogram empty; it grows for the life of the instance.
	private void initializeLatencyDebugData() {
		requestInTimeIntsHistoric = new HashMap<String, Integer>();
	}

	@Deprecated
	public MSTCentralManager(Application application, 
			String orgId,
			String orgSecret,
			MSTCentralManagerIndoorOnlyListener mSTCentralManagerIndoorOnlyListener,
			MSTCentralManagerDebugListener mstCentralManagerDebugListener,
			int slidingWindowSize,
			boolean shouldSendRawRSSIs
			) {
		this(application, orgId, orgSecret, mSTCentralManagerIndoorOnlyListener, mstCentralManagerDebugListener);
		this.beaconSlidingWindow = slidingWindowSize;
		this.shouldSendRawRSSIs = shouldSendRawRSSIs;
	}

	@Deprecated
	public BatteryUsage getBatteryUsage() {
		return this.batteryUsage;
	}

	@Deprecated
	public void setBatteryUsage(BatteryUsage batteryUsage) {
		this.batteryUsage = batteryUsage;
	}
	
	// Needs mistLoggingMetricsHub, which exists only after start() has run.
	public void updateBatteryLevel(double batteryLevel) {
		this.mistLoggingMetricsHub.updateBatteryLevel(batteryLevel);
	}

	// The value is not stored here, so a beacon manager built later by initiateManagers uses
	// beaconSlidingWindow instead; the raw-RSSI update below behaves the same.
	public void updateSlidingWindowSize(int beaconSlidingWindowSize){
		if(mistBeaconManager != null) {
			mistBeaconManager.updateSlidingWindowSize(beaconSlidingWindowSize);
		}
	}

	public void updateSendRawRssisStatus(boolean shouldSendRawRssis){
		if(mistBeaconManager != null) {
			mistBeaconManager.updateSendRawRssisStatus(shouldSendRawRssis);
		}
	}

	public void setMSTCentralManagerListener(MSTCentralManagerListener mSTCentralManagerListener) {
		this.mstCentralManagerListener = mSTCentralManagerListener;
	}

	public void setMSTCentralManagerDebugListener (MSTCentralManagerDebugListener mstCentralManagerDebugListener) {
		this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
	}

	public void setMSTCentralManagerIndoorOnlyListener(MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener) {
		this.mstCentralManagerIndoorOnlyListener = mstCentralManagerIndoorOnlyListener;
	}

	// Applies from the next response; turning it off also drops the smoothing history.
	public void setSmoothing(boolean isSmoothingOn) {
		this.isSmoothingOn = isSmoothingOn;

	}

	private String getMistUUID() {
		return this.mistUUID;
	}

	// Null when no map is chosen or the map has no latlng_tl origin, and the lat/long converters
	// then return 0.
	public LatLng getMapOrigin() {
		if(this.mstMap == null || mstMap.mapOrigin == null){
			return null;
		}
		return this.mstMap.mapOrigin;
	}

	public MSTMap getMapDetails() {
		if(this.mstMap != null && DEBUG)
			MistLog.d(tag,"Get Map Details " + this.mstMap.mapName);
		return this.mstMap;
	}

	// Runs only when the metrics hub says metrics are due. The topic argument is only
	// null-checked; the topic sent is logTopic with "logs" replaced by "stats". AppID is added
	// only for an app named "Unknown" in any case, and the counter resets whenever metrics were
	// due, even if nothing was sent.
	private void sendMetrics(JSONObject jsonObject, String topic) {
		if (mistLoggingMetricsHub.shouldSendMetrics()) {
			if (topic != null) {
				try {
					jsonObject.put("Topic", logTopic.replace("logs","stats"));
					if (getAppName() != null && getAppVersion() != null) {
						if (getAppName().equalsIgnoreCase("Unknown")) {
							jsonObject.put("AppID", getAppName().concat(" ").concat(getAppVersion()));
						}
					}
					if(shouldSendMetricsNow){
						jsonObject.put("Baseline", true);
					}
					if (DEBUG) {
						MistLog.d(tag, "Sending metrics " + jsonObject + " to " + logTopic.replace("logs","stats"));
					}
					webSocketManagerProducer.sendMetrics(jsonObject);
					if (DEBUG) {
						MistLog.d(tag, "Sending Metric " + jsonObject);
					}
					shouldSendMetricsNow = false;
					mistLoggingMetricsHub.shouldSendMetricsNow = false;
				} catch (JSONException e) {
					if(ERROR) MistLog.e(tag, "JSONException sendMetrics. "+ e.getMessage());
				}
			}
			mistLoggingMetricsHub.metricsCounter = 0;
		}
	}

	// Sends the hub's pending message under logTopic when logging is due, then clears the flag and
	// beaconsNotOnMap so the same report is not sent twice.
	private void sendLogs(JSONObject jsonObject, String topic) {
		if(mistLoggingMetricsHub.shouldLoggingOccur) {
			if (topic != null) {
				try {
					jsonObject.put("Topic", logTopic);
					if (getAppName() != null && getAppVersion() != null) {
						if (getAppName().equalsIgnoreCase("Unknown")) {
							jsonObject.put("AppID", getAppName().concat(" ").concat(getAppVersion()));
						}
					}
					jsonObject.put("Message", mistLoggingMetricsHub.getLogMessage());
					if (DEBUG) {
						MistLog.d(tag, "Sending logs " + jsonObject + " to " + logTopic);
					}
					webSocketManagerProducer.sendLogs(jsonObject);
					if (DEBUG) {
						MistLog.d(tag, "Sending Logs " + jsonObject);
					}
				} catch (JSONException e) {
					if (ERROR) {
						MistLog.e(tag, "JSONException sendLogs. " + e.getMessage());
					}
				}
			}
			mistLoggingMetricsHub.shouldLoggingOccur = false;
			beaconsNotOnMap = null;
		}
	}

	// Reports the count of sends without a response to the debug listener after every send pass.
	private void checkIfCorrectiveActionNeedsToBeTaken() {
		if (mstCentralManagerDebugListener != null) {
			mstCentralManagerDebugListener.onMessageSentWithNoResponseCountUpdated(this.numMessageSentWithNoResponseCounter);
		}
	}


	/**
	 * Send modified location latlong back to WebSocket.
	 * @param modifiedLocation Pass modified location
	 */
	public void sendAppModifiedLocation(LatLng modifiedLocation) {
		// Holds lock for the whole call because getAppModifiedLocationToSend reads and clears
		// appModifiedLocationLatLong on the prepare thread. The location is stored even when
		// nothing is sent now, so the next packet still carries it as ModifiedEstimateLatLong_App.
		try {
			this.lock.lock();
			this.appModifiedLocationLatLong = modifiedLocation;
			JSONObject deviceInfo = basicDeviceInfo();
			// Sends only while connected and with a current map id; X and Y need the map origin
			// and are 0 without one.
			if(this.isConnected && this.mstMap != null && this.mstMap.mapId!=null && this.appModifiedLocationLatLong != null){
				try {
					JSONObject jsonObject = basicInformation(deviceInfo);	
					// Every "mobile-client" in the topic becomes kAppModifiedLocationTopic.
					jsonObject.put("Topic", topic.replace("mobile-client", kAppModifiedLocationTopic));
					jsonObject.put("Type", "BLE");
					jsonObject.put("MapName", this.mstMap.mapId);
					jsonObject.put("Latitude", modifiedLocation.latitude);
					jsonObject.put("Longitude", modifiedLocation.longitude);
					JSONObject estimate = new JSONObject();
					// X and Y are computed from the current map's origin.
					estimate.put("X", getXWithMapOrigin(getMapOrigin(), modifiedLocation));
					estimate.put("Y", getYWithMapOrigin(getMapOrigin(), modifiedLocation));
					jsonObject.put("Estimate", estimate);
					JSONObject estimateLatLong = new JSONObject();
					estimateLatLong.put("Lat", modifiedLocation.latitude);
					estimateLatLong.put("Long", modifiedLocation.longitude);
					jsonObject.put("EstimateLatLong", estimateLatLong);
					
					if(mstCentralManagerListener!=null){
						mstCentralManagerListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
					}
					if(mstCentralManagerIndoorOnlyListener!=null){
						mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
					}
					
					// Compressed like a location packet but sent on the app-modified path, without
					// taking a sequence number.
					webSocketManagerProducer.sendAppModifiedLocation(MistCompression.getCompressedStream(jsonObject));
				} catch (JSONException e) {
						if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
				}
			} else {
				if(DEBUG) {
					if (this.isConnected) {
						MistLog.d(tag, "MSTMap is null or MSTMap object has a null id");
					} else {
						MistLog.d(tag, "Connection is down");
					}
				}
			}
		} catch (NullPointerException e) {
			// Reached, for example, when topic or the date formatter is still null because no
			// packet has been built yet.
			if(ERROR) {
				MistLog.e(tag, "NPE in sendAppModifiedLocationLatLong when modifiedLocation = " + modifiedLocation + " and appModifiedLocationLatLong = " + this.appModifiedLocationLatLong);
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Send modified location XY back to WebSocket.
	 * @param xLocation Pass xLocation
	 * @param yLocation Pass yLocation
	 */
	public void sendAppModifiedLocationXY(double xLocation, double yLocation) {
		
		// Unlike the LatLng version this runs without lock. The pair is stored and flagged so the
		// next packet carries it once as ModifiedEstimate_App even when this send is skipped.
		JSONObject deviceInfo = basicDeviceInfo();
		this.appModifiedLocationX = xLocation;
		this.appModifiedLocationY = yLocation;
		this.didAppModifiedLocationXY = true;
		if(this.isConnected && this.mstMap != null && this.mstMap.mapId!=null){
			try {
				JSONObject jsonObject = basicInformation(deviceInfo);	
				jsonObject.put("Topic", topic.replace("mobile-client", kAppModifiedLocationTopic));
				jsonObject.put("Type", "BLE");
				jsonObject.put("MapName", this.mstMap.mapId);
				JSONObject estimate = new JSONObject();
				// X and Y go out as given, with no origin conversion.
				estimate.put("X", this.appModifiedLocationX);
				estimate.put("Y", this.appModifiedLocationY);
				jsonObject.put("Estimate", estimate);
				
				if(mstCentralManagerListener!=null){
					mstCentralManagerListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
				}

				if(mstCentralManagerIndoorOnlyListener!=null){
					mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
				}
				
				webSocketManagerProducer.sendAppModifiedLocation(MistCompression.getCompressedStream(jsonObject));
			} catch (JSONException e) {
					if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
			}
		} else {
			if(DEBUG) {
				if (this.isConnected) {
					MistLog.d(tag, "MSTMap is null or MSTMap object has a null id");
				} else {
					MistLog.d(tag, "Connection is down");
				}

			}
		}
	}

	// Builds one packet in a fixed order: header and timing, background window, debug, sensors,
	// map origin, latency figures, app overrides and test markers, then the beacon section. The
	// sensor getters consume their buffers, so each call empties them. Failures are logged and the
	// partly filled object is still returned.
	private JSONObject preparePacketToSend(JSONArray beaconInfo)  {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject deviceInfo = basicDeviceInfo();
			if(DEBUG) MistLog.d(tag,"Sending data to Mist Cloud: UUID = " + getMistUUID());
			try {
				// Created on the first packet and reused for every Date field afterwards.
				if(df == null ){
					df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
					TimeZone utc = TimeZone.getTimeZone("UTC");
					df.setTimeZone(utc);
				}
				Date date = new Date();
				// Time since the previous packet, 0 for the first; passed to the debug listener as
				// the send rate.
				long duration = 0;
				if(currentDateTime != null) {
					duration = (date.getTime() - currentDateTime.getTime());
				}
				currentDateTime = date;
				this.currentTimeInMilliseconds = System.currentTimeMillis();
				provideSendRateForDebug(duration);
				basicInformation(jsonObject, deviceInfo);
				backgroundInformation(jsonObject);
				checkIfDebugInfoToSend(jsonObject);
				// These two refill the buffers that getSensorDataToSend reads, so they must run
				// before it.
				getLinearAcceleration();
				getMagneticHeading();
				getSensorDataToSend(jsonObject);
				getMapDataToSend(jsonObject);
				getLatencyDataToSend(jsonObject);
				getAppModifiedLocationToSend(jsonObject);
				getTestDataToSendIfApplicable(jsonObject);

				// Beacons are read only while the beacon manager is collecting; otherwise the
				// packet gets an empty Beacon array and is marked not to send.
				if (mistBeaconManager != null && mistBeaconManager.isBeaconCollectionOn()) {
					// Closes the background window by time as well as by the counter in
					// sendInformation: with a 1-minute window the limit is 1000 * (60 + 60) =
					// 120,000 ms after the first background send.
					if (appMode == AppMode.BACKGROUND && backgroundState == BackgroundState.Sending && (sendStart > 0) && ((System.currentTimeMillis() - sendStart) > (1000 * ((sendDurationInBackgroundInMins * 60) + 60))) ) {
						backgroundState = BackgroundState.Resting;
						restStart = System.currentTimeMillis();
						shouldStopAndDisconnect = true;
					}

					if(beaconInfo != null) {
						// An empty scan counts as a miss and any heard beacon resets the run. Up
						// to 20 misses in a row still send a packet with an empty beacon list;
						// from the 21st on shouldSend is false and packets are dropped until a
						// beacon is heard again.
						if(beaconInfo.length() > 0){
							noBeaconsHeard = 0;
						}else{
							noBeaconsHeard++;
						}
						if(noBeaconsHeard <= 20) {
							// Trims before the array is stored, so both the packet and the debug
							// copy see the trimmed list.
							onlyTopBeams(beaconInfo);
							shouldSend = true;
							jsonObject.put("Beacon", beaconInfo);
							String beaconTypeInfo = null;
							JSONArray beaconFrameInfo = null;
							if (mistBeaconManager != null) {
								beaconTypeInfo = mistBeaconManager.getBeaconTypesInformation();
								beaconFrameInfo = mistBeaconManager.getBeaconFrameInformation();
							}
							if (beaconTypeInfo != null) {
								jsonObject.put("BeaconType", beaconTypeInfo);
							} else {
								jsonObject.put("BeaconType", "");
							}
							if (beaconFrameInfo != null) {
								jsonObject.put("BeaconFrame", beaconFrameInfo);
							} else {
								JSONArray emptyBeaconFrameInfo = new JSONArray();
								jsonObject.put("BeaconFrame", emptyBeaconFrameInfo);
							}
						}else{
							shouldSend = false;
							beaconInfo = new JSONArray();
							jsonObject.put("Beacon", beaconInfo);
						}
						provideBeaconInfoForDebug(beaconInfo);

					} else {
						// A null scan also counts as a miss but never lets the packet go out.
						shouldSend = false;
						noBeaconsHeard++;
						jsonObject.put("Beacon", new JSONArray());
					}
				} else {
					shouldSend = false;
					jsonObject.put("Beacon", new JSONArray());
				}

				// Restart the beacon manager after every 20 consecutive packets without beacons
				if(noBeaconsHeard > 0 && (noBeaconsHeard % 20 == 0)) {
					// Fires at 20, 40, 60 and so on; the restart itself does not reset the miss
					// count.
					if(mistBeaconManager != null){
						this.mistBeaconManager.restart();
					}
				}

			} catch (JSONException e) {
				if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
			}
		} catch(Exception e) {
			MistLog.e(TAG, "Exception while preparing paccket for sending. "+ e.getMessage());
		}
		return jsonObject;
	}
	
	// Keeps the newest NO_INTERNET_CACHE_MAX_SIZE packets: with 60 queued the oldest is dropped
	// first, so the 61st packet takes the place of the first. Synchronized with the other queue
	// methods so the size check and the add cannot interleave.
	private synchronized void addToNoInternetCache(MessageObject messageObject) {
		
		if(messageObjectBlockingQueue.size() >= NO_INTERNET_CACHE_MAX_SIZE) {
			popFromNoInternetCache();
			messageObjectBlockingQueue.add(messageObject);
		} else {
			messageObjectBlockingQueue.add(messageObject);
		}
	}
	
	// Returns null for an empty queue instead of throwing; the head is removed whether or not the
	// caller uses it.
	private synchronized JSONObject popFromNoInternetCache() {
		
		if(messageObjectBlockingQueue == null || messageObjectBlockingQueue.size() <= 0) {
			return null;
		}
		
		MessageObject messageObject = messageObjectBlockingQueue.remove();
		
		JSONObject jsonObject = null;
		
		if(messageObject != null) {
			jsonObject = messageObject.getJsonObject();
		}
		
		return jsonObject;
	}
	
	// Marks a replayed packet with isRetry; a JSON failure returns null and the caller skips that
	// packet.
	private synchronized JSONObject addFlagToRequestsInCache(JSONObject jsonObject) {
		
		if(jsonObject != null) {
			
			try {
				jsonObject.put("isRetry", true);
			} catch (JSONException e) {
				if(ERROR) MistLog.e(tag, "JSONException in addFlagToRequestsInCache");
				jsonObject = null;
			}
		}
		
		return jsonObject;
	}
	
	// Synchronized, so it shares the object monitor with prepareData's packet swap and the queue
	// methods; isSending is set here and cleared in sendInformation.
	private synchronized void send(boolean beaconInfoExists) {
		
		this.isSending = true;
		JSONObject deviceInfo = basicDeviceInfo();
		sendInformation(beaconInfoExists, deviceInfo);
	}



    /**
     *
     * This method is used to update the DR Estimates and append in the given Object
     * @param respMsgObj  Json object type
     */
    private void calculateDeadReckoningEstimatesAndAppendResults(JSONObject respMsgObj) {
        JSONObject runningDRResults;
        try {
            // LocalCloud reads the packet built so far and returns its DR result; each part it
            // contains is copied back into the same packet, so the sent packet carries both the
            // inputs and the estimates.
            runningDRResults = LocalCloud.getInstance().getDrEstimates(respMsgObj);
            // With isWriteDR enabled, every result is appended as one line to
            // dr_response_recording.txt.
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
                // Also rejects a JSON null, whose text form is "null".
                if (runningDRResults.has("LocationEstimates") && runningDRResults.opt("LocationEstimates") != null &&!runningDRResults.opt("LocationEstimates").toString().equalsIgnoreCase("null")) {
                    MistLog.i(TAGFORGO, "Go response");
                    MistLog.i(TAGFORGO, runningDRResults.getJSONObject("LocationEstimates").toString());

                    if (getEnabledPacketLogging()) {
                        String logString = runningDRResults.getJSONObject("LocationEstimates").toString();
                        Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\tDR Response " + logString, Utils.TIMESTAMP_HEADER);
                    }

                    respMsgObj.put("LocationEstimates", runningDRResults.getJSONObject("LocationEstimates"));

                    // Expects LocationEstimates to hold Client, Backend and Offset objects; a
                    // missing one throws and the rest of the merge is skipped.
                    drDotEstimate = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Client");
                    leDotEstimate = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Backend");
                    drClientHeading = drDotEstimate.getJSONObject("Snapped").optDouble("Heading");
                    drOffsetHeading = runningDRResults.getJSONObject("LocationEstimates").getJSONObject("Offset").getJSONObject("Raw").optDouble("Heading");

                    boolean isMovingNow = LocalCloud.getInstance().detectMotion();

                    // Pick the relative location from the estimate source configured on the map
                    if(mstMap!=null) {
                        // DR points are built as device points and LE points as cloud points; a
                        // source outside the four cases uses the snapped DR point.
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
                                relativeLocation = getMstPointFromDRJson(drDotEstimate.optJSONObject("Snapped"), true);
                                break;
                        }
                    }

                    // relativeLocation keeps its earlier value when mstMap is null, and the motion
                    // flag is still set on it.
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
                    // An empty string is stored as "Empty", so the packet never carries a blank
                    // hash or state.
                    hash=!TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("Hash"))?
                            runningDRResults.getJSONObject("DRInternals").getString("Hash"):"Empty";
                    state = !TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("State"))?
                            runningDRResults.getJSONObject("DRInternals").getString("State"):"Empty";

                    stateLite = !TextUtils.isEmpty(runningDRResults.getJSONObject("DRInternals").getString("StateLite"))?
                            runningDRResults.getJSONObject("DRInternals").getString("StateLite"):"Empty";

                    JSONObject drInternals = new JSONObject();
                    // Chooses what to attach: the first result after a recording starts gets the
                    // full State; the first after the stop marker gets StateLite once; every other
                    // result while recording gets StateLite. Outside a recording nothing is
                    // attached unless shouldSendDRInternalsAlways is set.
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

                    // Outside a recording this puts the full State under DRInternals, replacing
                    // any object attached above.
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

    // Appends one JSON object per line to a file in the Mist folder on external storage, creating
    // the folder and file when missing. Failures are only logged; if the folder step fails,
    // completePath stays empty and the path is the separator followed by the name.
    private void saveFile(String filename, JSONObject contents) {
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
            // true opens the file in append mode so earlier results are kept.
            fileWriter = new FileWriter(file.getAbsoluteFile(), true);//true to append
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(contents.toString());
            bufferedWriter.write("\n");
            // Closed here and again in finally; closing an already closed writer has no effect.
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

    // One override per packet: a LatLng from sendAppModifiedLocation wins and is cleared;
    // otherwise a pair from sendAppModifiedLocationXY is sent once; otherwise X and Y go out as
    // -1. Runs under lock to pair with sendAppModifiedLocation.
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
                    // No pending override, so the pair is reset and the packet carries -1, -1.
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

    // Trims only when 100 or more entries arrive, removing from the end, so a 103-entry array
    // loses its last three and 100 entries stay as they are.
    private void onlyTopBeams(JSONArray beacons) {
        if (beacons.length() >= PRUNE_LIMIT) {
            try {
                lock.lock();
                while (beacons.length() > PRUNE_LIMIT) {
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

    // Its Debug block replaces the one basicInformation put earlier and adds NoInternet,
    // Connection and Battery.
    private void checkIfDebugInfoToSend(JSONObject deviceJsonObject) throws JSONException {
        if (shouldEnableDebugInfo) {
            JSONObject debugObj = new JSONObject();
            debugObj.put("NoBeacon", noBeaconsHeard);
            debugObj.put("MapChange", mapChangeCounter);
            debugObj.put("LastX", lastX);
            debugObj.put("LastY", lastY);
            debugObj.put("NoInternet", noInternet);
            if (mapIdFromLEResult != null && mapIdFromLEResult.length() > 0)
                debugObj.put("MapID", mapIdFromLEResult);
            else {
                debugObj.put("MapID", "");
            }
            debugObj.put("Connection", MistInfoCollector.getConnectionType(context));
            debugObj.put("Battery", MistInfoCollector.getBatteryLevel(context));
            if (deviceJsonObject != null)
                deviceJsonObject.put("Debug", debugObj);
        }
    }

    // Builds the Device block. The name defaults to "Anonymous" and is stored back, and MAC is
    // left out when unknown or empty. A JSON error returns what was built so far.
    private JSONObject basicDeviceInfo() {
        JSONObject deviceJsonObject = null;
        try {
            deviceJsonObject = new JSONObject();
            deviceJsonObject.put("UniqueID", mistUUID);
            clientName = (clientName == null) ? "Anonymous" : clientName;
            deviceJsonObject.put("Name", clientName);
            deviceJsonObject.put("Model", MistInfoCollector.getModelInfo());
            deviceJsonObject.put("OS", MistInfoCollector.getOSInfo());
            deviceJsonObject.put("Version", MistInfoCollector.getVersion());

            String mac = MistDeviceInfoManager.getClientMAC(context);
            if (mac != null && !mac.equals("")) {
                deviceJsonObject.put("MAC", mac);
            }
        } catch (JSONException e) {
            if (ERROR) MistLog.e(tag, "JSONException getting basic device information");
        }

        return deviceJsonObject;
    }

    // Returns a new header object, while the other overload fills a given one. Both format
    // currentDateTime with df, so a packet must have been prepared first, and they differ in the
    // TestID suffix.
    private JSONObject basicInformation(JSONObject deviceJsonObject) throws JSONException {
        JSONObject basicInfoObj = new JSONObject();
        basicInfoObj.put("Topic", topic);
        basicInfoObj.put("Hashkey", mistUUID);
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
        // Runs on every header build, so the debug listener sees the request and response totals
        // once per packet.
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

    // Fills the packet header in place for preparePacketToSend.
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

    // In background it reports the packets left in the window: with 1 minute and 15 already sent,
    // RemSendCount is 60 - 15 = 45. In foreground it zeroes the counter so the next background
    // window starts fresh.
    private void backgroundInformation(JSONObject dataJsonObject) throws JSONException {
        if (appMode == AppMode.BACKGROUND) {
            JSONObject backgroundInfo = new JSONObject();
            backgroundInfo.put("RemSendCount", sendDurationInBackgroundInMins * 60 - backgroundSendCounter);
            backgroundInfo.put("RestInfo", "");
            backgroundInfo.put("SendIntMins", sendDurationInBackgroundInMins);
            backgroundInfo.put("RestIntMins", restDurationInBackgroundInMins);
            dataJsonObject.put("Background", backgroundInfo);
        } else if (backgroundSendCounter > 0) {
            backgroundSendCounter = 0;
        }
    }



    // Takes the prepared packet and sends it when allowed. shouldSend comes from the beacon
    // checks; the packet is sent only when it is non-null and queueOnly is false, and in
    // background it also counts against the window, switching to Resting when the window is full.
    private void sendInformation(boolean shouldSend, JSONObject deviceInfo) {
        JSONObject messageToSend;
        try {
            // The object's monitor, held by send() and taken by prepareData to store the next
            // packet, guards the message; the explicit lock does not.
            synchronized (this) {
                messageToSend = messageObject;
                messageObject = new JSONObject();
            }
        } catch (ConcurrentModificationException e) {
            if (ERROR) {
                MistLog.e(tag, "ConcurrentModificationException");
            }
            // A failed swap drops this round.
            messageToSend = null;
            shouldSend = false;
        }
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
                    // The first background send starts the window clock that preparePacketToSend
                    // checks.
                    if (appMode == AppMode.BACKGROUND && ++backgroundSendCounter == 1) {
                        sendStart = System.currentTimeMillis();
                    }
                    // While queueOnly is set (disconnected, or replaying the cache) the packet is
                    // not sent; the copy prepareData already put in the offline cache remains.
                    if (messageToSend != null && !queueOnly) {
                        totalRequests++;
                        // The original Date goes with the packet because the cached copy has the
                        // same Date, which onHandleForRequest uses to attach the websocket handle.
                        String messageDate = messageToSend.optString("Date");
                        messageToSend.put("DateSent", Utils.getDateString());
                        webSocketManagerProducer.sendCompressedData(MistCompression.getCompressedStream(messageToSend),
                                seqNum.get(), webSocketCounter, messageDate);
                        numMessageSentWithNoResponseCounter++;
                        requestCounter++;
                    }
                    // noInternet is reported in one packet and then zeroed.
                    noInternet = 0;
                } else if (backgroundState == BackgroundState.Sending
                        && backgroundSendCounter >= sendDurationInBackgroundInMins * 60.0) {
                    // Background sending window is over: rest and disconnect
                    backgroundState = BackgroundState.Resting;
                    // With the default 1-minute window, the pass after the 60th send lands here.
                    restStart = System.currentTimeMillis();
                    shouldStopAndDisconnect = true;
                }
                checkIfCorrectiveActionNeedsToBeTaken();
                // Start and accuracy collection both hand the packet to sendDataCollectionData as
                // well.
                if (collectionStatus.equals(DATA_COLLECTION_START) || collectionStatus.equals(DATA_COLLECTION_ACCURACY)) {
                    sendDataCollectionData(messageToSend);
                }
                // Advances on every pass that reaches here, including passes where the packet was
                // only cached.
                seqNum.incrementAndGet();
                if (DEBUG) {
                    MistLog.d(tag, String.format(Locale.US, "Sending packet %s with seq number %d and websocket counter %d",
                            messageToSend != null ? messageToSend.toString() : null, seqNum.get(), webSocketCounter));
                }
                sentCount++;
                String sentDate = new Date().toString();
                // The date string fills only the topic parameter, which those methods just check
                // for null.
                sendMetrics(deviceInfo, sentDate);
                sendLogs(deviceInfo, sentDate);
            } catch (ConcurrentModificationException e) {
                // A concurrent change mid-send drops the packet; when both location flags are set,
                // the OS location is passed on so the host still gets a position.
                if (WARN) {
                    MistLog.w(tag, String.format(Locale.US, "Dropping the packet with seq number %d and websocket counter %d",
                            seqNum.get(), webSocketCounter));
                }
                sentCount = 0;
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
            // shouldSend was false: nothing is sent and sentCount resets, which sendMethod reports
            // as "No Packet".
            if (WARN) {
                MistLog.w(tag, String.format(Locale.US, "Dropping packet with seq num %d and websocket num %d",
                        seqNum.get(), webSocketCounter));
            }
            sentCount = 0;
        }
    }

    // Returns the cached maps whose site_id matches, or null for a null or empty id; it expects
    // mapCache to be set.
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

    // Adds the walk marker, a one-time virtual beacon note and comment notes to the packet. A JSON
    // or null error, such as a missing comment time, stops adding these parts but keeps the rest
    // of the packet.
    private void getTestDataToSendIfApplicable(JSONObject packet) {
        JSONObject marker = null;
        try {

            if (collectionStatus.equals(DATA_COLLECTION_START)) {
                marker = getMarkerJSONObject();
            }

            if (collectionStatus.equals(DATA_COLLECTION_ACCURACY)) {
                marker = getMarkerJSONObject();
            }
            // A stop status yields one final marker and then becomes none, so only the next packet
            // sees the stop.
            if (collectionStatus.equals(DATA_COLLECTION_STOP)) {
                marker = getMarkerJSONObject();
                collectionStatus = DATA_COLLECTION_NONE;
            }

            if (isDataCollectionOn) {
                if (walkComment != null) {
                    if (marker != null) {
                        marker.put("Comment", walkComment.replace("\n", ""));
                    }
                }
            }

            if (marker != null && packet != null) {
                packet.put("Marker", marker);
            }
            if (didSpotVbeacon && packet != null) {
                packet.put("Vbeacon", "Spotted a vbeacon at " + vbeaconSpotDate.toString());
                didSpotVbeacon = false;
                vbeaconSpotDate = null;
            }
            if (isCommentingModeOn && packet != null) {
                // Notes go on five packets, with the counter running 0 to 4; the sixth pass resets
                // the counter and ends commenting mode without adding a note.
                if (commentCounter < 5) {
                    JSONObject commentJSON = new JSONObject();
                    commentJSON.put("Date", commentTime.toString());
                    commentJSON.put("Location", commentedLocation.latitude + ", " + commentedLocation.longitude);
                    commentJSON.put("Comment", comment);
                    packet.put("Notes", commentJSON);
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

    // Describes the walk: start as Actual, end as Dest, the static point as Current, plus dwell
    // state and time. Motion is 1 when an end point is set and 0 for the -1, -1 pair.
    private JSONObject getMarkerJSONObject() throws JSONException {

        JSONObject marker = new JSONObject();

        if (!collectionStatus.equals(DATA_COLLECTION_STOP) && !collectionStatus.equals(DATA_COLLECTION_NONE)) {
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

        if (endX == -1 || endY == -1) {
            marker.put("Motion", 0);
        } else {
            marker.put("Motion", 1);
            walkSecondsCounter = 0;
        }

        // Recording fields are added only with a recording id; a stop marker also flags the
        // recording completed, so the next DR pass sends the lite state once.
        if (!TextUtils.isEmpty(rfRecordingId)) {
            marker.put("RecordingId", rfRecordingId);
            marker.put(WAYPOINT_NODE_NAME, waypointName);
            if (collectionStatus.equalsIgnoreCase(DATA_COLLECTION_START)) {
                marker.put(RECORDING_STATUS, RECORDING_IN_PROGRESS);
            } else if (collectionStatus.equalsIgnoreCase(DATA_COLLECTION_STOP)) {
                marker.put(RECORDING_STATUS, RECORDING_COMPLETED);
                isRecordingCompleted=true;
            }
        }
        return marker;
    }

    // Converts the map's pixel origin to metres, rounded to three decimals: origin_x 250 with ppm
    // 20 gives 12.5. Skipped without a map or when ppm is not positive.
    private void getMapDataToSend(JSONObject packet) throws JSONException {
        if (mstMap != null) {
            if (mstMap.ppm > 0) {
                if (packet != null) {
                    packet.put("originX", Math.round(mstMap.originX / mstMap.ppm * Math.pow(10, 3)) / Math.pow(10, 3));
                    packet.put("originY", Math.round(mstMap.originY / mstMap.ppm * Math.pow(10, 3)) / Math.pow(10, 3));
                }
            }
        }
    }

    // Each figure is sent once and reset to -1, so a value appears in one packet only and -1 means
    // nothing new since the last one.
    private void getLatencyDataToSend(JSONObject packet) throws JSONException {
        System.out.println("Socket: RTT: " + responseLatency + " CloudRTT: " + backendLatency);
        if (responseLatency > -1) {
            if (packet != null) {
                packet.put("Latency", responseLatency);
                responseLatency = -1;
            }
        }
        if (backendLatency > -1) {
            if (packet != null) {
                packet.put("CloudLatency", backendLatency);
                backendLatency = -1;
            }
        }

        if (responseSeqNum > -1) {
            if (packet != null) {
                packet.put("RspSeqNum", responseSeqNum);
                responseSeqNum = -1;
            }
        }

        if (responseWebsocketCounter > -1) {
            if (packet != null) {
                packet.put("RspWSNum", responseWebsocketCounter);
                responseWebsocketCounter = -1;
            }
        }
        if (unansweredRequests > -1) {
            if (packet != null) {
                packet.put("OutstReqs", unansweredRequests);
                unansweredRequests = -1;
            }
        }

        if (timedOutRequests > -1) {
            if (packet != null) {
                packet.put("TimeOutReqs", timedOutRequests);
                timedOutRequests = -1;
            }
        }
    }

    // Skips every sensor field when the sensor manager is absent or idle. Linear acceleration is
    // read without clearing because getLinearAcceleration replaces it each packet, and it is empty
    // until a packet time exists; the other getters swap their buffers.
    private void getSensorDataToSend(JSONObject packet) throws JSONException {
        try {
            if (mistSensorManager == null || !mistSensorManager.isSensorCollectionOn()) {
                return;
            }
            if (currentDateTime != null) {
                JSONArray linearAcceleration = null;
                try {
                    lock.lock();
                    linearAcceleration = updatedLinearAcceleration;
                } finally {
                    lock.unlock();
                }
                if (linearAcceleration != null) {
                    packet.put("LinearAcc", linearAcceleration);
                } else {
                    packet.put("LinearAcc", new JSONArray());
                }

            } else {
                packet.put("LinearAcc", new JSONArray());
            }

            getCompassInformation(packet);

            getAltitudeInformation(packet);

            getGyroscope(packet);

            getGameRotationVector(packet);

            getDisplayOrientation(packet);

            getGravity(packet);

            getRawAcceleration(packet);

            getMagneticField(packet);
        } catch (NullPointerException e) {
            if (ERROR) {
                MistLog.e(tag, "NPE error while getting sensor data to send " + e.getMessage());
            }
        }

    }

    // Puts the heading batch taken by getMagneticHeading in the packet and, while the accuracy
    // flag is up, asks the listeners to calibrate the compass and lowers the flag; the next
    // low-accuracy reading raises it again.
    private void getCompassInformation(JSONObject packet) throws JSONException {
        JSONArray magneticHeading = null;
        try {
            lock.lock();
            magneticHeading = updatedMagneticHeading;
        } finally {
            lock.unlock();
        }

        if (magneticHeading != null) {
            packet.put("Compass", magneticHeading);
        } else {
            packet.put("Compass", new JSONArray());
        }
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

    // The sensor getters below share one pattern: under lock they take the buffer, leave a new
    // empty array in its place and put the taken one, or an empty array, in the packet, so each
    // reading is sent once.
    private void getRawAcceleration(JSONObject packet) throws JSONException {
        try {
            lock.lock();
            JSONArray rawAcceleration = updatedRawAcceleration;
            updatedRawAcceleration = new JSONArray();
            if (rawAcceleration != null) {
                packet.put("RawAcc", rawAcceleration);
            } else {
                packet.put("RawAcc", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }
    private void getMagneticField(JSONObject packet) throws JSONException {
        try {
            lock.lock();
            JSONArray magneticField = updatedMagneticField;
            updatedMagneticField = new JSONArray();
            if (magneticField != null) {
                packet.put("MagneticField", magneticField);
            } else {
                packet.put("MagneticField", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }

    private void getGravity(JSONObject packet) throws JSONException {
        try {
            lock.lock();
            JSONArray gravity = updatedGravity;
            updatedGravity = new JSONArray();
            if (gravity != null) {
                packet.put("Gravity", gravity);
            } else {
                packet.put("Gravity", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }

    // Sent under the key Quaternion, each entry holding X, Y, Z and W.
    private void getGameRotationVector(JSONObject packet) throws JSONException {
        try {
            lock.lock();
            JSONArray gameRotationVector = updatedGameRotationVector;
            updatedGameRotationVector = new JSONArray();
            if (gameRotationVector != null) {
                packet.put("Quaternion", gameRotationVector);
            } else {
                packet.put("Quaternion", new JSONArray());
            }
        } finally {
            lock.unlock();
        }

    }


    // Also empties the uncalibrated gyroscope buffer on every packet.
    private void getGyroscope(JSONObject packet) throws JSONException {
        try {
            lock.lock();
            JSONArray gyroscope = updatedGyroscope;
            updatedGyroscope = new JSONArray();
            if (gyroscope != null) {
                packet.put("Gyroscope", gyroscope);
            } else {
                packet.put("Gyroscope", new JSONArray());
            }
            updatedUncalibratedGyroscope = new JSONArray();
        } finally {
            lock.unlock();
        }

    }

    // Averages the pressure samples since the last packet: 1000.0 and 1002.0 give 1001.0, and an
    // empty buffer gives 0. Listeners get the mean whenever a buffer existed, even an empty one.
    private void getAltitudeInformation(JSONObject packet) throws JSONException {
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
        packet.put("MilliBars", shouldSendPressure ? alt : 0);
    }


    // Turns a map Y in metres, growing southward, into latitude rounded to five decimals. One
    // degree is 6378137 * π / 180 ≈ 111,319.5 m, so y = 111.32 m from an origin at latitude 37.0
    // gives 36.999. Returns 0 without an origin.
    private double convertedLatitude(double _lat) {
        if (getMapOrigin() != null) {
            // Origin latitude minus changes in metres divided by number of metres per degree of latitude
            return (double) Math.round((getMapOrigin().latitude - (_lat / (6378137.0) * 180 / Math.PI)) * 100000) / 100000;
        }
        return 0;

    }
    // Asks LocalCloud which map the current beacons belong to. When that differs from the current
    // map, it requests the site maps once if the cache is empty, otherwise it records the id and
    // looks the map up in the cache.
    private void changeMapIfRequired() {
        try {
            if (mistBeaconManager != null) {
                JSONArray beaconArray = mistBeaconManager.getBeaconInformation();

                if (beaconArray != null && beaconArray.length() > 0) {
                    JSONObject temp = new JSONObject();
                    temp.put("Beacon", beaconArray);

                    MistLog.w(tag, "H% : temp beacon is : " + beaconArray.toString());


                    LocalCloud localCloud = LocalCloud.getInstance();
                    String mapId = localCloud.getMapId(temp);
                    if (mapId != null  && mapId.trim().length() != 0) {

                        // A null mapIdFromLEResult or mstMap counts as a change.
                        if (mapIdFromLEResult == null || mstMap == null || !mapId.equals(mapIdFromLEResult) || !mstMap.mapId.equals(mapId)) {

                            // With no cache and no site ids yet, control falls to the else branch;
                            // the id is recorded but the lookup finds nothing until maps arrive.
                            if (mapCache == null && siteIdArray != null) {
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

    // Sends LocalCloud the maps that share the current map's site; the flag keeps it to one store
    // per instance.
    private void storeSiteMapListToLocalCloud() {
        try {
            JSONArray singleMapSiteList = getListOfAllMapsBelongsToSameSite(mstMap.getSiteId());
            if (singleMapSiteList != null && !isStoreSiteMapListToLocalCloudCalled) {
                isStoreSiteMapListToLocalCloudCalled = true;
                LocalCloud localCloud = LocalCloud.getInstance();
                localCloud.storeMapInfo(singleMapSiteList);
            }
        } catch (Exception e) {
            MistLog.e(TAG, e.getMessage());
        }
    }

    /*********************************************

     Location Response Handler

     * @param locationData
     *********************************************/
    private void receiveLocationData(String locationData) {

        // A null response means no answer: the OS location, possibly null, is reported with source
        // OS. A string is parsed, and if it lacks ReplyPath, XFloat, YFloat or MapName the
        // position stays at 0, 0.
        if (locationData != null) {
            if (VERBOSE) {
                MistLog.v(tag, String.format(Locale.US, "Received location response: %s", locationData));
            }

            // Any response clears the count of sends without a response.
            numMessageSentWithNoResponseCounter = 0;
            isLastKnownLocationResponsePossible = true;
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
                // LocalCloud stores every parsed response with its round trip, before the field
                // check below.
                LocalCloud.getInstance().storeEpResponse(responseObject,this.responseLatency);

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
                    // Motion is required; if it is missing, the exception skips the latency read
                    // below, but x and y from this response are still used.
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
                // Averages the last five responses: 1, 2, 3, 4 and 5 give 3, and a sixth value of
                // 11 drops the 1 and gives 5.
                x = averageX(x);
                y = averageY(y);
                responseString = "X " + (Math.round(x * 100) / 100.0) + " Y " + (Math.round(y * 100) / 100.0);
                if (DEBUG) {
                    MistLog.d(tag, "Response " + responseString);
                }

            }

            // The listener gets the current map in a one-element array, or null when no map is
            // chosen.
            MSTMap maps[] = null;
            if (mstMap != null) {
                maps = new MSTMap[1];
                maps[0] = mstMap;
            }

            Date to = new Date();

            // Counted here, so TotalRsps includes responses that failed to parse.
            totalResponses++;

            // Convert the location data into GPS coordinates and report them to the listener.

            double latitude = convertedLatitude(y);
            double longitude = convertedLongitude(x);

            if(VERBOSE){
                MistLog.d(tag, String.format(Locale.US, "Converted latitude=%f, longitude=%f", latitude, longitude));
            }
            // No map origin makes both converted values 0, which reports a null location; an exact
            // 0 computed from a real origin does the same.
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

            // The source reflects this response's round trip: 1200 ms gives MISTLAGGY, 0 gives
            // MISTUNKNOWNLAG, anything else MIST.
            SourceType sourceType = SourceType.MIST;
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
                        maps, sourceType, to);
            }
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

            // Counts consecutive missing responses; the count wraps to 0 at NO_RESPONSE_IDLE_TIME,
            // which is 8.
            noResponseIdleTimeCounter++;
            mistLoggingMetricsHub.reportLogMessage("No location response received from cloud. Switching to OS location",
                    MistOriginator.CENTRAL_MANAGER, MistLogType.NO_MIST_LOCATION);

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

            if (noResponseIdleTimeCounter == NO_RESPONSE_IDLE_TIME) {
                noResponseIdleTimeCounter = 0;
            }
        }
    }

    // Inverse of convertedLongitude, rounded to whole metres: at an origin latitude of 60 the
    // cosine is 0.5, so 0.001 degrees east is 111,319.5 * 0.5 * 0.001 ≈ 55.66, giving 56. Returns
    // 0 without an origin.
    private double getXWithMapOrigin(LatLng mapOrigin, LatLng location) {
        if (mapOrigin != null) {
            // Earth radius in meters, radians-to-degrees factor
            double x = (location.longitude - mapOrigin.longitude) * Math.cos(Math.toRadians(mapOrigin.latitude)) * 6.378137E06 / 57.29577951308232;
            return Math.round(x);
        } else {
            return 0;
        }
    }

    // Inverse of convertedLatitude, positive southward: 0.001 degrees south of the origin gives
    // 111.32, rounded to 111.
    private	double getYWithMapOrigin(LatLng mapOrigin, LatLng location) {
        if (mapOrigin != null) {
            double y = (mapOrigin.latitude - location.latitude) * 6.378137E06 / 57.29577951308232;
            return Math.round(y);
        } else {
            return 0;
        }
    }
    // Adds x metres east to the origin longitude, dividing by the cosine of the origin latitude
    // because a degree of longitude shortens away from the equator: at latitude 60, x = 55.66 m
    // gives 0.0005 / 0.5 = 0.001 degrees.
    private double convertedLongitude(double x) {
        if (getMapOrigin() != null) {
            double digitTruncation = 100000.0;

            // Earth radius in meters, radians-to-degrees factor
            double numerator = x / 6.378137E06 * 57.29577951308232;
            double denominator = Math.cos(Math.toRadians(getMapOrigin().latitude));
            double longitude = getMapOrigin().longitude + numerator / denominator;

            return Math.round(longitude * (digitTruncation)) / (digitTruncation);
        }
        return 0;
    }

    // Keeps the newest five values; until five exist it averages what it has, so the first call
    // returns its input unchanged.
    private double averageX(double x) {

        if (xPrevious == null) {
            xPrevious = new ArrayList<Double>();
        }

        if (xPrevious.size() < 5)  //to make a list of latests five X location values
        {
            xPrevious.add(x);
        } else if (xPrevious.size() == 5) {
            xPrevious.remove(0);
            xPrevious.add(x);
        }

        double averageX = 0.0;
        for (int i = 0; i < xPrevious.size(); i++) {
            averageX += xPrevious.get(i);
        }
        averageX /= xPrevious.size();

        return averageX;
    }

    // Same as averageX for Y, with its own history.
    private double averageY(double y) {

        if (yPrevious == null) {
            yPrevious = new ArrayList<Double>();
        }

        if (yPrevious.size() < 5)  //to make a list of latest five Y location values
        {
            yPrevious.add(y);
        } else if (yPrevious.size() == 5) {
            yPrevious.remove(0);
            yPrevious.add(y);
        }

        double averageY = 0.0;
        for (int i = 0; i < yPrevious.size(); i++) {
            averageY += yPrevious.get(i);
        }
        averageY /= yPrevious.size();
        return averageY;
    }

    private void enableRemoteLogging(String ipAddress) {
        MistLog.enableRemoteLogging(context, ipAddress);
    }

    private void disableRemoteLogging() {
        MistLog.disableRemoteLogging();
    }

    private void enableDebugLogging() {
        enableDebugLogging = true;
    }

    // Also deletes the logfile.log that errorLogging writes.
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

        // Replaces any old logfile.log with an empty one and starts a logcat process that writes
        // into it.
        try {
            File file1 = new File(Environment.getExternalStorageDirectory() + "/logfile.log");
            if(file1.exists())
            {
                file1.delete();
            }

            file1.createNewFile();
            String cmd = "logcat -f "+file1.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            if(ERROR) {
                MistLog.e(tag, "IOException in error logging. " + e.getMessage());
            }
        }

    }

    // Both need mistRestApiManager, which exists only after start().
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
        // A restart discards packets cached while stopped instead of replaying them on connect.
        if (messageObjectBlockingQueue != null && messageObjectBlockingQueue.size() > 0) {
            messageObjectBlockingQueue = new ArrayBlockingQueue<MessageObject>(NO_INTERNET_CACHE_MAX_SIZE);
        }
        //Check OS version.
        if (Build.VERSION.SDK_INT >= 21) {
            if (INFO) {
                MistLog.i(tag, "OS version is at or higher than level 21. Mist Location will function as expected");
            }
            isLastKnownLocationResponsePossible = false;
            isAppStarted = true;
            // Builds the websocket and managers and starts the send loop; the prepare loop starts
            // next and posts its first run at once.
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
        try {
            LocalCloud.getInstance().initializeDR();
        }
        catch (Exception e) {
            Log.e(TAG, "LocalCloud  initializeDR() method call " + e.getMessage());
        }
    }

    // Rebuilds what sending needs: the websocket manager first, since the REST manager is created
    // with it, then the managers, the metrics hub and the send loop. It runs on start, on return
    // to foreground and when a background rest ends. Debug logging is applied before being
    // switched off here, so enableDebugLogging lasts for one call.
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

            this.initWebSocket();

            this.initiateManagers();

            // Created once; later calls keep the existing hub and its counters.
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

    // Creates each manager that does not exist yet; an existing beacon manager is stopped and
    // restarted so it takes the current battery usage. The location manager is only created here;
    // sendMethod starts it on the first connected tick.
    private synchronized void initiateManagers() {
        try {
            this.lock.lock();
            if(marvisEnabled) {
                if (marvisManager == null) {
                    marvisManager = MarvisManager.getInstance(this.context);
                    marvisManager.setMaxSavedResultsSizeInKB(this.maxSavedResultsSizeInKB);
                }
                marvisManager.start(marvisPassiveTestInterval, marvisActiveTestInterval, this.maxSavedResultsSizeInKB);
            }

            if(mistRestApiManager == null){
                mistRestApiManager = new MistRestApiManager(this.webSocketManagerProducer, this);
                mistRestApiManager.setRestListener();
            }

            if(mistBeaconManager == null)
            {
                if(beaconSlidingWindow >= 1) {
                    mistBeaconManager = new MistBeaconManager(this, this.context, this.sdkName, this.sdkName, this, this.getBatteryUsage(), beaconSlidingWindow, shouldSendRawRSSIs);
                }
                else {
                    mistBeaconManager = new MistBeaconManager(this, this.context, this.sdkName, this.sdkName, this, this.getBatteryUsage());
                }

                mistBeaconManager.defaultAPHUUID = this.defaultAPHUUID;

                mistBeaconManager.start();
                mistBeaconManager.isDataCollectionOn = isDataCollectionOn;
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

    // Uses sensorScanningRate when positive, otherwise the manager's default, and starts the
    // manager immediately.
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


	/**
	 * Initializes the WebSocket manager for the configured environment.
	 */
	private void initWebSocket() {
		try {
			lock.lock();
			// The common manager is shared with the websocket manager created below.
			if (mistCommonManager == null) {
				mistCommonManager = new MistCommonManager(this);
			}
			// Built once, so a later environment change does not replace an existing websocket
			// manager.
			if (webSocketManagerProducer == null) {

				hostUri = MSTEnv.wsUrl(MSTEnv.PRODUCTION);
				topic = MSTEnv.TOPIC_PRODUCTION;
				logTopic = MSTEnv.LOG_PRODUCTION;

				// The letter test is case-sensitive for startsWith: "Staging" selects staging, but
				// "staging" matches no branch and stays on production.
				if(environment.equalsIgnoreCase("P") || environment.startsWith("P")){
					hostUri = MSTEnv.wsUrl(MSTEnv.PRODUCTION);
					topic = MSTEnv.TOPIC_PRODUCTION;
					logTopic = MSTEnv.LOG_PRODUCTION;
				}
				else if(environment.equalsIgnoreCase("S") || environment.startsWith("S")){
					hostUri = MSTEnv.wsUrl(MSTEnv.STAGING);
					topic = MSTEnv.TOPIC_STAGING;
					logTopic = MSTEnv.LOG_STAGING;
				}
				else if(environment.equalsIgnoreCase("D") || environment.startsWith("D")){
					hostUri = MSTEnv.wsUrl(MSTEnv.DEV);
					topic = MSTEnv.TOPIC_DEV;
					logTopic = MSTEnv.LOG_DEV;
				}
				else if(environment.equalsIgnoreCase("K") || environment.startsWith("K")){
					hostUri = MSTEnv.wsUrl(MSTEnv.KALAM);
					topic = MSTEnv.TOPIC_KALAM;
					logTopic = MSTEnv.LOG_KALAM;
				}
				else if(environment.equalsIgnoreCase("E") || environment.startsWith("E")){
					hostUri = MSTEnv.wsUrl(MSTEnv.EU);
					topic = MSTEnv.TOPIC_EU;
					logTopic = MSTEnv.LOG_EU;
				}

				// The walk topic is set only for an exact one-letter value, so "Staging" leaves
				// walkToolTopic unset.
				if(environment.equalsIgnoreCase("P")) {
					walkToolTopic = MSTEnv.MOBILE_WALK_PRODUCTION;
				} else if(environment.equalsIgnoreCase("S")) {
					walkToolTopic = MSTEnv.MOBILE_WALK_STAGING;
				}
				else if(environment.equalsIgnoreCase("D")) {
					walkToolTopic = MSTEnv.MOBILE_WALK_DEV;
				}
				else if(environment.equalsIgnoreCase("K")) {
					walkToolTopic = MSTEnv.MOBILE_WALK_KALAM;
				}
				else if(environment.equalsIgnoreCase("E")) {
					walkToolTopic = MSTEnv.MOBILE_WALK_EU;
				}

				webSocketManagerProducer = new MistWebSocketManager(context,
						this, orgId, orgSecret, hostUri, mistCommonManager);
			}
		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(tag, "Exception in  initWebSocket" + e.getMessage());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starts send loop to send marvis data.
	 */
	private void startMarvisSendLoop() {
		try {
			lock.lock();
			// Thread and handler are created once and reused; each call posts one more run after
			// marvisSendInterval.
			if (sendMarvisMethodHandlerThread == null) {
				sendMarvisMethodHandlerThread = new HandlerThread(
						"sendMarvisMethodHandlerThread");
				sendMarvisMethodHandlerThread.start();
			}
			if (sendMarvisMethodHandler == null) {
				sendMarvisMethodHandler = new Handler(
						sendMarvisMethodHandlerThread.getLooper());
			}
			sendMarvisMethodHandler.postDelayed(sendMarvisMethodTask,
					marvisSendInterval);
		} catch (Exception e) {
			Log.e(TAG, "Starting Marvis Send loop failed.");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starts the send loop and requests device info from the AP
	 */
	private void startServicesAndUpdate() {
		try {
			lock.lock();
			// Reuses the thread and handler; the first send runs SEND_INTERVAL ms after this call
			// and then the task reposts itself.
			if (sendMethodHandlerThread == null) {
				sendMethodHandlerThread = new HandlerThread(
						"sendMethodHandlerThread");
				sendMethodHandlerThread.start();
			}
			if (sendMethodHandler == null) {
				sendMethodHandler = new Handler(
						sendMethodHandlerThread.getLooper());
			}
			sendMethodHandler.postDelayed(sendMethodTask, SEND_INTERVAL);
			MistDeviceInfoManager.getDeviceInfoFromAP(context);
		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(tag, "Exception in  startServicesAndUpdate"
						+ e.getMessage());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sends marvis data over websocket
	 */
	private void sendMarvis() {
		// Fetches the latest result on each run. When connected it sends it with any saved past
		// results and deletes those after handing them off; when offline it saves the result
		// through MarvisManager for a later run.
		marvisData = marvisManager.getMarvisData();
		if (isConnected) {
			try {
				if (marvisData != null) {
					JSONObject marvisJson = new JSONObject();
					marvisJson
							.put("Topic",
									"mobile-client-marvis-staging");
					marvisJson.put("HashKey", getMistUUID());
					marvisJson
							.put("Type",
									"Test send Basic Client Info plus Wifi or Cellular");
					marvisJson.put("Result", marvisData);
					JSONObject pastResults = marvisManager.getSavedResults();
					if (pastResults != null) {
						marvisJson.put("PastResults", pastResults);
					}
					marvisJson.put("MarvisDataTimestamp",
							Utils.getDateString());
					String marvisJsonString = marvisJson.toString();
					Log.d(TAG, "Sending Marvis JSON: " + marvisJsonString);

					// compress JSON
					webSocketManagerProducer.sendCompressedData(
							MistCompression.getCompressedStream(marvisJson),
							seqNum.get(), webSocketCounter,
							Utils.getDateString());
					marvisData = null;
					if (pastResults != null) {
						marvisManager.deleteSavedResults();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in sendMarvis stacktrace is "
						+ e.getStackTrace());
			}
		} else if (marvisData != null) {
			String saveStr = marvisData.toString();
			Log.d(TAG, "Saving Marvis Data: " + saveStr);
			if (marvisManager.saveResults(marvisData.toString())) {
				marvisData = null;
			}
		}
	}

	/**
	 * Retrieves linear acceleration information from the sensor manager
	 */
	private void getLinearAcceleration() {
		try {
			// Replaces the buffer each packet with the manager's batch, or an empty array when the
			// manager returns none.
			if (mistSensorManager != null
					&& mistSensorManager.isSensorCollectionOn()
					&& currentDateTime != null) {
				if (mistSensorManager != null) {
					try {
						lock.lock();
						updatedLinearAcceleration = mistSensorManager
								.getSensorInformation();
						if (updatedLinearAcceleration == null) {
							updatedLinearAcceleration = new JSONArray();
						}
					} finally {
						lock.unlock();
					}
				}
			}
		} catch (NullPointerException e) {
			if (ERROR) {
				MistLog.e(tag,
						"NPE error while getting sensor data to send "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Retrieves magnetic heading information
	 */
	private void getMagneticHeading() {
		try {
			// Moves the buffered headings into the packet batch and starts a new buffer, under
			// lock so a heading arriving between the two steps is not lost.
			lock.lock();
			updatedMagneticHeading = new JSONArray();
			updatedMagneticHeading = updatedHeading;
			updatedHeading = new JSONArray();
			if (updatedMagneticHeading == null) {
				updatedMagneticHeading = new JSONArray();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Collects beacon information and prepares the packet to send
	 */
	private void prepareData() {
		// Runs on the prepare thread each tick: reads the beacon window, builds the packet,
		// updates the map choice, merges DR results and notifies listeners. The packet is then
		// copied twice, into the offline cache and into messageObject, so a later change to one
		// copy does not reach the other.
		try {
			Log.v(TAG, "prepareData START");
			JSONArray tempBeaconInfo = null;

			if (mistBeaconManager != null) {
				tempBeaconInfo = mistBeaconManager.getBeaconInformation();
				if (mstCentralManagerIndoorOnlyListener != null) {
					mstCentralManagerIndoorOnlyListener.onBeaconDetected(
							tempBeaconInfo, new Date());
				}
				if (mstCentralManagerListener != null) {
					mstCentralManagerListener.onBeaconDetected(tempBeaconInfo,
							new Date());
				}
			}
			Log.v(TAG, "prepareData tempBeaconInfo ");
			JSONObject packetToSend = preparePacketToSend(tempBeaconInfo);
			Log.v(TAG, "prepareData preparePacketToSend ");
			// Runs after the packet is built, so a map change shows up from the next packet.
			changeMapIfRequired();
			Log.v(TAG, "prepareData changeMapIfRequired ");
			calculateDeadReckoningEstimatesAndAppendResults(packetToSend);
			Log.v(TAG, "prepareData calculateDeadReckoningEstimates ");
			publishCurrentDeadReckoningEstimates();
			Log.v(TAG, "prepareData END");

			// The Date string is the key onHandleForRequest uses to attach the websocket handle to
			// this cached copy.
			MessageObject object = new MessageObject(new JSONObject(
					packetToSend.toString()),
					packetToSend.optString("Date"));

			// Every packet is cached, sent or not; entries leave when the queue overflows, when a
			// response removes older ones, or during replay on connect.
			addToNoInternetCache(object);

			synchronized (this) {
				messageObject = new JSONObject(packetToSend.toString());
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception in prepareData" + e.getMessage());
		}

	}

	String getOrgNamespace(){
		return orgNamespace;
	}

	/**
	 * Sends formatted mobile data information over websocket
	 */
	private void sendMethod() {
		// Runs on the send thread each tick. With internet and a socket it may query sites, does
		// the one-time startup and sends at most one packet per 850 ms; with internet but no
		// socket it tries to reconnect; without internet it records the outage.
		if (getEnabledPacketLogging()) {
			Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME,
					Utils.getDateString() + "\t" + "sendMethod Entry",
					Utils.TIMESTAMP_HEADER);
		}

		Log.v(TAG, "sendMethod");
		if (checkInternetConnection()) {
			if (getEnabledPacketLogging()) {
				Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME,
						Utils.getDateString() + "\t"
								+ "sendMethod checkInternetConnection true",
						Utils.TIMESTAMP_HEADER);
			}
			if (isConnected) {

				if (getEnabledPacketLogging()) {
					Utils.saveLogInFile(
							Utils.PACKET_TIMESTAMP_FILENAME,
							Utils.getDateString() + "\t"
									+ "sendMethod isConnected true",
							Utils.TIMESTAMP_HEADER);
				}

				MistLog.i(tag, "Attempting to send packet..  ");
				// If internet was down, log how long it was found
				// unreachable
				if (lastInternetDown != null) {
					Date nwDate = new Date();
					long now = nwDate.getTime();
					long lastDown = lastInternetDown.getTime();
					// Whole seconds: an outage of 4,500 ms is reported as 4.
					noInternet = (now - lastDown) / 1000;
					MistLog.i(tag, "No internet for " + noInternet);
					lastInternetDown = null;
				}


				// Check and download map if required
				SiteSearchRequest request = mistBeaconManager
						.getAllBeaconForSiteSearch();
				// Queries sites on each tick where the beacon manager has Eddystone UIDs to
				// search.
				if (request !=  null && !request.getEddystoneUids().isEmpty()) {
					mistRestApiManager.sendSitesSearchQuery(mistBeaconManager
							.getAllBeaconForSiteSearch());
					if (INFO) {
						MistLog.i(tag, "Downloading sites");
					}
					if (mstCentralManagerListener != null) {
						mstCentralManagerListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}
				}

				// Done on the first connected tick after the first connection; reconnections skip
				// it because onConnected leaves isFirstTime false.
				if (isFirstTime) {
					if (INFO) {
						MistLog.i("Acme Info",
								"Starting Acme beacon");
					}
					if (mistLocationManager != null) {
						mistLocationManager.start();
						isLocationCollectionOn = true;
					} else {
						mistLocationManager = new MistLocationManager(this,
								context, sdkName);
					}
					startMistSensorManager();
					// Send client information
					mistRestApiManager.sendClientInformationQuery();
					isFirstTime = false;
				}

				// On the 28,800th tick only the download notice is logged, and no packet is sent
				// on that tick.
				if (counterSinceLastRestRequest >= SEND_REST_REQUEST) {
					if (INFO) {
						MistLog.i(tag, "Downloading sites");
					}
					if (mstCentralManagerListener != null) {
						mstCentralManagerListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}
					counterSinceLastRestRequest = 0;

				} else {
					counterSinceLastRestRequest++;
					// With a 950 ms tick the gate normally passes; it blocks only runs closer than
					// 850 ms to the previous send.
					if (!isSending
							&& (timeSent == -1 || (System.currentTimeMillis() - timeSent) >= 850L)) {
						timeSent = System.currentTimeMillis();
						if (collectionStatus.equals(DATA_COLLECTION_START)) {
							// Counts packets sent during a start collection, read back through
							// getCollectionCounter.
							collectionCounter++;
						}
						// Send packet over websocket
						send(shouldSend);
					}
				}
				if (sentCount == 0) {
					if (WARN) {
						MistLog.w("Websocket",
								"No Packet");
					}
				}
			} else {
				// Attempt reconnect
				reconnectConnection();
				if (getEnabledPacketLogging()) {
					Utils.saveLogInFile(
							Utils.PACKET_TIMESTAMP_FILENAME,
							Utils.getDateString() + "\t"
									+ "sendMethod isConnected false",
							Utils.TIMESTAMP_HEADER);
				}
				MistLog.i(tag, "Attempting to reconnect ");
				if (INFO) {
					MistLog.i("Acme Info",
							"Internet Connection is back");
				}
			}

			// Any tick with internet reports a zero outage to the debug listener.
			if (mstCentralManagerDebugListener != null) {
				mstCentralManagerDebugListener.onNoInternetCountUpdated(0.0);
			}

		} else {
			if (getEnabledPacketLogging()) {
				Utils.saveLogInFile(
						Utils.PACKET_TIMESTAMP_FILENAME,
						Utils.getDateString() + "\t"
								+ "sendMethod checkInternetConnection false",
						Utils.TIMESTAMP_HEADER);
			}
			MistLog.i(tag, "No internet");
			// Clearing this lets reconnectConnection start a new attempt as soon as internet
			// returns.
			isConnectionToWebSocketInitated = false;
			if (DEBUG) {
				MistLog.d(tag, "Connection to websocket is "
						+ (isConnected ? "Up" : "Down"));
			}
			if (WARN) {
				MistLog.w(tag, "No Internet Connection");
			}
			if (lastInternetDown == null) {
				lastInternetDown = new Date();
			}
			if (mstCentralManagerDebugListener != null) {
				long now = new Date().getTime();
				long lastDown = lastInternetDown.getTime();
				// Whole seconds since the outage began, reported on every offline tick.
				double noInternet = (now - lastDown) / 1000L;
				mstCentralManagerDebugListener
						.onNoInternetCountUpdated(noInternet);
			}
		}
	}

	/**
	 * Publishes relative location and the DR and LE estimates
	 */
	private void publishCurrentDeadReckoningEstimates() {
		// relativeLocation may be null or from an earlier pass; listeners get the last computed
		// point with the current map.
		if (mstCentralManagerListener != null) {
			mstCentralManagerListener.onRelativeLocationUpdated(
					relativeLocation, new MSTMap[] { mstMap }, new Date());
		}
		if (mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.onRelativeLocationUpdated(
					relativeLocation, new MSTMap[] { mstMap }, new Date());
		}
		// Reads the estimates stored by the last DR pass, so it expects one to have completed.
		if (mistLocationAdvanceListener != null) {
			JSONObject drRaw = drDotEstimate.optJSONObject("Raw");
			JSONObject drSnapped = drDotEstimate.optJSONObject("Snapped");
			JSONObject leRaw = leDotEstimate.optJSONObject("Raw");
			JSONObject leSnapped = leDotEstimate.optJSONObject("Snapped");
			mistLocationAdvanceListener.onDRRelativeLocationUpdated(
					drDotEstimate, mstMap, new Date());

			mistLocationAdvanceListener.onDRRawLocationUpdated(
					getMstPointFromDRJson(drRaw, true), mstMap, new Date());
			mistLocationAdvanceListener.onDRSnappedLocationUpdated(
					getMstPointFromDRJson(drSnapped, true), mstMap, new Date());
			mistLocationAdvanceListener.onLERawLocationUpdated(
					getMstPointFromDRJson(leRaw, false), mstMap, new Date());
			mistLocationAdvanceListener.onLESnappedLocationUpdated(
					getMstPointFromDRJson(leSnapped, false), mstMap, new Date());

		}
	}

	// Builds a point from the X, Y and Heading strings. If obj is null or a value is missing or
	// unparsable, it returns the two-argument point with whatever coordinates parsed before the
	// failure: X parsed and Y missing gives X and 0.
	private MSTPoint getMstPointFromDRJson(JSONObject obj, boolean isForDR) {
		double heading, xCoordinate, yCoordinate;
		heading = 0;
		xCoordinate = 0;
		yCoordinate = 0;
		MSTPoint point = null;
		MSTPointType type = (isForDR) ? MSTPointType.Device
				: MSTPointType.Cloud;
		try {
			xCoordinate = Double.valueOf(obj.optString("X"));
			yCoordinate = Double.valueOf(obj.optString("Y"));
			heading = Double.valueOf(obj.optString("Heading"));
			point = new MSTPoint(xCoordinate, yCoordinate, type, heading);

		} catch (Exception e) {
			Log.e(TAG,
					"Exception while creating MSTPpoint From DR object with message:"
							+ e.getMessage());
			point = new MSTPoint(xCoordinate, yCoordinate);
		}

		return point;
	}

	/**
	 * Initiates reconnection attempts over websocket
	 */
	private synchronized void reconnectConnection() {
		// Three cases: no attempt in progress starts connectToMist and stamps the time; an attempt
		// younger than 1000 ms is left alone; an older one is forgotten so the next tick retries.
		// With a 950 ms loop that is a new attempt about every third tick, 2,850 ms apart.
		if (isInternetConnection && !isConnectionToWebSocketInitated
				&& !isConnected) {
			webSocketManagerProducer.connectToMist();
			Log.v(TAG, "WebSocket reconnectConnection connectToMist");
			connectionInitiationTime = System.currentTimeMillis();
			isConnectionToWebSocketInitated = true;
			if (INFO) {
				MistLog.i(tag, "Attempting to reconnect to websocket if possible");
			}
			if (mstCentralManagerListener != null) {
				mstCentralManagerListener
						.receivedLogMessageForCode(
								"Attempting to reconnect to websocket if possible",
								MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnecting);
			}
			if (mstCentralManagerIndoorOnlyListener != null) {
				mstCentralManagerIndoorOnlyListener
						.receivedLogMessageForCode(
								"Connecting to web-socket",
								MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnecting);
			}
			// Marks the app as not started, which lets a later FOREGROUND call in setAppMode
			// rebuild the managers.
			isAppStarted = false;
		} else if (isInternetConnection && isConnectionToWebSocketInitated
				&& (System.currentTimeMillis() - connectionInitiationTime) <= 1000) {
			if (INFO) {
				MistLog.i("Acme Info",
						"Reconnection to websocket initiated already");
			}
		} else {
			isConnectionToWebSocketInitated = false;
		}
	}

	/**
	 * Resets initialization done for location update
	 */
	private synchronized void terminateLocationUpdates() {
		try {
			// Stops the send and MarvisManager loops and drops the socket but keeps the threads,
			// so ressurectLocationUpdates can post to them again.
			lock.lock();
			if (VERBOSE) {
				MistLog.v(sdkName, "Acme Manager Stop");
			}
			mapIdFromLEResult = null;
			if (sendMethodHandler != null) {
				sendMethodHandler.removeCallbacks(sendMethodTask);
			}
			if (sendMarvisMethodHandler != null) {
				sendMarvisMethodHandler.removeCallbacks(sendMarvisMethodTask);
			}
			isAppStarted = false;
			System.out.println("Terminate Location Updates -- Disconnect");

			if (webSocketManagerProducer != null) {
				webSocketManagerProducer.disconnect();
			}

		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(sdkName, "Exception while terminateLocationUpdates");
			}
		} finally {
			lock.unlock();
		}

	}
	
	// Stops and drops the location, beacon, sensor and MarvisManager instances so the next
	// initiateManagers builds new ones; a location manager that was never started is kept.
	private synchronized void stopAllManagers() {
		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			if (mistLocationManager != null && isLocationCollectionOn) {
				isLocationCollectionOn = false;
				mistLocationManager.stop();
				mistLocationManager = null;
			}

			if (mistBeaconManager != null) {
				mistBeaconManager.stop();
				mistBeaconManager.destroy();
				mistBeaconManager = null;
			}

			if (mistSensorManager != null) {
				mistSensorManager.stop();
				mistSensorManager.destroy();
				mistSensorManager = null;
			}
			if (marvisManager != null) {
				marvisManager.stop();
				marvisManager.destroy();
				marvisManager = null;
			}

		} catch (Exception e) {
			if (ERROR) MistLog.e(sdkName, "Exception while stopAllManagers");
		} finally {
			lock.unlock();
		}
	}

	// Background stop: the managers and socket go, while the prepare loop and caches stay for the
	// later rebuild.
	private synchronized void stopForBackground() {
		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			stopAllManagers();
			terminateLocationUpdates();
		} catch (Exception e) {
			if (ERROR) MistLog.e(tag, "Exception in  stopForBackground" + e.getMessage());
		} finally {
			lock.unlock();
		}
	}

	// Full shutdown: managers, socket, both loops and their threads, and the map caches. A later
	// start() creates new threads and fetches maps again.
	public synchronized void stop() {

		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			stopAllManagers();
			terminateLocationUpdates();
			stopPrepareDataTask();
			MistFilterManager.clearData();

			if (sendMethodHandler != null) {
				sendMethodHandler.removeCallbacks(sendMethodTask);
				sendMethodHandler = null;
			}
			if (sendMethodHandlerThread != null) {
				sendMethodHandlerThread.quitSafely();
				sendMethodHandlerThread = null;
			}

			if (sendMarvisMethodHandler != null) {
				sendMarvisMethodHandler.removeCallbacks(sendMethodTask);
				sendMarvisMethodHandler = null;
			}
			if (sendMarvisMethodHandlerThread != null) {
				sendMarvisMethodHandlerThread.quitSafely();
				sendMarvisMethodHandlerThread = null;
			}

			mapCache = null;
			mapIDCache = null;
			mapIdFromLEResult = null;
			mapChangeCounter = 0L;
		} catch (Exception e) {
			if (ERROR) MistLog.e(tag, "Exception in  stop" + e.getMessage());
		} finally {
			lock.unlock();
		}
	}


	// Updates isInternetConnection and, after 3 s of continuous loss, closes a live socket; a
	// network that is still connecting counts as connected.
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = null;
		if (cm != null) {
			netInfo = cm.getActiveNetworkInfo();
		}

		boolean wasInternetConnection = isInternetConnection;
		isInternetConnection = (netInfo != null && netInfo.isConnectedOrConnecting());


		if (!isInternetConnection) {
			// Only the first down reading of an outage sets the timestamp, so the 3 second window
			// counts from the start of this outage, not from each check or an earlier outage.
			if (lastInternetDown == null || wasInternetConnection) {
				lastInternetDown = new Date();
			}

			// Disconnect once the internet has been down for at least 3 seconds
			if ((System.currentTimeMillis() - lastInternetDown.getTime()) >= INTERNET_DOWN_TOLERANCE) {
				if (isConnected) {
					System.out.println("Internet blip -- Disconnect");
					webSocketManagerProducer.disconnect();
					isConnected = false;
					if(getEnabledPacketLogging()){
						Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\tcheckInternetConnection reached internet tolerance", Utils.TIMESTAMP_HEADER);
					}
				}
			}
		}

		Log.v(TAG, "isInternetConnection:" + isInternetConnection);
		return isInternetConnection;
	}


	/* Websocket callbacks */

	@Override
	public void onConnected(WebSocket webSocket) {
		// On connect it replays the offline cache oldest first, each packet flagged isRetry with
		// its TimeMs, then resets the sequence to 1 and bumps the websocket counter. queueOnly
		// stays true during the replay, so the send loop sends no new packet in between.
		Log.v(TAG, "WebSocket onConnected");
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\tWebsocket onConnected", Utils.TIMESTAMP_HEADER);
		}

		isConnectionUnderway = false;
		if (DEBUG) MistLog.d(tag, "Connected to Mist Systems");
		System.out.println("SDK To Mist Cloud Connection Check: Connected");
		MistLog.i(tag, "Connected to Mist Systems");
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Connected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnected);
		} 
		if(mstCentralManagerIndoorOnlyListener != null){
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Connected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnected);
		}

		isConnected = true;
		if (messageObjectBlockingQueue != null && messageObjectBlockingQueue.size() > 0) {
			queueOnly = true;

			while (messageObjectBlockingQueue.size() > 0) {
							JSONObject messageObject = addFlagToRequestsInCache(popFromNoInternetCache());
							if(messageObject != null) {
								long dateTimeMs = 0;
								try {
									dateTimeMs = messageObject.getLong("TimeMs");
								} catch (JSONException e) {
									if (ERROR) MistLog.e(tag, "JSON Exception " + e.getMessage());
								}
								String dateSent = Utils.getDateString();
								try {
									messageObject.put("DateSent", dateSent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Replayed packets keep their original Date and pass their TimeMs,
								// with sequence numbers continuing from the previous connection
								// until the reset below.
								webSocketManagerProducer.sendCompressedData((MistCompression.getCompressedStream(messageObject)), seqNum.get(), webSocketCounter, true, dateTimeMs, messageObject.optString("Date"));
								seqNum.incrementAndGet();
							}
			}

			queueOnly = false;
			if(messageObjectBlockingQueue == null) {
				messageObjectBlockingQueue = new ArrayBlockingQueue<>(NO_INTERNET_CACHE_MAX_SIZE);
			}
		}else {
			queueOnly = false;
		}

		// A connect in background opens a new sending window.
		if (appMode == AppMode.BACKGROUND) {
				backgroundState = BackgroundState.Sending;
			backgroundSendCounter = 0;
				sendStart = 0;
			}


		numMessageSentWithNoResponseCounter = 0;
		seqNum = new AtomicLong(1);
		noBeaconsHeard = 0;
		webSocketCounter++;
		if(isReconnect) {
			isFirstTime = false;
		}else
			isFirstTime = true;
		isConnectionToWebSocketInitated = false;

	}

	@Override
	public void onDisconnected(WebSocket webSocket, int serverCloseCode, String reason) {
		// Resets the connection flags and sets queueOnly, so packets keep filling the offline
		// cache until the next connect.
		Log.e(TAG, "WebSocket  onDisconnected " + serverCloseCode + " :" + reason);

		if (webSocketManagerProducer != null) {
			webSocketManagerProducer.disconnect();
		}
		isConnected = false;
		isConnectionToWebSocketInitated = false;
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\tWebsocket onDisconnected " + reason, Utils.TIMESTAMP_HEADER);
		}
		isConnectionUnderway = false;
		queueOnly = true;
		if (DEBUG) MistLog.d(tag, "Disconnected from Mist Systems "+ reason +" Code" + serverCloseCode );
		// 999 and 998 are ping failures and log as errors; other codes log as warnings.
		switch (serverCloseCode) {
			case 999:
				if (ERROR) MistLog.e(tag, "Ping to the websocket failed");
				break;
			case 998:
				if (ERROR) MistLog.e("Mist Health Check", "Ping to the websocket failed");

				break;
			default:
				if (WARN) MistLog.w(tag, "Disconnected from Mist Systems "+ reason +" Code" + serverCloseCode );
				break;
		}
		// After any disconnect, later connects skip the first-time startup in sendMethod.
		isReconnect = true;
		MistLog.i(tag, "Disconnected from Mist cloud");
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Disconnected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDisconnected);
		}
		if(mstCentralManagerIndoorOnlyListener != null){
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Disconnected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDisconnected);
		}
	}
	

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "WebSocket  onError");
		// Like onDisconnected but without calling disconnect or marking a reconnect.
		isConnected = false;
		isConnectionToWebSocketInitated = false;
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\tWebsocket onError " + e.getMessage(), Utils.TIMESTAMP_HEADER);
		}
		queueOnly = true;
		isConnectionUnderway = false;
		String sStackTrace = MistExceptionUtils.exceptionStackTraceToString(e);
		MistLog.d(tag, "onError: stacktrace = '" + sStackTrace + "'" );
		e.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket webSocket, String message) {
		if(VERBOSE) MistLog.v(tag, "Received: "+ message);
	}

	@Override
	public void onLocationResponse(WebSocket webSocket,  String received, int handle) {
		Log.v(TAG, "WebSocket  onLocationResponse");
		// Only location replies, recognised by ReplyPath, are recorded.
		if (received.contains("ReplyPath")) {

			// A negative handle skips recording the response.
			if (handle > -1) {
				if(mistCommonManager != null) {
					mistCommonManager.setReceivedResponse(handle, System.currentTimeMillis(), received);
				}
			}
			if(DEBUG) MistLog.d(tag, "receivedReplyPath from onMessage: " + received);

		}
	}

	@Override
	public void onNotificationMessage(WebSocket webSocket, String notification) {
		// Messages that are not notifications are only logged; notifications also go in raw form
		// to the virtual beacon manager.
		JSONObject notificationMsg  =  NotificationCommon.getNotification(notification);
				if(notificationMsg != null){
					if(DEBUG) MistLog.d(tag, "Notification "+ notificationMsg);
					if(mstCentralManagerListener != null){
						mstCentralManagerListener.onNotificationReceived(new Date(), notificationMsg.toString());
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener.onNotificationReceived(new Date(), notificationMsg.toString());
					}

					if(mistVirtualBeaconManager != null){
						mistVirtualBeaconManager.didReceiveClientMsg(notification);
					}

				} else  {
					if(DEBUG) MistLog.d(tag, "Not Notification "+ notification);
				}
	}

	@Override
	public void onConnectionStatus(WebSocket webSocket, String status) {
        if(INFO) MistLog.i("Mist Info", "Status: " + status);
        if(DEBUG) MistLog.d(tag, "Status: " + status);
	}


	/* MistREST Callbacks */

	@Override
	public void onSitesQuery(JSONArray sites) {
		// Collects the site ids, then requests beacons and maps for them.
		String sitesMessage = "Received sites from API: " + (sites != null ? sites.toString() : "");
		if(INFO) MistLog.i(tag, sitesMessage);
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Received sites from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerListener.receivedVerboseLogMessage(sitesMessage);
		}
		if(mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Received sites from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage(sitesMessage);
		}
		siteIdArray = new String[sites.length()];
		for (int i = 0; i < sites.length(); i++) {
			try {
				// An entry without id throws and leaves a null in siteIdArray.
				siteIdArray[i] = sites.getJSONObject(i).get("id") != null ? sites.getJSONObject(i).get("id").toString() : "";
			} catch (JSONException e) {
				if (ERROR)
					MistLog.e(tag, "JSON Extraction error in Sites REST Query. " + e.getMessage());
			}
		}
		mistRestApiManager.sendBeaconsQuery(siteIdArray);
		String downloadingMessage = "Downloading beacons for sites: " + Arrays.toString(siteIdArray);
		if(INFO) MistLog.i(tag, downloadingMessage);
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode(downloadingMessage, MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerListener.receivedVerboseLogMessage(downloadingMessage);
		}
		if(mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode(downloadingMessage, MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage(downloadingMessage);
		}
		// Clearing the chosen map id makes the next beacon-derived id count as a change.
		mapIdFromLEResult = null;
		mistRestApiManager.sendMapsQuery(siteIdArray);
	}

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
            vBLEList = new HashMap<>();
        }
        MistFilterManager.procuredBeacon(beaconJSONarrayList, orgId);
        didGetBeacons = true;

        //iterate through each JSONArray in the JSONArrayList received
        for (JSONArray beaconsJSONArray : beaconJSONarrayList) {
            // Each site's device list also goes to LocalCloud before the merge.
            LocalCloud.getInstance().storeSiteDevices(beaconsJSONArray);
            for (int i = 0; i < beaconsJSONArray.length(); i++) {
                //parse the data and add/update the beacons managed by this class
                try {
                    JSONObject beaconObj = beaconsJSONArray.getJSONObject(i);
                    String beaconType = (String) beaconObj.get("type");
                    String beaconUUID = "";
                    if (beaconObj.get("uuid") != null) {

                        beaconUUID = beaconObj.get("uuid").toString();
                    }

                    // A missing major or uuid throws and skips the entry; major is parsed from its
                    // text, so "10" and 10 both work.
                    Integer major = beaconObj.get("major") != null ? Integer.parseInt(beaconObj.get("major").toString()) : null;
                    JSONArray minors = beaconObj.has("minors") ? (JSONArray) beaconObj.get("minors") : null;

                    if (beaconsNotOnMap == null) {
                        beaconsNotOnMap = "";
                    }

                    //iterate the vbles and check if UUID is contained
                    if (vBLEList.keySet().contains(beaconUUID)) {
                        //extract the list of majors and minors from the vble for existing uuid
                        HashMap<Integer, Integer[]> majorMinorMap = vBLEList.get(beaconUUID);

                        //check the majors in the vble for this virtual beacon before adding/modifying the minors
                        if (majorMinorMap != null && majorMinorMap.keySet().contains(major)) {
                            //major already in the list, modify the minors
                            Integer[] existingMinors = majorMinorMap.get(major);
                            // Merges without duplicates: existing minors 1, 2 plus received 2, 3
                            // become 1, 2, 3.
                            ArrayList<Integer> minorList = new ArrayList(Arrays.asList(existingMinors));

                            int countMinors = minors != null ? minors.length() : 0;
                            for (int j = 0; j < countMinors; j++) {
                                Integer beaconMinor = minors.getInt(j);
                                if (!minorList.contains(beaconMinor)) {
                                    minorList.add(beaconMinor);
                                }
                            }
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
        // The merged list replaces the beacon manager's list; with no manager yet,
        // initiateManagers passes it on later.
        if (mistBeaconManager != null) {
            mistBeaconManager.setVBLEList(vBLEList);
        }
        if (beaconsNotOnMap != null && beaconsNotOnMap.length() > 0) {
            mistLoggingMetricsHub.reportLogMessage(beaconsNotOnMap, MistOriginator.CENTRAL_MANAGER, MistLogType.BEACON_NOT_ON_MAP);
            mistLoggingMetricsHub.increaseMetrics(MistOriginator.CENTRAL_MANAGER, MistLogType.BEACON_NOT_ON_MAP);
        }
    }

    @Override
    public void onMapQuery(JSONArray mapJSONarray) {
        if (DEBUG) MistLog.d(tag,"onMapQuery: "+ mapJSONarray);

        // Merges first, so the id extraction and the lookup both see the new maps.
        updateMapCache(mapJSONarray);

        extractMapIDList();
        getMapDetailsFromCache();
    }

    /**
     * Extract the Map IDs, which are used for the beacon API query.
     */
    private void extractMapIDList(){
        // Accepts either ID or id and skips a map with neither; ids are appended each time, so a
        // map returned twice appears twice.
        if(mapIDCache==null){
            mapIDCache = new ArrayList<>();
        }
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

    // The first reply becomes the cache as is; later ones replace maps with the same id, ignoring
    // case, or append new ones. A replaced map moves to the end.
    private void updateMapCache(JSONArray mapList){
        //We'll need to add the maps received for this site ID
        //into the local map cache if it does not exist
        //or update the same if it exists
        if(mapCache==null){
            if(DEBUG) MistLog.v(tag,"Map cache is null");
            mapCache = mapList;
            if(DEBUG) MistLog.v(tag,String.format(Locale.US,"Map cache is %s",mapCache.toString()));
        }
        else {
            if(DEBUG) MistLog.v(tag, String.format(Locale.US, "Map cache is %s", mapCache.toString()));
            try {
                //iterate the maps received
                for (int j = 0; j < mapList.length(); j++) {
                    boolean mapExists = false;
                    JSONObject mapMetaData = (JSONObject) mapList.get(j);
                    //iterate the maps in the cache for a particular site ID
                    for (int k = 0; k < mapCache.length(); k++) {
                        JSONObject mapFromCache = (JSONObject)mapCache.get(k);
                        if(mapFromCache.has("id") && mapMetaData.has("id")&&(mapFromCache.getString("id").equalsIgnoreCase(mapMetaData.getString("id")))){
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

    // Scans the cache for mapIdFromLEResult and rebuilds mstMap from the match: id, name, origin,
    // type and, for image maps, size, scale, offsets, paths and dot source. It then stores the
    // site's maps in LocalCloud, tells the listeners and queries virtual beacons.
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
                    if (mapObject.getString("id").equals(mapIdFromLEResult)) {
                        isMapRequested = false;
                        // A new MSTMap each time, so fields absent from this map keep their
                        // defaults instead of the previous map's values.
                        mstMap = new MSTMap();

                        try {
                            if (VERBOSE) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Found the map %s in the cache", mapIdFromLEResult));

                            mstMap.mapId = mapObject.getString("id");
                            mstMap.mapName = mapObject.getString("name");

                            JSONObject origin = null;

                            // A map without latlng_tl gets a null origin, and absolute locations
                            // are then reported as null.
                            try {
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

                            // Maps of any other type load their image from MapImageDownloader by
                            // map id.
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
                                    // ppm below 1 is raised to 1, so 0.5 becomes 1.0 while
                                    // mapScale keeps 0.5.
                                    mstMap.ppm =  Math.max(mapObject.getDouble("ppm"), 1.0);

                                }
                                if (mapObject.has("origin_x"))
                                    mstMap.originX = mapObject.getDouble("origin_x");

                                if (mapObject.has("origin_y"))
                                    mstMap.originY = mapObject.getDouble("origin_y");
                                if (mapObject.has("wayfinding_path") && (mapObject.opt("wayfinding_path") != null) &&
                                        !mapObject.opt("wayfinding_path").toString().equalsIgnoreCase("null")) {
                                    mstMap.wayfindingPath = mapObject.getJSONObject("wayfinding_path").toString();
                                }

                                // sitesurvey_path may be an object, wrapped as the text of a
                                // one-element array, or an array, kept as is.
                                if (mapObject.has("sitesurvey_path") && (mapObject.opt("sitesurvey_path") != null) && !mapObject.opt("sitesurvey_path").toString().equalsIgnoreCase("null")) {
                                    if (mapObject.optJSONObject("sitesurvey_path") != null) {
                                        JSONArray sitesurveylatlonglist = new JSONArray();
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
                                    // The name must match a LocationDotSource constant exactly;
                                    // anything else is logged and the default stays.
                                    if(mapObject.has("locationDotSource")) {
                                        String locationDotSourceStr = mapObject.getString("locationDotSource");
                                        if (locationDotSourceStr != null) {
                                            mstMap.locationDotSource = MSTMap.LocationDotSource.valueOf(locationDotSourceStr);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (ERROR) MistLog.e(TAG, "Excpetion while parsing locationDotSource with msg: " + e.getMessage());
                                }




                                if (VERBOSE) MistLog.v(MSTCentralManager.tag, String.format(Locale.US, "Map Name: %s\n Map Type: %s\nImage URL: %s\nHeight: %f\nWidth: %f\nScale: %f",
                                        mstMap.mapName, mstMap.mapType, mstMap.mapImageURL, mstMap.mapHeight, mstMap.mapWidth, mstMap.mapScale));

                            }


                            storeSiteMapListToLocalCloud();

                            if (INFO) MistLog.i(MSTCentralManager.tag, "Received maps info from API");
                            if (mstCentralManagerListener != null) {
                                mstCentralManagerListener.receivedLogMessageForCode("Received maps info from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
                                mstCentralManagerListener.receivedVerboseLogMessage("Received maps info from API");

                                if (INFO) MistLog.i(MSTCentralManager.tag, "onMapUpdated called");
                                mstCentralManagerListener.onMapUpdated(mstMap, new Date());
                                mstCentralManagerListener.onRelativeLocationUpdated(relativeLocation, new MSTMap[]{mstMap}, new Date());
                            }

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

                        // Runs for every matching map, even when its details failed to parse.
                        mistRestApiManager.sendVirtualBeaconsQuery(mapIdFromLEResult);
                    } else if (DEBUG) MistLog.d(MSTCentralManager.tag, String.format(Locale.US, "Found %s in the map cache instead of %s", mapObject.getString("id"), mapIdFromLEResult));
                } catch (Exception e) {
                    if (ERROR) MistLog.e(MSTCentralManager.tag, "Caught exception. " + e.toString());
                    if (ERROR) MistLog.e(MSTCentralManager.tag, "JSON Extraction error in getting Map ID from REST Query");
                }
            }
        }
    }

    // Keeps only entries whose map_id matches the current map, ignoring case. An entry that lacks
    // any of major, minor, power, uuid, x, y, message or url is logged and skipped, and the rest
    // are still parsed. id and name default to an empty string. Listeners receive the array even
    // when it is empty, and an empty one for a null reply.
    @Override
    public void onVirtualBeaconQuery(JSONArray virtualBeacons) {
        String debug = "Received virtual beacons from API:" + (virtualBeacons != null ? virtualBeacons.toString() : "");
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
        for (int i = 0; virtualBeacons != null && i < virtualBeacons.length(); i++) {
            try {
                JSONObject jsonObject = virtualBeacons.getJSONObject(i);
                if (jsonObject.has("map_id") && jsonObject.getString("map_id").equalsIgnoreCase(mstMap.mapId)) {

                    MSTVirtualBeacon mstVirtualBeacon = new MSTVirtualBeacon();

                    mstVirtualBeacon.vbid = jsonObject.optString("id");
                    mstVirtualBeacon.name = jsonObject.optString("name");
                    mstVirtualBeacon.major = jsonObject.getInt("major");
                    mstVirtualBeacon.map = mstMap;
                    mstVirtualBeacon.minor = jsonObject.getInt("minor");
                    mstVirtualBeacon.power = jsonObject.getString("power");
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

    @Override
    public void onRFDiagStartResponse(final JSONObject jsonObject) {

        String rfDiagStartResponse = String.format("Received RFDiag Start response: %1s", jsonObject != null ? jsonObject.toString() : null);

        if (VERBOSE) {
            MistLog.v(tag, rfDiagStartResponse);
        }
        try {
            // Success needs the reply's map_id to match the current map, ignoring case, and a
            // non-empty id; DR is re-initialised only when a debug listener is present.
            if (jsonObject != null && jsonObject.has("map_id") && jsonObject.getString("map_id").equalsIgnoreCase(mstMap.mapId)) {

                String recordingID = jsonObject.optString("id");
                if (recordingID != null && recordingID.length() > 0) {
                    if (mstCentralManagerDebugListener != null) {
                        mstCentralManagerDebugListener.onStartRFRecordingResponse(recordingID, true, "");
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

    @Override
    public void onRFDiagStopResponse(JSONObject jsonObject) {

        try {
            // Like the start reply, except that success also reads duration, and a missing
            // duration goes to the JSON error path.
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


    @Override
    public void onClientInformation(JSONObject jsonObject) {
        // Ignored unless the reply has a name; the name then replaces "Anonymous" in every Device
        // block.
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

    // For example logLevel 3 turns on ERROR, WARN and INFO and leaves DEBUG and VERBOSE off.
    private void updateDebug() {
        ERROR = logLevel > 0;
        WARN = logLevel > 1;
        INFO = logLevel > 2;
        DEBUG = logLevel > 3;
        VERBOSE = logLevel > 4;
    }

    // Needs the location manager that start() creates; returns null when the OS has no fix.
    public LatLng getCurrentOSLocation() {
        Location location = mistLocationManager.getCurrentLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    // Values not above 0 fall back to the 1-minute send and 10-minute rest defaults; with
    // shouldWorkInBackground false the durations stay as they were.
    @Deprecated
    public void setBackgroundParams(boolean shouldWorkInBackground,
                                    double sendDurationInBackgroundInMins,
                                    double restDurationInBackgroundInMins) {
        this.shouldWorkInBackground = shouldWorkInBackground;
        if (shouldWorkInBackground) {
            this.sendDurationInBackgroundInMins = sendDurationInBackgroundInMins > 0 ? sendDurationInBackgroundInMins : BACKGROUND_SEND_DURATION;
            this.restDurationInBackgroundInMins = restDurationInBackgroundInMins > 0 ? restDurationInBackgroundInMins : BACKGROUND_REST_DURATION;
        }
    }

    // Stored for future sensor managers and applied with a restart to a running one.
    public void setSensorScanningRate(int sensorScanningRate) {
        this.sensorScanningRate = sensorScanningRate;
        if (mistSensorManager != null) {
            mistSensorManager.setScanDuration(sensorScanningRate);
            mistSensorManager.restart();
        }
    }

    public AppModeParams getAppModeParams() {
        return appModeParams;
    }

    public void setAppMode(AppModeParams appModeParams) {
        // Applies the params, then acts on the mode. Durations not above 0 become 0 here, unlike
        // setBackgroundParams, and a send duration of 0 makes the first background send pass
        // switch to Resting.
        this.appModeParams = appModeParams;
        setBatteryUsage(appModeParams.getBatteryUsage());
        shouldWorkInBackground = appModeParams.isShouldWorkInBackground();
        sendDurationInBackgroundInMins = appModeParams.getSendDuration() > 0 ? appModeParams.getSendDuration() : 0;
        restDurationInBackgroundInMins = appModeParams.getRestDuration() > 0 ? appModeParams.getRestDuration() : 0;
        appMode = appModeParams.getAppMode();
        switch (appModeParams.getAppMode()) {
            case FOREGROUND:
                // Returning to foreground rebuilds only after a background move and while the app
                // is not marked started: the background timer is cancelled, managers and socket
                // stopped, and then everything restarted.
                if (!isAppStarted) {
                    if (didJustMoveBackToForeground) {
                        stopBackground();
                        Log.d(TAG, "Terminate Location Updates -- Moving to foreground");
                        stopForBackground();
                        ressurectLocationUpdates();
                        didJustMoveBackToForeground = false;
                    }
                }
                break;
            case BACKGROUND:
                // Background either keeps working in send and rest cycles or stops the managers
                // and socket outright.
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

    // A live socket opens a sending window at once; otherwise the state goes to Transition and
    // everything is rebuilt, and onConnected opens the window.
    private void startBackground() {
        if (isConnected && checkInternetConnection()) {
            backgroundState = BackgroundState.Sending;
            backgroundSendCounter = 0;
            sendStart = 0;
        } else {
            backgroundState = BackgroundState.Transition;
            ressurectLocationUpdates();
        }
        // The task runs at once (delay 0), then every minute until stopBackground cancels it. A
        // pool left by an earlier BACKGROUND call is shut down first, so only one task repeats.
        if (backgroundScheduledExecutorService != null) {
            backgroundScheduledExecutorService.shutdownNow();
        }
        backgroundScheduledExecutorService = Executors.newScheduledThreadPool(4);
        backgroundScheduledFuture = backgroundScheduledExecutorService.scheduleAtFixedRate(backgroundRunnableTask, 0, 1, TimeUnit.MINUTES);
    }

    // Returns the cycle to Unknown and cancels the minute timer, interrupting a run in progress.
    private void stopBackground() {
        shouldStopAndDisconnect = false;
        backgroundSendCounter = 0;
        sendStart = 0;
        backgroundState = BackgroundState.Unknown;
        if (backgroundScheduledFuture != null) {
            backgroundScheduledFuture.cancel(true);
        }
        backgroundScheduledFuture = null;
        // release the pool threads created in startBackground
        if (backgroundScheduledExecutorService != null) {
            backgroundScheduledExecutorService.shutdownNow();
        }
        backgroundScheduledExecutorService = null;
    }

    // Stores the newest latency, sequence number and counter before handing on the response and
    // the latency.
    @Override
    public void didUpdateLatency(long latencyMs, long seqNum, long webSocketCounter, String response) {
        responseSeqNum = seqNum;
        responseLatency = latencyMs;
        responseWebsocketCounter = webSocketCounter;
        receiveLocationData(response);
        provideRequestInTimeInt(latencyMs);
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

    @Override
    public synchronized void onHandleForRequest(int handle, String dateString) {
        // Attaches the websocket handle to each cached packet whose Date string matches, ignoring
        // case.
        Iterator<MessageObject> iter = messageObjectBlockingQueue.iterator();
        while (iter.hasNext()) {
            MessageObject messageObject = iter.next();
            if (dateString.equalsIgnoreCase(messageObject.getDateString())) {
                messageObject.setHandle(handle);
            }
        }
    }

    @Override
    public synchronized void onHandleForResponse(int handle) {
        Iterator<MessageObject> iter;
        // When a response comes for a handle, every cached packet with an earlier TimeMs is
        // removed and the answered one stays: with cached TimeMs 100, 200 and 300 and an answer to
        // 200, only 200 and 300 remain.
        Iterator<MessageObject> iter1 = messageObjectBlockingQueue.iterator();
        while (iter1.hasNext()) {
            MessageObject messageObject = iter1.next();

            if (handle == messageObject.getHandle()) {
                iter = messageObjectBlockingQueue.iterator();
                while (iter.hasNext()) {
                    try {
                        MessageObject queueObject = iter.next();
                        long queuedTimeMs = queueObject.getJsonObject().getLong("TimeMs");
                        long answeredTimeMs = messageObject.getJsonObject().getLong("TimeMs");

                        if (queuedTimeMs < answeredTimeMs) {
                            iter.remove();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while removing packet from queue" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void didUpdateHeading(double trueNorth, int status, float[] headingArray) {
        // Accuracy is checked before the reading is buffered.
        shouldIntimateAppAboutHeadingAccuracy(status);
        updateHeadingArray(trueNorth, status, headingArray);
        if (mstCentralManagerDebugListener != null) {
            mstCentralManagerDebugListener.didUpdateHeading(trueNorth, status, headingArray);
        }
    }

    // Rotation is read when the packet is built; with no WindowManager it reports ROTATION_0, and
    // an unknown rotation sends an empty string.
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


    // The sensor callbacks convert the timestamp to seconds, so 1500 ms becomes 1.5, and append
    // one object per call; a value array of the wrong length still appends an empty object.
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
        try {
            lock.lock();
            updatedGyroscope.put(jsonObject);
        } finally {
            lock.unlock();
        }
    }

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

    @Override
    public void didUpdateGameRotationVector(float[] gameRotationVector,
                                            double timestampInMillis) {

        if (updatedGameRotationVector == null) {
            updatedGameRotationVector = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        // Needs exactly four components: X, Y, Z and W.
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

    @Override
    public void didUpdateUncalibratedGyroscope(float[] gyroscopeUncalibratedValue,
                                               double timestampInMillis) {

        if (updatedUncalibratedGyroscope == null) {
            updatedUncalibratedGyroscope = new JSONArray();
        }
        JSONObject jsonObject = new JSONObject();
        // Accepts three or more components and keeps the first three.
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

    // Missing components of the values array default to 0.0; Time is the wall-clock second of
    // arrival, not the sensor's time.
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

    // Stores only the altitude value, as a plain number, for getAltitudeInformation to average.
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

    // Accuracy below 2 raises the flag and 2 or more lowers it, so readings of 1, 1 and 3 leave it
    // up, up and then down.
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

    private String getDateString() {
        Date now = new Date();
        TimeZone z = TimeZone.getTimeZone("UTC");
        // The pattern 'SSS' gives the milliseconds as a three-digit fraction, so 123 ms prints
        // as "123". Locale.US keeps the digits ASCII, and the time zone is UTC so the trailing
        // 'Z' is accurate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(z);

        return sdf.format(now);
    }

    // Date and time in UTC with dashes and an underscore and no colons.
    private String getDateStringForRFRecording() {
        Date now = new Date();
        TimeZone z = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        sdf.setTimeZone(z);

        return sdf.format(now);
    }

    // Stored and copied into every later marker.
    public void setDwell(boolean state, String timeStamp) {
            dwellingState = state;
            this.timeStamp = timeStamp;
    }

    // Builds a marker from the walk end point and collection status and writes it, with any
    // vbeacon note and comment notes, into the messageObject field.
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
            if (collectionStatus.equals(DATA_COLLECTION_START)) {
                dataMarker.put("Collection", "collection is in progress");
                if (endX != -1 && endY != -1) {
                    dataMarker.put("Motion", 1);
                    walkSecondsCounter = 0;
                } else {
                    dataMarker.put("Motion", 0);
                }
            }

            if (collectionStatus.equals(DATA_COLLECTION_ACCURACY)) {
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

            if(didSpotVbeacon && messageObject!= null) {
                messageObject.put("Vbeacon", "Spotted a vbeacon at " + vbeaconSpotDate.toString());
                didSpotVbeacon = false;
                vbeaconSpotDate = null;
            }
            // Shares commentCounter with getTestDataToSendIfApplicable, so both paths together use
            // up the five notes.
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

            if (endX != -1 && endY != -1) {
                if (collectionStatus.equals(DATA_COLLECTION_START) || collectionStatus.equals(DATA_COLLECTION_ACCURACY)) {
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

    // Full form for a walk from start to end; sets the comment and clears the recording id and
    // waypoint.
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

    // Stationary form: the -1 end point makes markers report Motion 0.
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

    // Stationary marker tied to an RF recording and waypoint; the id makes markers carry the
    // recording status.
    public void setMarkerInformation(String date, int sX, int sY, String rfId, String name) {
        setMarkerInformation(date, sX, sY, rfId);
        waypointName = name;
    }

    // Needs a live socket. Resets the DR flags so the first result of this recording carries the
    // full state, and sends the request with a UTC start time.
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

    // Clears the recording flag before the request, so DR results stop attaching the lite state
    // right away.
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

    // Stored as given; start and accuracy also reset collectionCounter.
    public void setCollectionStatus(String status) {
        collectionStatus = status;
        if (collectionStatus.equals(DATA_COLLECTION_START) || collectionStatus.equals(DATA_COLLECTION_ACCURACY)) {
            collectionCounter = 0;
        }
    }

    // Euclidean distance: start (0, 0) to end (3, 4) gives 5.
    private double calculateDistance() {
        return Math.sqrt(Math.abs((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)));
    }

    // Leaves velocity unchanged when the elapsed time is 0 whole seconds.
    private void calculateVelocity() {
        if(MSTCentralManager.DEBUG) {
            MistLog.d("Mist Debug", "Velocity Start Time: " + startTime);
            MistLog.d("Mist Debug", "Velocity End Time: " + endTime);
        }
        if (calculateTotalTimeInSecs() > 0) {
            velocity = calculateDistance() / calculateTotalTimeInSecs();
        }
    }

    // Whole seconds only: 2,500 ms counts as 2.
    private double calculateTotalTimeInSecs() {
        if (endTime == null || startTime == null) {
            return 0;
        }
        return ((endTime.getTime() - startTime.getTime()) / 1000);
    }

    // A walk with equal start and end X gets POSITIVE_INFINITY, which the next-point methods test
    // for.
    private void calculateSlope() {

        if (endX != startX) {
            slope = (double) (endY - startY) / (endX - startX);
        } else {
            slope = Double.POSITIVE_INFINITY;
        }
    }

    // Moves along the walk line: from (0, 0) toward (3, 4) the slope is 4/3 and sqrt(1 + 16/9) is
    // 5/3, so a velocity of 1 and an argument of 5 give x = 5 / (5/3) = 3.
    private double calculateNextX(int milliSeconds) {
        if (slope != Double.POSITIVE_INFINITY) {
            return startX + (velocity * milliSeconds) / (Math.sqrt(1 + (slope * slope)));
        }
        return startX;
    }

    // Follows the same line: with the numbers above y = 4/3 * 3 = 4; a vertical walk adds velocity
    // times the argument to startY.
    private double calculateNextY(int milliSeconds) {
        if (slope != Double.POSITIVE_INFINITY) {
            return startY + slope * (calculateNextX(milliSeconds) - startX);
        }
        return startY + velocity * milliSeconds;
    }

    // Reading it after a stop also zeroes it.
    protected int getCollectionCounter() {
        if (collectionStatus.equals(DATA_COLLECTION_STOP)) {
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

    // Override what MistInfoCollector reports; an empty value falls back to it.
    public void setAppInformation(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    private String getAppName() {
        return TextUtils.isEmpty(appName) ? MistInfoCollector.getAppName(context) : appName;
    }

    private String getAppVersion() {
        return TextUtils.isEmpty(appVersion) ? MistInfoCollector.getAppVersion(context) : appVersion;
    }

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

    // Copies the beacon array before adding RSSICount, so the outgoing packet is unchanged;
    // RSSICount is the length of each beacon's RSSIs.
    private void provideBeaconInfoForDebug(JSONArray beaconInfo) {
        try {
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

    // Needs Ple and Intercept as integers; a missing one is logged and no update is sent.
    private void providePleAndInterceptForDebug(JSONObject response) {
        try {
            if(response != null && mstCentralManagerDebugListener != null) {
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

    // Groups latencies into 0.1 s buckets capped at 2.0: 1,260 ms lands in "1.3" and 3,500 ms in
    // "2.0".
    private void provideRequestInTimeInt(long requestInTimeInt) {
         try {
             if (mstCentralManagerDebugListener != null) {
                 mstCentralManagerDebugListener.onRequestInTimeInt(requestInTimeInt);
                 if (MSTCentralManager.DEBUG) {
                     MistLog.d(tag, "Latency of current packet for host application, in milliseconds :" + requestInTimeInt);
                 }
             }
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

    public void isWriteDRResult(boolean isWriteDR) {
        isWriteDRResultEnabled = isWriteDR;
    }

    // Posts the first run only when the handler is new, so repeated starts do not add a second
    // loop.
    private void startPrepareDataTask() {
        if(prepareDataHandlerThread == null) {
            prepareDataHandlerThread = new HandlerThread("prepareDataHandlerThread");
            prepareDataHandlerThread.start();
        }
        if(prepareDataHandler == null) {
            prepareDataHandler = new Handler(prepareDataHandlerThread.getLooper());
            prepareDataHandler.post(prepareDataTask);
        }
    }

    // Stops the prepare loop and quits its thread once messages already due have been handled.
    void stopPrepareDataTask() {
        if(prepareDataHandler != null) {
            prepareDataHandler.removeCallbacks(prepareDataTask);
            prepareDataHandler = null;
        }
        if(prepareDataHandlerThread != null) {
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

    // Passes the beacons found in a region to every range notifier registered with the virtual
    // beacon manager.
    @Override
    public void setRangeBeacons(List<MSTBeacon> vBeaconsDiscovered, MSTBeaconRegion beaconRegion) {
        Set<MistRangeNotifier> rangeNotifiers = mistVirtualBeaconManager != null ? mistVirtualBeaconManager.getRangingNotifiers() : null;
        if(mistVirtualBeaconManager != null && rangeNotifiers != null) {
            for (MistRangeNotifier rangeNotifier : rangeNotifiers) {
                rangeNotifier.didRangeBeaconsInRegion(vBeaconsDiscovered, beaconRegion);
            }
        }
    }

    public void setCompassOffset(int compassOffset) {
        this.compassOffset = compassOffset;
    }

    public void setUseOffset(boolean enable) {
        useOffset = enable;
    }

    public void setdDead(boolean isDDead) {
        dDead = isDDead;
    }

    public void setSendPressure(boolean enable){
        shouldSendPressure = enable;
    }
    // Stored for future beacon managers and pushed to the current one.
    public void enableSendingAllBeaconsData(boolean enable) {
        isDataCollectionOn = enable;
        if (mistBeaconManager != null) {
            mistBeaconManager.isDataCollectionOn = enable;
        }
    }

    public void sendDRInternalsAlways(boolean sendDRInternals){
        shouldSendDRInternalsAlways = sendDRInternals;
    }

    public void useLE(boolean useLE) {
        LocalCloud.getInstance().setUseLE(useLE);
    }
    public void initializeDR() {
       LocalCloud.getInstance().initializeDR();
    }

    // Starts a fresh packet timestamp log by deleting the old file first.
    public void startPacketLogging() {
        Utils.deleteFile(Utils.PACKET_TIMESTAMP_FILENAME);
        setEnabledPacketLogging(true);
    }

    public void stopPacketLogging() {
        setEnabledPacketLogging(false);
    }
    // The flag is static, so it applies to every instance, and it is forwarded to the websocket
    // manager when one exists.
    private void setEnabledPacketLogging(boolean isEnabled){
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
