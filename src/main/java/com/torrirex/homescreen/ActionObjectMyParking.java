/*
 * A home-screen action that opens the location-sharing map in its parking state, built by the
 * fragment's own factory method and shown through the SmartFragmentManager singleton. Parsing only
 * reuses the base class's JSON handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.locsharing.LocationSharingMapFragment;

import org.json.JSONObject;

public class ActionObjectMyParking extends BaseActionObject {
	

    public ActionObjectMyParking(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectMyParking() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}

@Override
public void excuteaction() {
	LocationSharingMapFragment fragment = LocationSharingMapFragment.createMapFragmentForParkingState();
	SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
}
}
