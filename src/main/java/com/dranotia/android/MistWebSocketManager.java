/*
 * Opens and holds one TLS websocket connection to the cloud and sends outgoing messages through
 * it. connectToMist builds a new MistWebSocketClient for hostUri with the mist-ep-v0 subprotocol.
 * It loads the BKS trust store chosen by getCAForHostURL and wraps a TLSv1.2 context in a socket
 * factory that fixes the cipher suites, then blocks until the handshake ends. Each send method
 * sets the shared client's messageType and hands it the payload, so connectToMist must run before
 * any of them. Connection progress and failures reach MistWebSocketListener as text.
 */
package com.dranotia.android;

import android.content.Context;

import com.dranotia.android.logging.MistLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.json.JSONObject;

/**
 * MistWebSocketManager manages the websocket connection between the termination point and the cloud.
 */
class MistWebSocketManager {

    private Context context;

    private String venueId;

    private String venuePassword;

    /**
     * Null until connectToMist constructs the first client, and replaced there on each successful
     * construction. Every send method and getMessageType dereference it without a check, while
     * disconnect, flushOutStream and setEnabledPacketLogging tolerate null.
     */
    private MistWebSocketClient socketClient;

    private MistWebSocketListener mistWebSocketListener;

    private MistRestApiManagerListener mistRestApiQueryListener;

    private MistCommonManager mistCommonManager;

    /**
     * Used twice: parsed as the websocket URI and passed to getCAForHostURL to pick the
     * certificate store. A new value therefore changes both the endpoint and the trusted CAs on
     * the next connect.
     */
    private String hostUri;
    /**
     * BKS is the Bouncy Castle keystore format that Android's KeyStore supports; STOREPASSWORD
     * unlocks the store loaded in setupTrustManagers.
     */
    final String STORETYPE = "BKS";
    final String KEYSTORE = "clientstore.bks";
    final String STOREPASSWORD = "KEYSTORE_PASSWORD";
    final String KEYPASSWORD = "KEYSTORE_PASSWORD";

    private static final String TAG = "MistWebSocketManager";

    /**
     * Static, so the flag is shared by every manager instance in the process; volatile, so a value
     * written on one thread is seen by readers on others.
     */
    private volatile static boolean enabledPacketLogging = false;


    public MistWebSocketManager(Context context, MistWebSocketListener listener, String venueId,
                                String vPassword, String hostUri, MistCommonManager commonManager) {
        this.context = context;
        this.venueId = venueId;
        this.venuePassword = vPassword;
        this.mistWebSocketListener = listener;
        this.mistCommonManager = commonManager;
        this.hostUri = hostUri;
    }

    /**
     * Sets the listener for the asynchronous REST API queries
     *
     * @param listener listener receiving the REST API query results
     */
    public void setRestApiQueryListener(MistRestApiManagerListener listener) {
        // The listener is handed to the client only inside connectToMist, so one set after
        // connecting reaches the next connection, not the current one.
        this.mistRestApiQueryListener = listener;
    }

