/*
 * Base of these Robolectric tests. Before each test it starts StandInServer, points PropertyHolder
 * at its base address, builds MainActivity, reloads the configuration with no API key and loads
 * facility north/main. The helpers select drawer rows, find views in SmartFragmentManager's
 * current fragment, and click or type. Each click is followed by idle, so listeners and layout
 * passes run before the next check. restart clears the in-memory holders, registers fresh settings
 * objects in Lookup, and runs start again.
 */
package com.torrirex.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import apputils.AppSettingsHolder;
import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.pelrolin.sdk.data.PelrolinResourceConfigsUtils;
import com.torrirex.MainActivity;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the app on the demo project of the stand-in server, facility north/main. */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestBase {

	protected MainActivity act;

	@Before
	public void start() throws Exception {
		// The server is started before its base address is read on the next line.
		StandInServer.start(0);
		PropertyHolder.getInstance().setServerName(StandInServer.base());
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConfigsUpdater.getInstance().setReqApikey(null);
		// The test fails at once if the configuration could not be loaded.
		assertTrue(ConfigsUpdater.getInstance().update());
		PelrolinResourceConfigsUtils.loadFacility("north", "main");
		idle();
	}

	/** A new process: the in-memory holders are gone, only what was stored is left. */
	protected void restart() throws Exception {
		// PropertyHolder's static instance is set to null through reflection, so its in-memory
		// values are dropped.
		java.lang.reflect.Field f = PropertyHolder.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AppSettingsHolder.releaseInstance();
		// Fresh ApplicationSettings and SimulationHelper objects are put into Lookup in place of
		// the earlier ones, so their state comes only from what was stored.
		Lookup.getInstance().put(new ApplicationSettings(RuntimeEnvironment.getApplication()));
		Lookup.getInstance().put(new SimulationHelper(RuntimeEnvironment.getApplication()));
		start();
	}

	/** Runs what the main thread has to do, layout passes included. */
	protected static void idle() {
		// Advances the main looper by one second, running whatever is due within it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * Returns the fragment shown after the row is selected and the main thread has idled.
	 */
	protected Fragment drawer(int row) {
		act.selectItem(row);
		idle();
		return current();
	}

	protected static Fragment current() {
		return SmartFragmentManager.getInstance().getCurrentFragment();
	}

	protected static View view(int id) {
		// Requires a current fragment with a view; the result is null when that view has no such
		// id.
		return current().getView().findViewById(id);
	}

	protected static void click(int id) {
		view(id).performClick();
		idle();
	}

	/**
	 * Unlike click, this does not idle; the tests follow it with a click that does.
	 */
	protected static void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected static SimulationHelper simulation() {
		// Looked up on each call, so after restart it returns the newly registered instance.
		return Lookup.getInstance().lookup(SimulationHelper.class);
	}

	protected static ApplicationSettings appSettings() {
		return Lookup.getInstance().lookup(ApplicationSettings.class);
	}
}
