package com.torrirex.utils;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances between two geographic points (metres) and between two map points (pixels).
 */
public class MathUtils {

	public static double distance(LatLng a, LatLng b) {
		float[] res = new float[1];
		android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, res);
		return res[0];
	}

	public static double distance(PointF a, PointF b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
