/*
 * Wraps a fixed Location as the simulated position. save stores location.toString() in the private
 * "simulation" preferences, and getLastSavedLocation reads that string back through Location.parse
 * of a JSONObject.
 */
package com.torrirex.locsharing.simulation;

import android.content.Context;

import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.utils.gis.Location;

import org.json.JSONObject;

/** The user stands at a point chosen in the settings; the last one chosen is kept. */
public class CustomLocationMode extends LocationSimulationMode {

	private static final String PREFERENCES = "simulation", KEY_LOCATION = "custom_location";

	private final Location location;

	public CustomLocationMode(Location location) {
		this.location = location;
	}

	@Override
	ILocation getLocation() {
		return location;
	}

	void save(Context ctx) {
		// commit writes synchronously, so the point is stored before SimulationHelper applies the
		// mode.
		ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_LOCATION, location.toString()).commit();
	}

	public static ILocation getLastSavedLocation(Context ctx) {
		String json = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LOCATION, null);
		// Nothing saved yet gives null, as does a stored string that is not valid JSON or that
		// parse rejects.
		if (json == null) {
			return null;
		}
		Location l = new Location();
		try {
			l.parse(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
		return l;
	}
}
