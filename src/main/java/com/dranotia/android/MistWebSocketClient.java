package com.dranotia.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.dranotia.android.logging.MistLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.binary.Hex;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.BinaryFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

class MistWebSocketClient extends WebSocketClient {
    private MistTrustManager trustManager;
    private String venuePassword;
    private String venueId;
    private String host;
    private boolean trust;
    private int helloVersion = 2;
    private int helloSuite = 1;
    MessageType messageType;
    private WifiManager wifiManagerForWifiServiceInformation;
    private String model = "sdk";
    private String firmware = "1.0";
    private String id = "";
    private int cipherSuite = 0;
    private Date startingDate;
    private long counter;
    private String QC;
    private String QS;
    private String RS;
    private String RC;
    private Certificate serverCertificate;
    private long nextCounter;
    private long nextDateTime;
    private static volatile boolean enabledPacketLogging;
    private MistWebSocketListener mistWebSocketListener;
    private Context context;
    protected int handleCounter = 0;
    private int telemetryHandleCounter = 0;
    private int appModifiedHandleCounter = 0;
    private int RESTHandleCounter;
    private boolean authStatus;

    protected static final String REST_SELF = "self";
    protected static final String REST_UPDATE_SELF = "update_self";
    protected static final String REST_BEACONS = "beacons";
    protected static final String REST_VBEACONS = "vbeacons";
    protected static final String REST_MAPS = "maps";
    protected static final String REST_SITES = "sites";
    protected static final String REST_ZONES = "zones";
    protected static final String REST_SITES_SEARCH = "sites_search";
    protected static final String REST_RFDIAGS_START = "rfdiags_start";
    protected static final String REST_RFDIAGS_STOP = "rfdiags_stop";

    private HashMap<Integer, String> RESTHandlerToTypeMapping;
    private MistRestApiManagerListener mistRestApiQueryListener;
    private MistCommonManager mistCommonManager;

    public void setTrustManager(MistTrustManager trustManager){
        this.trustManager = trustManager;
    }

    private Framedata fragmentData;

