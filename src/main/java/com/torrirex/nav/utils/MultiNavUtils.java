package com.torrirex.nav.utils;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.utils.FacilityConf;

/**
 * Converts facility map coordinates to geographic ones through the facility's geo-reference.
 */
public class MultiNavUtils {

	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Pixel (x, y) of the facility map to latitude and longitude. The map's origin (0, 0) lies at
	 * origin_lat/origin_lon, x grows east and y south when the rotation is 0, a metre is
	 * pixels_to_meter pixels (as PelrolinMediaPlayer reads it), and the map is turned clockwise by
	 * rotation degrees. A null facility gives null.
	 */
	public static LatLng convertToLatlng(double x, double y, FacilityConf facility) {
		if (facility == null) {
			return null;
		}
		double east = x / facility.getPixelsToMeter();
		double north = -y / facility.getPixelsToMeter();
		double r = Math.toRadians(facility.getRotation());
		double e = east * Math.cos(r) + north * Math.sin(r);
		double n = north * Math.cos(r) - east * Math.sin(r);
		double lat = facility.getOriginLat() + Math.toDegrees(n / EARTH_RADIUS);
		double lon = facility.getOriginLon() + Math.toDegrees(e / (EARTH_RADIUS * Math.cos(Math.toRadians(facility.getOriginLat()))));
		return new LatLng(lat, lon);
	}
}
