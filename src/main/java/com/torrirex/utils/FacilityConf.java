/*
 * Reads one facility's configuration from JSON, using defaults for missing fields. The floor
 * titles are kept in file order. The positioning thresholds can be overlaid by a partial params
 * object, edited through setters, and written back with getParams, which uses the same keys that
 * setParams reads. A value round-trips as setParams(getParams()).
 */
package com.torrirex.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of one facility of a campus: its floors and their titles, the map scale and
 * geo-reference, and the positioning thresholds that the admin settings edit.
 */
public class FacilityConf {

	private String id, name;
	/**
	 * A LinkedHashMap keeps the floors in the order they are parsed rather than sorted by z.
	 */
	private final Map<Integer, String> floorTitles = new LinkedHashMap<Integer, String>();
	private float pixelsToMeter = 1;
	private double originLat, originLon, rotation;
	/**
	 * All thresholds are 0 until a params object sets them.
	 */
	private int floorselectionLevelLowerBound, floorsTopKlevelsThr, floorSelectionBlips, minimumDevicesForEntrance,
			blipLevelForEntrance, exitMinBleDetectionDevices, exitMinBleDetectionLevel, exitNoDetectionCount, topKlevelsThr;

	/**
	 * {"id","name","pixels_to_meter","origin_lat","origin_lon","rotation","floors":[{"z","title"}],
	 * "params":{...thresholds}}
	 */
	public static FacilityConf parse(JSONObject o) {
		FacilityConf f = new FacilityConf();
		// optString gives "" when "id" is absent, so the name also falls back to "".
		f.id = o.optString("id");
		f.name = o.optString("name", f.id);
		f.pixelsToMeter = (float) o.optDouble("pixels_to_meter", 1);
		f.originLat = o.optDouble("origin_lat", 0);
		f.originLon = o.optDouble("origin_lon", 0);
		f.rotation = o.optDouble("rotation", 0);
		JSONArray floors = o.optJSONArray("floors");
		// The null check makes a missing "floors" array mean no floors.
		for (int i = 0; floors != null && i < floors.length(); i++) {
			JSONObject fl = floors.optJSONObject(i);
			// A floor without "z" is stored under 0. A repeated z replaces the title but keeps the
			// floor's first position in the order.
			f.floorTitles.put(fl.optInt("z"), fl.optString("title"));
		}
		f.setParams(o.optJSONObject("params"));
		return f;
	}

	public void setParams(JSONObject p) {
		if (p == null) {
			return;
		}
		// Each missing key keeps the current value. For example, {"top_k_levels_thr":5} changes
		// only topKlevelsThr and leaves the other eight values as they were.
		floorselectionLevelLowerBound = p.optInt("floorselection_level_lower_bound", floorselectionLevelLowerBound);
		floorsTopKlevelsThr = p.optInt("floors_top_k_levels_thr", floorsTopKlevelsThr);
		floorSelectionBlips = p.optInt("floor_selection_blips", floorSelectionBlips);
		minimumDevicesForEntrance = p.optInt("minimum_devices_for_entrance", minimumDevicesForEntrance);
		blipLevelForEntrance = p.optInt("blip_level_for_entrance", blipLevelForEntrance);
		exitMinBleDetectionDevices = p.optInt("exit_min_ble_detection_devices", exitMinBleDetectionDevices);
		exitMinBleDetectionLevel = p.optInt("exit_min_ble_detection_level", exitMinBleDetectionLevel);
		exitNoDetectionCount = p.optInt("exit_no_detection_count", exitNoDetectionCount);
		topKlevelsThr = p.optInt("top_k_levels_thr", topKlevelsThr);
	}

	public JSONObject getParams() {
		try {
			// The keys match those in setParams, so this output can be saved and later passed back
			// to setParams.
			return new JSONObject().put("floorselection_level_lower_bound", floorselectionLevelLowerBound)
					.put("floors_top_k_levels_thr", floorsTopKlevelsThr).put("floor_selection_blips", floorSelectionBlips)
					.put("minimum_devices_for_entrance", minimumDevicesForEntrance)
					.put("blip_level_for_entrance", blipLevelForEntrance)
					.put("exit_min_ble_detection_devices", exitMinBleDetectionDevices)
					.put("exit_min_ble_detection_level", exitMinBleDetectionLevel)
					.put("exit_no_detection_count", exitNoDetectionCount).put("top_k_levels_thr", topKlevelsThr);
		} catch (org.json.JSONException e) {
			// The checked JSONException is wrapped, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The floor ids in the order the configuration gives them. */
	public Map<Integer, String> getFloorTitles() {
		// This is the live map: changes made by callers change this configuration.
		return floorTitles;
	}

	/** The title of floor z, or null for a floor the facility does not have. */
	public String getFloorTitle(int z) {
		// A z that was never parsed gives null; floors are not looked up by position.
		return floorTitles.get(z);
	}

	public float getPixelsToMeter() {
		return pixelsToMeter;
	}

	public double getOriginLat() {
		return originLat;
	}

	public double getOriginLon() {
		return originLon;
	}

	public double getRotation() {
		return rotation;
	}

	public int getFloorselectionLevelLowerBound() {
		return floorselectionLevelLowerBound;
	}

	/**
	 * Setters change only this object in memory; the values must be written out separately to
	 * persist.
	 */
	public void setFloorselectionLevelLowerBound(int v) {
		floorselectionLevelLowerBound = v;
	}

	public int getFloorsTopKlevelsThr() {
		return floorsTopKlevelsThr;
	}

	public void setFloorsTopKlevelsThr(int v) {
		floorsTopKlevelsThr = v;
	}

	public int getFloorSelectionBlips() {
		return floorSelectionBlips;
	}

	public void setFloorSelectionBlips(int v) {
		floorSelectionBlips = v;
	}

	public int getMinimumDevicesForEntrance() {
		return minimumDevicesForEntrance;
	}

	public void setMinimumDevicesForEntrance(int v) {
		minimumDevicesForEntrance = v;
	}

	public int getBlipLevelForEntrance() {
		return blipLevelForEntrance;
	}

	public void setBlipLevelForEntrance(int v) {
		blipLevelForEntrance = v;
	}

	public int getExitMinBleDetectionDevices() {
		return exitMinBleDetectionDevices;
	}

	public void setExitMinBleDetectionDevices(int v) {
		exitMinBleDetectionDevices = v;
	}

	public int getExitMinBleDetectionLevel() {
		return exitMinBleDetectionLevel;
	}

	public void setExitMinBleDetectionLevel(int v) {
		exitMinBleDetectionLevel = v;
	}

	public int getExitNoDetectionCount() {
		return exitNoDetectionCount;
	}

	public void setExitNoDetectionCount(int v) {
		exitNoDetectionCount = v;
	}

	public int getTopKlevelsThr() {
		return topKlevelsThr;
	}

	/**
	 * As with the other thresholds, this value is included in the next getParams output.
	 */
	public void setTopKlevelsThr(int v) {
		topKlevelsThr = v;
	}
}