    public MistWebSocketClient(URI uri, MistWebSocketListener mistWebSocketListener, Context context, String venueId, String venuePassword, MistCommonManager mistCommonManager, Draft draft) {
        super(uri, draft, null, 900);
        this.mistWebSocketListener = mistWebSocketListener;
        counter = new Date().getTime();
        host = uri.getHost();
        this.context = context;
        this.venueId = venueId;
        this.venuePassword = venuePassword;
        wifiManagerForWifiServiceInformation = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        trust = false;
        RESTHandlerToTypeMapping = new HashMap<>();
        fragmentData = null;
        this.mistCommonManager = mistCommonManager;
        wifiManagerForWifiServiceInformation.getConnectionInfo();

        if (MSTCentralManager.DEBUG)
            MistLog.d(MSTCentralManager.tag, isAndroidEmulator() ? "Emulator" : "Real Device");
        this.id = this.venueId.concat(".").concat(MistIDGenerator.getMistUUID(context).replace("-", ""));

        if (MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "venueId:" + this.venueId);
            MistLog.d(MSTCentralManager.tag, "host:" + host);
            MistLog.d(MSTCentralManager.tag, "id:" + id);
        }
    }

    // Determines if the app is running on an emulator.
    public static boolean isAndroidEmulator() {
        String model = Build.MODEL;
        if (MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "model=" + model);
        }
        String product = Build.PRODUCT;
        if (MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "product=" + product);
        }
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        if (MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "isEmulator=" + isEmulator);
        }
        return isEmulator;
    }

    /*Set a Listener for Rest API Query*/
    public void setRestApiQueryListener(MistRestApiManagerListener mistRestApiQueryListener) {
        this.mistRestApiQueryListener = mistRestApiQueryListener;
    }

    private void evaluateTrust() throws Exception {

        X509Certificate cert = (X509Certificate) serverCertificate;
        KeyStore keyStore = trustManager.getKeyStore();
        X509Certificate ca;

        // The CA of the environment whose websocket is on this host (MSTEnv).
        String alias = MSTEnv.trustAlias(host);
        if (alias == null) {
            throw new Exception("Environment certificate not supported");
        }
        ca = (X509Certificate) keyStore.getCertificate(alias);

        String certificateSubject = cert.getIssuerDN().getName();
        String caSubject = ca.getIssuerDN().getName();
        String caSplitSubject[] = caSubject.split(",");
        trust = true;
        for (String str : caSplitSubject) {
            if (!certificateSubject.contains(str)) {
                trust = false;
                break;
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        if (getSocket() instanceof SSLSocket) {

            if (trustManager == null) {
                mistWebSocketListener.onError(new Exception("Cannot establish SSL connection. Trust Manager is not defined. "));
                return;
            }

            SSLSocket sslSocket = (SSLSocket) getSocket();
            SSLSession session = sslSocket.getSession();
            String cipher = session.getCipherSuite();
            try {
                this.cipherSuite = MistSSLCipherSuite.getCipher(cipher);
            } catch (Exception e) {
                mistWebSocketListener.onError(new Exception("Cannot establish SSL connection. Invalid certificate. " + e));
                return;
            }
            if (MSTCentralManager.DEBUG) {
                MistLog.d(MSTCentralManager.tag, "cipher = " + cipher);
                MistLog.d(MSTCentralManager.tag, "cipher int = " + cipherSuite);
            }
            serverCertificate = trustManager.getServerCertificate();

            /*
                Check trust evaluation result
             */
            if (!trust) {
                try {
                    evaluateTrust();
                } catch (Exception e) {
                    mistWebSocketListener.onError(new Exception("Cannot establish SSL connection. Cannot evaluate trust. " + e));
                    return;
                }
            }
            if (!trust) {
                mistWebSocketListener.onError(new Exception("Cannot establish SSL connection. Trust is invalid. "));
                return;
            }

            String serverDNInfo = trustManager.getServerDNInformation().toLowerCase();
            if (MSTCentralManager.DEBUG) {
                MistLog.d(MSTCentralManager.tag, "trust evaluation = " + trust);
                MistLog.d(MSTCentralManager.tag, "Server DN Info = " + serverDNInfo);
                MistLog.d(MSTCentralManager.tag, "Host name = " + host);
            }
            if (!serverDNInfo.contains("example corp") || !isValidHost(serverDNInfo)) {
                mistWebSocketListener.onError(new Exception("Cannot establish SSL connection. Invalid server ND info. " + serverDNInfo));
                return;
            }
            if (MSTCentralManager.DEBUG) {
                MistLog.d(MSTCentralManager.tag, "Trusted Server");
            }
            mistWebSocketListener.onConnectionStatus(
                    this, "Connection Opened");
            // If the security is established, then send Hello-Auth
            sendHelloAuth();

        } else {
            mistWebSocketListener.onError(
                    new Exception("Cannot establish SSL connection. Socket is not SSL. "));
        }
    }

    private boolean isValidHost(String serverDN) {
        return serverDN.contains(host)
                || serverDN.contains("edge.vendor.example")
                || serverDN.contains(".vendor.example")
                || serverDN.contains("edge-staging.vendor.example")
                || serverDN.contains("edge-dev.vendor.example");
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        if (messageType == MessageType.WEBSOCKET_PING) {
            if (f.getOpcode().toString().equals("PONG") && f.getPayloadData().array().length > 0) {
                mistWebSocketListener.onConnectionStatus(this,
                        "Ping Websocket Successful");
                try {
                    mistWebSocketListener.onConnectionStatus(this,
                            "Pong Response: " + new String(f.getPayloadData().array(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                messageType = MessageType.EP_TERM_PING;
                startingDate = new Date();
                sendHelloAuth();
            } else {
                mistWebSocketListener.onConnectionStatus(this,
                        "Ping Websocket Unsuccessful");
                messageType = MessageType.CONNECTION_ERROR;
                mistWebSocketListener
                        .onDisconnected(
                                this,
                                999,
                                "Ping Websocket Unsuccessful");
            }
        }
    }

    @Override
    public void onMessage(ByteBuffer blob) {
        if (MSTCentralManager.DEBUG)
            MistLog.d(MSTCentralManager.tag, "WebsocketMessage: Blob1: " + blob);
        handleMessageBlob(blob);
    }

    /*
        Method for handling message received from server for java_websocket library
     */
    private void handleMessageBlob(ByteBuffer blob) {

        try {
            if (MSTCentralManager.DEBUG) {
                String subject = "";
                if (WebSocketCommon.isPong(blob)) {
                    subject = "Pong";
                } else if (WebSocketCommon.isAuth(blob)) {
                    subject = "Auth";
                } else if (WebSocketCommon.isLocationReq(blob)) {
                    subject = "Location Req";
                } else if (WebSocketCommon.isRestCall(blob)) {
                    subject = "Rest";
                } else {
                    subject = "Not determined";
                }

                MistLog.d(MSTCentralManager.tag, "Message Subject: " + subject);
                String returnedString = getInformation(blob);
                if (MSTCentralManager.DEBUG)
                    MistLog.d(MSTCentralManager.tag, "WebsocketMessage: Received: " + returnedString);
            }

            if (WebSocketCommon.isAuth(blob) && WebSocketCommon.isHelloResponse(blob)) {

                JSONObject jobj = WebSocketCommon.getMessageJSON(blob);
                long pingTime = new Date().getTime();
                long responseTime = startingDate.getTime();
                String calculatedRS = "";
                long datetime_ns = 0;
                /* Extraction RS & QS from Hello Response */
                try {
                    RS = jobj.getString("RS");
                    QS = jobj.getString("QS");
                    datetime_ns = jobj.getLong("datetime_ns");
                } catch (JSONException e) {
                    if (MSTCentralManager.ERROR)
                        MistLog.e(MSTCentralManager.tag, "JSONException in handleMessage in RS/QS extraction " + e.getMessage());
                }
                if (RS != null && QS != null && datetime_ns > 0 && RS.length() > 0 && QS.length() > 0) {

                    String key;
                    if (venuePassword.length() / 2 < 32) {
                        key = getSHA256Hash(venuePassword);
                    } else {
                        key = venuePassword;
                    }

                    String sVersion = getSVersion2(helloVersion, id, model, firmware, helloSuite, serverCertificate, cipherSuite, "SERVER");
                    try {
                        calculatedRS = OCRA.generateOCRA("", key, counter, QC, QS, "", getSHA256Hash(sVersion), datetime_ns);
                        calculatedRS = calculatedRS.substring(0, RS.length());
                    } catch (Exception e) {
                        if (MSTCentralManager.ERROR)
                            MistLog.e(MSTCentralManager.tag, "Exception in handleMessage in RS calculation " + e.getMessage());
                    }


                    if (RS.equalsIgnoreCase(calculatedRS)) {
                        // Calculate RC
                        nextDateTime = new Date().getTime();

                        sVersion = getSVersion2(helloVersion, id, model, firmware, helloSuite, serverCertificate, cipherSuite, "CLIENT");
                        try {
                            RC = OCRA.generateOCRA("", key, counter, QS, QC, "", getSHA256Hash(sVersion), datetime_ns);
                            RC = RC.replace(" ", "");
                        } catch (Exception e) {
                            if (MSTCentralManager.ERROR)
                                MistLog.e(MSTCentralManager.tag, "Exception in handleMessage in RC calculations " + e.getMessage());
                        }
                        mistWebSocketListener.onConnectionStatus(this,
                                "Keyhash values matched");

                        sendAuthReply();

                    } else {
                        mistWebSocketListener.onDisconnected(this,
                                999,
                                "Auth Failed on Client Side");
                    }
                } else {
                    mistWebSocketListener.onDisconnected(this,
                            977,
                            "Server Failed to Respond");
                }


            } else if (WebSocketCommon.isAuth(blob) && !WebSocketCommon.isHelloResponse(blob)) {
                JSONObject jobj = WebSocketCommon.getMessageJSON(blob);
                long pingTime = new Date().getTime();
                long responseTime = startingDate.getTime();
                boolean isAuthed = false;
                // Extraction of auth status & next counter from Auth Response
                try {
                    isAuthed = jobj.getBoolean("authed");
                    nextCounter = jobj.getLong("nextcounter");
                } catch (JSONException e) {
                    if (MSTCentralManager.ERROR)
                        MistLog.e(MSTCentralManager.tag, "JSONException in handleMessage isAuth " + e.getMessage());
                }
                authStatus = isAuthed;
                if (isAuthed) {
                    mistWebSocketListener.onConnectionStatus(this, "Connected Successfully");
                    mistWebSocketListener.onConnected(this);
                } else {
                    mistWebSocketListener.onDisconnected(this,
                            999,
                            "Auth Failed on Server Side");
                }
            } else if (WebSocketCommon.isLocationReq(blob)) {
                /*  Location Response arrived */
                int handle = WebSocketCommon.getResponseHandle();
                JSONObject responseObject = WebSocketCommon.getMessageJSON(blob);
                mistWebSocketListener.onLocationResponse(this, responseObject.toString(), handle);
            } else if (WebSocketCommon.isNotificationMessage(blob)) {
                JSONObject jobj = WebSocketCommon.getMessageJSON(blob);
                mistWebSocketListener.onNotificationMessage(this, jobj.toString());

            } else if (WebSocketCommon.isRestCall(blob)) {
                Integer handle = getHandle(blob);
                String queryType = RESTHandlerToTypeMapping.get(handle);
                String restMessage = WebSocketCommon.getMessage(blob);
                mistRestApiQueryListener.onRestResponse(this, restMessage, queryType);
            } else if (WebSocketCommon.isTime(blob)) {
                String timeMessage = WebSocketCommon.getMessage(blob);
                mistWebSocketListener.onReceivedTime(this, timeMessage);
            } else {
                JSONObject jobj = WebSocketCommon.getMessageJSON(blob);
                mistWebSocketListener.onMessage(this, jobj.toString());
            }

        } catch (Exception e) {
            Log.e(MistWebSocketClient.class.getSimpleName(), e.getMessage());
        }

    }

    private ByteBuffer getMessage() {
        ByteBuffer blob = fragmentData.getPayloadData();
        byte bytes[] = blob.array();
        String message = new String(bytes, Charset.forName("UTF-8"));
        if (MSTCentralManager.DEBUG) MistLog.d(MSTCentralManager.tag, "getMessage " + message);
        fragmentData = null;
        return blob;
    }

    @Override
    public void onMessage(String message) {
        if (MSTCentralManager.DEBUG)
            MistLog.d(MSTCentralManager.tag, "WebsocketMessage: onMessage: " + message);
        mistWebSocketListener.onMessage(this, message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (MSTCentralManager.DEBUG)
            MistLog.d(MSTCentralManager.tag, "Disconnected" + " code: " + code + " reason: " + reason + " remote: " + (remote ? "yes" : "no"));
        mistWebSocketListener.onDisconnected(this, code, reason);
        messageType = MessageType.CONNECTION_CLOSED;
    }

    @Override
    public void onError(Exception ex) {
        mistWebSocketListener.onError(ex);
        if (MSTCentralManager.DEBUG) MistLog.d(MSTCentralManager.tag, "onError " + ex.getMessage());
    }

    /*Method for Sending REST API Queries*/
    protected void sendRestQuery(String requestString, String queryType) {

        if (queryType.equalsIgnoreCase(REST_MAPS) && MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "ep-rest map counter = " + RESTHandleCounter);
            for (Integer key : RESTHandlerToTypeMapping.keySet()) {
                MistLog.d(MSTCentralManager.tag, "ep-rest map = " + key + " " + RESTHandlerToTypeMapping.get(key));
            }
        }
        int handle = 0;
        if (RESTHandlerToTypeMapping.containsValue(queryType)) {
            for (Map.Entry<Integer, String> entry : RESTHandlerToTypeMapping.entrySet()) {
                if (entry.getValue().equals(queryType)) {
                    handle = entry.getKey();
                }
            }
        } else {
            RESTHandlerToTypeMapping.put(RESTHandleCounter, queryType);
            handle = RESTHandleCounter;
            RESTHandleCounter++;
        }
        char handleChar = Integer.toString(handle).charAt(0);
        Framedata specialAssembledMessage = specialAssemble("ep-rest", '\u0001', '\u0002', handleChar, requestString);
        byte[] bytes = specialAssembledMessage.getPayloadData().array();
        if (MSTCentralManager.DEBUG) {
            final String requestName = "Sending rest = ";
            MistLog.d(MSTCentralManager.tag, requestName + new String(bytes, Charset.forName("UTF-8")));
        }
        mistWebSocketListener.onConnectionStatus(
                this, "Sending Rest Query");
        sendFrame(specialAssembledMessage);

    }

    protected void sendFullRestQuery(JSONObject jsonBody, String queryType) {
        int handle = 0;
        if (RESTHandlerToTypeMapping.containsValue(queryType)) {
            for (Map.Entry<Integer, String> entry : RESTHandlerToTypeMapping.entrySet()) {
                if (entry.getValue().equals(queryType)) {
                    handle = entry.getKey();
                }
            }
        } else {
            RESTHandlerToTypeMapping.put(RESTHandleCounter, queryType);
            handle = RESTHandleCounter;
            RESTHandleCounter++;
        }
        char handleChar = Integer.toString(handle).charAt(0);

        String requestString = jsonBody.toString().replace("\\", "");

        if (MSTCentralManager.DEBUG) {
            MistLog.d(MSTCentralManager.tag, "requestString: " + requestString);
        }
        Framedata specialAssembledMessage = specialAssemble("ep-rest", '\u0001', '\u0002', handleChar, requestString);
        byte[] bytes = specialAssembledMessage.getPayloadData().array();
        if (MSTCentralManager.DEBUG) {
            final String requestName = "Sending rest = ";
            MistLog.d(MSTCentralManager.tag, requestName + new String(bytes, Charset.forName("UTF-8")));
        }
        mistWebSocketListener.onConnectionStatus(
                this, "Sending Rest Query");
        sendFrame(specialAssembledMessage);
    }

    protected void sendGetTime() {
        Framedata specialAssembledMessage = specialAssemble("get-time", '\u0001', '\u0002', 1, "Get Current Time");
        sendFrame(specialAssembledMessage);
    }

    protected void sendRequestData(String requestString, long deviceCurrentTime, long geoLocationCurrentTime, String packetType) {
        handleCounter++;
        if (handleCounter < 1 || handleCounter > 127) {
            handleCounter = 1;
        }
        int handle = handleCounter;

        Framedata specialAssembledMessage = specialAssemble("ep-req", '\u0001', '\u0002', handle, requestString);

        mistWebSocketListener.onConnectionStatus(this,
                "Sending Location Request"
                        + "#" + handle);
        if(mistCommonManager != null) {
            mistCommonManager.setUnansweredRequest(handle, System.currentTimeMillis(), deviceCurrentTime, geoLocationCurrentTime, false, packetType);
        }
        sendFrame(specialAssembledMessage);
        if(getEnabledPacketLogging()){
            Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\t" + packetType + "\t\t" + deviceCurrentTime, Utils.TIMESTAMP_HEADER);
        }
    }

    protected void sendRequestData(byte[] bytes, long deviceCurrentTime, long geoLocationCurrentTime, String packetType) {
        handleCounter++;
        if (handleCounter < 1 || handleCounter > 127) {
            handleCounter = 1;
        }
        int handle = handleCounter;

        Framedata specialAssembledMessage = specialAssemble("ep-req", '\u0001', '\u0002', handle, bytes);

        mistWebSocketListener.onConnectionStatus(this,
                "Sending Location Request"
                        + "#" + handle);
        if(mistCommonManager != null) {
            mistCommonManager.setUnansweredRequest(handle, System.currentTimeMillis(), deviceCurrentTime, geoLocationCurrentTime, false, packetType);
        }
        sendFrame(specialAssembledMessage);
        if(getEnabledPacketLogging()){

            Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\t" + packetType + "\t\t" + deviceCurrentTime, Utils.TIMESTAMP_HEADER);
        }
    }

    protected void sendRequestData(byte[] bytes, long deviceCurrentTime, long geoLocationCurrentTime, boolean isResending, long firstSentTime, String packetType) {
        handleCounter++;
        if (handleCounter < 1 || handleCounter > 127) {
            handleCounter = 1;
        }
        int handle = handleCounter;

        Framedata specialAssembledMessage = specialAssemble("ep-req", '\u0001', '\u0002', handle, bytes);

        if (isResending)
            mistWebSocketListener.onConnectionStatus(this,
                    "Resending Location Request"
                            + "#" + handle);
        else
            mistWebSocketListener.onConnectionStatus(this,
                    "Sending Location Request"
                            + "#" + handle);

        if(mistCommonManager != null) {
            if(!isResending)
                mistCommonManager.setUnansweredRequest(handle, System.currentTimeMillis(),
                        deviceCurrentTime, geoLocationCurrentTime, false, packetType);
            else
                mistCommonManager.setUnansweredRequest(handle, firstSentTime, deviceCurrentTime,
                        geoLocationCurrentTime, true, packetType);
        }
        sendFrame(specialAssembledMessage);
        if(getEnabledPacketLogging()){
            Utils.saveLogInFile(Utils.PACKET_TIMESTAMP_FILENAME, Utils.getDateString() + "\t" + packetType + "\t\t" + deviceCurrentTime, Utils.TIMESTAMP_HEADER);
        }
    }

    protected void sendTelemetryData(String serializedString) {
        telemetryHandleCounter++;
        if (telemetryHandleCounter < 1 || telemetryHandleCounter > 127) {
            telemetryHandleCounter = 1;
        }
        int handle = telemetryHandleCounter;

        Framedata specialAssembledMessage = specialAssemble("ep-telemetry", '\u0001', '\u0002', handle, serializedString);

        mistWebSocketListener.onConnectionStatus(this,
                "Sending Telemetry Information" + "#" + handle);
        sendFrame(specialAssembledMessage);

    }

    protected void sendAppModifiedData(String jsonContainer) {

        appModifiedHandleCounter++;
        if (appModifiedHandleCounter < 1 || appModifiedHandleCounter > 127) {
            appModifiedHandleCounter = 1;
        }
        int handle = appModifiedHandleCounter;
        Framedata specialAssembledMessage = specialAssemble("ep-telemetry", '\u0001', '\u0002', handle, jsonContainer);

        mistWebSocketListener.onConnectionStatus(this,
                "Sending App Modified Information" + "#" + handle);
        sendFrame(specialAssembledMessage);
    }

    protected void sendAppModifiedData(byte[] bytes) {

        appModifiedHandleCounter++;
        if (appModifiedHandleCounter < 1 || appModifiedHandleCounter > 127) {
            appModifiedHandleCounter = 1;
        }
        int handle = appModifiedHandleCounter;
        Framedata specialAssembledMessage = specialAssemble("ep-telemetry", '\u0001', '\u0002', handle, bytes);

        mistWebSocketListener.onConnectionStatus(this,
                "Sending App Modified Information" + "#" + handle);
        sendFrame(specialAssembledMessage);
    }

    private void sendHelloAuth() {
        updateCounter();
        QC = getChallenge();
        JSONObject helloMessageObject = helloMessage(helloVersion, helloSuite, model, firmware, id, counter, QC);
        Framedata specialAssembledMessage = specialAssemble("ep-auth", '\u0001', '\u0002', 0, helloMessageObject.toString());

        mistWebSocketListener.onConnectionStatus(this,
                "Sending Hello Auth Message");
        sendFrame(specialAssembledMessage);
    }

    private void sendAuthReply() {
        JSONObject helloMessageObject = AuthReply(helloVersion, nextDateTime, true, RC);
        Framedata specialAssembledMessage = specialAssemble("ep-auth", '\u0001', '\u0002', 0, helloMessageObject.toString());

        mistWebSocketListener.onConnectionStatus(this,
                "Sending Auth Reply Message");
        sendFrame(specialAssembledMessage);
    }

    private void sendEPPing() {
        Framedata specialAssembledMessage = specialAssemble("ping", '\u0001', '\u0002', 0, "Connecting To Example Corp");
        mistWebSocketListener.onConnectionStatus(this,
                "Pinging EP Terminator");
        sendFrame(specialAssembledMessage);
    }

    protected void setEnabledPacketLogging(boolean enablePacketLogging) {
        enabledPacketLogging = enablePacketLogging;
    }

    protected boolean getEnabledPacketLogging() {
        return enabledPacketLogging;
    }

    private String getInformation(ByteBuffer blob) {
        byte[] byteBlob = blob.array();
        return new String(byteBlob, Charset.forName("UTF-8"));
    }

    private String getSubject(ByteBuffer blob) {
        byte[] byteBlob = blob.array();
        int lengthOfSubjectString = byteBlob[2];
        byte[] stringByteArray = new byte[lengthOfSubjectString];

        for (int i = 0; i < lengthOfSubjectString; i++) {
            stringByteArray[i] = byteBlob[i + 3];
        }

        String returnedString = "";
        try {
            returnedString = new String(stringByteArray, "UTF8");
        } catch (UnsupportedEncodingException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in getSubject: " + e.getMessage());
        }
        return returnedString;
    }

    private Integer getHandle(ByteBuffer blob) {
        byte[] byteBlob = blob.array();
        String returnedString = "";
        try {
            returnedString = new String(byteBlob, "UTF8");
        } catch (UnsupportedEncodingException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in getHandle: " + e.getMessage());
        }
        // The handle is the single character following the "ep-rest" subject
        String handle = returnedString.substring(returnedString.indexOf("ep-rest"),
                returnedString.indexOf("ep-rest") + "ep-rest".length() + 1);

        String handleDigit = handle.replaceAll("ep-rest", "");

        if (MSTCentralManager.DEBUG)
            MistLog.d(MSTCentralManager.tag, "ep-rest Handle Received: " + handleDigit);
        return Integer.parseInt(handleDigit);
    }

    private Framedata specialAssemble(String subjectType, char prefix, char hSize, int handle, String message) {
        int bodyLength = subjectType.length();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(prefix);
        outputStream.write(hSize);
        outputStream.write(bodyLength);
        try {
            outputStream.write(subjectType.getBytes("UTF8"));
            outputStream.write(handle);
            outputStream.write(message.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in specialAssemble: " + e.getMessage());
        } catch (IOException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "IOException in specialAssemble: " + e.getMessage());
        }
        final byte[] finalBytes = outputStream.toByteArray();

        return new BinaryFrame() {

            @Override
            public boolean isFin() {
                return true;
            }

            @Override
            public void append(Framedata nextframe) {
            }

            @Override
            public boolean getTransfereMasked() {
                return false;
            }

            @Override
            public ByteBuffer getPayloadData() {
                return ByteBuffer.wrap(finalBytes);
            }
        };

    }

    private Framedata specialAssemble(String subjectType, char prefix, char hSize, int handle, byte[] bytes) {
        int bodyLength = subjectType.length();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(prefix);
        outputStream.write(hSize);
        outputStream.write(bodyLength);
        try {
            outputStream.write(subjectType.getBytes("UTF8"));
            outputStream.write(handle);
        } catch (UnsupportedEncodingException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in specialAssemble: " + e.getMessage());
        } catch (IOException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "IOException in specialAssemble: " + e.getMessage());
        }

        byte[] header = outputStream.toByteArray();
        final byte[] finalBytes = new byte[header.length + bytes.length];
        int i = 0;
        for (; i < header.length; i++)
            finalBytes[i] = header[i];
        int j = 0;
        for (; j < bytes.length; ) {
            finalBytes[i++] = bytes[j++];
        }

        return new BinaryFrame() {

            @Override
            public boolean isFin() {
                return true;
            }

            @Override
            public void append(Framedata nextframe) {
            }

            @Override
            public boolean getTransfereMasked() {
                return false;
            }

            @Override
            public ByteBuffer getPayloadData() {
                return ByteBuffer.wrap(finalBytes);
            }
        };

    }

    private Framedata pingWebsocket() {

        return new PingFrame() {
            @Override
            public boolean getTransfereMasked() {
                return false;
            }

            @Override
            public ByteBuffer getPayloadData() {
                ByteBuffer b = ByteBuffer.allocate(20);
                b.asCharBuffer().put("Ping");
                return b;
            }

            @Override
            public boolean isFin() {
                return true;
            }
        };
    }

    private String getChallenge() {
        String val = "";
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 43; i++) {
            int index = random.nextInt(chars.length());

            val += chars.charAt(index);
        }
        val += "=";
        return val;
    }

    private JSONObject helloMessage(int version, int suite, String model, String firmware, String id, long counter, String qC) {
        JSONObject message = new JSONObject();
        try {
            startingDate = new Date();
            message.put("version", version);
            message.put("suite", suite);
            message.put("model", model);
            message.put("firmware", firmware);
            message.put("id", id);
            message.put("counter", counter);
            message.put("QC", qC);
        } catch (JSONException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "JSONException in helloMessage: " + e.getMessage());
        }

        return message;
    }

    private JSONObject AuthReply(int version, long nextdatetime, boolean authed, String RC) {
        JSONObject message = new JSONObject();
        try {
            startingDate = new Date();
            message.put("version", version);
            message.put("nextdatetime_ns", nextdatetime);
            message.put("authed", authed);
            message.put("RC", RC);
        } catch (JSONException e) {
            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "JSONException in AuthReply: " + e.getMessage());
        }

        return message;
    }

    private void updateCounter() {
        Date date = new Date();
        counter = date.getTime();
    }

    public String getSHA256Hash(String data) {
        return Hashing.sha256().hashString(data, Charsets.UTF_8).toString();
    }

    public String getSVersion2(int version, String id, String model, String firmware, int suite, Certificate x509Cert, int cipherSuite, String entity) {
        byte[] encodedCert = null;
        try {
            encodedCert = x509Cert.getEncoded();

        } catch (CertificateEncodingException e) {

            if (MSTCentralManager.ERROR)
                MistLog.e(MSTCentralManager.tag, "CertificateEncodingException in getSVersion2: " + e.getMessage());
        }
        return "START, Version " + version +
                ", ID " + id +
                ", Model " + model +
                ", Firmware " + firmware +
                ", Suite " + suite +
                ", Cert " + new String(Hex.encodeHex(encodedCert)) +
                ", CipherSuite " + cipherSuite +
                ", Entity " + entity +
                ", END";
    }

    public boolean getSocketConnectionStatus() {
        return getSocket().isConnected();
    }

    public void flushOutputStream() {
        try {
            System.out.println("Socket: Output stream getting flushed");
            getSocket().getOutputStream().flush();
        } catch (IOException e) {
            System.out.println("Socket: IOexception " + e.getMessage());
        }
    }

}
