package com.torrirex.utils;

import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.search.SearchDataHolder;

import java.util.ArrayList;
import java.util.List;

/** Looks up the POIs of the loaded campus. */
public class PoiDataHelper {

	private static PoiDataHelper instance = null;

	public static PoiDataHelper getInstance() {
		if (instance == null) {
			instance = new PoiDataHelper();
		}
		return instance;
	}

	/** The POIs on floor z of the campus. */
	public List<IPoi> getAllPoiOfFloorAsList(int z) {
		List<IPoi> res = new ArrayList<IPoi>();
		for (IPoi poi : SearchDataHolder.getInstance().getPoiList()) {
			if ((int) poi.getZ() == z) {
				res.add(poi);
			}
		}
		return res;
	}
}
