/*
 * Background loader that asks Backend to remove one friend by ID. loadInBackground returns the
 * removeFromFriends result, or the caught IOException or AbsentLoginException itself, so callers
 * tell success from failure by the result's type.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import java.io.IOException;

public class RemoveFromFriendsLoader extends CustomAsyncLoader {
	Context context;
	private final String friendID;
	
	public RemoveFromFriendsLoader(Context context, String profileID) {
		super(context);
		this.context = context;
		// A null ID is rejected at construction, before any background work starts.
		if (profileID == null)
			throw new NullPointerException("profileID == null");
		this.friendID = profileID;
		
	}

	@Override
	public Object loadInBackground() {
		Object result = null;
		try {
			result = (new Backend(getContext())).removeFromFriends(friendID);
		} catch (IOException e) {			
			result = e;			
		} catch (AbsentLoginException e) {
			result = e;
		} 
		return result;
	}

}
