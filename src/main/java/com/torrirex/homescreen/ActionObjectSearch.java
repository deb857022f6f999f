/*
 * A home-screen action that opens a SearchFragment sliding up. When the action's label reads "all
 * destinations" in any letter case, it sets the all_destinations flag in the fragment's arguments.
 * Only the base class's JSON handling fills its fields.
 */
package com.torrirex.homescreen;

import android.app.Fragment;
import android.os.Bundle;

import apputils.SmartFragmentManager;

import com.torrirex.search.SearchFragment;

import org.json.JSONObject;

public class ActionObjectSearch extends BaseActionObject {
	

    /**
     * The imageicon argument is not stored; only the type and name reach the base class.
     */
    public ActionObjectSearch(String actiontype, String actionname, String imageicon) {
        super(actiontype, actionname);
    }

	public ActionObjectSearch() {
		super();
	}

	/**
	 * Only runs the base parser; parseActionObject is not overridden, so either call fills the
	 * same fields.
	 */
	public void parseobjectcategory(JSONObject JSONActionObject) {
		super.parseActionObject(JSONActionObject);
	}

	@Override
	public void excuteaction() {
        Fragment fragment = new SearchFragment();
        // actionname must be non-null here, and lowercasing it means "All Destinations" also
        // matches.
        if (actionname.toLowerCase().equals("all destinations")) {
            Bundle args = new Bundle();
            args.putBoolean("all_destinations", true);
            fragment.setArguments(args);
        }

        SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_UP);
    }

}
