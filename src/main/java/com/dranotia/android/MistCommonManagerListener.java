package com.dranotia.android;

/**
 * Request/response bookkeeping reported by MistCommonManager.
 */
interface MistCommonManagerListener {

    /**
     * @param response the reply JSON, or null when the request timed out
     */
    void didUpdateLatency(long latencyMs, long seqNum, long webSocketCounter, String response);

    void didUpdateOverallUnansweredRequestsCount(long count);

    void didUpdateTimedOutRequests(long count);

    void onHandleForRequest(int handle, String dateString);

    void onHandleForResponse(int handle);
}
