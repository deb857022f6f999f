/*
 * A home-screen action that opens a SearchFragment narrowed to one category, sliding it up.
 * parseActionObject first lets the base class fill the shared fields and then reads the category,
 * preferring a label in the user's language. excuteaction later hands that category to the search
 * screen in its argument bundle.
 */
package com.torrirex.homescreen;

import android.os.Bundle;

import apputils.SmartFragmentManager;

import com.torrirex.search.SearchFragment;
import com.torrirex.utils.PropertyHolder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionObjectCategory extends BaseActionObject {
	private String actioncategory;
	
	public ActionObjectCategory(String actiontype, String actionname) {
		super(actiontype,actionname);
	}

    public ActionObjectCategory() {

    }
	
	@Override
	public void parseActionObject(JSONObject JSONActionObject)
	{
		super.parseActionObject(JSONActionObject);
		parseobjectcategory(JSONActionObject);
		
	}
	
	/**
	 * The user's language preference is read once and compared against each key of category_lan.
	 */
	public void parseobjectcategory(JSONObject JSONActionObject) {
		String preferreditem=PropertyHolder.getInstance().getUserLaguagePreference();
		// A missing category key leaves the field as it was, so a localized label below can still
		// set it.
		try {
			actioncategory=JSONActionObject.getString("category");
		} catch (JSONException e) {
		}
		try {
			// Each non-matching key sets the def entry, and the key matching the language wins and
			// ends the loop. Example: keys en and he with preference he give the he value in
			// either order; with preference fr they give def.
			JSONObject names=JSONActionObject.getJSONObject("category_lan");
			Iterator<String> keysIter = names.keys();
			while (keysIter.hasNext()) {
				String key = keysIter.next();
				try {
					Object value = names.get(key);
					if (key.equals(preferreditem)) {
						actioncategory = value.toString();
						break;
					} else {
						// If def is absent, get throws, and the inner catch moves on to the next
						// key.
						actioncategory = names.get("def").toString();
					}
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		
	}

	@Override
	public void excuteaction() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // The bundle key is the action type string rather than a fixed name, so the search screen
        // must look the category up under that type.
        args.putString(actiontype, actioncategory);
        fragment.setArguments(args);

        SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_UP);
    }

}
