package com.dranotia.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that samples passive results on a background thread every passiveTestInterval and
 * buffers them until getMarvisData drains the buffer.
 */
class MarvisManager {
    private Context context;
    public static final String TAG = MarvisManager.class
            .getSimpleName();
    private static MarvisManager instance = null;

    MarvisClientInformation marvisClientInformation;
    MarvisPassive marvisPassive;

    private volatile Handler runPassiveTestHandler;
    private volatile HandlerThread runPassiveTestHandlerThread;
    private volatile Handler runActiveTestHandler;
    private volatile HandlerThread runActiveTestHandlerThread;

    private List<JSONObject> passiveTestsResults;
    private static final String savedToFileName = "MarvisTestResultsData.json";

    private int passiveTestInterval = 1000; //1 second
    private int activeTestInterval = 10000; //10 seconds
    private long maxSavedResultsSizeInKB = 1024; //1024 KB 1 MB

    /**
     * The lock is taken only in stop, which also holds the object monitor.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Set interval for how often to perform passive tests
     * @param passiveTestInterval in ms
     */
    public void setPassiveTestInterval(int passiveTestInterval) {
        this.passiveTestInterval = passiveTestInterval;
    }

    /**
     * Set interval for how often to perform active tests
     * Currently unused
     * @param activeTestInterval in ms
     */
    public void setActiveTestInterval(int activeTestInterval) {
        this.activeTestInterval = activeTestInterval;
    }

    /**
     * Set max file size where Marvis results are saved
     * @param maxSavedResultsSizeInKB
     */
    public void setMaxSavedResultsSizeInKB(long maxSavedResultsSizeInKB) {
        this.maxSavedResultsSizeInKB = maxSavedResultsSizeInKB;
    }

    private MarvisManager(Context context) {
        this.context = context;
        passiveTestsResults = new ArrayList<JSONObject>();
        marvisClientInformation = MarvisClientInformation.getInstance(context);
        marvisPassive = MarvisPassive.getInstance(context);
    }

    /**
     * Only the first caller's context is kept. Contexts passed on later calls are ignored.
     */
    public static synchronized MarvisManager getInstance(Context context) {
        if (instance == null) {
            instance = new MarvisManager(context);
        }
        return instance;
    }

    /**
     * Start MarvisManager
     * @param passiveTestInterval in ms
     * @param activeTestInterval in ms
     * @param maxSavedResultsSizeInKB
     */
    public void start(int passiveTestInterval, int activeTestInterval, long maxSavedResultsSizeInKB) {
        // All three settings are overwritten before scheduling. Calling start while already
        // running does not post a second loop, because the handler is already non-null.
        this.passiveTestInterval = passiveTestInterval;
        this.activeTestInterval = activeTestInterval;
        this.maxSavedResultsSizeInKB = maxSavedResultsSizeInKB;
        startPassiveTests();
    }

