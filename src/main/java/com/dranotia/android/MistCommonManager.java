package com.dranotia.android;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the location requests (ep-req frames) that wait for an answer, by frame handle. An answer
 * gives its latency to the listener; a request left unanswered for TCP_SOCKET_RESTART_THRESHOLD
 * times NETWORK_LATENCY_THRESHOLD_MS counts as timed out and is reported with a null reply.
 */
class MistCommonManager {
    private final MistCommonManagerListener listener;
    /** handle -> {sent time ms, sequence number, websocket counter} */
    private final Map<Integer, long[]> unansweredRequests = new HashMap<>();
    private long timedOutRequests;

    MistCommonManager(MistCommonManagerListener listener) {
        this.listener = listener;
    }

    void setUnansweredRequest(int handle, long sentTimeMs, long seqNum, long webSocketCounter,
                              boolean isResend, String dateString) {
        int count;
        synchronized (this) {
            expireRequests(System.currentTimeMillis());
            unansweredRequests.put(handle, new long[]{sentTimeMs, seqNum, webSocketCounter});
            count = unansweredRequests.size();
        }
        listener.onHandleForRequest(handle, dateString);
        listener.didUpdateOverallUnansweredRequestsCount(count);
    }

    void setReceivedResponse(int handle, long receivedTimeMs, String response) {
        long[] request;
        int count;
        synchronized (this) {
            request = unansweredRequests.remove(handle);
            count = unansweredRequests.size();
        }
        if (request != null) {
            listener.didUpdateLatency(receivedTimeMs - request[0], request[1], request[2], response);
            listener.onHandleForResponse(handle);
        } else {
            listener.didUpdateLatency(-1, -1, -1, response);
        }
        listener.didUpdateOverallUnansweredRequestsCount(count);
    }

    private void expireRequests(long nowMs) {
        double timeout = MSTCentralManager.NETWORK_LATENCY_THRESHOLD_MS * MSTCentralManager.TCP_SOCKET_RESTART_THRESHOLD;
        boolean expired = false;
        for (Iterator<long[]> it = unansweredRequests.values().iterator(); it.hasNext(); ) {
            long[] request = it.next();
            if (nowMs - request[0] > timeout) {
                it.remove();
                timedOutRequests++;
                expired = true;
                listener.didUpdateLatency(nowMs - request[0], request[1], request[2], null);
            }
        }
        if (expired) {
            listener.didUpdateTimedOutRequests(timedOutRequests);
        }
    }
}
