package com.torrirex.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Told when the navigation handed to an external maps app ends (the user came back).
 */
public interface GoogleNavigationListener {

	void onGoogleNavigationEnd();

	void onGoogleNavigationOption(LatLng location);
}
