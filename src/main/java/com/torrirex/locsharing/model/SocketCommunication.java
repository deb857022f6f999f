/*
 * Keeps one WebSocket to the location sharing server alive while listeners are registered or
 * keep-open is set, and routes each incoming message to listeners by its message name. Outgoing
 * messages go through send(), which opens the socket on demand and queues them until the handshake
 * completes. The Socket inner class flushes that queue, parses incoming text and reports a lost
 * connection. The connectivity receiver registered at construction reopens the socket when the
 * network comes back and listeners are waiting.
 */
package com.torrirex.locsharing.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import apputils.Lookup;

import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.torrirex.utils.PropertyHolder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Holds listeners for incoming socket messages and the keep-open flag; listener changes and
 * notification loops all lock this instance. The socket is a WebSocket to the app's server host,
 * on the server's port + 1, signed in with the stored location sharing login.
 */
public class SocketCommunication {

	private static final String TAG = SocketCommunication.class.getName();

	/**
	 * Holds listeners in registration order with no duplicates; while the list is not empty,
	 * neither setKeepOpen nor a removal closes the socket.
	 */
	private List<SocketMessageListener> listeners= new ArrayList<SocketMessageListener>();
    private BroadcastReceiver internetReceiver;
    private Context context;
    private boolean isKeepOpen;
    /**
     * Null whenever no connection is active or pending; open() creates a socket only from null,
     * and close() or a remote close sets it back to null.
     */
    private WebSocketClient socket;
    /**
     * Holds messages given to send() before the handshake finished; onOpen flushes them, and
     * close() or onClose drops them.
     */
    private final List<String> outbox = new ArrayList<String>();

	public SocketCommunication(Context context){
        this.context = context;
        registerReceiver();
	}

	public synchronized void setKeepOpen(boolean keepOpen){
		Log.d(TAG, "setKeepOpen with "+keepOpen);
		this.isKeepOpen=keepOpen;
		// Clearing keep-open closes the socket only when no listener is left; if listeners remain,
		// the socket stays until the last one is removed.
		if (keepOpen==false && listeners.isEmpty()){
			Log.d(TAG, "setKeepOpen with false && listeners isEmpty(); "+listeners.isEmpty());
			close();
		}
	}
	
	public synchronized void addMessageReceiveListener(SocketMessageListener messageReceivedListener) throws AbsentLoginException {
		if (!listeners.contains(messageReceivedListener)){
			Log.d(TAG, "addMessageReceiveListener in socketCommunication"+messageReceivedListener.toString());
			listeners.add(messageReceivedListener);
		}
		// This runs even for a listener that is already present, because open() does nothing if a
		// socket exists.
		open();
	}
	
	public synchronized void removeMessageReceiveListener(SocketMessageListener messageReceivedListener){
		// Cancels the listener's pending UI callback first, so data queued before the removal is
		// not delivered to it.
		messageReceivedListener.removeUICallbacks();
		listeners.remove(messageReceivedListener);
		if (!isKeepOpen && listeners.isEmpty()){
			Log.d(TAG, "close socket connection");
			close();
		}
	}

    private class ReceiverInternetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent ) {

            Log.d(TAG, "Network connection state changed");

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean  isConnected = activeNetwork != null && activeNetwork.isConnected();

            if(isConnected){
                synchronized (SocketCommunication.this) {
                    try {
                        // Only registered listeners trigger a reconnect here, not keep-open on its
                        // own, and open() does nothing if a socket already exists.
                        if (!listeners.isEmpty()) open();
                    } catch (AbsentLoginException e) {
                        Lookup.getInstance().lookup(ExceptionHandler.class).handlePossibleException(e);
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        internetReceiver = new ReceiverInternetState();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(internetReceiver, intentFilter);
        Log.d(TAG, "registerReceiver "+internetReceiver);
    }

	private void notifyAllListeners(JSONObject jsonMessage) {
		Log.d(TAG, "notifyAllListeners");
		try {
			// The message needs a string "message" and an array "data"; a missing or mistyped
			// field goes to handleImpossibleException and no listener is told.
			String message = jsonMessage.getString("message");
			JSONArray data = jsonMessage.getJSONArray("data");
			synchronized (this) {
				// Every listener whose name matches gets the data, so one message can reach
				// several listeners.
				for (SocketMessageListener socketMessageListener : listeners) {
					if (socketMessageListener.acceptsMessage(message)) {
						socketMessageListener.onSocketMessage(data);
					}
				}
			}
		} catch (JSONException e) {
			Lookup.getInstance().lookup(ExceptionHandler.class).handleImpossibleException(e);
		}
	}

    private void notifyAllListenersAboutConnectivityLost() {
        synchronized (this) {
            for (SocketMessageListener socketMessageListener : listeners) {
                socketMessageListener.onSocketCloseMessage();
            }
        }
    }

    synchronized void send(String message)throws AbsentLoginException {
        open();
        // connect() returns before the handshake completes, so messages sent early wait in the
        // outbox for onOpen.
        if (socket.isOpen()) socket.send(message);
        else outbox.add(message);
    }

    private synchronized void open() throws AbsentLoginException {
        if (socket != null) return;
        LocationSharingSettingsForProject settings = LocationSharingSettingsForProject.getReference(context);
        URI server = URI.create(PropertyHolder.getInstance().getServerName());
        socket = new Socket(URI.create(server.getScheme().replace("http", "ws") + "://" + server.getHost() + ":" + (server.getPort() + 1)
                + server.getPath() + "locsharing?login=" + Uri.encode(settings.getSignedInUserLogin()) + "&pass=" + Uri.encode(settings.getSignedInUserPassword())));
        socket.connect();
    }

    private synchronized void close() {
        if (socket != null) socket.close();
        socket = null;
        // Queued messages are dropped here, not carried over to the next socket.
        outbox.clear();
    }

    private class Socket extends WebSocketClient {
        Socket(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (SocketCommunication.this) {
                // Here send is WebSocketClient.send on this socket, not the outer class's method
                // that queues messages.
                for (String message : outbox) send(message);
                outbox.clear();
            }
        }

        @Override
        public void onMessage(String message) {
            try {
                notifyAllListeners(new JSONObject(message));
            } catch (JSONException e) {
                Lookup.getInstance().lookup(ExceptionHandler.class).handleImpossibleException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // A socket closed here was already dropped by close(); any other close is a lost connection.
            synchronized (SocketCommunication.this) {
                if (socket != this) return;
                socket = null;
                outbox.clear();
                notifyAllListenersAboutConnectivityLost();
            }
        }

        @Override
        public void onError(Exception ex) {
            Log.d(TAG, "socket error " + ex);
        }
    }
}
