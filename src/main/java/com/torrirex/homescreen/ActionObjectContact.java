/*
 * A home-screen action that opens a fresh ContactFragment through the SmartFragmentManager
 * singleton when executed. Parsing only reuses the base class's JSON handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.menu.ContactFragment;

import org.json.JSONObject;

public class ActionObjectContact extends BaseActionObject {
	

    public ActionObjectContact(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectContact() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}

@Override
public void excuteaction() {
	// A new fragment is built on each execution, so nothing is reused from an earlier one.
	ContactFragment contactFragment = new ContactFragment();
    SmartFragmentManager.getInstance().ReplaceToFragment(contactFragment);
}

}
