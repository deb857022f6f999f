package com.torrirex.search;

import com.pelrolin.nav.interfaces.IPoi;

/** A POI the user saved under a name of their own. */
public class Favorite extends BaseLocationObj {

	public Favorite(IPoi poi) {
		super(poi);
	}

	/** The user's name for the POI. */
	public void setpoiDescription(String poidescription) {
		this.poidescription = poidescription;
	}
}
