/*
 * A home-screen action that opens the location-sharing map through its from-to factory method,
 * shown through the SmartFragmentManager singleton. Parsing only reuses the base class's JSON
 * handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.locsharing.LocationSharingMapFragment;

import org.json.JSONObject;

public class ActionObjectNavigate extends BaseActionObject {
	

    public ActionObjectNavigate(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectNavigate() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}


@Override
public void excuteaction() {
	final LocationSharingMapFragment fragment = LocationSharingMapFragment.createFromToMapFragment();
	SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
}
}
