/*
 * A home-screen action whose parsing uses only the base JSON handling and whose execution does
 * nothing.
 */
package com.torrirex.homescreen;

import org.json.JSONObject;

public class ActionObjectMyInfo extends BaseActionObject {
	

    public ActionObjectMyInfo(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	public ActionObjectMyInfo() {
		
	}
	
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}

@Override
public void excuteaction() {
	
}
}
