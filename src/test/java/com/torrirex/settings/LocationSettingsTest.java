/*
 * Tests the location-sharing screen and the user-location simulation screen, both opened from
 * drawer row 9. Each step clicks or types in the screen and checks the effect through
 * SettingsProvider, the SimulationHelper in the lookup, or the location that
 * PelrolinLocationProvider reports. The last test reopens the simulation screen after each save to
 * check that the screen is filled again from what was saved.
 */
package com.torrirex.settings;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.setting.SettingsProvider;
import com.torrirex.dual.R;
import com.torrirex.locsharing.simulation.OffMode;
import com.torrirex.nav.location.sharing.ReportLimitation;
import com.torrirex.utils.sort.CampusHelper;
import com.torrirex.utils.sort.FloorHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LocationSettingsTest extends SettingsTestBase {

	@Test
	public void analyticsAndReportLimitation() {
		SettingsProvider.getInstance().setUserAnalyticsEnable(false);
		drawer(9);
		click(R.id.locaationsharing);
		// With analytics switched off at the start, the report-limitation choices stay hidden
		// until sharing is turned on.
		assertEquals(View.GONE, view(R.id.reportLimitation).getVisibility());
		click(R.id.share_locationswitch);
		assertTrue(SettingsProvider.getInstance().isUserAnalyticsEnabled());
		// Turning sharing on also sets the analytics interval, read here as 20000.
		assertEquals(20000, SettingsProvider.getInstance().getAnalyticsInterval());
		assertEquals(View.VISIBLE, view(R.id.reportLimitation).getVisibility());
		click(R.id.indoor);
		assertEquals(ReportLimitation.INDOOR, SettingsProvider.getInstance().getLocationReportLimitation());
		// Each of the three buttons stores its own ReportLimitation: indoor gives INDOOR, always
		// gives ALWAYS and campus gives IN_CAMPUS.
		click(R.id.always);
		assertEquals(ReportLimitation.ALWAYS, SettingsProvider.getInstance().getLocationReportLimitation());
		click(R.id.campus);
		assertEquals(ReportLimitation.IN_CAMPUS, SettingsProvider.getInstance().getLocationReportLimitation());
		// A second click on the same switch turns analytics off again.
		click(R.id.share_locationswitch);
		assertFalse(SettingsProvider.getInstance().isUserAnalyticsEnabled());
	}

	/**
	 * The location the provider currently reports, which is where a saved simulated point shows
	 * up.
	 */
	private ILocation reported() {
		return PelrolinLocationProvider.getInstance().getUserLocation();
	}

	/**
	 * Selecting the drawer row again opens the screen anew, which the tests use to check what it
	 * shows after a save.
	 */
	private void openSimulation() {
		drawer(9);
		click(R.id.simulateUserLocationll);
	}

	@Test
	public void simulatedUserLocation() {
		openSimulation();
		// The first click reports the project's default location, latitude 40.7128. The second
		// click turns it off, which leaves the simulation in OffMode.
		click(R.id.def_project_location);
		assertEquals(40.7128, reported().getLat(), 1e-9);
		click(R.id.def_project_location);
		assertTrue(simulation().getCurrentSimulationMode() instanceof OffMode);
		click(R.id.onoff_switch);
		// In indoor mode the two fields are read as x and y in the facility: saving 12 and 34
		// reports facility main at (12, 34).
		click(R.id.indoor_radio_btn);
		type(R.id.location_x_lat, "12");
		type(R.id.location_y_lon, "34");
		click(R.id.save_btn);
		assertEquals("main", reported().getFacilityId());
		assertEquals(12, reported().getX(), 0);
		assertEquals(34, reported().getY(), 0);
		// In outdoor mode the same two fields are read as latitude and longitude.
		click(R.id.outdoor_radio_btn);
		type(R.id.location_x_lat, "40.5");
		type(R.id.location_y_lon, "-74.2");
		click(R.id.save_btn);
		assertEquals(-74.2, reported().getLon(), 1e-9);
		// An empty latitude makes the save fail with a "Failed!" toast, and the point saved before
		// it (latitude 40.5) stays reported.
		type(R.id.location_x_lat, "");
		click(R.id.save_btn);
		assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(40.5, reported().getLat(), 1e-9);
	}

	@Test
	public void savedIndoorPointIsShownAgain() {
		openSimulation();
		click(R.id.onoff_switch);
		click(R.id.indoor_radio_btn);
		((Spinner) view(R.id.floor_spinner)).setSelection(1);
		type(R.id.location_x_lat, "5");
		type(R.id.location_y_lon, "6");
		click(R.id.save_btn);
		// Spinner position 1 reports z = 1, so here the floor at position 1 has id 1.
		assertEquals(1, reported().getZ(), 0);
		openSimulation();
		// After reopening, the switch is still on, floor 1 is selected and x shows "5.0", the
		// saved 5 read back as a decimal.
		assertTrue(((CompoundButton) view(R.id.onoff_switch)).isChecked());
		assertEquals(1, ((FloorHelper) ((Spinner) view(R.id.floor_spinner)).getSelectedItem()).getID());
		assertEquals("5.0", ((EditText) view(R.id.location_x_lat)).getText().toString());
		// An outdoor point on the second campus shows that campus again.
		click(R.id.outdoor_radio_btn);
		((Spinner) view(R.id.campus_spinner)).setSelection(1);
		// Idling lets the campus spinner's selection take effect before the selected campus is
		// read.
		idle();
		String campus = ((CampusHelper) ((Spinner) view(R.id.campus_spinner)).getSelectedItem()).getID();
		type(R.id.location_x_lat, "40.5");
		type(R.id.location_y_lon, "-74.2");
		click(R.id.save_btn);
		assertEquals(campus, reported().getCampusId());
		openSimulation();
		// The reopened screen selects the campus of the saved outdoor point, not the first one in
		// the list.
		assertEquals(campus, ((CampusHelper) ((Spinner) view(R.id.campus_spinner)).getSelectedItem()).getID());
	}
}
