/*
 * Background loader that uploads one profile through Backend. Both outcomes come back as the
 * result: a plain new Object() on success and the IOException on failure, so the receiver tells
 * them apart by type.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import java.io.IOException;

public class ProfileUpLoader extends CustomAsyncLoader {
	
	private final Profile profile;
	
	public ProfileUpLoader(Context context, Profile profile) {
		super(context);
		// A null profile is rejected at construction, before any background work starts.
		if (profile == null)
			throw new NullPointerException("profileID == null");
		this.profile = profile;
	}

	@Override
	public Object loadInBackground() {
		try {
			new Backend(getContext()).uploadProfile(profile);
		} catch (IOException ex) {
			return ex;	
		}
		
		return new Object();
	} 

}
