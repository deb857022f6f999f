/*
 * Tests the location source set in the project's location_source: background send durations set in
 * the settings screen, a fix computed from replayed Bluetooth scan results, and the dialog shown
 * when enrolment fails. Enrolment and the library's loops run asynchronously, so the tests poll
 * with await. await runs an optional action each round, then advances the main looper and sleeps
 * briefly, until a condition holds. A LocationSharingControl is registered before each test,
 * because Home expects it when it starts the source. The singleton source is stopped after each
 * test, so no test begins with a source that is already running.
 */
package com.torrirex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import apputils.Lookup;

import com.dranotia.android.AppMode;
import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.mist.MistLocationSource;
import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.dual.R;
import com.torrirex.enums.ScanMode;
import com.torrirex.locationutils.LocationFinder;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.menu.MapFragment;
import com.torrirex.project.ProjectConf;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's location source: the demo project's location_source against the cloud stand-in. */
public class LocationSourceTest extends SettingsTestBase {

	/**
	 * The same singleton in every test, which is why stopSource must stop it after each one.
	 */
	private static MistLocationSource source() {
		return MistLocationSource.getInstance();
	}

	/** Lets the library's loops and the enrolment run until the condition holds (or 30 s pass). */
	private static void await(BooleanSupplier condition, Runnable each) throws InterruptedException {
		// At most 600 rounds of a 50 ms sleep, about 30 s of real time; each round also advances
		// the main looper by 100 ms.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			each.run();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// The condition is evaluated once more here, so the test fails if it never held within the
		// rounds.
		assertTrue(condition.getAsBoolean());
	}

	/** What the campus chooser registers before it opens Home, which starts the source. */
	@Before
	public void chooseCampus() {
		// Registered before drawer(0) opens Home, which is what starts the source.
		Lookup.getInstance().put(new LocationSharingControl(act));
	}

	@After
	public void stopSource() {
		source().stop();
	}

	@Test
	public void backgroundDurationsReachTheLibraryAndTakeEffectInTheBackground() throws Exception {
		drawer(0);
		// The checks below read values from the central manager, so the test waits until one
		// exists.
		await(() -> source().getCentralManager() != null, () -> { });
		drawer(9);
		click(R.id.bsd);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("3");
		// Confirms the value 3 typed into the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The 3 reaches both the source and the manager's mode parameters, and the rest duration
		// there reads 4.0.
		assertEquals(3.0, source().getBackgroundSendDuartion(), 0);
		assertEquals(3.0, source().getCentralManager().getAppModeParams().getSendDuration(), 0);
		assertEquals(4.0, source().getCentralManager().getAppModeParams().getRestDuration(), 0);
		// Stopping the activity switches the manager to BACKGROUND, where the send duration of 3
		// is in force. Starting the activity again returns it to FOREGROUND.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(act);
		assertEquals(AppMode.BACKGROUND, source().getCentralManager().getAppModeParams().getAppMode());
		assertEquals(3.0, source().getCentralManager().getAppModeParams().getSendDuration(), 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(act);
		assertEquals(AppMode.FOREGROUND, source().getCentralManager().getAppModeParams().getAppMode());
	}

	@Test
	public void cloudFixInTheMainBuildingIsIndoorOnItsFloorAndTheMapShowsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The adapter is enabled first, so starting Home can register scan callbacks on its
		// scanner.
		adapter.enable();
		drawer(0);
		final List<ILocation> delivered = new CopyOnWriteArrayList<>();
		// A dynamic proxy records each location passed to onLocationDelivered; calls to the other
		// listener methods record nothing. The list is copy-on-write, so the test can stream it
		// while locations are being added.
		LocationFinder.getInstance().subscribeForLocation((MyLocationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MyLocationListener.class}, (p, m, a) -> m.getName().equals("onLocationDelivered") && delivered.add((ILocation) a[0])));
		byte[] eddystone = {0x15, 0x16, (byte) 0xAA, (byte) 0xFE, 0x00, (byte) 0xEE, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3,
				(byte) 0xd4, (byte) 0xe5, (byte) 0xf6, 0x07, 0x18, 0x29, 0x3a, 0, 0, 0, 0, 0, 1};
		// Each polling round replays two fixed advertisement payloads, at RSSI -60, to every scan
		// callback registered on the shadowed scanner. Polling stops once a location in facility
		// main has been delivered.
		await(() -> delivered.stream().anyMatch(l -> "main".equals(l.getFacilityId())), () -> {
			for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
				for (byte[] ad : new byte[][]{eddystone, {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x6a, 0x1f, 0x0b, 0x2c, 0x3d, 0x4e,
						0x4f, 0x50, (byte) 0x8a, 0x61, 0x72, (byte) 0xb3, (byte) 0xc4, (byte) 0xd5, (byte) 0xe6, (byte) 0xf7, 0, 7, 0, 3, (byte) 0xC5}}) {
					scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0));
				}
			}
		});
		// beacon b-3 at (40 m, 30 m) of map-main-l1, whose corner is the facility's origin, 10 pixels a metre
		ILocation at = delivered.stream().filter(l -> "main".equals(l.getFacilityId())).findFirst().get();
		// Campus, location type and floor are checked as one string, so a failure shows all three.
		assertEquals("north INDOOR_MODE 0", at.getCampusId() + " " + at.getLocationType() + " " + (int) at.getZ());
		// 40 m × 10 pixels per metre gives x = 400, and 30 m × 10 gives y = 300, each within 1.
		assertEquals(400, at.getX(), 1);
		assertEquals(300, at.getY(), 1);
		// Row 1 opens the map; the MapFragment is the child fragment in its container.
		MapFragment map = (MapFragment) drawer(1).getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
		// The map shows floor 1 first, so the check that it is on floor 0 proves showMyLocation
		// moved it to the fix's floor.
		map.mapView.showFloorWithId(1);
		click(R.id.showMyLocation);
		assertEquals(Integer.valueOf(0), map.mapView.getFloor());
		assertEquals(400, map.mapView.getCameraTarget().getX(), 1);
	}

	@Test
	public void failedEnrolmentShowsTheConnectionDialogWhoseRetryStartsAgain() throws Exception {
		// The token is changed in the loaded project JSON, which the location service reads when
		// it starts, so that enrolment fails.
		JSONObject source = ProjectConf.getInstance().getJson().getJSONObject("location_source");
		source.put("token", "Pno-such-token");
		// Starts the location service directly in BLE mode, without opening Home.
		LocationFinder.getInstance().startLocationService(act, ScanMode.BLE);
		await(() -> ShadowAlertDialog.getLatestDialog() != null, () -> { });
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Can't connect to mist cms", shadowOf(dialog).getMessage().toString());
		// The token is put back before the dialog's positive button is pressed. The retry then has
		// to get as far as creating a central manager.
		source.put("token", "Pcampus-guide-2024");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> source().getCentralManager() != null, () -> { });
	}
}
