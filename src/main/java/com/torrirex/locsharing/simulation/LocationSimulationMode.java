package com.torrirex.locsharing.simulation;

import com.pelrolin.nav.interfaces.ILocation;

/** A way of placing the user: the location it puts the user at, or null for real positioning. */
public abstract class LocationSimulationMode {

	abstract ILocation getLocation();
}
