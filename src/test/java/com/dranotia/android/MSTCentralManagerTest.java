/*
 * Robolectric test that starts MSTCentralManager with no server at its address and feeds one
 * beacon advertisement to the shadow scanner. It checks that the beacon is reported with its UUID,
 * major, minor and RSSI, and that log messages are emitted. It then stops the manager and checks
 * that no further callbacks arrive and that no HandlerThread started during the test is still
 * alive.
 */
package com.dranotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSTCentralManagerTest {
    /**
     * Copy-on-write, so callbacks can be appended while the test thread streams over the list.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    private int count(String method) {
        return (int) calls.stream().filter(c -> c[0].equals(method)).count();
    }

    /** Lets the 950 ms loops run for the given time. */
    private void run(int ms) throws InterruptedException {
        // Moves in steps of 100 ms of main-looper time, each followed by 20 ms of real sleep; for
        // example, run(2000) takes 20 steps.
        for (int t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void startReportsScannedBeaconsAndStopEndsLoopsAndConnecting() throws Exception {
        // Snapshot of the threads alive before the manager starts, so the final check counts only
        // threads created afterwards.
        List<Thread> others = new java.util.ArrayList<>(Thread.getAllStackTraces().keySet());
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // Nothing is started at this address, so the test exercises scanning and reporting without
        // a reachable cloud.
        MSTEnv.setServer(MSTEnv.PRODUCTION, "wss://127.0.0.1:1/ws", "http://127.0.0.1:1");
        MSTCentralManager manager = new MSTCentralManager(context, "6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7", "secret");
        manager.setEnvironment("P");
        manager.setMSTCentralManagerListener((MSTCentralManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MSTCentralManagerListener.class}, (p, m, a) -> calls.add(new Object[]{m.getName(), a[0]})));
        manager.start();

        // Takes the first registered scan callback; start must have registered one, or next()
        // throws.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        byte[] ad = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x6a, 0x1f, 0x0b, 0x2c, 0x3d, 0x4e, 0x4f, 0x50,
                (byte) 0x8a, 0x61, 0x72, (byte) 0xb3, (byte) 0xc4, (byte) 0xd5, (byte) 0xe6, (byte) 0xf7, 0, 7, 0, 9, (byte) 0xC5};
        JSONArray heard = null;
        // Runs up to 100 rounds and stops once both a non-empty detection and at least one log
        // message have been seen.
        for (int i = 0; i < 100 && (heard == null || count("receivedLogMessageForCode") == 0); i++) {
            scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0));
            run(100);
            // Keeps the first non-empty onBeaconDetected report and skips earlier empty ones.
            heard = calls.stream().filter(c -> c[0].equals("onBeaconDetected") && ((JSONArray) c[1]).length() > 0)
                    .map(c -> (JSONArray) c[1]).findFirst().orElse(null);
        }
        // -60 is the RSSI given to ScanResult, read back as a double.
        assertEquals("6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7/7/9/-60.0", heard.getJSONObject(0).getString("UUID") + "/"
                + heard.getJSONObject(0).getInt("Major") + "/" + heard.getJSONObject(0).getInt("Minor") + "/"
                + heard.getJSONObject(0).getDouble("RSSI"));
        assertTrue(count("receivedLogMessageForCode") > 0);

        manager.stop();
        // These 300 ms let work already queued finish before the baseline count is taken.
        run(300);
        int before = calls.size();
        run(2000);
        // Two more seconds, about two 950 ms loop periods, must add no callbacks.
        assertEquals(before, calls.size());
        // A new, still-alive thread whose name ends in HandlerThread would mean stop left a loop
        // running.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().endsWith("HandlerThread") && t.isAlive() && !others.contains(t)));
    }
}
