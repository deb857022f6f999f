/*
 * Tests the main settings screen: enum choices made on EnumSettingsFragment, its on/off switches,
 * and erasing the saved login and project. choose opens a row's enum screen, clicks the radio
 * button whose text matches the value, and idles. Persistence is checked with restart, which drops
 * the in-memory holders and starts again, so only stored values remain.
 */
package com.torrirex.settings;

import static org.junit.Assert.*;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import apputils.AppSettingsHolder;

import com.google.android.gms.maps.GoogleMap;
import com.pelrolin.nav.enums.ProjectLocationType;
import com.pelrolin.sdk.setting.SettingsProvider;
import com.torrirex.dual.R;
import com.torrirex.enums.MapRotationType;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.settings.applicationsettings.EnumSettingsFragment;
import com.torrirex.utils.PropertyHolder;

import org.junit.Test;

public class SettingsScreenTest extends SettingsTestBase {

	/**
	 * Requires the current fragment's root view to be a RadioGroup of RadioButtons. If no button
	 * text matches the value, nothing is clicked.
	 */
	private void choose(int row, String value) {
		drawer(9);
		click(row);
		assertTrue(current() instanceof EnumSettingsFragment);
		RadioGroup g = (RadioGroup) current().getView();
		for (int i = 0; i < g.getChildCount(); i++) {
			RadioButton b = (RadioButton) g.getChildAt(i);
			if (b.getText().toString().equals(value)) b.performClick();
		}
		idle();
	}

	@Test
	public void enumSettingsAreKeptAndReachTheirReaders() throws Exception {
		choose(R.id.languagell, "SPANISH");
		// The language is stored in lower case, and POI descriptions are then given in Spanish.
		assertEquals("spanish", PropertyHolder.getInstance().getUserLaguagePreference());
		assertEquals("Cafetería del campus", SearchDataHolder.getInstance().getPoiById("cafe").getpoiDescription());
		choose(R.id.maporientationll, "STATIC");
		choose(R.id.mapTypeLL, "SATELLITE");
		choose(R.id.locationTypeLL, "NO_LOCATION");
		assertEquals(MapRotationType.STATIC, SettingsProvider.getInstance().getMapRotationType());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SettingsProvider.getInstance().getMapType());
		assertTrue(simulation().isNoLocationMode());
		assertEquals(ProjectLocationType.NO_LOCATION, PropertyHolder.getInstance().getProjectLocationType());
		// After the restart the map type reads SATELLITE again, so it comes from what the enum
		// screen stored, not from this in-memory change.
		SettingsProvider.getInstance().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		restart();
		drawer(9);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SettingsProvider.getInstance().getMapType());
		assertTrue(simulation().isNoLocationMode());
	}

	private boolean checked(int id) {
		return ((CompoundButton) view(id)).isChecked();
	}

	@Test
	public void switchesAreKeptAcrossRestart() throws Exception {
		int[] ids = {R.id.simplifiedswitch, R.id.soundswitch, R.id.simulationswitch, R.id.hideTopFloor,
				R.id.powerSavingSwitch, R.id.debugMode, R.id.display_login_dialog_switch};
		drawer(9);
		// Simplified instructions are forced on first, which makes the loop's first click turn
		// them off. The sound switch is then enabled when the loop clicks it.
		if (!checked(R.id.simplifiedswitch)) click(R.id.simplifiedswitch);
		boolean[] before = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			before[i] = checked(ids[i]);
			click(ids[i]);
		}
		restart();
		drawer(9);
		// Every switch shows the opposite of its starting state after the restart.
		for (int i = 0; i < ids.length; i++) assertEquals(!before[i], checked(ids[i]));
		assertEquals(!before[0], PropertyHolder.getInstance().isSimplifiedInstruction());
		// Sound and top-floor are inverted: a checked sound switch means not muted, and a checked
		// hide-top-floor switch means the top floor is not displayed.
		assertEquals(before[1], PropertyHolder.getInstance().isNavigationInstructionsSoundMute());
		assertEquals(!before[2], simulation().getConfiguredSimulatingState());
		assertEquals(before[3], PropertyHolder.getInstance().shouldDisplayTopFloorContent());
		assertEquals(!before[4], new ApplicationSettings(act).powerSavingMode());
		assertEquals(!before[5], new ApplicationSettings(act).inDebugMode());
		assertEquals(!before[6], AppSettingsHolder.getInstance().isDisplayLoginDialog());
	}

	@Test
	public void soundIsNotWrittenWhileSimplifiedInstructionsAreOn() {
		drawer(9);
		if (!checked(R.id.simplifiedswitch)) click(R.id.simplifiedswitch);
		boolean mute = PropertyHolder.getInstance().isNavigationInstructionsSoundMute();
		// While simplified instructions are on, the sound switch is disabled, and clicking it
		// leaves the stored mute value unchanged.
		assertFalse(view(R.id.soundswitch).isEnabled());
		click(R.id.soundswitch);
		assertEquals(mute, PropertyHolder.getInstance().isNavigationInstructionsSoundMute());
	}

	@Test
	public void eraseSavedLoginAndProject() {
		// Seeds a saved login, password and project so both erase buttons have something to
		// remove.
		appSettings().saveUserLoginFromLoginScreen("ann");
		appSettings().saveUserPasswordFromLoginScreen("pw");
		appSettings().saveSelectedProject("demo");
		drawer(9);
		click(R.id.eraseSavedCredentialButton);
		assertFalse(appSettings().hasSavedCredentials());
		// Erasing the credentials leaves the saved project in place.
		assertTrue(appSettings().hasSavedProject());
		click(R.id.eraseSavedProjectButton);
		assertFalse(appSettings().hasSavedProject());
	}
}
