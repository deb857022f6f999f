/*
 * Holds the state shared by the home-screen actions (type, display name, icon, campus and facility
 * IDs) and fills it from a JSON object. Subclasses call parseActionObject first and then read
 * their own keys. They override excuteaction, which does nothing here. Parsing also adds each icon
 * found to the HomeActionContainer singleton's icon list.
 */
package com.torrirex.homescreen;

import com.torrirex.utils.PropertyHolder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActionObject implements IHomeItem {
	
	protected String actiontype;
	protected String actionname;
	protected String Imageicon;
	protected String campusID;
	protected String facilityID;

    /**
     * Package-private, so only classes in this package can use this constructor.
     */
    BaseActionObject(String actiontype, String actionname) {
        this.actiontype = actiontype;
        this.actionname = actionname;
    }

    protected BaseActionObject() {

    }

	
	@Override
	public String getActionCampusID() {
		return campusID;
	}
	
	@Override
	public void excuteaction() {
		
	}

	@Override
	public String getActionFacilityID() {
		return facilityID;
	}
	
	@Override
	public void setActionCampusID(String campusid) {
		this.campusID=campusid;
	}
	
	@Override
	public void setActionFacilityID(String facilityID) {
		this.facilityID=facilityID;
		
	}
	

	
	@Override
	public String getActiontype() {
		return actiontype;
	}

	@Override
	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}
	
	@Override
	public String getActionText() {
		return actionname;
	}
	
	/**
	 * Sets the display text that getActionText returns, despite its name.
	 */
	@Override
	public void setActionvalue(String actionvalue) {
		this.actionname = actionvalue;
	}
	
	@Override
	public String getImageicon() {
		return Imageicon;
	}
	
	/**
	 * Each key is read in its own try block, so a missing or mistyped key leaves only that field
	 * unchanged, and the rest still parse.
	 */
	@Override
	public void parseActionObject(JSONObject JSONActionObject) {
		String preferreditem=PropertyHolder.getInstance().getUserLaguagePreference();
		try {
		    campusID = JSONActionObject.getString("campusid");
		} catch (JSONException e) {
		}
		try {
			facilityID = JSONActionObject.getString("facilityid");
		} catch (JSONException e) {
		}
		try {
			actiontype = JSONActionObject.getString("type");
		} catch (JSONException e) {
		}
		try {
			actionname = JSONActionObject.getString("name");
		} catch (JSONException e) {
		}
		// names overrides name. The entry keyed by the user's language wins and ends the loop,
		// while each other key sets the def entry. Example: keys de and fr with preference fr give
		// the fr value; with preference es they give def.
		try {
			 JSONObject names=JSONActionObject.getJSONObject("names");
				Iterator<String> keysIter = names.keys();
				while(keysIter.hasNext()) {
					  String key = keysIter.next();
					  try {
						  Object value=names.get(key);
						  if(key.equals(preferreditem)) {
							actionname = value.toString();
							break;
						} else {
							// When def is missing, get throws and the inner catch moves on to the
							// next key, leaving the name set earlier.
							actionname = names.get("def").toString();
						}
		
					} catch (JSONException e) {
					}
			     } 
		} catch (JSONException e) {
		}
		try {
			// The icon is added to the shared list only when the icon key exists; if getString
			// throws, the add is skipped.
			Imageicon = JSONActionObject.getString("icon");
			HomeActionContainer.getInstance().getIconslist().add(Imageicon);
		} catch (JSONException e) {
		}
	}

}
