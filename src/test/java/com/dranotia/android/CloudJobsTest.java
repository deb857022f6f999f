/*
 * Robolectric tests that run MSTCentralManager against a local server (StandInServer) and check
 * the callbacks it delivers. connect starts the server, points MSTEnv at it and enables the shadow
 * Bluetooth adapter. It then registers proxy listeners that record every callback's name and
 * argument array in calls, starts the manager and waits for the first map update; stop shuts the
 * manager down after each test. The tests wait through await, which keeps feeding the same
 * advertisements to the scanner and advancing the main looper until a condition holds, and assert
 * on the last recorded call of a given name.
 */
package com.dranotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Environment;

import com.dranotia.android.model.AppModeParams;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudSocket;
import standin.StandInServer;

/** The connected jobs against the cloud stand-in: the device hears beacons b-1 and b-2 (site north), (8,10) and (12,14). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudJobsTest {
    /**
     * Passed to the manager as the organisation id and expected again as the UUID in the virtual
     * beacons and the REST replies.
     */
    private static final String ORG = "6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7";
    /**
     * Copy-on-write, so listener calls can be appended from any thread while the test thread
     * iterates over the list.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private MSTCentralManager manager;
    private BluetoothAdapter adapter;

    private Object proxy(Class<?> type) {
        // Each invocation is stored as its method name and its raw argument array; the handler's
        // Boolean return is ignored for void methods.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (p, m, a) -> calls.add(new Object[]{m.getName(), a}));
    }

    @Before
    public void connect() throws Exception {
        StandInServer.start(0);
        // The socket URL is built from CloudSocket.port() and the REST host from
        // StandInServer.host(), so both point at the server just started.
        MSTEnv.setServer(MSTEnv.PRODUCTION, "wss://127.0.0.1:" + CloudSocket.port() + "/ws", StandInServer.host());
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter must be enabled so the manager can register a scan callback that hear can
        // reach.
        adapter.enable();
        manager = new MSTCentralManager(context, ORG, "c2VjcmV0LW9mLXRoZS1jYW1wdXMtZ3VpZGUtb3Jn");
        manager.setMSTCentralManagerListener((MSTCentralManagerListener) proxy(MSTCentralManagerListener.class));
        manager.setMSTCentralManagerDebugListener((MSTCentralManagerDebugListener) proxy(MSTCentralManagerDebugListener.class));
        manager.start();
        // Every test starts only after a map has been delivered, so mapUpdate can read it without
        // waiting.
        await("onMapUpdated");
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed ones included.
        manager.stop();
    }

    private void hear(byte... ad) {
        // Delivers the advertisement to every callback the shadow scanner holds, always from the
        // same device address at RSSI -60.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0));
        }
    }

    /**
     * The bytes are the same on every call except for the minor argument, so beacons 1 and 2
     * differ only there.
     */
    private static byte[] iBeacon(int minor) {
        return new byte[]{0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x6a, 0x1f, 0x0b, 0x2c, 0x3d, 0x4e, 0x4f, 0x50,
                (byte) 0x8a, 0x61, 0x72, (byte) 0xb3, (byte) 0xc4, (byte) 0xd5, (byte) 0xe6, (byte) 0xf7, 0, 7, 0, (byte) minor, (byte) 0xC5};
    }

    /** Hears the beacons and lets the 950 ms loops run until the condition holds (or 30 s pass). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        byte[] eddystone = {0x15, 0x16, (byte) 0xAA, (byte) 0xFE, 0x00, (byte) 0xEE, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3,
                (byte) 0xd4, (byte) 0xe5, (byte) 0xf6, 0x07, 0x18, 0x29, 0x3a, 0, 0, 0, 0, 0, 1};
        // Runs at most 600 rounds: about 30 s of real sleep (600 × 50 ms) and 60 s of main-looper
        // time (600 × 100 ms). The condition is checked before each round, so one that already
        // holds costs no scans.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            hear(iBeacon(1));
            hear(iBeacon(2));
            hear(eddystone);
            // Idling the main looper runs the tasks posted to it; the real sleep gives the
            // manager's own threads time to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Also reached when the rounds run out, so a timeout fails here with the condition still
        // false.
        assertTrue(condition.getAsBoolean());
    }

    private void await(String call) throws InterruptedException {
        await(() -> last(call) != null);
    }

    private Object[] last(String call) {
        Object[] found = null;
        for (Object[] c : calls) {
            // Keeps overwriting, so the last matching call wins. It returns that call's argument
            // array, or null if the name never occurred.
            found = c[0].equals(call) ? (Object[]) c[1] : found;
        }
        return found;
    }

    @Test
    public void cloudLocationAndDeadReckoning() throws Exception {
        // a reply timed within a millisecond (or over a second, on a loaded machine) is not MIST
        await(() -> last("onLocationUpdated") != null && last("onLocationUpdated")[0] != null
                && last("onLocationUpdated")[2] == SourceType.MIST);
        // The expected fix is the point (40.7126, -74.0064) moved 12 m south and 10 m east. That
        // uses 111319.49 m per degree of latitude and that figure times cos(latitude) per degree
        // of longitude, which gives about 40.712492 and -74.006282.
        LatLng at = (LatLng) last("onLocationUpdated")[0];
        assertEquals(SourceType.MIST, last("onLocationUpdated")[2]);
        // A tolerance of 1e-5 degrees is roughly 1.1 m of latitude.
        assertEquals(40.7126 - 12 / 111319.49, at.latitude, 1e-5);
        assertEquals(-74.0064 + 10 / (111319.49 * Math.cos(Math.toRadians(40.7126))), at.longitude, 1e-5);
        await(() -> last("onRelativeLocationUpdated")[0] != null);
        MSTPoint dr = (MSTPoint) last("onRelativeLocationUpdated")[0];
        // Rounding to whole metres lets small drift still match the expected x 10, y 12 with
        // location type Device.
        assertEquals("10.0 12.0 Device", Math.round(dr.getX()) + ".0 " + Math.round(dr.getY()) + ".0 " + dr.getLocationType());
    }

    @Test
    public void mapUpdate() {
        MSTMap map = (MSTMap) last("onMapUpdated")[0];
        // The five fields are joined into one string so a mismatch reports all of them in one
        // assertion.
        assertEquals("map-main-l1 Main Building L1 site-north 60.0 -74.0064", map.mapId + " " + map.mapName + " " + map.siteId + " "
                + map.mapWidth + " " + map.getMapOrigin().longitude);
    }

    @Test
    public void virtualBeaconsAndTheirNotification() throws Exception {
        await("onVirtualBeaconListUpdated");
        MSTVirtualBeacon[] vbeacons = (MSTVirtualBeacon[]) last("onVirtualBeaconListUpdated")[0];
        // Expects both virtual beacons in order, each printed as name(uuid,major,minor)@(x,y).
        assertEquals("[Campus Cafe(6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7,100,1)@(10,12), Front desk(6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7,100,2)@(40,30)]",
                java.util.Arrays.toString(vbeacons));
        await("onNotificationReceived");
        assertEquals("Soup of the day at the Campus Cafe", new JSONObject((String) last("onNotificationReceived")[1]).getString("message"));
        // A null query is expected to produce an empty virtual beacon list as the latest report.
        manager.onVirtualBeaconQuery(null);
        assertEquals(0, ((MSTVirtualBeacon[]) last("onVirtualBeaconListUpdated")[0]).length);
    }

    @Test
    public void restRepliesAreRecognisedByTheirKeys() {
        // Each check passes a JSON array shaped like a server reply and expects RESTCommon to
        // recognise its kind from the keys present.
        assertTrue(RESTCommon.isSites("[{\"id\":\"site-north\",\"name\":\"North Campus\",\"org_id\":\"" + ORG + "\",\"latlng\":"
                + "{\"lat\":40.7128,\"lng\":-74.006},\"timezone\":\"America/New_York\",\"country_code\":\"US\",\"address\":\"North Campus\","
                + "\"created_time\":1700000000,\"modified_time\":1700000000}]"));
        assertTrue(RESTCommon.isBeacons("[{\"id\":\"b-1\",\"map_id\":\"map-main-l1\",\"type\":\"ibeacon\",\"uuid\":\"" + ORG
                + "\",\"major\":7,\"minors\":[1],\"beam_disabled\":false,\"x\":8,\"y\":10}]"));
        assertTrue(RESTCommon.isVirtualBeacons("[{\"id\":\"vb-cafe\",\"map_id\":\"map-main-l1\",\"org_id\":\"" + ORG
                + "\",\"name\":\"Campus Cafe\",\"uuid\":\"" + ORG + "\",\"major\":100,\"minor\":1,\"power\":\"-59\",\"x\":10,\"y\":12,"
                + "\"x_m\":10,\"y_m\":12,\"message\":\"Soup of the day at the Campus Cafe\"}]"));
    }

    @Test
    public void clientNameIsSavedAndReadBack() throws Exception {
        manager.saveClientInformation("Ann's phone");
        // Waits for the save's reply carrying the same name. Clearing calls afterwards means the
        // next await sees only the reply to getClientInformation.
        await(() -> last("onClientInformationUpdated") != null && "Ann's phone".equals(last("onClientInformationUpdated")[0]));
        calls.clear();
        manager.getClientInformation();
        await("onClientInformationUpdated");
        assertEquals("Ann's phone", last("onClientInformationUpdated")[0]);
    }

    @Test
    public void appCorrectedLocationReachesTheCloud() throws Exception {
        int before = CloudSocket.corrections().size();
        // Logging is taken to have written entries once this file exists and holds more than 100
        // bytes.
        File log = new File(Environment.getExternalStorageDirectory(), "Mist/packet_timestamp.txt");
        manager.startPacketLogging();
        // This point lies within about 0.3 m of the position 10 m east and 12 m south of the
        // origin traced in cloudLocationAndDeadReckoning, so the correction should carry X 10 and
        // Y 12.
        manager.sendAppModifiedLocation(new LatLng(40.71249, -74.00628));
        await(() -> CloudSocket.corrections().size() > before && log.exists() && log.length() > 100);
        manager.stopPacketLogging();
        // Index before picks the first correction that arrived after the count taken at the start
        // of this test.
        JSONObject correction = CloudSocket.corrections().get(before);
        assertEquals("map-main-l1 10 12", correction.getString("MapName") + " " + correction.getJSONObject("Estimate").getInt("X")
                + " " + correction.getJSONObject("Estimate").getInt("Y"));
        // the correction's time and the packet log's times carry the milliseconds as an ISO fraction
        String times = correction.getString("Date") + "\n" + Files.readAllLines(log.toPath()).get(1);
        // Both the correction date and the second log line must start with a
        // yyyy-MM-ddTHH:mm:ss.SSSZ timestamp; times is the failure message.
        assertTrue(times, times.matches("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z.*\n?)+"));
    }

    @Test
    public void backgroundSendsForItsSendDurationThenRests() throws Exception {
        await(() -> last("onLocationUpdated") != null && last("onLocationUpdated")[2] == SourceType.MIST);
        // Switches to background mode with the arguments 0.05 and 10 once MIST fixes are flowing;
        // the test expects fixes until 6 s and none between 6 s and 9 s.
        manager.setAppMode(new AppModeParams(AppMode.BACKGROUND, BatteryUsage.LOW_BATTERY_USAGE_LOW_ACCURACY, true, 0.05, 10));
        calls.clear();
        long start = System.currentTimeMillis();
        // await serves here as a timed wait that keeps the beacons heard; its 30 s cap exceeds
        // both waits.
        await(() -> System.currentTimeMillis() - start > 6000);
        assertEquals(SourceType.MIST, last("onLocationUpdated")[2]);
        calls.clear();
        await(() -> System.currentTimeMillis() - start > 9000);
        // Because calls was cleared at 6 s, any location update before 9 s would fail this.
        assertEquals(null, last("onLocationUpdated"));
    }

    @Test
    public void rfSurveyRecordingStartsAndStops() throws Exception {
        // The start reply's first argument is the id passed back to stop, and its second is the
        // success flag.
        manager.startRFDiagRecording(null, "ble", "24", null);
        await("onStartRFRecordingResponse");
        Object[] started = last("onStartRFRecordingResponse");
        assertEquals(true, started[1]);
        manager.stopRFDiagRecording("survey", (String) started[0]);
        await("onStopRFRecordingResponse");
        assertEquals(true, last("onStopRFRecordingResponse")[0]);
    }
}
