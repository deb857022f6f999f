/*
 * A home-screen action that shows a web page in a WebFragment built from a URL and the action
 * name, sliding it up. The URL comes either from the three-argument constructor or from the url
 * key, which is read after the base parser fills the shared fields.
 */
package com.torrirex.homescreen;

import android.app.Fragment;

import apputils.SmartFragmentManager;

import com.torrirex.menu.WebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionObjectWeb extends BaseActionObject {
	private String weburl;
	
	public ActionObjectWeb(String actiontype, String actionname, String urlpath) {
		super(actiontype,actionname);
		this.weburl=urlpath;
	}

    public ActionObjectWeb() {

    }
	
	@Override
	public void excuteaction() {
		// weburl is still null here if neither the constructor nor parsing has set it.
		Fragment fragment = WebFragment.createFor(weburl, actionname);
		SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_UP);

	}

	
	@Override
	public void parseActionObject(JSONObject JSONActionObject)
	{
		super.parseActionObject(JSONActionObject);
		parseobjectcategory(JSONActionObject);
		
	}
	
	/**
	 * A null object returns at once. A missing url key keeps the earlier URL and only prints the
	 * stack trace.
	 */
	public void parseobjectcategory(JSONObject JSONActionObject) {
		
		if(JSONActionObject==null) {
			return;
		}
		
		try {
		String url=JSONActionObject.getString("url");
			setWeburl(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String url) {
		this.weburl = url;
	}
	

}