    /**
     * Connects to the cloud using webSockets.
     */
    public synchronized void connectToMist() {
        // Only an open client is closed; a closed or never-opened one is simply replaced below.
        if (socketClient != null && socketClient.isOpen()) {
            socketClient.close();
        }

        try {

            List<IExtension> extensions = new ArrayList<IExtension>();
            List<IProtocol> protocols = new ArrayList<IProtocol>();
            // Offers only the mist-ep-v0 subprotocol in the handshake, and no extensions.
            protocols.add(new Protocol("mist-ep-v0"));
            socketClient = new MistWebSocketClient(new URI(hostUri), mistWebSocketListener, context, venueId, venuePassword, mistCommonManager, new Draft_6455(extensions, protocols));
            // Must follow the client's construction, because setupTrustManagers also registers a
            // MistTrustManager on socketClient and needs the new instance there.
            TrustManager[] trustMan = setupTrustManagers();
            SSLSocketFactory sslSocketFactory = getSocketFactory(trustMan);
            // The factory has to be in place before connectBlocking, which opens the socket
            // through it and waits until the handshake succeeds or fails.
            socketClient.setSocketFactory(sslSocketFactory);
            socketClient.setRestApiQueryListener(mistRestApiQueryListener);
            mistWebSocketListener.onConnectionStatus(socketClient, "Attempt to connect...");
            socketClient.connectBlocking();
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | URISyntaxException | IOException | KeyManagementException e) {
            // If new URI fails, socketClient still holds the previous client, or null on the first
            // attempt, and that is what the listener receives.
            if(null != mistWebSocketListener) {
                mistWebSocketListener.onConnectionStatus(socketClient, "Unable to connect: " + e.getLocalizedMessage());
            }
        } catch (InterruptedException e) {
            if(null != mistWebSocketListener) {
                mistWebSocketListener.onConnectionStatus(socketClient, "Unable to connect: " + e.getLocalizedMessage());
            }
            // Catching InterruptedException clears the thread's interrupt flag; setting it again
            // lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loads the environment's BKS store and returns the platform TrustManagerFactory's managers
     * for that store together with a MistTrustManager built on the same store. That
     * MistTrustManager is also registered on socketClient as a side effect.
     */
    private TrustManager[] setupTrustManagers() throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException {

        KeyStore ts = KeyStore.getInstance(STORETYPE);
        // A missing raw resource makes getCAForHostURL throw Resources.NotFoundException, which is
        // unchecked and passes through connectToMist's catch blocks to its caller.
        ts.load(getCAForHostURL(hostUri), STOREPASSWORD.toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        tmf.init(ts);

        MistTrustManager mistTrustManager = new MistTrustManager();
        mistTrustManager.setTrustStore(ts);
        socketClient.setTrustManager(mistTrustManager);

        TrustManager[] trustManagers = tmf.getTrustManagers();
        // One extra slot at the end for the custom trust manager
        TrustManager[] trustManagersDefault = new TrustManager[trustManagers.length + 1];
        for (int i = 1; i < trustManagers.length; i++) {
            trustManagersDefault[i] = trustManagers[i];
        }
        trustManagersDefault[trustManagers.length] = mistTrustManager;


        return trustManagersDefault;
    }

    private SSLSocketFactory getSocketFactory(TrustManager[] trustManager)
            throws NoSuchAlgorithmException, KeyManagementException {
        // This local SSLContext named context shadows the Android Context field for the rest of
        // the method. init gets no key managers, so no client certificate is offered, and null
        // selects the default random source.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, trustManager, null);
        final SSLSocketFactory factory = context.getSocketFactory();

        // The wrapper reports MistSSLCipherSuite's list as both the default and the supported
        // cipher suites.
        return new SSLSocketFactory() {

            @Override
            public String[] getDefaultCipherSuites() {
                return MistSSLCipherSuite.getCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return MistSSLCipherSuite.getCipherSuites();
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port,
                                       boolean autoClose) throws IOException {
                return null;
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException,
                    UnknownHostException {
                throw null;
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localAddress,
                                       int localPort) throws IOException, UnknownHostException {

                return null;
            }

            @Override
            public Socket createSocket(InetAddress address, int port)
                    throws IOException {

                return null;
            }

            @Override
            public Socket createSocket(InetAddress address, int port,
                                       InetAddress localAddress, int localPort)
                    throws IOException {

                return null;
            }

            @Override
            public Socket createSocket() throws IOException {
                // Returns an unconnected SSLSocket that the caller connects, with the enabled
                // suites replaced by the MistSSLCipherSuite list. setEnabledCipherSuites throws
                // IllegalArgumentException if the device does not support a listed suite.
                SSLSocket ssl = (SSLSocket) factory.createSocket();

                final String[] supportedCipherSuites = getDefaultCipherSuites();

                ssl.setEnabledCipherSuites(supportedCipherSuites);
                return ssl;
            }
        };
    }

    /**
     * Opens the CA certificate store of the environment whose websocket URL is hostURL (MSTEnv),
     * the production one for any other URL. getIdentifier returns 0 for a missing resource, and
     * openRawResource then throws Resources.NotFoundException.
     */
    protected InputStream getCAForHostURL(final String hostURL) {
        return context.getResources().openRawResource(context.getResources().getIdentifier(MSTEnv.certificate(hostURL), "raw", context.getPackageName()));
    }


    protected void send(JSONObject jsonInput, long frameIndex, long timeStamp, String macAddress) {
        // The type is stored on the shared client before the send call, and getMessageType later
        // reports whichever type was assigned last.
        socketClient.messageType = MessageType.EP_TERM_DATA;
        String message = jsonInput.toString();
        socketClient.sendRequestData(message, frameIndex, timeStamp, macAddress);
        if (MSTCentralManager.DEBUG) {
            MistLog.d(TAG, "Sending Web-Socket Message: " + message);
        }
    }

    /**
     * Sends the byte payload as EP_TERM_DATA without compression details; the overload below also
     * forwards isDataCompressed and compressedSize to the client.
     */
    protected void sendCompressedData(byte[] message, long frameIndex, long timeStamp, String macAddress) {

        socketClient.messageType = MessageType.EP_TERM_DATA;

        try {
            String sMessage = new String(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if(MSTCentralManager.ERROR) {
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in sendCompressedData byte array version: " + e.getMessage());
            }
        }
        socketClient.sendRequestData(message, frameIndex, timeStamp, macAddress);
        if (MSTCentralManager.DEBUG) {
            MistLog.d(TAG, "Sending Web-Socket Message: " + message);
        }
    }

    protected void sendCompressedData(byte[] message, long frameIndex, long timeStamp, boolean isDataCompressed, long compressedSize, String macAddress) {

        socketClient.messageType = MessageType.EP_TERM_DATA;

        try {
            String sMessage = new String(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if(MSTCentralManager.ERROR) {
                MistLog.e(MSTCentralManager.tag, "UnsupportedEncodingException in sendCompressedData byte array version: " + e.getMessage());
            }
        }
        socketClient.sendRequestData(message, frameIndex, timeStamp, isDataCompressed, compressedSize, macAddress);
        if (MSTCentralManager.DEBUG) {
            MistLog.d(TAG, "Sending Web-Socket Message: " + message);
        }
    }

    /**
     * Both overloads tag the message EP_APP_MODIFIED_LOCATION; this one sends the JSON's string
     * form, while the byte version passes its array straight to the client.
     */
    protected void sendAppModifiedLocation(JSONObject modifiedLocation){
        socketClient.messageType = MessageType.EP_APP_MODIFIED_LOCATION;
        socketClient.sendAppModifiedData(modifiedLocation.toString());
        if (MSTCentralManager.DEBUG) {
            MistLog.d(TAG, "Sending App modified Location: " + modifiedLocation);
        }
    }
    protected void sendAppModifiedLocation(byte[] modifiedLocation){
        socketClient.messageType = MessageType.EP_APP_MODIFIED_LOCATION;
        socketClient.sendAppModifiedData(modifiedLocation);
        if (MSTCentralManager.DEBUG) {
            MistLog.d(TAG, "Sending App modified Location: " + modifiedLocation);
        }
    }

    /**
     * Logs, metrics and telemetry share the EP_TERM_TELEMETRY type and the same client call, each
     * sent as the JSON's string form.
     */
    protected void sendLogs(JSONObject logs){
        socketClient.messageType = MessageType.EP_TERM_TELEMETRY;
        socketClient.sendTelemetryData(logs.toString());
    }

    protected void sendMetrics(JSONObject metrics){
        socketClient.messageType = MessageType.EP_TERM_TELEMETRY;
        socketClient.sendTelemetryData(metrics.toString());
    }

    protected void sendTelemetry(JSONObject telemetry){
        socketClient.messageType = MessageType.EP_TERM_TELEMETRY;
        socketClient.sendTelemetryData(telemetry.toString());
    }

    /**
     * Both REST senders use EP_TERM_REST. This one passes a URI and a query string, while
     * sendFullRest passes a whole query object tagged with a referenceId.
     */
    protected void sendRest(String uri, String query) {
        socketClient.messageType = MessageType.EP_TERM_REST;
        socketClient.sendRestQuery(uri, query);
    }

    protected void sendFullRest(JSONObject query, String referenceId) {
        socketClient.messageType = MessageType.EP_TERM_REST;
        socketClient.sendFullRestQuery(query, referenceId);
    }

    protected void sendTimeRequest() {
        socketClient.messageType = MessageType.EP_TERM_TIME;
        socketClient.sendGetTime();
    }

    /**
     * Updates the static flag for all managers, but pushes it only to this manager's current
     * client, and only if one exists.
     */
    protected void setEnabledPacketLogging(boolean enabled) {
        enabledPacketLogging = enabled;
        if(null != socketClient) {
            socketClient.setEnabledPacketLogging(enabledPacketLogging);
        }
    }

    protected boolean getEnabledPacketLogging() {
        return enabledPacketLogging;
    }

    /**
     * Reads from socketClient, so it throws NullPointerException before the first connectToMist.
     */
    protected MessageType getMessageType() {
        return socketClient.messageType;
    }

    /**
     * The client reference is kept after close, so a later connectToMist finds it not open and
     * simply replaces it.
     */
    protected void disconnect() {
        if(null != socketClient) {
            socketClient.close();
        }
    }

    protected void flushOutStream() {
        if(null != socketClient) {
            socketClient.flushOutputStream();
        }
    }
}
