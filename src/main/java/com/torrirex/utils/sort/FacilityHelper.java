package com.torrirex.utils.sort;

import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A facility of a campus as a list item, equal to another by campus and facility id.
 */
public class FacilityHelper {

	private final String campusId, id;

	public FacilityHelper(String campusId, String facilityId) {
		this.campusId = campusId;
		this.id = facilityId;
	}

	public String getID() {
		return id;
	}

	/** The floors in the order the SDK gives them, as the floor picker shows them. */
	@SuppressWarnings("unchecked")
	public List<FloorHelper> getFloors() {
		List<FloorHelper> res = new ArrayList<FloorHelper>();
		for (Integer z : (List<Integer>) (List) PelrolinDataProvider.getFacilityInfo(campusId, id).get("floors")) {
			res.add(new FloorHelper(campusId, id, z));
		}
		return res;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FacilityHelper && (campusId + "/" + id).equals(((FacilityHelper) o).campusId + "/" + ((FacilityHelper) o).id);
	}

	@Override
	public int hashCode() {
		return (campusId + "/" + id).hashCode();
	}
}
