package com.torrirex.interfaces;

import com.pelrolin.nav.interfaces.IPoi;

/**
 * Listener of the trip menu panel.
 */
public interface MyTripMenuObjListener {

	void onToggle(boolean isOpen);

	void onMyTripClick();

	void onShortestTripclick();

	void onPoiSelected(IPoi poi);
}
