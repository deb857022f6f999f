package com.dranotia.android;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.MessageObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSTCentralManager implements
											 MistWebSocketListener,
											 MistRestApiQueryResponseListener,
											 MistBeaconManagerListener,
											 MistCommonManagerListener,
											 MistSensorManagerListener,
											 MistVirtualBeaconListener {
	
	private static final String TAG;
	protected static String tag;



	private AppMode appMode;



	private BackgroundState backgroundState;

	private ArrayList<String> mapIDCache;

	private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue;
	private Runnable sendMethodTask;

	private volatile Handler sendMethodHandler;
	private volatile HandlerThread sendMethodHandlerThread;

	private volatile Handler sendMarvisMethodHandler;
	private volatile HandlerThread sendMarvisMethodHandlerThread;

	private int numMessageSentWithNoResponseCounter;

	private long noBeaconsHeard;



	private JSONArray mapCache;

	private long mapChangeCounter;

	/**
	 * Lock to synchronize start and stop
	 */
	private final Lock lock;


	private long sendStart;
	public static boolean ERROR;
	public static boolean WARN;
	public static boolean INFO;
	public static boolean DEBUG;
	public static boolean VERBOSE;

	private volatile AtomicLong seqNum;
	private long webSocketCounter;

	private boolean isLocationCollectionOn;
	private Date lastInternetDown;
	private volatile boolean isConnected;
	private boolean isFirstTime;
	private boolean isReconnect;

	private volatile boolean isInternetConnection;
	private volatile boolean queueOnly=true;
	private MSTCentralManagerListener mstCentralManagerListener;
	private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;




	private MistWebSocketManager webSocketManagerProducer;
	private MistRestApiManager mistRestApiManager;
	private MarvisManager marvisManager;

	private MistLocationManager mistLocationManager;
	private MistBeaconManager mistBeaconManager;
	private MistSensorManager mistSensorManager;
	private MistCommonManager mistCommonManager;
	private MistVirtualBeaconManager mistVirtualBeaconManager;

	private String sdkName;
	private String[] siteIdArray;
	private String mapIdFromLEResult;

	/**
	 * Boolean returns whether the connection to Web Socket has been initialized
	 * or not
	 */
	private volatile boolean isConnectionToWebSocketInitated;
	private boolean isConnectionUnderway;

	Context context;

	private int backgroundSendCounter;
	
	/**
	 * Each manager is stopped, destroyed and nulled, so calling this again does nothing to
	 * managers already released.
	 */
	private synchronized void stopAllManagers() {
		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			// The location manager is stopped and released only while collection is on; otherwise
			// its reference is kept.
			if (mistLocationManager != null && isLocationCollectionOn) {
				isLocationCollectionOn = false;
				mistLocationManager.stop();
				mistLocationManager = null;
			}

			if (mistBeaconManager != null) {
				mistBeaconManager.stop();
				mistBeaconManager.destroy();
				mistBeaconManager = null;
			}

			if (mistSensorManager != null) {
				mistSensorManager.stop();
				mistSensorManager.destroy();
				mistSensorManager = null;
			}
			if (marvisManager != null) {
				marvisManager.stop();
				marvisManager.destroy();
				marvisManager = null;
			}

		} catch (Exception e) {
			if (ERROR) MistLog.e(sdkName, "Exception while stopAllManagers");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unlike stop(), this keeps the send threads, queue and map caches, so sending can resume
	 * after backgrounding.
	 */
	private synchronized void stopForBackground() {
		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			stopAllManagers();
			terminateLocationUpdates();
		} catch (Exception e) {
			if (ERROR) MistLog.e(tag, "Exception in  stopForBackground" + e.getMessage());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stops every manager, location updates and the send threads, then drops the map caches so a
	 * later start begins with no map state; the start/stop lock is held throughout.
	 */
	public synchronized void stop() {

		try {
			/** Locking the Start Stop block to not run into Race condition */
			lock.lock();
			stopAllManagers();
			terminateLocationUpdates();
			stopPrepareDataTask();
			MistFilterManager.clearData();

			if (sendMethodHandler != null) {
				// Pending send tasks are removed before the thread quits; quitSafely still
				// delivers messages that were already due.
				sendMethodHandler.removeCallbacks(sendMethodTask);
				sendMethodHandler = null;
			}
			if (sendMethodHandlerThread != null) {
				sendMethodHandlerThread.quitSafely();
				sendMethodHandlerThread = null;
			}

			if (sendMarvisMethodHandler != null) {
				// The Marvis handler is cleared of the same sendMethodTask as the main send
				// handler.
				sendMarvisMethodHandler.removeCallbacks(sendMethodTask);
				sendMarvisMethodHandler = null;
			}
			if (sendMarvisMethodHandlerThread != null) {
				sendMarvisMethodHandlerThread.quitSafely();
				sendMarvisMethodHandlerThread = null;
			}

			mapCache = null;
			mapIDCache = null;
			mapIdFromLEResult = null;
			mapChangeCounter = 0L;
		} catch (Exception e) {
			if (ERROR) MistLog.e(tag, "Exception in  stop" + e.getMessage());
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Records when the network was first seen down and drops the socket once it has stayed down
	 * for 3 seconds.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = null;
		if (cm != null) {
			netInfo = cm.getActiveNetworkInfo();
		}

		isInternetConnection = (netInfo != null && netInfo.isConnectedOrConnecting());


		if (!isInternetConnection) {
			// Only the first down reading sets the timestamp, so the 3 second window counts from
			// the start of the outage, not from each check.
			if (lastInternetDown == null) {
				lastInternetDown = new Date();
			}

			// Disconnect once the internet has been down for at least 3 seconds
			if ((System.currentTimeMillis() - lastInternetDown.getTime()) >= 3000L) {
				// isConnected is cleared right after, so repeated checks during one outage
				// disconnect only once.
				if (isConnected) {
					System.out.println("Internet blip -- Disconnect");
					webSocketManagerProducer.disconnect();
					isConnected = false;
					if(getEnabledPacketLogging()){
						Utils.saveLogInFile("packet_timestamp.txt", Utils.getDateString() + "\tcheckInternetConnection reached internet tolerance", "WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
					}
				}
			}
		}

		Log.v(TAG, "isInternetConnection:" + isInternetConnection);
		return isInternetConnection;
	}


	/* Websocket callbacks */

	@Override
	public void onConnected(WebSocket webSocket) {
		Log.v(TAG, "WebSocket onConnected");
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile("packet_timestamp.txt", Utils.getDateString() + "\tWebsocket onConnected", "WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
		}

		isConnectionUnderway = false;
		if (DEBUG) MistLog.d(tag, "Connected to Mist Systems");
		System.out.println("SDK To Mist Cloud Connection Check: Connected");
		MistLog.i(tag, "Connected to Mist Systems");
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Connected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnected);
		} 
		if(mstCentralManagerIndoorOnlyListener != null){
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Connected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnected);
		}

		isConnected = true;
		// queueOnly stays true while the cache is replayed; it is cleared only after the queue is
		// empty.
		if (messageObjectBlockingQueue != null && messageObjectBlockingQueue.size() > 0) {
			queueOnly = true;

			while (messageObjectBlockingQueue.size() > 0) {
							// A null entry from the cache is skipped, but the loop runs until the
							// queue reports empty.
							JSONObject messageObject = addFlagToRequestsInCache(popFromNoInternetCache());
							if(messageObject != null) {
								long dateTimeMs = 0;
								try {
									// A message without TimeMs is sent with 0 as its time.
									dateTimeMs = messageObject.getLong("TimeMs");
								} catch (JSONException e) {
									if (ERROR) MistLog.e(tag, "JSON Exception " + e.getMessage());
								}
								String dateSent = Utils.getDateString();
								try {
									messageObject.put("DateSent", dateSent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Replayed messages use the sequence number and webSocketCounter
								// from before the reset below, so they continue the previous
								// connection's numbering.
								webSocketManagerProducer.sendCompressedData((MistCompression.getCompressedStream(messageObject)), seqNum.get(), webSocketCounter, true, dateTimeMs, messageObject.optString("Date"));
								seqNum.incrementAndGet();
							}
			}

			queueOnly = false;
			if(messageObjectBlockingQueue == null) {
				messageObjectBlockingQueue = new ArrayBlockingQueue<>(60);
			}
		}else {
			queueOnly = false;
		}

		if (appMode == AppMode.BACKGROUND) {
				backgroundState = BackgroundState.Sending;
			backgroundSendCounter = 0;
				sendStart = 0;
			}


		numMessageSentWithNoResponseCounter = 0;
		// New connections number their messages from 1; webSocketCounter is incremented once per
		// connection.
		seqNum = new AtomicLong(1);
		noBeaconsHeard = 0;
		webSocketCounter++;
		// isReconnect is set only in onDisconnected, so isFirstTime is true only for a connection
		// with no earlier disconnect.
		if(isReconnect) {
			isFirstTime = false;
		}else
			isFirstTime = true;
		isConnectionToWebSocketInitated = false;

	}

	@Override
	public void onDisconnected(WebSocket webSocket, int serverCloseCode, String reason) {
		Log.e(TAG, "WebSocket  onDisconnected " + serverCloseCode + " :" + reason);

		if (webSocketManagerProducer != null) {
			webSocketManagerProducer.disconnect();
		}
		isConnected = false;
		isConnectionToWebSocketInitated = false;
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile("packet_timestamp.txt", Utils.getDateString() + "\tWebsocket onDisconnected " + reason, "WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
		}
		isConnectionUnderway = false;
		queueOnly = true;
		if (DEBUG) MistLog.d(tag, "Disconnected from Mist Systems "+ reason +" Code" + serverCloseCode );
		switch (serverCloseCode) {
			// 999 and 998 both report a failed ping; they differ only in the log tag.
			case 999:
				if (ERROR) MistLog.e(tag, "Ping to the websocket failed");
				break;
			case 998:
				if (ERROR) MistLog.e("Mist Health Check", "Ping to the websocket failed");

				break;
			default:
				if (WARN) MistLog.w(tag, "Disconnected from Mist Systems "+ reason +" Code" + serverCloseCode );
				break;
		}
		isReconnect = true;
		MistLog.i(tag, "Disconnected from Mist cloud");
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Disconnected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDisconnected);
		}
		if(mstCentralManagerIndoorOnlyListener != null){
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Disconnected", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDisconnected);
		}
	}
	

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "WebSocket  onError");
		isConnected = false;
		isConnectionToWebSocketInitated = false;
		if(getEnabledPacketLogging()){
			Utils.saveLogInFile("packet_timestamp.txt", Utils.getDateString() + "\tWebsocket onError " + e.getMessage(), "WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
		}
		queueOnly = true;
		isConnectionUnderway = false;
		String sStackTrace = MistExceptionUtils.exceptionStackTraceToString(e);
		MistLog.d(tag, "onError: stacktrace = '" + sStackTrace + "'" );
		e.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket webSocket, String message) {
		if(VERBOSE) MistLog.v(tag, "Received: "+ message);
	}

	@Override
	public void onLocationResponse(WebSocket webSocket,  String received, int seqNum) {
		Log.v(TAG, "WebSocket  onLocationResponse");
		// Only replies containing "ReplyPath" are handled.
		if (received.contains("ReplyPath")) {

			// The seqNum parameter shadows the field; a negative value skips recording the
			// response.
			if (seqNum > -1) {
				if(mistCommonManager != null) {
					mistCommonManager.setReceivedResponse(seqNum, System.currentTimeMillis(), received);
				}
			}
			if(DEBUG) MistLog.d(tag, "receivedReplyPath from onMessage: " + received);

		}
	}

	@Override
	public void onNotificationMessage(WebSocket webSocket, String notification) {
		JSONObject notificationMsg  =  NotificationCommon.getNotification(notification);
				if(notificationMsg != null){
					if(DEBUG) MistLog.d(tag, "Notification "+ notificationMsg);
					if(mstCentralManagerListener != null){
						mstCentralManagerListener.onNotificationReceived(new Date(), notificationMsg.toString());
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener.onNotificationReceived(new Date(), notificationMsg.toString());
					}

					// The virtual beacon manager receives the raw notification text, while
					// listeners get the parsed JSON.
					if(mistVirtualBeaconManager != null){
						mistVirtualBeaconManager.didReceiveClientMsg(notification);
					}

				} else  {
					if(DEBUG) MistLog.d(tag, "Not Notification "+ notification);
				}
	}

	@Override
	public void onConnectionStatus(WebSocket webSocket, String status) {
        if(INFO) MistLog.i("Mist Info", "Status: " + status);
        if(DEBUG) MistLog.d(tag, "Status: " + status);
	}


	/* MistREST Callbacks */

	@Override
	public void onSitesQuery(JSONArray sites) {
		String sitesMessage = "Received sites from API: " + (sites != null ? sites.toString() : "");
		if(INFO) MistLog.i(tag, sitesMessage);
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode("Received sites from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerListener.receivedVerboseLogMessage(sitesMessage);
		}
		if(mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Received sites from API", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage(sitesMessage);
		}
		// If reading an id throws, that slot stays null in the array passed to the beacons and
		// maps queries.
		siteIdArray = new String[sites.length()];
		for (int i = 0; i < sites.length(); i++) {
			try {
				siteIdArray[i] = sites.getJSONObject(i).get("id") != null ? sites.getJSONObject(i).get("id").toString() : "";
			} catch (JSONException e) {
				if (ERROR)
					MistLog.e(tag, "JSON Extraction error in Sites REST Query. " + e.getMessage());
			}
		}
		mistRestApiManager.sendBeaconsQuery(siteIdArray);
		String downloadingMessage = "Downloading beacons for sites: " + Arrays.toString(siteIdArray);
		if(INFO) MistLog.i(tag, downloadingMessage);
		if(mstCentralManagerListener != null){
			mstCentralManagerListener.receivedLogMessageForCode(downloadingMessage, MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerListener.receivedVerboseLogMessage(downloadingMessage);
		}
		if(mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode(downloadingMessage, MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
			mstCentralManagerIndoorOnlyListener.receivedVerboseLogMessage(downloadingMessage);
		}
		// Cleared before the maps query so a map id from an earlier result does not carry over to
		// these sites.
		mapIdFromLEResult = null;
		mistRestApiManager.sendMapsQuery(siteIdArray);
	}
}
