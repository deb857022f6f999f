/*
 * Holds one campus parsed from the project JSON: its id, display name, centre coordinates and
 * facility configurations keyed by facility id. Parsing also loads each facility's parameters
 * through ParametersConfigsUtils, keyed by campus and facility id.
 */
package com.torrirex.project;

import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.ParametersConfigsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A campus of the project: its centre and its facilities.
 */
public class Campus {

	private String id, name;
	private double centerLatitude, centerLongtitude;
	/**
	 * LinkedHashMap keeps facilities in JSON array order; a repeated facility id replaces the
	 * earlier value but keeps its first position.
	 */
	private final Map<String, FacilityConf> facilities = new LinkedHashMap<String, FacilityConf>();

	/** {"id","name","center_lat","center_lon","facilities":[FacilityConf]} */
	public static Campus parse(JSONObject o) {
		Campus c = new Campus();
		c.id = o.optString("id");
		// A missing name falls back to the id, and missing centre coordinates fall back to 0.
		c.name = o.optString("name", c.id);
		c.centerLatitude = o.optDouble("center_lat", 0);
		c.centerLongtitude = o.optDouble("center_lon", 0);
		JSONArray fs = o.optJSONArray("facilities");
		// A missing facilities array leaves the map empty.
		for (int i = 0; fs != null && i < fs.length(); i++) {
			FacilityConf f = FacilityConf.parse(fs.optJSONObject(i));
			// c.id is set above, so the parameters can be looked up by campus and facility id.
			f.setParams(ParametersConfigsUtils.load(c.id, f.getId()));
			c.facilities.put(f.getId(), f);
		}
		return c;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongtitude() {
		return centerLongtitude;
	}

	/**
	 * Returns the live map, so changes made by callers alter the campus.
	 */
	public Map<String, FacilityConf> getFacilitiesConfMap() {
		return facilities;
	}

	public FacilityConf getFacilityConf(String facilityId) {
		return facilities.get(facilityId);
	}
}
