package com.torrirex.scanners;

import com.torrirex.wireless.IResultReceiver;
import com.torrirex.wireless.WlBlip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's radio scanner: it keeps the receivers and the last scan, and hands each scan the
 * radio reports (onScan) to every receiver. There is no radio here; scans come through onScan.
 */
public class BlipsScanner {

	private static BlipsScanner instance = null;

	private final List<IResultReceiver> receivers = new CopyOnWriteArrayList<IResultReceiver>();
	private volatile List<WlBlip> blips = new ArrayList<WlBlip>();

	public static synchronized BlipsScanner getInstance() {
		if (instance == null) {
			instance = new BlipsScanner();
		}
		return instance;
	}

	public void subscribeForResults(IResultReceiver receiver) {
		receivers.add(receiver);
	}

	public void unsubscibeForResults(IResultReceiver receiver) {
		receivers.remove(receiver);
	}

	/** The last scan. */
	public List<WlBlip> getBlips() {
		return new ArrayList<WlBlip>(blips);
	}

	/** A scan reported by the radio. */
	public void onScan(List<WlBlip> result) {
		blips = new ArrayList<WlBlip>(result);
		for (IResultReceiver r : receivers) {
			r.onRecieve(getBlips());
		}
	}
}
