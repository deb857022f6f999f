package com.torrirex.search;

import com.pelrolin.nav.interfaces.IPoi;

/** A POI whose details the user opened. */
public class History extends BaseLocationObj {

	public History(IPoi poi) {
		super(poi);
	}
}
