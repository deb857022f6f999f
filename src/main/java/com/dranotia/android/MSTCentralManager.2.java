package com.dranotia.android;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.MessageObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSTCentralManager implements MistWebSocketListener, MistRestApiQueryResponseListener, MistBeaconManagerListener, MistCommonManagerListener, MistSensorManagerListener, MistVirtualBeaconListener {
	public static boolean ERROR;
	public static boolean DEBUG;
	private static final String TAG;
	protected static String tag;
	private static volatile boolean shouldSend;
	private MistWebSocketManager webSocketManagerProducer;
	private MSTCentralManagerListener mstCentralManagerListener;
	private MSTCentralManagerDebugListener mstCentralManagerDebugListener;
	private MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener;
	private LatLng appModifiedLocationLatLong;
	private double appModifiedLocationX;
	private double appModifiedLocationY;
	private String mistUUID;
	private String topic;
	private MistBeaconManager mistBeaconManager;
	MistLoggingMetricsHub mistLoggingMetricsHub;
	private MSTMap mstMap;
	private boolean didAppModifiedLocationXY;
	private boolean isSmoothingOn;
	private volatile boolean isConnected;
	private int numMessageSentWithNoResponseCounter;
	private int beaconSlidingWindow;
	private boolean shouldSendRawRSSIs;
	private boolean shouldSendMetricsNow;
	private volatile ArrayBlockingQueue<MessageObject> messageObjectBlockingQueue;
	private String logTopic;
	private boolean isSending;
	private HashMap<String, Integer> requestInTimeIntsHistoric;
	private LatLng mapOrigin;
	private Date currentDateTime;
	private SimpleDateFormat df;
	private long currentTimeInMilliseconds;
	private volatile BatteryUsage batteryUsage;
	private long noBeaconsHeard;
	private final Lock lock;
	private long sendStart;
	private BackgroundState backgroundState;
	private double sendDurationInBackgroundInMins;
	private long restStart;
	private boolean shouldStopAndDisconnect;
    private AppMode appMode;
	private String beaconsNotOnMap;

	@Deprecated
	public MSTCentralManager(Application application, 
			String clientKey,
			String MapName,
			MSTCentralManagerListener mSTCentralManagerListener,
			MSTCentralManagerDebugListener mstCentralManagerDebugListener,
			int slidingWindowSize,
			boolean shouldSendRawRSSIs
			) {
		// Delegates to the shorter constructor, then overrides its sliding window size and
		// raw-RSSI setting.
		this(application, clientKey, MapName, mSTCentralManagerListener, mstCentralManagerDebugListener);
		this.beaconSlidingWindow = slidingWindowSize;
		this.shouldSendRawRSSIs = shouldSendRawRSSIs;

	}

	private void initializeLatencyDebugData() {
		requestInTimeIntsHistoric = new HashMap<String, Integer>();
	}

	@Deprecated
	public MSTCentralManager(Application application, 
			String clientKey,
			String mapId,
			MSTCentralManagerIndoorOnlyListener mSTCentralManagerIndoorOnlyListener,
			MSTCentralManagerDebugListener mstCentralManagerDebugListener,
			int slidingWindowSize,
			boolean shouldSendRawRSSIs
			) {
		this(application, clientKey, mapId, mSTCentralManagerIndoorOnlyListener, mstCentralManagerDebugListener);
		this.beaconSlidingWindow = slidingWindowSize;
		this.shouldSendRawRSSIs = shouldSendRawRSSIs;
	}

	@Deprecated
	public BatteryUsage getBatteryUsage() {
		return this.batteryUsage;
	}

	@Deprecated
	public void setBatteryUsage(BatteryUsage batteryUsage) {
		this.batteryUsage = batteryUsage;
	}
	
	public void updateBatteryLevel(double batteryLevel) {
		this.mistLoggingMetricsHub.updateBatteryLevel(batteryLevel);
	}

	/**
	 * Does nothing until a beacon manager exists, so the change is lost if called before it is
	 * created.
	 */
	public void updateSlidingWindowSize(int beaconSlidingWindowSize){
		if(mistBeaconManager != null) {
			mistBeaconManager.updateSlidingWindowSize(beaconSlidingWindowSize);
		}
	}

	public void updateSendRawRssisStatus(boolean shouldSendRawRssis){
		if(mistBeaconManager != null) {
			mistBeaconManager.updateSendRawRssisStatus(shouldSendRawRssis);
		}
	}

	public void setMSTCentralManagerListener(MSTCentralManagerListener mSTCentralManagerListener) {
		this.mstCentralManagerListener = mSTCentralManagerListener;
	}

	public void setMSTCentralManagerDebugListener (MSTCentralManagerDebugListener mstCentralManagerDebugListener) {
		this.mstCentralManagerDebugListener = mstCentralManagerDebugListener;
	}

	public void setMSTCentralManagerIndoorOnlyListener(MSTCentralManagerIndoorOnlyListener mstCentralManagerIndoorOnlyListener) {
		this.mstCentralManagerIndoorOnlyListener = mstCentralManagerIndoorOnlyListener;
	}

	public void setSmoothing(boolean isSmoothingOn) {
		this.isSmoothingOn = isSmoothingOn;

	}

	private String getMistUUID() {
		return this.mistUUID;
	}

	public LatLng getMapOrigin() {
		// Returns null when either the map or its origin has not been set yet.
		if(this.mstMap == null || mstMap.mapOrigin == null){
			return null;
		}
		return this.mstMap.mapOrigin;
	}

	public MSTMap getMapDetails() {
		if(this.mstMap != null && DEBUG)
			MistLog.d(tag,"Get Map Details " + this.mstMap.mapName);
		return this.mstMap;
	}

	private void sendMetrics(JSONObject jsonObject, String topic) {
		if (mistLoggingMetricsHub.shouldSendMetrics()) {
			if (topic != null) {
				try {
					// Metrics go to the log topic with "logs" replaced by "stats". The topic
					// argument only decides whether anything is sent.
					jsonObject.put("Topic", logTopic.replace("logs","stats"));
					if (getAppName() != null && getAppVersion() != null) {
						// AppID is added only when the app name equals "Unknown", ignoring case.
						if (getAppName().equalsIgnoreCase("Unknown")) {
							jsonObject.put("AppID", getAppName().concat(" ").concat(getAppVersion()));
						}
					}
					if(shouldSendMetricsNow){
						jsonObject.put("Baseline", true);
					}
					if (DEBUG) {
						MistLog.d(tag, "Sending metrics " + jsonObject + " to " + logTopic.replace("logs","stats"));
					}
					webSocketManagerProducer.sendMetrics(jsonObject);
					if (DEBUG) {
						MistLog.d(tag, "Sending Metric " + jsonObject);
					}
					// Both baseline flags are cleared only after the send call returns. A
					// JSONException leaves them set for the next attempt.
					shouldSendMetricsNow = false;
					mistLoggingMetricsHub.shouldSendMetricsNow = false;
				} catch (JSONException e) {
					if(ERROR) MistLog.e(tag, "JSONException sendMetrics. "+ e.getMessage());
				}
			}
			// The metrics counter resets whenever metrics were due, even if nothing was sent
			// because the topic was null or building the JSON failed.
			mistLoggingMetricsHub.metricsCounter = 0;
		}
	}

	private void sendLogs(JSONObject jsonObject, String topic) {
		if(mistLoggingMetricsHub.shouldLoggingOccur) {
			if (topic != null) {
				try {
					jsonObject.put("Topic", logTopic);
					if (getAppName() != null && getAppVersion() != null) {
						if (getAppName().equalsIgnoreCase("Unknown")) {
							jsonObject.put("AppID", getAppName().concat(" ").concat(getAppVersion()));
						}
					}
					jsonObject.put("Message", mistLoggingMetricsHub.getLogMessage());
					if (DEBUG) {
						MistLog.d(tag, "Sending logs " + jsonObject + " to " + logTopic);
					}
					webSocketManagerProducer.sendLogs(jsonObject);
					if (DEBUG) {
						MistLog.d(tag, "Sending Logs " + jsonObject);
					}
				} catch (JSONException e) {
					if (ERROR) {
						MistLog.e(tag, "JSONException sendLogs. " + e.getMessage());
					}
				}
			}
			// The logging flag and the list of beacons not on the map are cleared after every
			// attempt, whether or not the logs were sent.
			mistLoggingMetricsHub.shouldLoggingOccur = false;
			beaconsNotOnMap = null;
		}
	}

	private void checkIfCorrectiveActionNeedsToBeTaken() {
		if (mstCentralManagerDebugListener != null) {
			mstCentralManagerDebugListener.onMessageSentWithNoResponseCountUpdated(this.numMessageSentWithNoResponseCounter);
		}
	}


	/**
	 * Send modified location latlong back to WebSocket.
	 * @param modifiedLocation Pass modified location
	 */
	public void sendAppModifiedLocation(LatLng modifiedLocation) {
		try {
			// The lock is released in finally on every path. A NullPointerException, for example
			// from a null topic, is logged rather than passed to the caller.
			this.lock.lock();
			// The location is stored before the connection check, so it is kept even when nothing
			// is sent now.
			this.appModifiedLocationLatLong = modifiedLocation;
			JSONObject jsonObjectToGet = basicDeviceInfo();
			if(this.isConnected && this.mstMap != null && this.mstMap.mapId!=null && this.appModifiedLocationLatLong != null){
				try {
					JSONObject jsonObject = basicInformation(jsonObjectToGet);	
					// Location overrides go to a topic derived from the main one by replacing
					// "mobile-client" with "ondemand-location-zone".
					jsonObject.put("Topic", topic.replace("mobile-client", "ondemand-location-zone"));
					jsonObject.put("Type", "BLE");
					jsonObject.put("MapName", this.mstMap.mapId);
					jsonObject.put("Latitude", modifiedLocation.latitude);
					jsonObject.put("Longitude", modifiedLocation.longitude);
					JSONObject estimate = new JSONObject();
					// X and Y are computed from this.mapOrigin, not from the map object's own
					// origin.
					estimate.put("X", getXWithMapOrigin(this.mapOrigin, modifiedLocation));
					estimate.put("Y", getYWithMapOrigin(this.mapOrigin, modifiedLocation));
					jsonObject.put("Estimate", estimate);
					JSONObject estimateLatLong = new JSONObject();
					estimateLatLong.put("Lat", modifiedLocation.latitude);
					estimateLatLong.put("Long", modifiedLocation.longitude);
					jsonObject.put("EstimateLatLong", estimateLatLong);
					
					if(mstCentralManagerListener!=null){
						mstCentralManagerListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
					}
					if(mstCentralManagerIndoorOnlyListener!=null){
						mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
					}
					
					webSocketManagerProducer.sendAppModifiedLocation(MistCompression.getCompressedStream(jsonObject));
				} catch (JSONException e) {
						if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
				}
			} else {
				if(DEBUG) {
					if (this.isConnected) {
						MistLog.d(tag, "MSTMap is null or MSTMap object has a null id");
					} else {
						MistLog.d(tag, "Connection is down");
					}
				}
			}
		} catch (NullPointerException e) {
			if(ERROR) {
				MistLog.e(tag, "NPE in sendAppModifiedLocationLatLong when modifiedLocation = " + modifiedLocation + " and appModifiedLocationLatLong = " + this.appModifiedLocationLatLong);
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Send modified location XY back to WebSocket.
	 * @param xLocation Pass xLocation
	 * @param yLocation Pass yLocation
	 */
	public void sendAppModifiedLocationXY(double xLocation, double yLocation) {
		
		JSONObject jsonObjectToGet = basicDeviceInfo();
		// The XY override and its flag are stored before the connection check, so they persist
		// even when this call sends nothing.
		this.appModifiedLocationX = xLocation;
		this.appModifiedLocationY = yLocation;
		this.didAppModifiedLocationXY = true;
		if(this.isConnected && this.mstMap != null && this.mstMap.mapId!=null){
			try {
				JSONObject jsonObject = basicInformation(jsonObjectToGet);	
				jsonObject.put("Topic", topic.replace("mobile-client", "ondemand-location-zone"));
				jsonObject.put("Type", "BLE");
				jsonObject.put("MapName", this.mstMap.mapId);
				JSONObject estimate = new JSONObject();
				estimate.put("X", this.appModifiedLocationX);
				estimate.put("Y", this.appModifiedLocationY);
				jsonObject.put("Estimate", estimate);
				
				if(mstCentralManagerListener!=null){
					mstCentralManagerListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
				}

				if(mstCentralManagerIndoorOnlyListener!=null){
					mstCentralManagerIndoorOnlyListener.receivedLogMessageForCode("Begin sending app modified location", MSTCentralManagerStatusCode.MSTCentralManagerStatusCodeSentJSON);
				}
				
				webSocketManagerProducer.sendAppModifiedLocation(MistCompression.getCompressedStream(jsonObject));
			} catch (JSONException e) {
					if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
			}
		} else {
			if(DEBUG) {
				if (this.isConnected) {
					MistLog.d(tag, "MSTMap is null or MSTMap object has a null id");
				} else {
					MistLog.d(tag, "Connection is down");
				}

			}
		}
	}

	/**
	 * Builds one outgoing packet. It always returns an object: if any step throws, the fields
	 * added so far are returned and the rest are missing.
	 */
	private JSONObject preparePacketToSend(JSONArray beaconInfo)  {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObjectToGet = basicDeviceInfo();
			if(DEBUG) MistLog.d(tag,"Sending data to Mist Cloud: UUID = " + getMistUUID());
			try {
				// The formatter is created once and reused. It uses a fixed US locale and UTC, so
				// timestamps do not change with the device settings.
				if(df == null ){
					df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'", Locale.US);
					TimeZone utc = TimeZone.getTimeZone("UTC");
					df.setTimeZone(utc);
				}
				Date date = new Date();
				long duration = 0;
				// The first packet reports a zero interval. Later packets report the milliseconds
				// since the previous packet was built.
				if(currentDateTime != null) {
					duration = (date.getTime() - currentDateTime.getTime());
				}
				currentDateTime = date;
				this.currentTimeInMilliseconds = System.currentTimeMillis();
				provideSendRateForDebug(duration);
				basicInformation(jsonObject, jsonObjectToGet);
				backgroundInformation(jsonObject);
				checkIfDebugInfoToSend(jsonObject);
				getLinearAcceleration();
				getMagneticHeading();
				getSensorDataToSend(jsonObject);
				getMapDataToSend(jsonObject);
				getLatencyDataToSend(jsonObject);
				getAppModifiedLocationToSend(jsonObject);
				getTestDataToSendIfApplicable(jsonObject);

				if (mistBeaconManager != null && mistBeaconManager.isBeaconCollectionOn()) {
					// Ends the background send window once it has run the configured minutes plus
					// one extra minute, e.g. 5 minutes gives (5 * 60 + 60) * 1000 = 360000 ms. It
					// then switches to Resting, records when resting began and flags a stop and
					// disconnect.
					if (appMode == AppMode.BACKGROUND && backgroundState == BackgroundState.Sending && (sendStart > 0) && ((System.currentTimeMillis() - sendStart) > (double) (1000 * ((double) ((sendDurationInBackgroundInMins * 60) + 60)))) ) {
						backgroundState = BackgroundState.Resting;
						restStart = System.currentTimeMillis();
						shouldStopAndDisconnect = true;
					}

					if(beaconInfo != null) {
						if(beaconInfo.length() > 0){
							noBeaconsHeard = 0;
						}else{
							noBeaconsHeard++;
						}
						// Up to 20 consecutive empty scans are still sent as normal packets. After
						// that, the packet carries an empty Beacon array and shouldSend is false
						// until a scan finds beacons again.
						if(noBeaconsHeard <= 20) {
							onlyTopBeams(beaconInfo);
							shouldSend = true;
							jsonObject.put("Beacon", beaconInfo);
							String beaconTypeInfo = null;
							JSONArray beaconFrameInfo = null;
							if (mistBeaconManager != null) {
								beaconTypeInfo = mistBeaconManager.getBeaconTypesInformation();
								beaconFrameInfo = mistBeaconManager.getBeaconFrameInformation();
							}
							if (beaconTypeInfo != null) {
								jsonObject.put("BeaconType", beaconTypeInfo);
							} else {
								// Empty placeholders keep the BeaconType and BeaconFrame keys
								// present in every packet that has beacons.
								jsonObject.put("BeaconType", "");
							}
							if (beaconFrameInfo != null) {
								jsonObject.put("BeaconFrame", beaconFrameInfo);
							} else {
								JSONArray emptyBeaconFrameInfo = new JSONArray();
								jsonObject.put("BeaconFrame", emptyBeaconFrameInfo);
							}
						}else{
							shouldSend = false;
							beaconInfo = new JSONArray();
							jsonObject.put("Beacon", beaconInfo);
						}
						provideBeaconInfoForDebug(beaconInfo);

					} else {
						// A null scan counts as an empty one, so it also moves toward the
						// 20-packet threshold and the restart below.
						shouldSend = false;
						noBeaconsHeard++;
						jsonObject.put("Beacon", new JSONArray());
					}
				} else {
					shouldSend = false;
					jsonObject.put("Beacon", new JSONArray());
				}

				// Restart the beacon manager after every 20 consecutive packets without beacons
				if(noBeaconsHeard > 0 && (noBeaconsHeard % 20 == 0)) {
					if(mistBeaconManager != null){
						this.mistBeaconManager.restart();
					}
				}

			} catch (JSONException e) {
				if(ERROR) MistLog.e(tag, "JSON Extraction error while sending location request. "+ e.getMessage());
			}
		} catch(Exception e) {
			MistLog.e(TAG, "Exception while preparing paccket for sending. "+ e.getMessage());
		}
		return jsonObject;
	}
	
	private synchronized void addToNoInternetCache(MessageObject messageObject) {
		
		// Caps the offline cache at 60 messages: when full, the oldest entry is dropped before the
		// new one is added, so the newest 60 are kept in arrival order.
		if(messageObjectBlockingQueue.size() >= 60) {
			popFromNoInternetCache();
			messageObjectBlockingQueue.add(messageObject);
		} else {
			messageObjectBlockingQueue.add(messageObject);
		}
	}
	
	/**
	 * Returns null when the queue is missing or empty. It shares a monitor with add and send, so
	 * eviction and insertion cannot interleave.
	 */
	private synchronized JSONObject popFromNoInternetCache() {
		
		if(messageObjectBlockingQueue == null || messageObjectBlockingQueue.size() <= 0) {
			return null;
		}
		
		MessageObject messageObject = messageObjectBlockingQueue.remove();
		
		JSONObject jsonObject = null;
		
		if(messageObject != null) {
			jsonObject = messageObject.getJsonObject();
		}
		
		return jsonObject;
	}
	
	private synchronized JSONObject addFlagToRequestsInCache(JSONObject jsonObject) {
		
		if(jsonObject != null) {
			
			try {
				// Marks a cached request as a resend. If the flag cannot be set, null is returned
				// so the caller can drop the entry.
				jsonObject.put("isRetry", true);
			} catch (JSONException e) {
				if(ERROR) MistLog.e(tag, "JSONException in addFlagToRequestsInCache");
				jsonObject = null;
			}
		}
		
		return jsonObject;
	}
	
	private synchronized void send(boolean beaconInfoExists) {
		
		// isSending is set before the packet is built and sent. This method holds the same monitor
		// as the cache methods.
		this.isSending = true;
		JSONObject jsonObjectToGet = basicDeviceInfo();
		sendInformation(beaconInfoExists, jsonObjectToGet);
	}

}
