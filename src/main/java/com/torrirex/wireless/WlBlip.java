package com.torrirex.wireless;

/**
 * One radio scan result: the transmitter's id and its signal level (dBm).
 */
public class WlBlip {

	public String BSSID;
	public int level;

	public WlBlip(String BSSID, int level) {
		this.BSSID = BSSID;
		this.level = level;
	}
}
