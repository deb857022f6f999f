package com.dranotia.android;

import org.java_websocket.WebSocket;

/**
 * Events of the websocket connection to the Mist cloud, given by MistWebSocketClient.
 */
interface MistWebSocketListener {

    void onConnected(WebSocket webSocket);

    void onDisconnected(WebSocket webSocket, int serverCloseCode, String reason);

    void onError(Exception e);

    void onMessage(WebSocket webSocket, String message);

    /**
     * @param handle the handle of the ep-req frame this reply answers
     */
    void onLocationResponse(WebSocket webSocket, String received, int handle);

    void onNotificationMessage(WebSocket webSocket, String notification);

    void onConnectionStatus(WebSocket webSocket, String status);

    void onReceivedTime(WebSocket webSocket, String text);
}
