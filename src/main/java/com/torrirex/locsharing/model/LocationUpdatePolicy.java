/*
 * Base for reacting to location changes: onNewLocation remembers the last location and calls the
 * abstract onLocationUpdate only when a location arrives that is not equal to it.
 */
package com.torrirex.locsharing.model;

import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.pelrolin.nav.interfaces.ILocation;

public abstract class LocationUpdatePolicy {
	
	private ILocation advancedLocation;
	
	public LocationUpdatePolicy() {
	}
	
	public abstract void onLocationUpdate(ILocation advancedLocation);
	
	public void onNewLocation(AdvancedLocation advancedLocation) {
		// The first location only seeds the stored value and then equals itself, so no callback
		// fires for it; callbacks start with the next differing location.
		if (this.advancedLocation == null) {
			this.advancedLocation = advancedLocation;
		}
		if (!this.advancedLocation.equals(advancedLocation)) {
			this.advancedLocation = advancedLocation;
			this.onLocationUpdate(advancedLocation);
		}
		
	}

}
