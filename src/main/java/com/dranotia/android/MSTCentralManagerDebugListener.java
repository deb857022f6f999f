/*
 * Callback interface through which an implementer is handed debugging statistics as they change:
 * request and scan rates, timed-out, unanswered and no-internet counts, RF recording results,
 * heading, sent beacons and location packet counts.
 */
package com.dranotia.android;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public interface MSTCentralManagerDebugListener {

    void onSendRateUpdate(long requestRate);


    void onRestartScanRateUpdate(long restartScanRate);

    void onTimedOutRequestCountUpdated(long count, Date date);

    void onUnansweredCountUpdated(long count, Date date);

    void onMessageSentWithNoResponseCountUpdated(int count);

    void onRequestInTimeInt(long requestInTimeInt);

    void onRequestInTimeIntHistoric(HashMap<String, Integer> history);

    void onStartRFRecordingResponse(String cause, boolean success, String errorMsg);

    void onStopRFRecordingResponse(boolean success, String errorMsg, int mobileRFLogCount);

    void didUpdateHeading(double degree, int calibration, float[] accuracy);

    void onNoInternetCountUpdated(double count);

    void onBeaconsSent(JSONArray b);

    /**
     * The parameters come as intercept then ple, the reverse of the order in the method name.
     */
    void onPleAndInterceptUpdate(int intercept, int ple);

    void onLocationPacketStatsUpdated(long sent, long received, String type);
}
