/*
 * Runs a BLE scan with this object as the callback and turns each advertisement into a timestamped
 * RSSI reading. Readings are keyed by uuid/major/minor for iBeacons and by namespace/instance for
 * Eddystone-UID frames. They pile up until a getter is called; each getter first trims readings
 * older than the sliding window, then summarises what remains, so the window is measured back from
 * the call. The scan callback and the getters meet on the two maps, which are guarded by the
 * object's monitor in add, isWanted, destroy and the synchronized getters.
 */
package com.dranotia.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.dranotia.android.logging.MistLog;
import com.dranotia.android.model.SiteSearchRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans BLE advertisements for iBeacons (Apple manufacturer data) and Eddystone-UID frames, and
 * keeps the readings of the last slidingWindow seconds. iBeacons are kept when they are the org's:
 * the APH UUID, or listed by the org (MistFilterManager) and, once known, in the virtual BLE list;
 * with data collection on, every iBeacon is kept.
 */
@SuppressWarnings("MissingPermission")
class MistBeaconManager extends ScanCallback {
    /**
     * Bluetooth SIG company identifier under which Apple manufacturer data, and so the iBeacon
     * payload, is found.
     */
    private static final int APPLE = 0x004C;
    /**
     * The 16-bit Eddystone service UUID FEAA expanded onto the Bluetooth base UUID; Eddystone
     * frames arrive as service data under it.
     */
    private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    /**
     * Compared case-insensitively with each iBeacon UUID; while it is null, String.valueOf turns
     * it into the text "null".
     */
    String defaultAPHUUID;
    /**
     * When true, isWanted keeps every iBeacon and skips all org filtering.
     */
    boolean isDataCollectionOn;

    private final MistBeaconManagerListener listener;
    private final Context context;
    private final String tag;
    private BatteryUsage batteryUsage;
    /**
     * Window length in seconds; trim treats any value below 1 as 1.
     */
    private int slidingWindow = 1;
    /**
     * When false, the RSSIs field carries only the mean instead of every reading.
     */
    private boolean sendRawRSSIs = true;
    private boolean rssiTimestamp;
    /**
     * UUID to major to allowed minors; an empty minors array allows every minor of that major.
     */
    private HashMap<String, HashMap<Integer, Integer[]>> vBLEList;
    private BluetoothLeScanner scanner;
    /**
     * Volatile so the flag written by start and stop is seen by readers on other threads.
     */
    private volatile boolean isBeaconCollectionOn;
    /**
     * Set only on a successful start, and read by restart to report how long the previous scan
     * ran.
     */
    private long lastStart;
    /** beacon key -> readings {time ms, rssi}, oldest first */
    private final Map<String, List<long[]>> iBeacons = new LinkedHashMap<>();
    private final Map<String, List<long[]>> eddystones = new LinkedHashMap<>();

    MistBeaconManager(MistBeaconManagerListener listener, Context context, String sdkName, String tag,
                      MSTCentralManager centralManager, BatteryUsage batteryUsage) {
        this.listener = listener;
        this.context = context;
        this.tag = tag;
        this.batteryUsage = batteryUsage;
    }

    MistBeaconManager(MistBeaconManagerListener listener, Context context, String sdkName, String tag,
                      MSTCentralManager centralManager, BatteryUsage batteryUsage, int slidingWindow,
                      boolean sendRawRSSIs) {
        this(listener, context, sdkName, tag, centralManager, batteryUsage);
        this.slidingWindow = slidingWindow;
        this.sendRawRSSIs = sendRawRSSIs;
    }

