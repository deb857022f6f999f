package com.torrirex.nav.utils;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.view.PelrolinDualMapView;

/**
 * The user's saved parking spot, as the map view keeps it.
 */
public class ParkingUtil {

	private static ParkingUtil instance = null;

	public static ParkingUtil getInstance() {
		if (instance == null) {
			instance = new ParkingUtil();
		}
		return instance;
	}

	/** The saved parking spot, or null when none is saved. */
	public ILocation getParkingLocation() {
		return PelrolinDualMapView.getSavedParkingLocation();
	}
}
