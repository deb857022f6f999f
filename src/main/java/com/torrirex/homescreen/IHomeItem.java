/*
 * Contract for one home screen item: an icon plus an action whose type, value, campus and facility
 * are set directly or parsed from JSON, and which excuteaction runs.
 */
package com.torrirex.homescreen;

import org.json.JSONObject;

public  interface IHomeItem {




    public String getImageicon();
    public String getActiontype();
    public void setActiontype(String actiontype);
    public void setActionvalue(String actionValue);
    public void parseActionObject(JSONObject actionobject);
    public String getActionText();
    public void excuteaction();
    public String getActionCampusID();
    public String getActionFacilityID();
    public void setActionCampusID(String actionCampusID);
    public void setActionFacilityID(String actionFacilityID);
}
