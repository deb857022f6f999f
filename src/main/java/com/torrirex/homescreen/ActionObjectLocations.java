/*
 * A home-screen action that opens a SearchFragment with no arguments, using the default
 * transition. Parsing only reuses the base class's JSON handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.search.SearchFragment;

import org.json.JSONObject;

public class ActionObjectLocations extends BaseActionObject {
	

    public ActionObjectLocations(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectLocations() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}


@Override
public void excuteaction() {
	// Unlike the category action, no bundle is set here, so the search screen gets no category
	// filter.
	SearchFragment fragment = new SearchFragment();
    SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
}
}
