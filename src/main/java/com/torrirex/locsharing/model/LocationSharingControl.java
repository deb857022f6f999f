/*
 * Turns the device's own location sharing on and off. Sharing counts as enabled only when a user
 * is logged in and the stored sharing flag is set. Starting subscribes a single
 * FilterLocationHelper, built on the shared ServerProtocol, to LocationFinder. Stopping
 * unsubscribes that helper and tells the server to hide the location.
 */
package com.torrirex.locsharing.model;

import android.content.Context;
import android.util.Log;

import apputils.Lookup;

import com.torrirex.locationutils.LocationFinder;
import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.torrirex.settings.applicationsettings.ProjectSettings;

import org.json.JSONException;

/**
 * Sends the device location to the location sharing service while sharing is enabled.
 *
 */
public class LocationSharingControl {	
	private static final String TAG = LocationSharingControl.class.getName();
	private ServerProtocol serverProtocol;
	private FilterLocationHelper filterLocationHelper;
	private ProjectSettings projectSettings;
	private LocationSharingSettingsForProject locationSharingSettings;
	
	public LocationSharingControl(Context context) {		
		projectSettings = Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings(context);
		locationSharingSettings = projectSettings.getLocationSharingSettings(context);
		serverProtocol = new ServerProtocol();
	}
	
	/**
	 * The login check comes first. getCurrentUserId throws AbsentLoginException when no user is
	 * logged in, and that returns false whatever the stored flag says.
	 */
	public boolean isEnabled() {
		try {
			projectSettings.getCurrentUserId();
		} catch (AbsentLoginException e) {
			return false;
		}	
		return locationSharingSettings.isLocationSharingEnabled();
	}
	
	public void setLocationSharingState(boolean isEnabled) {		
		// Persists the flag before startSharingMyLocation reads it back; with the flag off, start
		// falls through to stop.
		locationSharingSettings.setLocationSharing(isEnabled);
		startSharingMyLocation();
	}
	
	/**
	 * need create an instance only after successful login  
	 */
	public void startSharingMyLocation() {
		Log.d(TAG, "startSharingMyLocation");
		if (isEnabled()) {
			// The null check keeps at most one subscription, so repeated calls while enabled do
			// nothing.
			if (filterLocationHelper == null) {
				filterLocationHelper = new FilterLocationHelper(serverProtocol);
				LocationFinder.getInstance().subscribeForLocation(filterLocationHelper);
			}
		} else {
			stopSharingMyLocation();
		}		
	}
	
	public void stopSharingMyLocation() {
		Log.d(TAG, "stopSharingMyLocation");
		// The hide message is sent only if a helper was subscribed, so stopping twice, or before
		// any start, sends nothing. Send failures go to ExceptionHandler.
		if (filterLocationHelper != null) {
			LocationFinder.getInstance().unsubscibeForLocation(filterLocationHelper);
			filterLocationHelper = null;
			try {
				serverProtocol.sendHideMyLocationAndDontKeepOpen();
			} catch (AbsentLoginException | JSONException e) {				
				Lookup.getInstance().lookup(ExceptionHandler.class).handlePossibleException(e);
			}
		}		
	}
	
}
