/*
 * Turns the campus ids known to ProjectConf into list items and lists each campus's facilities as
 * FacilityHelper objects. Both lists follow the iteration order of ProjectConf's map key sets.
 */
package com.torrirex.utils.sort;

import com.torrirex.project.ProjectConf;

import java.util.ArrayList;
import java.util.List;

/**
 * A campus of the project as a list item, equal to another by its id.
 */
public class CampusHelper {

	private final String id;

	public CampusHelper(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public static List<CampusHelper> getProjectCampuses() {
		List<CampusHelper> res = new ArrayList<CampusHelper>();
		for (String campusId : ProjectConf.getInstance().getCampusesMap().keySet()) {
			res.add(new CampusHelper(campusId));
		}
		return res;
	}

	public List<FacilityHelper> getFacilities() {
		List<FacilityHelper> res = new ArrayList<FacilityHelper>();
		// A campus id that ProjectConf does not know yields an empty list rather than an error.
		if (ProjectConf.getInstance().getCampus(id) != null) {
			for (String facilityId : ProjectConf.getInstance().getCampus(id).getFacilitiesConfMap().keySet()) {
				res.add(new FacilityHelper(id, facilityId));
			}
		}
		return res;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null id into "null", so two helpers with null ids are equal and
		// hash alike, matching hashCode.
		return o instanceof CampusHelper && String.valueOf(id).equals(String.valueOf(((CampusHelper) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
