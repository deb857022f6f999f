/*
 * Background loader for one profile by ID. loadInBackground returns the Backend.loadProfile
 * result, or the caught ProfileLoadException or IOException itself as the result. The receiver
 * must therefore check the result's type instead of catching.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import java.io.IOException;

public class ProfileLoader extends CustomAsyncLoader {
	
	private final String profileID;

	public ProfileLoader(Context context, String profileID) {
		super(context);
		if (profileID == null)
		throw new NullPointerException("profileID == null");
		this.profileID = profileID;
	}

	@Override
	public Object loadInBackground() {
		try {
			return new Backend(getContext()).loadProfile(profileID);
		} catch (ProfileLoadException e) {
			return e;
		} catch (IOException e) {
			return e;
		}		
	}

}
