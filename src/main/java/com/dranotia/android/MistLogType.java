package com.dranotia.android;

/**
 * Kinds of problems counted by the MistLoggingMetricsHub.
 */
enum MistLogType {
    ISSUE_PARSING_JSON,
    NO_MIST_LOCATION,
    BEACON_NOT_ON_MAP
}
