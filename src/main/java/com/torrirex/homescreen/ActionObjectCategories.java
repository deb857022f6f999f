/*
 * A home-screen action that, when executed, replaces the current screen with a new
 * CategoriesFragment through the SmartFragmentManager singleton. Its parsing adds nothing to the
 * base class's JSON handling.
 */
package com.torrirex.homescreen;

import apputils.SmartFragmentManager;

import com.torrirex.search.CategoriesFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionObjectCategories extends BaseActionObject {
	
	private List<String> categories=new ArrayList<>();

    public ActionObjectCategories() {
    }

    public ActionObjectCategories(String actiontype, String actionname) {
        super(actiontype,actionname);
    }

	
/**
 * Delegates entirely to the base parser, so no category-specific keys are read here.
 */
@Override
public void parseActionObject(JSONObject JSONActionObject)
{
	super.parseActionObject(JSONActionObject);
}


@Override
public void excuteaction() {
	// A new fragment is built on each execution, so no screen state carries over between
	// executions.
	CategoriesFragment fragment = new CategoriesFragment();
    SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
}
}
