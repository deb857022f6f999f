package com.torrirex.locsharing.simulation;

import com.pelrolin.nav.interfaces.ILocation;

/** No simulated location: the user's real position is used. */
public class OffMode extends LocationSimulationMode {

	@Override
	ILocation getLocation() {
		return null;
	}
}
