package com.torrirex.locsharing.model;

import org.json.JSONException;

public class UserNotRegisteredException extends ProfileLoadException {

	public UserNotRegisteredException(String userid,JSONException e) {
		// Only the user id is passed to ProfileLoadException; the JSONException is not kept.
		super(userid);
	}

}
