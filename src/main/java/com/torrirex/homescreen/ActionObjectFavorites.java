/*
 * A home-screen action that opens a fresh FavoritesFragment through the SmartFragmentManager
 * singleton when executed. Parsing only reuses the base class's JSON handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.search.FavoritesFragment;

import org.json.JSONObject;

public class ActionObjectFavorites extends BaseActionObject {
	

    public ActionObjectFavorites(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectFavorites() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}


@Override
public void excuteaction() {
	// A new fragment is built on each execution, so nothing is reused from an earlier one.
	FavoritesFragment fragment = new FavoritesFragment();
    SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
}
}
