package com.torrirex.locationutils;

import android.content.Context;

import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.mist.MistLocationSource;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.torrirex.enums.ScanMode;

/**
 * The app's way to the user's location: subscriptions and the current fix go through the SDK's
 * location provider; the positioning itself is the third-party location source's.
 */
public class LocationFinder {

	private static LocationFinder instance = null;

	public static LocationFinder getInstance() {
		if (instance == null) {
			instance = new LocationFinder();
		}
		return instance;
	}

	public void subscribeForLocation(MyLocationListener listener) {
		PelrolinLocationProvider.getInstance().subscribeForLocation(listener);
	}

	public void unsubscibeForLocation(MyLocationListener listener) {
		PelrolinLocationProvider.getInstance().unSubscribeFromLocationService(listener);
	}

	public ILocation getCurrentLocation() {
		return PelrolinLocationProvider.getInstance().getUserLocation();
	}

	public void startLocationService(Context ctx, ScanMode mode) {
		MistLocationSource.getInstance().init(ctx.getApplicationContext());
	}

	public ThirdPartyLocationSource getThirdPartyLocationSource() {
		return MistLocationSource.getInstance();
	}
}
