package com.dranotia.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.MessageObject;
import com.dranotia.android.model.SiteSearchRequest;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Central coordinator: it receives websocket, REST, beacon, sensor and virtual-beacon callbacks
 * and drives the periodic send loops. State shared with the handler threads is guarded by lock.
 */
public class MSTCentralManager implements MistWebSocketListener,
		MistRestApiQueryResponseListener, MistBeaconManagerListener,
		MistCommonManagerListener, MistSensorManagerListener,
		MistVirtualBeaconListener {
	// Logging parameters
	public static boolean ERROR;
	public static boolean WARN;
	public static boolean INFO;
	public static boolean DEBUG;
	public static boolean VERBOSE;
	protected static String tag;
	private static final String TAG;

	private MistRestApiManager mistRestApiManager;
	private MistCommonManager mistCommonManager;
	private boolean isLocationCollectionOn;
	Context context;
	private MistWebSocketManager webSocketManagerProducer;
	private MSTCentralManagerListener mstCentralManagerListener;
	private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;
	private MSTCentralManagerDebugListener mstCentralManagerDebugListener;
	private MistBeaconManager mistBeaconManager;
	private MSTMap mstMap;
	private Date lastInternetDown;
	private MistLocationManager mistLocationManager;
	private Date currentDateTime;
	private JSONArray updatedHeading;
	private JSONArray updatedLinearAcceleration;
	private JSONArray updatedMagneticHeading;
	/**
	 * Volatile because these are read and written from the send-loop handler threads as well as
	 * from callbacks.
	 */
	private volatile boolean isInternetConnection;
	private volatile boolean isConnected;
	private volatile boolean isConnectionToWebSocketInitated;
	private volatile long connectionInitiationTime;
	private volatile AtomicLong seqNum;
	private boolean isAppStarted;
	private int sentCount;
	private int counterSinceLastRestRequest;
	private boolean isSending;
	private long noInternet;
	private String topic;
	private String logTopic;
	/**
	 * Static, so its value is shared by every instance in the process.
	 */
	private static volatile boolean shouldSend;
	private long timeSent;
	private String hostUri;
	private String orgId;
	private String orgSecret;
	private String orgNamespace;
	private String environment;
	private String walkToolTopic;
	private JSONObject marvisData;
	private long webSocketCounter;
	private MistSensorManager mistSensorManager;
	private String collectionStatus;
	private int collectionCounter;
	private MarvisManager marvisManager;
	private int marvisSendInterval;
	private Runnable sendMethodTask;
	private Runnable sendMarvisMethodTask;
	private volatile Handler sendMethodHandler;
	private volatile Handler sendMarvisMethodHandler;
	private volatile HandlerThread sendMethodHandlerThread;
	private volatile HandlerThread sendMarvisMethodHandlerThread;
	private String mapIdFromLEResult;
	private JSONObject drDotEstimate;
	private JSONObject leDotEstimate;
	private MistLocationAdvanceListener mistLocationAdvanceListener;
	private MSTPoint relativeLocation;
	private String sdkName;
	private JSONObject messageObject;
	private boolean isFirstTime;
	/**
	 * Guards the lazy creation of handlers and the websocket, and the heading and sensor arrays
	 * swapped on each tick.
	 */
	private final Lock lock;


	/**
	 * Initializes the WebSocket manager for the configured environment.
	 */
	private void initWebSocket() {
		try {
			lock.lock();
			if (mistCommonManager == null) {
				mistCommonManager = new MistCommonManager(this);
			}
			// Host, topics and producer are built once. Later calls leave them as they are, even
			// if environment has changed since.
			if (webSocketManagerProducer == null) {

				hostUri = "wss://client-terminator.acme.example:443/ws";
				topic = "mobile-client-production";
				logTopic = "mobile-logs-production";

				// The first matching prefix wins. equalsIgnoreCase accepts "p", but startsWith is
				// case-sensitive, so "Production" matches and "production" does not. An
				// environment that matches none of these keeps the production values set just
				// above. A null environment throws here; the catch logs it and the producer stays
				// null.
				if(environment.equalsIgnoreCase("P") || environment.startsWith("P")){
					hostUri = "wss://client-terminator.acme.example:443/ws";
					topic = "mobile-client-production";
					logTopic = "mobile-logs-production";
				}
				else if(environment.equalsIgnoreCase("S") || environment.startsWith("S")){
					hostUri = "wss://client-terminator-staging.acme.example:443/ws";
					topic = "mobile-client-staging";
					logTopic = "mobile-logs-staging";
				}
				else if(environment.equalsIgnoreCase("D") || environment.startsWith("D")){
					hostUri = "wss://client-terminator-dev.acme.example:443/ws";
					topic = "mobile-client-dev";
					logTopic = "mobile-logs-dev";
				}
				else if(environment.equalsIgnoreCase("K") || environment.startsWith("K")){
					hostUri = "wss://client-terminator-kalam.acme.example:443/ws";
					topic = "mobile-client-kalam";
					logTopic = "mobile-logs-kalam";
				}
				else if(environment.equalsIgnoreCase("E") || environment.startsWith("E")){
					hostUri = "wss://client-terminator.eu.acme.example:443/ws";
					topic = "mobile-client-eu";
					logTopic = "mobile-logs-eu";
				}

				// Only an exact one-letter code, in either case, sets walkToolTopic. A longer name
				// such as "Staging" leaves walkToolTopic at its previous value.
				if(environment.equalsIgnoreCase("P")) {
					walkToolTopic = "mobile-walk-about-production";
				} else if(environment.equalsIgnoreCase("S")) {
					walkToolTopic = "mobile-walk-about-staging";
				}
				else if(environment.equalsIgnoreCase("D")) {
					walkToolTopic = "mobile-walk-about-dev";
				}
				else if(environment.equalsIgnoreCase("K")) {
					walkToolTopic = "mobile-walk-about-kalam";
				}
				else if(environment.equalsIgnoreCase("E")) {
					walkToolTopic = "mobile-walk-about-eu";
				}

				webSocketManagerProducer = new MistWebSocketManager(context,
						this, orgId, orgSecret, hostUri, mistCommonManager);
			}
		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(tag, "Exception in  initWebSocket" + e.getMessage());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starts send loop to send marvis data.
	 */
	private void startMarvisSendLoop() {
		try {
			lock.lock();
			if (sendMarvisMethodHandlerThread == null) {
				sendMarvisMethodHandlerThread = new HandlerThread(
						"sendMarvisMethodHandlerThread");
				sendMarvisMethodHandlerThread.start();
			}
			if (sendMarvisMethodHandler == null) {
				sendMarvisMethodHandler = new Handler(
						sendMarvisMethodHandlerThread.getLooper());
			}
			// Each call queues one more run of sendMarvisMethodTask after marvisSendInterval ms,
			// so two calls queue two runs. The thread and handler are created once and reused.
			sendMarvisMethodHandler.postDelayed(sendMarvisMethodTask,
					marvisSendInterval);
		} catch (Exception e) {
			Log.e(TAG, "Starting Marvis Send loop failed.");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starts the send loop and requests device info from the AP
	 */
	private void startServicesAndUpdate() {
		try {
			lock.lock();
			if (sendMethodHandlerThread == null) {
				sendMethodHandlerThread = new HandlerThread(
						"sendMethodHandlerThread");
				sendMethodHandlerThread.start();
			}
			if (sendMethodHandler == null) {
				sendMethodHandler = new Handler(
						sendMethodHandlerThread.getLooper());
			}
			// Posts a single run 950 ms out. The 850 ms gate in sendMethod leaves 100 ms of slack,
			// so a tick that fires slightly early still sends.
			sendMethodHandler.postDelayed(sendMethodTask, 950L);
			MistDeviceInfoManager.getDeviceInfoFromAP(context);
		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(tag, "Exception in  startServicesAndUpdate"
						+ e.getMessage());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sends marvis data over websocket
	 */
	private void sendMarvis() {
		// Fetched fresh on every call, replacing whatever the field held.
		marvisData = marvisManager.getMarvisData();
		if (isConnected) {
			try {
				if (marvisData != null) {
					JSONObject marvisJson = new JSONObject();
					marvisJson
							.put("Topic",
									"mobile-client-marvis-staging");
					marvisJson.put("HashKey", getMistUUID());
					marvisJson
							.put("Type",
									"Test send Basic Client Info plus Wifi or Cellular");
					marvisJson.put("Result", marvisData);
					JSONObject pastResults = marvisManager.getSavedResults();
					if (pastResults != null) {
						marvisJson.put("PastResults", pastResults);
					}
					marvisJson.put("MarvisDataTimestamp",
							Utils.getDateString());
					String marvisJsonString = marvisJson.toString();
					Log.d(TAG, "Sending Marvis JSON: " + marvisJsonString);

					// compress JSON
					webSocketManagerProducer.sendCompressedData(
							MistCompression.getCompressedStream(marvisJson),
							seqNum.get(), webSocketCounter,
							Utils.getDateString());
					// Saved results are deleted only after sendCompressedData returns without
					// throwing. A failed send keeps them for the next attempt.
					marvisData = null;
					if (pastResults != null) {
						marvisManager.deleteSavedResults();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in sendMarvis stacktrace is "
						+ e.getStackTrace());
			}
		} else if (marvisData != null) {
			String saveStr = marvisData.toString();
			Log.d(TAG, "Saving Marvis Data: " + saveStr);
			if (marvisManager.saveResults(marvisData.toString())) {
				marvisData = null;
			}
		}
	}

	/**
	 * Retrieves linear acceleration information from the sensor manager
	 */
	private void getLinearAcceleration() {
		try {
			if (mistSensorManager != null
					&& mistSensorManager.isSensorCollectionOn()
					&& currentDateTime != null) {
				if (mistSensorManager != null) {
					try {
						lock.lock();
						updatedLinearAcceleration = mistSensorManager
								.getSensorInformation();
						// Consumers never see null; an empty array means no samples.
						if (updatedLinearAcceleration == null) {
							updatedLinearAcceleration = new JSONArray();
						}
					} finally {
						lock.unlock();
					}
				}
			}
		} catch (NullPointerException e) {
			if (ERROR) {
				MistLog.e(tag,
						"NPE error while getting sensor data to send "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Retrieves magnetic heading information
	 */
	private void getMagneticHeading() {
		try {
			lock.lock();
			updatedMagneticHeading = new JSONArray();
			// The collected headings are handed off and a fresh buffer is started while the lock
			// is held. A writer that also takes the lock sees either the old array or the new one,
			// never a half-done swap.
			updatedMagneticHeading = updatedHeading;
			updatedHeading = new JSONArray();
			if (updatedMagneticHeading == null) {
				updatedMagneticHeading = new JSONArray();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Collects beacon information and prepares the packet to send
	 */
	private void prepareData() {
		try {
			Log.v(TAG, "prepareData START");
			JSONArray tempBeaconInfo = null;

			if (mistBeaconManager != null) {
				tempBeaconInfo = mistBeaconManager.getBeaconInformation();
				if (mstCentralManagerIndoorOnlyListener != null) {
					mstCentralManagerIndoorOnlyListener.onBeaconDetected(
							tempBeaconInfo, new Date());
				}
				if (mstCentralManagerListener != null) {
					mstCentralManagerListener.onBeaconDetected(tempBeaconInfo,
							new Date());
				}
			}
			Log.v(TAG, "prepareData tempBeaconInfo ");
			// Order matters. The packet is built from this tick's beacons, the map is switched
			// before dead reckoning is computed and appended, and listeners receive the estimates
			// last.
			JSONObject packetToSend = preparePacketToSend(tempBeaconInfo);
			Log.v(TAG, "prepareData preparePacketToSend ");
			changeMapIfRequired();
			Log.v(TAG, "prepareData changeMapIfRequired ");
			calculateDeadReckoningEstimatesAndAppendResults(packetToSend);
			Log.v(TAG, "prepareData calculateDeadReckoningEstimates ");
			publishCurrentDeadReckoningEstimates();
			Log.v(TAG, "prepareData END");

			// The string round-trip makes deep copies, so the cache and messageObject share no
			// JSON tree with packetToSend. The packet's "Date" field becomes the cache timestamp.
			MessageObject object = new MessageObject(new JSONObject(
					packetToSend.toString()),
					packetToSend.optString("Date"));

			addToNoInternetCache(object);

			messageObject = new JSONObject(packetToSend.toString());

		} catch (Exception e) {
			Log.e(TAG, "Exception in prepareData" + e.getMessage());
		}

	}

	String getOrgNamespace(){
		return orgNamespace;
	}

	/**
	 * Sends formatted mobile data information over websocket
	 */
	private void sendMethod() {
		if (getEnabledPacketLogging()) {
			Utils.saveLogInFile("packet_timestamp.txt",
					Utils.getDateString() + "\t" + "sendMethod Entry",
					"WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
		}

		Log.v(TAG, "sendMethod");
		if (checkInternetConnection()) {
			if (getEnabledPacketLogging()) {
				Utils.saveLogInFile("packet_timestamp.txt",
						Utils.getDateString() + "\t"
								+ "sendMethod checkInternetConnection true",
						"WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
			}
			if (isConnected) {

				if (getEnabledPacketLogging()) {
					Utils.saveLogInFile(
							"packet_timestamp.txt",
							Utils.getDateString() + "\t"
									+ "sendMethod isConnected true",
							"WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
				}

				MistLog.i(tag, "Attempting to send packet..  ");
				// If internet was down, log how long it was found
				// unreachable
				if (lastInternetDown != null) {
					Date nwDate = new Date();
					long now1 = nwDate.getTime();
					long lastDown = lastInternetDown.getTime();
					// Whole seconds of outage, so 4,500 ms gives 4. The field is cleared so the
					// next outage is timed afresh.
					noInternet = (now1 - lastDown) / 1000;
					MistLog.i(tag, "No internet for " + noInternet);
					lastInternetDown = null;
				}


				// Check and download map if required
				SiteSearchRequest request = mistBeaconManager
						.getAllBeaconForSiteSearch();
				// A site search is sent only when at least one Eddystone UID was collected.
				if (request !=  null && !request.getEddystoneUids().isEmpty()) {
					mistRestApiManager.sendSitesSearchQuery(mistBeaconManager
							.getAllBeaconForSiteSearch());
					if (INFO) {
						MistLog.i(tag, "Downloading sites");
					}
					if (mstCentralManagerListener != null) {
						mstCentralManagerListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}
				}

				// Runs once: location, sensors and the client-info query start on the first tick
				// that finds the websocket up.
				if (isFirstTime) {
					if (INFO) {
						MistLog.i("Acme Info",
								"Starting Acme beacon");
					}
					if (mistLocationManager != null) {
						mistLocationManager.start();
						isLocationCollectionOn = true;
					} else {
						mistLocationManager = new MistLocationManager(this,
								context, sdkName);
					}
					startMistSensorManager();
					// Send client information
					mistRestApiManager.sendClientInformationQuery();
					isFirstTime = false;
				}

				// Only connected ticks are counted. At the 950 ms posting interval, 28800 ticks is
				// about 7.6 hours. On the tick that reaches it, no packet is sent and the counter
				// restarts at 0.
				if (counterSinceLastRestRequest >= 28800) {
					if (INFO) {
						MistLog.i(tag, "Downloading sites");
					}
					if (mstCentralManagerListener != null) {
						mstCentralManagerListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}

					if (mstCentralManagerIndoorOnlyListener != null) {
						mstCentralManagerIndoorOnlyListener
								.receivedLogMessageForCode(
										"Downloading sites",
										MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeDownloadingMetaData);
					}
					counterSinceLastRestRequest = 0;

				} else {
					counterSinceLastRestRequest++;
					// A timeSent of -1 means nothing has been sent yet. Otherwise at least 850 ms
					// must pass between sends. Nothing is sent while isSending is set.
					if (!isSending
							&& (timeSent == -1 || (System.currentTimeMillis() - timeSent) >= 850L)) {
						timeSent = System.currentTimeMillis();
						if (collectionStatus.equals("start")) {
							collectionCounter++;
						}
						// Send packet over websocket
						send(shouldSend);
					}
				}
				if (sentCount == 0) {
					if (WARN) {
						MistLog.w("Websocket",
								"No Packet");
					}
				}
			} else {
				// Attempt reconnect
				reconnectConnection();
				if (getEnabledPacketLogging()) {
					Utils.saveLogInFile(
							"packet_timestamp.txt",
							Utils.getDateString() + "\t"
									+ "sendMethod isConnected false",
							"WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
				}
				MistLog.i(tag, "Attempting to reconnect ");
				if (INFO) {
					MistLog.i("Acme Info",
							"Internet Connection is back");
				}
			}

			// Reports 0 whenever the internet check passes, whether or not the websocket is up.
			if (mstCentralManagerDebugListener != null) {
				mstCentralManagerDebugListener.onNoInternetCountUpdated(0.0);
			}

		} else {
			if (getEnabledPacketLogging()) {
				Utils.saveLogInFile(
						"packet_timestamp.txt",
						Utils.getDateString() + "\t"
								+ "sendMethod checkInternetConnection false",
						"WebSocket Client Timestamp\t Message|MessageObject Timestamp\t Seq Number");
			}
			MistLog.i(tag, "No internet");
			// Cleared so that the first tick after the outage that finds the socket down calls
			// connectToMist at once.
			isConnectionToWebSocketInitated = false;
			if (DEBUG) {
				MistLog.d(tag, "Connection to websocket is "
						+ (isConnected ? "Up" : "Down"));
			}
			if (WARN) {
				MistLog.w(tag, "No Internet Connection");
			}
			// Set only at the start of an outage, so the reported duration covers all of it.
			if (lastInternetDown == null) {
				lastInternetDown = new Date();
			}
			if (mstCentralManagerDebugListener != null) {
				long now1 = new Date().getTime();
				long lastDown = lastInternetDown.getTime();
				// The division is done on longs, so the value is whole seconds widened to double:
				// 2,500 ms gives 2.0. This local shadows the noInternet field.
				double noInternet = (now1 - lastDown) / 1000L;
				mstCentralManagerDebugListener
						.onNoInternetCountUpdated(noInternet);
			}
		}
	}

	/**
	 * Publishes relative location and the DR and LE estimates
	 */
	private void publishCurrentDeadReckoningEstimates() {
		if (mstCentralManagerListener != null) {
			mstCentralManagerListener.onRelativeLocationUpdated(
					relativeLocation, new MSTMap[] { mstMap }, new Date());
		}
		if (mstCentralManagerIndoorOnlyListener != null) {
			mstCentralManagerIndoorOnlyListener.onRelativeLocationUpdated(
					relativeLocation, new MSTMap[] { mstMap }, new Date());
		}
		if (mistLocationAdvanceListener != null) {
			// Runs only when an advance listener is set. Each of the four points is parsed
			// independently.
			JSONObject drRaw = drDotEstimate.optJSONObject("Raw");
			JSONObject drSnapped = drDotEstimate.optJSONObject("Snapped");
			JSONObject leRaw = leDotEstimate.optJSONObject("Raw");
			JSONObject leSnapped = leDotEstimate.optJSONObject("Snapped");
			mistLocationAdvanceListener.onDRRelativeLocationUpdated(
					drDotEstimate, mstMap, new Date());

			mistLocationAdvanceListener.onDRRawLocationUpdated(
					getMstPointFromDRJson(drRaw, true), mstMap, new Date());
			mistLocationAdvanceListener.onDRSnappedLocationUpdated(
					getMstPointFromDRJson(drSnapped, true), mstMap, new Date());
			mistLocationAdvanceListener.onLERawLocationUpdated(
					getMstPointFromDRJson(leRaw, false), mstMap, new Date());
			mistLocationAdvanceListener.onLESnappedLocationUpdated(
					getMstPointFromDRJson(leSnapped, false), mstMap, new Date());

		}
	}

	/**
	 * DR points are typed Device and LE points Cloud. A missing key gives "" from optString, which
	 * Double.valueOf rejects. The fallback keeps whatever was parsed before the failure: X "3.5"
	 * with Y absent gives (3.5, 0) from the two-argument constructor. A null obj yields (0, 0).
	 */
	private MSTPoint getMstPointFromDRJson(JSONObject obj, boolean isForDR) {
		double heading, xCoordinate, yCoordinate;
		heading = 0;
		xCoordinate = 0;
		yCoordinate = 0;
		MSTPoint point = null;
		MSTPointType type = (isForDR) ? MSTPointType.Device
				: MSTPointType.Cloud;
		try {
			xCoordinate = Double.valueOf(obj.optString("X"));
			yCoordinate = Double.valueOf(obj.optString("Y"));
			heading = Double.valueOf(obj.optString("Heading"));
			point = new MSTPoint(xCoordinate, yCoordinate, type, heading);

		} catch (Exception e) {
			Log.e(TAG,
					"Exception while creating MSTPpoint From DR object with message:"
							+ e.getMessage());
			point = new MSTPoint(xCoordinate, yCoordinate);
		}

		return point;
	}

	/**
	 * Initiates reconnection attempts over websocket
	 */
	private synchronized void reconnectConnection() {
		// There are three cases. A new attempt starts here. If the last attempt is under 1000 ms
		// old, this call waits. Otherwise (the attempt is older than 1 s, there is no internet, or
		// the socket is connected) the flag is cleared so the next call may try again.
		if (isInternetConnection && !isConnectionToWebSocketInitated
				&& !isConnected) {
			webSocketManagerProducer.connectToMist();
			Log.v(TAG, "WebSocket reconnectConnection connectToMist");
			connectionInitiationTime = System.currentTimeMillis();
			isConnectionToWebSocketInitated = true;
			if (INFO) {
				MistLog.i(tag, "Attempting to reconnect to websocket if possible");
			}
			if (mstCentralManagerListener != null) {
				mstCentralManagerListener
						.receivedLogMessageForCode(
								"Attempting to reconnect to websocket if possible",
								MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnecting);
			}
			if (mstCentralManagerIndoorOnlyListener != null) {
				mstCentralManagerIndoorOnlyListener
						.receivedLogMessageForCode(
								"Connecting to web-socket",
								MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeConnecting);
			}
			isAppStarted = false;
		} else if (isInternetConnection && isConnectionToWebSocketInitated
				&& (System.currentTimeMillis() - connectionInitiationTime) <= 1000) {
			if (INFO) {
				MistLog.i("Acme Info",
						"Reconnection to websocket initiated already");
			}
		} else {
			isConnectionToWebSocketInitated = false;
		}
	}

	/**
	 * Resets initialization done for location update
	 */
	private synchronized void terminateLocationUpdates() {
		try {
			lock.lock();
			if (VERBOSE) {
				MistLog.v(sdkName, "Acme Manager Stop");
			}
			mapIdFromLEResult = null;
			// Pending runs are removed, but the handler threads keep running and the handlers are
			// kept, so a later start reuses them.
			if (sendMethodHandler != null) {
				sendMethodHandler.removeCallbacks(sendMethodTask);
			}
			if (sendMarvisMethodHandler != null) {
				sendMarvisMethodHandler.removeCallbacks(sendMarvisMethodTask);
			}
			isAppStarted = false;
			System.out.println("Terminate Location Updates -- Disconnect");

			// Disconnect comes after the loops are cancelled, so no queued tick is left to call
			// reconnectConnection afterwards.
			if (webSocketManagerProducer != null) {
				webSocketManagerProducer.disconnect();
			}

		} catch (Exception e) {
			if (ERROR) {
				MistLog.e(sdkName, "Exception while terminateLocationUpdates");
			}
		} finally {
			lock.unlock();
		}

	}

}