    /**
     * Stops Passive Marvis tests
     * Clears the queue and saved results of passive tests
     */
    synchronized public void stop() {
        try {
            lock.lock();
            stopPassiveTests();
            passiveTestsResults.clear();
        } catch (Exception e) {
            Log.e(TAG, "Exception in stop Marvis Tests" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get Stats for Marvis Cloud
     * ClientInformation,Stats,StatsTimestamp
     */
    public JSONObject getMarvisData() {
        JSONObject jsonClientObject = new JSONObject();
        try {
            jsonClientObject.put("ClientInformation", marvisClientInformation.getClientInformation());
            JSONObject jsonStatsObject = new JSONObject();
            jsonStatsObject.put("Passive", getPassiveTestsResults());
            jsonClientObject.put("Stats", jsonStatsObject);
            jsonClientObject.put("StatsTimestamp", Utils.getDateString());
        } catch (JSONException e) {

        }
        return jsonClientObject;
    }

    private synchronized JSONObject getPassiveTestsResults() {
        JSONObject passiveTestsObject = new JSONObject();
        try {
            // The buffered results are copied into the array and then cleared under the monitor
            // the passive run adds under. Each result is reported once, and the next call returns
            // only results gathered since this one.
            JSONArray jsonArray = new JSONArray(passiveTestsResults);
            passiveTestsObject.put("Tests", jsonArray);
            passiveTestsObject.put("PassiveTimestamp", Utils.getDateString());
            passiveTestsResults.clear();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException getting basic device information");
        }
        return passiveTestsObject;
    }

    /**
     * Run once when MarvisManager starts.
     * Runs every passiveTestInterval
     */
    private void startPassiveTests() {
        // The thread and handler are created only when null. After stopPassiveTests nulls them, a
        // fresh thread is built.
        if (runPassiveTestHandlerThread == null) {
            runPassiveTestHandlerThread = new HandlerThread("prepareMarvisPassiveDataHandlerThread");
            runPassiveTestHandlerThread.start();
        }
        if (runPassiveTestHandler == null) {
            runPassiveTestHandler = new Handler(runPassiveTestHandlerThread.getLooper());
            runPassiveTestHandler.post(runPassiveTests);
        }
    }

    private Runnable runPassiveTests = new Runnable() {

        @Override
        public void run() {
            // Once stopPassiveTests has nulled the handler, a run that is already executing does
            // not reschedule itself. The handler is read once, so the check and the call use the
            // same reference.
            Handler handler = runPassiveTestHandler;
            if (handler != null) {
                // The next run is scheduled before the tests execute, so the interval is measured
                // from run start. The interval is read on each run, so setPassiveTestInterval
                // takes effect on the next scheduling.
                handler.postDelayed(this, passiveTestInterval);
                //execute tests
                JSONObject passiveTestsResult = marvisPassive.getPassiveTestsResult();
                //add to list, under the monitor that getPassiveTestsResults and stop hold
                synchronized (MarvisManager.this) {
                    passiveTestsResults.add(passiveTestsResult);
                }
            }
        }
    };

    /**
     * Removes reference to runPassiveTests.
     * Needs to be called when module is stopped.
     */
    void stopPassiveTests() {
        if (runPassiveTestHandler != null) {
            // Pending callbacks are removed before the handler is nulled. quitSafely still lets
            // messages that are already due complete.
            runPassiveTestHandler.removeCallbacks(runPassiveTests);
            runPassiveTestHandler = null;
        }
        if (runPassiveTestHandlerThread != null) {
            runPassiveTestHandlerThread.quitSafely();
            runPassiveTestHandlerThread = null;
        }
    }

    /**
     * Save Marvis results to a file locally using file name savedToFileName
     * Can be accessed using getSavedResults and deleted using deleteSavedResults
     * @param jsonResultsToWrite JSON string
     * @return true if result was saved succesfully else false
     */
    public boolean saveResults(String jsonResultsToWrite) {
        long fileSizeInKB = Utils.getFileSizeInKB(savedToFileName, context);
        // Size is checked before appending, so the file can pass the limit by one entry. For
        // example, a 10 KB entry added at 1020 KB gives 1030 KB.
        if (fileSizeInKB <= maxSavedResultsSizeInKB) {
            if (Utils.appendStringAsNewLineToFile(jsonResultsToWrite, savedToFileName, context)) {
                Log.d(TAG, "Saved Marvis Data Successfully");
                return true;
            } else {
                Log.d(TAG, "Marvis result not saved to file. There was a problem.");
            }
        } else {
            Log.d(TAG, "Marvis result not saved to file. Max File Size exceeded. Current file size: " + fileSizeInKB + " Max file size: " + maxSavedResultsSizeInKB);
        }
        return false;
    }

    /**
     * Retrieve saved Marvis test results from file using JSON Results
     * Each result entry found in the file is in JSON format.
     * If no saved results found, returns null
     * @return array of saved Marvis results or null
     */
    public JSONObject getSavedResults() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each line of the file is one JSON result. An empty file, a missing file or any
            // exception returns null rather than an empty object.
            JSONArray resultsArr = Utils.readJsonLinesFromFile(savedToFileName, context);
            if (resultsArr != null && resultsArr.length() >= 1) {
                jsonObject.put("Results", resultsArr);
                jsonObject.put("PastResultsTimestamp", Utils.getDateString());
                return jsonObject;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in Getting Saved Results stacktrace is " + e.getStackTrace());
            return null;
        }
    }

    /**
     * Delete saved Marvis test results file
     * @return true if deleted succesfully else false
     */
    public boolean deleteSavedResults() {
        return Utils.deleteFileWithName(savedToFileName, context);
    }

    protected synchronized void destroy() {

    }
}
