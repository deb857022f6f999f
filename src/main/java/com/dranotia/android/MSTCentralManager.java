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

public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener, MistCommonManagerListener, MistSensorManagerListener,
            MistVirtualBeaconListener {

    private static int logLevel = 1;

    private final String DATA_COLLECTION_START = "start";
    private final String DATA_COLLECTION_STOP = "stop";
    private final String DATA_COLLECTION_NONE = "none";

    /**
     * The default rest time matches BACKGROUND_REST_DURATION, and the default send time matches
     * BACKGROUND_SEND_DURATION. Both are in minutes.
     */
    private double restDurationInBackgroundInMins = 10.0;
    private static volatile boolean enabledPacketLogging;
    private static final String TAG = MSTCentralManager.class.getSimpleName();
    private static int userLogLevel = 1;
    private static boolean isRecordingCompleted = false;
    private static volatile boolean isFirstDRInternalData = true;

    /**
     * This defaults to the high-usage, high-accuracy mode. The field is volatile because it is
     * read from other threads.
     */
    private volatile BatteryUsage batteryUsage = BatteryUsage.HIGH_BATTERY_USAGE_HIGH_ACCURACY;

    private long timeSent = -1;

    private String mapIdFromLEResult;
    /**
     * This is mutable and static, so a change affects every instance.
     */
    protected static double NETWORK_LATENCY_THRESHOLD_MS = 1000;

    private AppMode appMode = AppMode.FOREGROUND;
    private boolean isAppStarted;
    /**
     * Sequence numbers start at 1 and come from an AtomicLong, so concurrent callers never get the
     * same value.
     */
    private volatile AtomicLong seqNum = new AtomicLong(1L);

    private static final int NUM_OF_SIGNIFICANT_DIGITS = 3;

    //DR Thresholds
    protected static int NULL_MAP_THRESHOLD = 8;
    private static int DEAD_RECKONING_THRESHOLD = 2;
    protected static int TCP_SOCKET_RESTART_THRESHOLD = 5;
    private static int CACHE_USAGE_COUNTER = 10;

    private MSTCentralManagerListener mstCentralManagerListener;
    private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;
    private MSTCentralManagerDebugListener mstCentralManagerDebugListener;


    /**
     * These flags are evaluated once, at class initialisation, from logLevel = 1. Only ERROR is
     * true, and changing logLevel later does not update any of them.
     */
    public static boolean ERROR = logLevel > 0;

    public static boolean WARN = logLevel > 1;

    public static boolean INFO = logLevel > 2;

    public static boolean DEBUG = logLevel > 3;

    public static boolean VERBOSE = logLevel > 4;

    protected String responseString;
    protected String testString;

    /**
     * These static fields are shared by every MSTCentralManager instance in the process.
     */
    private static volatile String hash = "";
    private static volatile String state = "";
    private static volatile String stateLite = "";
    protected static String tag = "MSTCentralManager";
    private long currentTimeInMilliseconds;

    private int beaconSlidingWindow = 1;
    private boolean shouldSendRawRSSIs = true;
    private String beaconsNotOnMap = null;

    private JSONArray updatedHeading = null;
    private JSONArray updatedAltitude = null;
    private JSONArray updatedGyroscope = null;
    private JSONArray updatedRawAcceleration = null;
    private JSONArray updatedGravity = null;
    private JSONArray updatedMagneticField = null;
    private JSONArray updatedUncalibratedGyroscope = null;
    private JSONArray updatedGeomagneticRotationVector = null;
    private JSONArray updatedRotationVector = null;
    private JSONArray updatedGameRotationVector = null;
    private boolean shouldUpdateAppAboutHeadingAccuracy = false;
    private JSONArray updatedLinearAcceleration = null;
    private JSONArray updatedMagneticHeading = null;

    private volatile boolean isInternetConnection =false;
    private volatile boolean isConnectionToWebSocketInitated =false;
    private boolean isMapRequested = false;
    private boolean isStoreSiteMapListToLocalCloudCalled = false;
    private boolean shouldWorkInBackground = false;
    private boolean isInBackground = false;
    private double sendDurationInBackgroundInMins = 1.0;
    private BackgroundState backgroundState = BackgroundState.Unknown;
    private long restStart;
    private long sendStart;
    private boolean didJustMoveBackToForeground = false;
    private int sensorScanningRate = -1;
    private int backgroundSendCounter = 0;
    private boolean shouldStopAndDisconnect = false;
    private final Lock lock = new ReentrantLock();
    private JSONObject messageObject = new JSONObject();
    /**
     * Capacity is fixed at 60 messages, taken from NO_INTERNET_CACHE_MAX_SIZE. A compile-time
     * constant, it can be used here even though it is declared further down.
     */
    private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue = new ArrayBlockingQueue<>(NO_INTERNET_CACHE_MAX_SIZE);
    private int sentCount = 0;
    private int counterSinceLastRestRequest = 0;
    private boolean didGetBeacons = false;



    private static final int SEND_REST_REQUEST = 28800;
    private static final int SEND_INTERVAL = 950;
    private static final int FILTER_VALUE = 5;
    private static final int PRUNE_LIMIT = 100;
    private static final int NO_INTERNET_CACHE_MAX_SIZE = 60;
    private static final int INTERNET_DOWN_TOLERANCE = 3000;
    private static final int WEBSOCKET_NON_RESPONSIVE_TOLERANCE = 1000;
    private static final int NO_RESPONSE_IDLE_TIME = 8;
    private static final int OS_LOCATION_THRESHOLD = 10;
    private static final String TAGFORGO = "GoLogApp";

    private static final double BACKGROUND_REST_DURATION = 10;
    private static final double BACKGROUND_SEND_DURATION = 1;

    private boolean shouldSendMetricsNow;
    private volatile boolean shouldSendDRInternalsAlways;

    private static final String DATA_COLLECTION_ACCURACY = "accuracy";

    private static volatile boolean shouldSend = false;

    private boolean shouldSwitchToOSLocation;
    private boolean shouldEnableDebugInfo = true;
    private boolean isReconnect = false;
    private boolean shouldSendLocationResponseAlways = true;
    private boolean didAppModifiedLocationXY;
    /**
     * -1.0 means no app-modified location has been set.
     */
    private double appModifiedLocationX = -1.0;
    private double appModifiedLocationY = -1.0;
    private boolean isLastKnownLocationResponsePossible = false;
    private long lastSeqNumber = 0;
    private double lastEpRequestMagneticHeading = 0.0;
    private double lastOffset = 0.0;
    private double lastSpeed = 0.0;
    private double lastTimeDeadReckoningEstimateCalculated = 0.0;
    /**
     * Offset that turns SystemClock.elapsedRealtime() time into wall-clock time, in nanoseconds.
     * It is computed once, when the class loads, so later wall-clock changes are not reflected.
     * Example: wall clock 10,000,000 ms and elapsed 4,000 ms give 9,996,000 ms, which is
     * 9,996,000,000,000 ns. Present-day millisecond values times 1,000,000 still fit in a long.
     */
    public static final long ToUtcNanos = (System.currentTimeMillis() - (SystemClock.elapsedRealtime())) * (1000000);

    private String logTopic;
    private String topic;
    private String walkToolTopic;

    private String environment = "P";

    /**
     * -1 means no latency or response has been measured yet.
     */
    private double backendLatency = -1;
    private long responseSeqNum = -1;

    private String rfRecordingId;
    private volatile Handler sendMethodHandler;
    private volatile HandlerThread sendMethodHandlerThread;
    private volatile Handler sendMarvisMethodHandler;
    private volatile HandlerThread sendMarvisMethodHandlerThread;
    private volatile Handler prepareDataHandler;
    private volatile HandlerThread prepareDataHandlerThread;

    private static final String FILENAME = "walkabout_test_results";

    private static final String kAppModifiedLocationTopic = "ondemand-location-zone";
    private long responseLatency = -1;
    private long totalRequests;
    private long totalResponses;
    private int requestCounter;
    private int responseCounter;
    private int noResponseIdleTimeCounter;
    private int numMessageSentWithNoResponseCounter;
    /**
     * -1 means the count has not been initialised yet.
     */
    private long unansweredRequests = -1;
    private long timedOutRequests = -1;
    private long responseWebsocketCounter = -1;
    private String comment = "";
    private boolean isCommentingModeOn;
    private int commentCounter;
    private LatLng commentedLocation;
    /**
     * -1 means no end point has been recorded.
     */
    private int endX = -1;
    private int endY = -1;
    private int startX;
    private int startY;
    private int staticX = 0;
    private int staticY = 0;
    private double lastX;
    private double lastY;
    private boolean didSpotVbeacon = false;
    private boolean dDead;
    private int walkSecondsCounter = 0;
    private boolean hasStartedWriting = false;

    private static final String WAYPOINT_NODE_NAME = "WaypointName";
    private static final String RECORDING_STATUS = "RecordingStatus";
    private static final String RECORDING_IN_PROGRESS = "IN_PROGRESS";
    private static final String RECORDING_COMPLETED = "COMPLETED";
    /**
     * Collection starts in the "none" state, and only the start, stop and none strings are defined
     * for it.
     */
    private String collectionStatus = DATA_COLLECTION_NONE;
    private int collectionCounter = 0;
    private String walkComment = "";
    private double drClientHeading;
    private boolean isFileContentsForWalkAlreadySent = true;
    private Date vbeaconSpotDate;

    private boolean shouldSendPressure = true;
    private JSONObject drDotEstimate;
    private JSONObject marvisData;

    private boolean dwellingState = false;
    private String timeStamp = "";
    private boolean isWriteDRResultEnabled = false;
    private boolean isSnapToPathForDREnabled = false;
    private int marvisSendInterval = 60000;
    private int marvisPassiveTestInterval = 1000;
    private int marvisActiveTestInterval = 30000;
    private long maxSavedResultsSizeInKB = 1024;
    private boolean marvisEnabled = false;

    private boolean isSmoothingOn;

    private boolean isDataCollectionOn;

    Context context;
    private ScheduledFuture backgroundScheduledFuture;
    private ScheduledExecutorService backgroundScheduledExecutorService;


    private JSONObject leDotEstimate;
    private MistLocationAdvanceListener mistLocationAdvanceListener;
    private Date currentDateTime;

    private boolean useOffset;

    private String dateMarkerVisited;

    private SimpleDateFormat df;

    private boolean isConnectionUnderway;

    private Date startTime;

    private Date lastInternetDown;
    private long noInternet;

    private volatile boolean isStartRfRecordingInitiated;
    private volatile boolean isConnected;
    private volatile long connectionInitiationTime;

    private long noBeaconsHeard;

    private double velocity;

    private HashMap<String,Integer> requestInTimeIntsHistoric;

    private boolean isFirstTime;

    private double slope;

    private int compassOffset;

    private boolean isLocationCollectionOn;

    private double drOffsetHeading;
    private Date commentTime;
    private ArrayList<Double> xPrevious;
    private ArrayList<Double> yPrevious;

    private HashMap<String,HashMap<Integer,Integer[]>> vBLEList;
    private String clientName;
    private String waypointName;
    private JSONObject clientInformation;
    private String defaultAPHUUID;
    private volatile boolean queueOnly = true;

    private String orgNamespace;

    private Runnable sendMethodTask;
    private Runnable sendMarvisMethodTask;
    private Runnable prepareDataTask;
    private Runnable backgroundRunnableTask;
    private String sdkName;
    private String sdkVersion;

    private AppModeParams appModeParams;

    private LatLng appModifiedLocationLatLong;
    MistLoggingMetricsHub mistLoggingMetricsHub;

    private String mistUUID;

    private String[] siteIdArray;

    private boolean isSending;

    private String orgId;
    private String orgSecret;

    private MSTOrgCredentialsManager mistOrgCredentialsManager;

    private Date endTime;

    private MarvisManager marvisManager;

    private String appName;
    private String appVersion;
    private boolean enableDebugLogging;
    private String hostUri;
    private LatLng location;
    private JSONArray mapCache;
    private long mapChangeCounter;
    private ArrayList<String> mapIDCache;
    private LatLng mapOrigin;
    private MistBeaconManager mistBeaconManager;
    private MistCommonManager mistCommonManager;
    private MistLocationManager mistLocationManager;
    private MistRestApiManager mistRestApiManager;
    private MistSensorManager mistSensorManager;
    private MistVirtualBeaconManager mistVirtualBeaconManager;
    private MSTMap mstMap;
    private MSTPoint relativeLocation;
    private long webSocketCounter;
    private MistWebSocketManager webSocketManagerProducer;

    public MSTCentralManager(Context context, String orgId, String orgSecret) {
        sendMethodTask = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself before calling sendMethod, so an exception from
                // sendMethod is logged and does not stop the 950 ms loop. The loop ends only when
                // sendMethodHandler is null at the time of a run.
                if (MSTCentralManager.this.sendMethodHandler != null) {
                    // This literal matches SEND_INTERVAL but does not read it, so changing the
                    // constant does not change this period.
                    MSTCentralManager.this.sendMethodHandler.postDelayed(this, 950L);
                    try {
                        MSTCentralManager.this.sendMethod();
                    } catch (Exception e) {
                        Log.e(MSTCentralManager.TAG, "Exception in sendMethod stacktrace is " + Log.getStackTraceString(e));
                    }
                }
            }
        };
        sendMarvisMethodTask = new Runnable() {
            @Override
            public void run() {
                if (MSTCentralManager.this.sendMarvisMethodHandler != null) {
                    // marvisSendInterval is read on every run, so a new value from
                    // setMarvisSendInterval applies from the next reschedule onwards.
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
        prepareDataTask = new Runnable() {
            @Override
            public void run() {
                // The next run is queued before prepareData is called, and this call has no
                // try/catch, unlike the other two loops.
                if (MSTCentralManager.this.prepareDataHandler != null) {
                    MSTCentralManager.this.prepareDataHandler.postDelayed(this, 950L);
                    MSTCentralManager.this.prepareData();
                }
            }
        };
        backgroundRunnableTask = new Runnable() {
            @Override
            public void run() {
                // This task does work only while the state is Resting. Any other state makes a run
                // a no-op.
                if (MSTCentralManager.this.backgroundState == BackgroundState.Resting) {
                    // This flag is consumed on the first run after entering rest. That run stops
                    // the managers, and later runs only measure how long the rest has lasted.
                    if (MSTCentralManager.this.shouldStopAndDisconnect) {
                        if (MSTCentralManager.VERBOSE) {
                            MistLog.v(MSTCentralManager.tag, "Just entering rest. Need to terminate managers");
                        }
                        MSTCentralManager.this.shouldStopAndDisconnect = false;
                        System.out.println("Terminate Location Updates -- Resting");
                        MSTCentralManager.this.stopForBackground();
                    } else {
                        if (MSTCentralManager.VERBOSE) {
                            MistLog.v(MSTCentralManager.tag, "Continuing to rest");
                        }
                        // restStart and currentTimeMillis must use the same clock. With the
                        // default of 10 minutes, the rest ends once more than 600,000 ms have
                        // passed.
                        if (System.currentTimeMillis() - MSTCentralManager.this.restStart
                                > MSTCentralManager.this.restDurationInBackgroundInMins * 60.0 * 1000.0) {
                            if (MSTCentralManager.VERBOSE) {
                                MistLog.v(MSTCentralManager.tag, "Rest duration is over");
                            }
                            // The state moves to Transition before location updates are resumed,
                            // so a run arriving meanwhile finds it no longer Resting and does
                            // nothing.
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
            orgNamespace = orgId.replaceAll("-", "").substring(0, 20);
        }
        this.context = context;
        if (VERBOSE) {
            MistLog.d(tag, "batteryUsage: " + getBatteryUsage());
        }
        // The APH UUID defaults to the org id.
        defaultAPHUUID = orgId;
        // This is the fallback name if the package lookup fails. On success, the app's versionName
        // is appended to the same prefix.
        String name = "Production-SDK-v4.0.1.-App-";
        mapIdFromLEResult = "";
        try {
            name = "Production-SDK-v4.0.1.-App-"
                    + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (ERROR) {
                MistLog.e(tag, "NameNotFoundException while getting version. " + e.getMessage());
            }
        }
        sdkName = name;
        // The application context is passed rather than the caller's context.
        mistUUID = MistIDGenerator.getMistUUID(context.getApplicationContext());
        try {
            sdkVersion = context.getApplicationContext().getString(R.string.mist_sdk_version);
        } catch (Exception e) {
            if (ERROR) {
                MistLog.e(tag, "Error in fetching SDK version " + e.getMessage());
            }
            // This fallback version is used when the SDK version string resource cannot be read.
            sdkVersion = "1.5.12";
        }
        isFirstTime = true;
        if (DEBUG) {
            MistLog.d(tag, String.format(Locale.US, "*** MIST ID = %s ***", mistUUID));
            MistLog.d(tag, String.format(Locale.US, "*** ORG ID = %s ***", this.orgId));
        }
        initializeLatencyDebugData();
    }

    private void setMarvisSendInterval(int marvisSendInterval) {
        this.marvisSendInterval = marvisSendInterval;
    }

    private void setMarvisPassiveTestInterval(int marvisPassiveTestInterval) {
        this.marvisPassiveTestInterval = marvisPassiveTestInterval;
        // The field is copied into a local so the null check and the call use the same reference.
        // The value is always stored, and it is forwarded only when a MarvisManager already
        // exists.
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

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public MSTCentralManager(Context context, String orgId, String orgSecret, int beaconSlidingWindow, boolean shouldSendRawRSSIs) {
        // The base constructor runs first, so these two assignments overwrite its defaults of a
        // sliding window of 1 with raw RSSIs sent.
        this(context, orgId, orgSecret);
        this.beaconSlidingWindow = beaconSlidingWindow;
        this.shouldSendRawRSSIs = shouldSendRawRSSIs;
    }

    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret,
            MSTCentralManagerListener mstCentralManagerListener) {
        // The Application serves as the Context. The listener is assigned only after the base
        // constructor returns, so no listener is set while that constructor runs.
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
        // This chains through the listener constructor, so the main listener is set before the
        // debug listener.
        this(application, orgId, orgSecret, listener);
        this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
    }

    @Deprecated
    public MSTCentralManager(Application application, String orgId, String orgSecret, MSTCentralManagerIndoorOnlyListener listener,
            MSTCentralManagerDebugListener mstCentralManagerDebugListener) {
        // This chains through the indoor-only listener constructor, so that listener is set before
        // the debug listener.
        this(application, orgId, orgSecret, listener);
        this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
    }
}
