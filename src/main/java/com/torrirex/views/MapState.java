package com.torrirex.views;

import com.torrirex.enums.LocationMode;

/**
 * What the map last showed: indoor or outdoor.
 */
public class MapState {

	private final LocationMode mapMode;

	public MapState(LocationMode mapMode) {
		this.mapMode = mapMode;
	}

	public LocationMode getMapMode() {
		return mapMode;
	}
}
