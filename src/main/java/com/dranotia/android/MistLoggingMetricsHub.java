package com.dranotia.android;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers log messages and problem counts for the telemetry the central manager sends, and says
 * when metrics are due: at once for the first (baseline) report, then every METRICS_INTERVAL sends.
 */
class MistLoggingMetricsHub {
    private static final int METRICS_INTERVAL = 60;

    boolean shouldSendMetricsNow = true;
    int metricsCounter;
    boolean shouldLoggingOccur;

    private JSONArray logMessages = new JSONArray();
    private final Map<String, Integer> metrics = new HashMap<>();
    private double batteryLevel = -1;

    synchronized boolean shouldSendMetrics() {
        return shouldSendMetricsNow || ++metricsCounter >= METRICS_INTERVAL;
    }

    synchronized void updateBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    synchronized void reportLogMessage(String message, MistOriginator originator, MistLogType logType) {
        logMessages.put(originator + "/" + logType + ": " + message);
        shouldLoggingOccur = true;
    }

    synchronized void increaseMetrics(MistOriginator originator, MistLogType logType) {
        metrics.merge(originator + "/" + logType, 1, Integer::sum);
    }

    /**
     * The messages and counts gathered since the last call, as JSON text; both are then cleared.
     */
    synchronized String getLogMessage() {
        JSONObject log = new JSONObject();
        try {
            log.put("Messages", logMessages).put("Counts", new JSONObject(metrics)).put("Battery", batteryLevel);
        } catch (JSONException e) {
            return logMessages.toString();
        }
        logMessages = new JSONArray();
        metrics.clear();
        return log.toString();
    }
}
