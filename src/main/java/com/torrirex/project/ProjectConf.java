/*
 * Singleton holding the last parsed project configuration: campuses by id, all POIs, categories,
 * geofence type names and the raw JSON. parse clears every collection first, so data from an
 * earlier project never mixes in. getSelectedCampus joins this data with the campus id kept in
 * PropertyHolder. The POI getters return copies; the campus map, categories and geofence types
 * come back as the live collections.
 */
package com.torrirex.project;

import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.poi.PoiCategory;
import com.torrirex.utils.PoiData;
import com.torrirex.utils.PropertyHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration of the downloaded project: campuses, POIs, categories and geofence types.
 * ConfigsUpdater fills it; loading a campus selects one.
 */
public class ProjectConf {

	private static ProjectConf instance = null;

	private final Map<String, Campus> campuses = new LinkedHashMap<String, Campus>();
	private final List<IPoi> pois = new ArrayList<IPoi>();
	private final List<PoiCategory> categories = new ArrayList<PoiCategory>();
	private final List<String> geofenceTypes = new ArrayList<String>();
	private JSONObject json = new JSONObject();

	public static ProjectConf getInstance() {
		if (instance == null) {
			instance = new ProjectConf();
		}
		return instance;
	}

	/**
	 * {"project_id","campuses":[Campus],"categories":[{"poitype","description","show"}],
	 * "pois":[PoiData],"geofence_types":[]}
	 */
	public synchronized void parse(JSONObject o) {
		// The raw object is kept and then the typed collections are rebuilt. Any of the arrays may
		// be absent, and the loop for that array then adds nothing.
		json = o;
		campuses.clear();
		pois.clear();
		categories.clear();
		geofenceTypes.clear();
		JSONArray a = o.optJSONArray("campuses");
		for (int i = 0; a != null && i < a.length(); i++) {
			Campus c = Campus.parse(a.optJSONObject(i));
			// When two campuses share an id, the later one replaces the earlier in the map.
			campuses.put(c.getId(), c);
		}
		a = o.optJSONArray("categories");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject c = a.optJSONObject(i);
			// Each category is shown unless its show flag is explicitly false.
			categories.add(new PoiCategory(c.optString("poitype"), c.optString("description"), c.optBoolean("show", true)));
		}
		a = o.optJSONArray("pois");
		for (int i = 0; a != null && i < a.length(); i++) {
			pois.add(PoiData.parse(a.optJSONObject(i)));
		}
		a = o.optJSONArray("geofence_types");
		for (int i = 0; a != null && i < a.length(); i++) {
			geofenceTypes.add(a.optString(i));
		}
	}

	/** The whole configuration as downloaded, for the parts the SDK reads itself. */
	public JSONObject getJson() {
		return json;
	}

	public Map<String, Campus> getCampusesMap() {
		return campuses;
	}

	public Campus getCampus(String campusId) {
		// A null id returns null without a map lookup.
		return campusId == null ? null : campuses.get(campusId);
	}

	/** The campus PropertyHolder says is loaded, or null. */
	public Campus getSelectedCampus() {
		return getCampus(PropertyHolder.getInstance().getCampusId());
	}

	public List<IPoi> getAllPoisList() {
		// Callers get a copy, so they can sort or filter it without touching the stored POIs.
		return new ArrayList<IPoi>(pois);
	}

	public List<IPoi> getAllCampusPoisList(String campusId) {
		List<IPoi> res = new ArrayList<IPoi>();
		for (IPoi p : pois) {
			// POIs without a campus id are skipped, and a null campusId matches none.
			if (p.getCampusID() != null && p.getCampusID().equals(campusId)) {
				res.add(p);
			}
		}
		return res;
	}

	public List<PoiCategory> getCategories() {
		return categories;
	}

	public List<String> getGeofenceTypes() {
		return geofenceTypes;
	}
}
