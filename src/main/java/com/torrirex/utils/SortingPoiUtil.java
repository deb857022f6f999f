package com.torrirex.utils;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.List;

public class SortingPoiUtil {

	/** A new list, nearest to the location first; without a location, in the given order. */
	public static List<IPoi> getPoisSortedByLocation(List<IPoi> pois, ILocation location) {
		return PoisUtils.getPoiListSortedByLocation(pois, location);
	}
}
