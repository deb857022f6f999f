/*
 * Checked exception carrying only a message; ProfileLoader catches it around Backend.loadProfile.
 */
package com.torrirex.locsharing.model;

public class ProfileLoadException extends Exception {
	public ProfileLoadException(String message) {
		super(message);
	}
}
