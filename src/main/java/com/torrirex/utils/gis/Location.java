/*
 * Holds one indoor or outdoor position and converts it to and from a flat JSON object with the
 * keys campus, facility, x, y, z, lat, lon and type. The copy constructor takes every field from
 * another ILocation, and the five-argument constructor builds an outdoor point. A fresh object is
 * indoor, with zero coordinates and null ids.
 */
package com.torrirex.utils.gis;

import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.enums.LocationMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location of the app: indoor (campus, facility, x, y in map pixels, floor z) or outdoor
 * (lat, lon). getAsJson and parse round-trip each other.
 */
public class Location implements ILocation {

	private double x, y, z, lat, lon;
	private String campusId, facilityId;
	private LocationMode type = LocationMode.INDOOR_MODE;

	public Location() {
	}

	public Location(ILocation l) {
		x = l.getX();
		y = l.getY();
		z = l.getZ();
		lat = l.getLat();
		lon = l.getLon();
		campusId = l.getCampusId();
		facilityId = l.getFacilityId();
		type = l.getLocationType();
	}

	/**
	 * x and y stay 0 here, but z is kept, so an outdoor point can still carry a floor.
	 */
	public Location(String campusId, String facilityId, double lat, double lon, double z) {
		this.campusId = campusId;
		this.facilityId = facilityId;
		this.lat = lat;
		this.lon = lon;
		this.z = z;
		type = LocationMode.OUTDOOR_MODE;
	}

	public void parse(JSONObject obj) {
		// Overwrites every field. Missing keys give null ids and 0 coordinates, so nothing from
		// the earlier state survives except possibly the type.
		campusId = obj.optString("campus", null);
		facilityId = obj.optString("facility", null);
		x = obj.optDouble("x", 0);
		y = obj.optDouble("y", 0);
		z = obj.optDouble("z", 0);
		lat = obj.optDouble("lat", 0);
		lon = obj.optDouble("lon", 0);
		// An absent type is read as code 0; a code that no LocationMode has leaves the type as it
		// was.
		setType(obj.optInt("type", 0));
	}

	public JSONObject getAsJson() {
		try {
			return new JSONObject().put("campus", campusId).put("facility", facilityId).put("x", x).put("y", y)
					.put("z", z).put("lat", lat).put("lon", lon).put("type", type.getValue());
		} catch (JSONException e) {
			// put(String, double) throws only for a NaN or infinite value, and that case is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getCampusId() {
		return campusId;
	}

	public void setCampusId(String campusId) {
		this.campusId = campusId;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public LocationMode getLocationType() {
		return type;
	}

	public void setType(LocationMode type) {
		this.type = type;
	}

	/** The code of LocationMode.getValue(): 0 indoor, 1 outdoor, 2 google. */
	public void setType(int type) {
		// Checks every mode. If several modes share a code, the last match wins; if none matches,
		// the previous type stays.
		for (LocationMode m : LocationMode.values()) {
			if (m.getValue() == type) {
				this.type = m;
			}
		}
	}

	@Override
	public String toString() {
		// Prints the same JSON that getAsJson builds, so the text can be fed back through parse.
		return getAsJson().toString();
	}
}
