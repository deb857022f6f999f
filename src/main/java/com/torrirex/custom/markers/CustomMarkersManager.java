package com.torrirex.custom.markers;

import com.pelrolin.interfaces.ICustomMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's markers on the map (friends, destination). Callers push getCustomMarkers() to the map.
 */
public class CustomMarkersManager {

	private static CustomMarkersManager instance = null;

	private final List<ICustomMarker> markers = new ArrayList<ICustomMarker>();

	public static CustomMarkersManager getInstance() {
		if (instance == null) {
			instance = new CustomMarkersManager();
		}
		return instance;
	}

	public synchronized void addCustomMarker(ICustomMarker marker) {
		markers.add(marker);
	}

	/** A null marker is ignored. */
	public synchronized void removeCustomMarker(ICustomMarker marker) {
		markers.remove(marker);
	}

	public synchronized void addCustomMarkers(List<ICustomMarker> list) {
		markers.addAll(list);
	}

	public synchronized void removeCustomMarkers(List<ICustomMarker> list) {
		markers.removeAll(list);
	}

	/** A copy of the markers. */
	public synchronized List<ICustomMarker> getCustomMarkers() {
		return new ArrayList<ICustomMarker>(markers);
	}
}
