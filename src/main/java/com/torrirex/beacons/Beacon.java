package com.torrirex.beacons;

import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;

import org.json.JSONObject;

/**
 * A beacon: its id, its last signal level, and where it is installed (facility, floor z and the
 * floor's title).
 */
public class Beacon {

	private String id;
	private int level;
	private double z;
	private String floor;
	private String facility;

	public Beacon() {
	}

	public Beacon(String id, int level) {
		this.id = id;
		this.level = level;
	}

	/** One entry of a facility's "beacons_location": {"id","z"}. */
	public void parse(JSONObject obj) {
		id = obj.optString("id", null);
		z = obj.optDouble("z", 0);
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/** Sets the floor to the title of floor z in that facility, if it has one. */
	public void setFloor(String campusId, String facilityId) {
		Campus campus = ProjectConf.getInstance().getCampus(campusId);
		FacilityConf conf = campus == null ? null : campus.getFacilityConf(facilityId);
		if (conf != null) {
			floor = conf.getFloorTitle((int) z);
		}
	}

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}
}