    void start() {
        // The listener hears the Bluetooth state on every start, even when scanning then cannot
        // begin.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        boolean on = adapter != null && adapter.isEnabled();
        listener.didBluetoothStateChange(on);
        scanner = on ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            MistLog.w(tag, "Bluetooth LE scanning is not available");
            return;
        }
        // A null battery usage falls back to low-latency scanning.
        BatteryUsage usage = batteryUsage != null ? batteryUsage : BatteryUsage.HIGH_BATTERY_USAGE_HIGH_ACCURACY;
        try {
            // No scan filters are given, so every advertisement reaches onScanResult and the
            // choice of what to keep is made in code.
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(usage.scanMode).build(), this);
            // The flag and start time are set only after startScan returns, so after a
            // SecurityException collection stays off and stop will not call stopScan.
            isBeaconCollectionOn = true;
            lastStart = System.currentTimeMillis();
        } catch (SecurityException e) {
            MistLog.e(tag, "No permission to scan: " + e.getMessage());
        }
    }

    void stop() {
        if (scanner != null && isBeaconCollectionOn) {
            try {
                scanner.stopScan(this);
            } catch (RuntimeException e) {
                MistLog.e(tag, "Cannot stop the scan: " + e.getMessage());
            }
        }
        // Cleared even when stopScan throws, so the next start begins from a known state.
        isBeaconCollectionOn = false;
    }

    void restart() {
        // Taken before stop and start, so it is the time since the previous successful start, for
        // example 30000 when that start was 30 s ago.
        long sinceLast = System.currentTimeMillis() - lastStart;
        stop();
        start();
        listener.onRestartScan(sinceLast);
    }

    /**
     * Synchronized so the maps are not cleared while a getter is iterating over them.
     */
    synchronized void destroy() {
        stop();
        iBeacons.clear();
        eddystones.clear();
    }

    boolean isBeaconCollectionOn() {
        return isBeaconCollectionOn;
    }

    void setBatteryUsage(BatteryUsage batteryUsage) {
        this.batteryUsage = batteryUsage;
    }

    void updateSlidingWindowSize(int slidingWindow) {
        this.slidingWindow = slidingWindow;
    }

    void updateSendRawRssisStatus(boolean sendRawRSSIs) {
        this.sendRawRSSIs = sendRawRSSIs;
    }

    void enableRSSITimestamp(boolean enable) {
        this.rssiTimestamp = enable;
    }

    synchronized void setVBLEList(HashMap<String, HashMap<Integer, Integer[]>> vBLEList) {
        this.vBLEList = vBLEList;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        long now = System.currentTimeMillis();
        byte[] apple = record.getManufacturerSpecificData(APPLE);
        byte[] eddystone = record.getServiceData(EDDYSTONE);
        // iBeacon layout: type 0x02, length 0x15 (21), then a 16-byte UUID, a 2-byte major, a
        // 2-byte minor and a power byte, 23 bytes in all.
        if (apple != null && apple.length >= 23 && apple[0] == 0x02 && apple[1] == 0x15) {
            // Reads the 20 bytes after the two header bytes, big-endian: two longs form the UUID,
            // then major and minor.
            ByteBuffer data = ByteBuffer.wrap(apple, 2, 20);
            String uuid = new UUID(data.getLong(), data.getLong()).toString();
            // Masked because Java shorts are signed: bytes FF FF read as -1 and become 65535.
            int major = data.getShort() & 0xffff;
            int minor = data.getShort() & 0xffff;
            if (isWanted(uuid, major, minor)) {
                add(iBeacons, uuid + "/" + major + "/" + minor, now, result.getRssi());
            }
        } else if (eddystone != null && eddystone.length >= 18 && eddystone[0] == 0x00) {
            // Eddystone frame type 0x00 is UID, with bytes 2 to 11 holding the namespace and 12 to
            // 17 the instance; these frames pass no filter.
            String namespace = Hex.encodeHexString(java.util.Arrays.copyOfRange(eddystone, 2, 12));
            String instance = Hex.encodeHexString(java.util.Arrays.copyOfRange(eddystone, 12, 18));
            add(eddystones, namespace + "/" + instance, now, result.getRssi());
        }
    }

    private synchronized boolean isWanted(String uuid, int major, int minor) {
        // Data collection, or a match with the default APH UUID, bypasses every other check.
        if (isDataCollectionOn || uuid.equalsIgnoreCase(String.valueOf(defaultAPHUUID))) {
            return true;
        }
        if (!MistFilterManager.isOrgBeacon(uuid)) {
            return false;
        }
        // Until a virtual BLE list is set, any UUID the org filter accepts is kept.
        if (vBLEList == null || vBLEList.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, HashMap<Integer, Integer[]>> entry : vBLEList.entrySet()) {
            // A matching UUID whose entry has no list for this major yields null and so no match.
            Integer[] minors = entry.getKey().equalsIgnoreCase(uuid) ? entry.getValue().get(major) : null;
            if (minors != null && (minors.length == 0 || java.util.Arrays.asList(minors).contains(minor))) {
                return true;
            }
        }
        return false;
    }

    private synchronized void add(Map<String, List<long[]>> beacons, String key, long time, int rssi) {
        // Readings are appended with their receive time, so each list stays oldest first; the map
        // keeps beacons in first-heard order.
        beacons.computeIfAbsent(key, k -> new ArrayList<>()).add(new long[]{time, rssi});
    }

    /**
     * Drops readings older than the sliding window, and beacons left without readings.
     */
    private void trim(Map<String, List<long[]>> beacons) {
        // For example, with slidingWindow 5 and now at 100000 ms, readings stamped before 95000 ms
        // are dropped.
        long oldest = System.currentTimeMillis() - Math.max(slidingWindow, 1) * 1000L;
        for (Iterator<List<long[]>> it = beacons.values().iterator(); it.hasNext(); ) {
            List<long[]> readings = it.next();
            readings.removeIf(reading -> reading[0] < oldest);
            // A beacon with no fresh readings is removed so it no longer shows up in any summary.
            if (readings.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Lists reach here non-empty because trim removes empty ones first; for example, readings -60
     * and -70 give -65.0.
     */
    private static double mean(List<long[]> readings) {
        double sum = 0;
        for (long[] reading : readings) {
            sum += reading[1];
        }
        return sum / readings.size();
    }

    /**
     * The iBeacons heard in the window, strongest first: {UUID, Major, Minor, RSSI (mean), RSSIs
     * (each reading, or only the mean when raw RSSIs are off), RSSITimestamps when enabled}.
     */
    synchronized JSONArray getBeaconInformation() {
        trim(iBeacons);
        List<JSONObject> beacons = new ArrayList<>();
        try {
            for (Map.Entry<String, List<long[]>> entry : iBeacons.entrySet()) {
                // Splits the uuid/major/minor key built in onScanResult; UUID text uses hyphens,
                // not slashes, so this yields exactly three parts.
                String[] id = entry.getKey().split("/");
                double mean = mean(entry.getValue());
                JSONArray rssis = new JSONArray();
                JSONArray times = new JSONArray();
                for (long[] reading : entry.getValue()) {
                    rssis.put(reading[1]);
                    times.put(reading[0]);
                }
                // With raw RSSIs off, the RSSIs array still exists but holds one element, the
                // mean.
                JSONObject beacon = new JSONObject().put("UUID", id[0]).put("Major", Integer.parseInt(id[1]))
                        .put("Minor", Integer.parseInt(id[2])).put("RSSI", mean)
                        .put("RSSIs", sendRawRSSIs ? rssis : new JSONArray().put(mean));
                if (rssiTimestamp) {
                    beacon.put("RSSITimestamps", times);
                }
                beacons.add(beacon);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early; the beacons built before it are still sorted
            // and returned.
            MistLog.e(tag, "JSONException in getBeaconInformation " + e.getMessage());
        }
        // Sorted by descending mean, so -55 comes before -70.
        beacons.sort((a, b) -> Double.compare(b.optDouble("RSSI"), a.optDouble("RSSI")));
        return new JSONArray(beacons);
    }

    /**
     * The kinds of beacons heard in the window, e.g. "iBeacon,Eddystone".
     */
    synchronized String getBeaconTypesInformation() {
        // Both maps are trimmed so only beacons heard within the window count; when none are left
        // the result is an empty string.
        trim(iBeacons);
        trim(eddystones);
        List<String> types = new ArrayList<>();
        if (!iBeacons.isEmpty()) {
            types.add("iBeacon");
        }
        if (!eddystones.isEmpty()) {
            types.add("Eddystone");
        }
        return String.join(",", types);
    }

    /**
     * The Eddystone-UID frames heard in the window: {Namespace, Instance, RSSI (mean)}.
     */
    synchronized JSONArray getBeaconFrameInformation() {
        trim(eddystones);
        JSONArray frames = new JSONArray();
        try {
            for (Map.Entry<String, List<long[]>> entry : eddystones.entrySet()) {
                String[] id = entry.getKey().split("/");
                frames.put(new JSONObject().put("Namespace", id[0]).put("Instance", id[1]).put("RSSI", mean(entry.getValue())));
            }
        } catch (JSONException e) {
            MistLog.e(tag, "JSONException in getBeaconFrameInformation " + e.getMessage());
        }
        return frames;
    }

    /**
     * The Eddystone UIDs (namespace and instance in hex) heard in the window.
     */
    synchronized SiteSearchRequest getAllBeaconForSiteSearch() {
        trim(eddystones);
        // The set keeps the first-heard order of the keys.
        Set<String> uids = new LinkedHashSet<>();
        for (String key : eddystones.keySet()) {
            // Joins the 20 hex digits of the namespace and the 12 of the instance into one
            // 32-digit UID, lowercased with a fixed locale.
            uids.add(key.replace("/", "").toLowerCase(Locale.US));
        }
        return new SiteSearchRequest(uids);
    }
}
