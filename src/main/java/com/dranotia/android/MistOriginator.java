package com.dranotia.android;

/**
 * The part of the SDK that reports a log message or a metric to the MistLoggingMetricsHub.
 */
enum MistOriginator {
    CENTRAL_MANAGER
}
