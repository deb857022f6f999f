package com.dranotia.android;

import org.java_websocket.WebSocket;

/**
 * Raw ep-rest replies, with the query type the reply's handle was registered for.
 */
interface MistRestApiManagerListener {

    void onRestResponse(WebSocket webSocket, String message, String queryType);
}
