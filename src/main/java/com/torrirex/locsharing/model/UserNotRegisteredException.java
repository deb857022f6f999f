package com.torrirex.locsharing.model;

import org.json.JSONException;

public class UserNotRegisteredException extends ProfileLoadException {

	public UserNotRegisteredException(String message,JSONException e) {
		// Only the message is passed to ProfileLoadException; the JSONException is not kept.
		super(message);
	}

}
