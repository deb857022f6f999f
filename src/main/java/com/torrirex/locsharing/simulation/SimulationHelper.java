package com.torrirex.locsharing.simulation;

import android.content.Context;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.location.PelrolinLocationProvider;

/**
 * Simulates the user: whether navigation is simulated, where the user stands (the current mode,
 * or a point set for one route), and whether the project has no positioning at all. A simulated
 * location is delivered like a real one, to every location subscriber.
 */
public class SimulationHelper {

	private final Context ctx;
	private boolean simulating = false;
	private boolean noLocation = false;
	private LocationSimulationMode mode = new OffMode();
	private ILocation simulatedLocation = null;

	public SimulationHelper(Context ctx) {
		this.ctx = ctx.getApplicationContext();
	}

	public void configureSimulatingState(Boolean simulating) {
		this.simulating = simulating;
	}

	public boolean getConfiguredSimulatingState() {
		return simulating;
	}

	/** In no-location mode the mode is only kept, and applied when positioning comes back. */
	public synchronized void setLocationSimulationMode(LocationSimulationMode mode) {
		this.mode = mode;
		if (mode instanceof CustomLocationMode) {
			((CustomLocationMode) mode).save(ctx);
		}
		apply();
	}

	public LocationSimulationMode getCurrentSimulationMode() {
		return mode;
	}

	public synchronized void setNoLocationSettings(boolean noLocation) {
		this.noLocation = noLocation;
		apply();
	}

	public boolean isNoLocationMode() {
		return noLocation;
	}

	/** Puts the user at this point until resetSimulatedLocation; it goes before the mode. */
	public synchronized void simulateLocation(ILocation location) {
		simulatedLocation = location;
		apply();
	}

	public synchronized void resetSimulatedLocation() {
		simulatedLocation = null;
		apply();
	}

	public boolean doNavigateFromCurrentOrSimulatedLocation() {
		return !noLocation || simulatedLocation != null;
	}

	private void apply() {
		ILocation location = simulatedLocation != null ? simulatedLocation : mode.getLocation();
		if (!noLocation && location != null) {
			PelrolinLocationProvider.getInstance().deliver(location);
		}
	}
}
