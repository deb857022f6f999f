package com.torrirex.utils.sort;

import com.pelrolin.sdk.data.PelrolinDataProvider;

/**
 * A floor of a facility as a list item, equal to another by campus, facility and floor id.
 */
public class FloorHelper {

	private final String campusId, facilityId;
	private final int z;

	public FloorHelper(String campusId, String facilityId, int z) {
		this.campusId = campusId;
		this.facilityId = facilityId;
		this.z = z;
	}

	public int getID() {
		return z;
	}

	public String getTitle() {
		return PelrolinDataProvider.getFloorTitle(campusId, facilityId, z);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FloorHelper && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return campusId + "/" + facilityId + "/" + z;
	}
}
