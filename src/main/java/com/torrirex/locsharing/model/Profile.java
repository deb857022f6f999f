/*
 * Holds a user's profile fields and converts them to and from JSON with fixed snake_case keys. The
 * JSON constructor requires every key, id included, while getJSON writes every field except id.
 * contains searches the text fields for a substring, and getProfileByID finds a profile by id in a
 * list.
 */
package com.torrirex.locsharing.model;

import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity which represents user information. User either IS my friend, or NOT
 * my friend
 */
public class Profile {

	/**
	 * These keys are shared by the JSON constructor and getJSON, so changing one changes both
	 * reading and writing.
	 */
	private static final String ID = "id";
	private static final String ICON_URL = "icon_url";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	private static final String POSITION = "position";
	private static final String DEPARTMENT = "department";
	private static final String WORK_AREA = "work_area";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";

	/**
	 * Not part of JSON or toString; set separately from the fields read out of JSON.
	 */
	public Bitmap userIcon;
	
	public String id;
	public String iconUrl;
	public String firstName;
	public String lasName;
	
	public String position;
	public String department;
	public String workArea;
	public String email;
	public String phone;
	
	/**
	 * Defaults to false and is neither read from nor written to JSON.
	 */
	public boolean inMyFriends = false;
	
	public Profile(String id, String iconUrl, String firstName, String lasName,
			String position, String department, String workArea, String email,
			String phone) {
		super();
		this.id = id;
		this.iconUrl = iconUrl;
		this.firstName = firstName;
		this.lasName = lasName;
		this.position = position;
		this.department = department;
		this.workArea = workArea;
		this.email = email;
		this.phone = phone;
	}

	public Profile(JSONObject json) throws JSONException {
		// JSONObject.getString throws JSONException when a key is missing, so an object lacking
		// any of the nine keys is rejected.
		this(json.getString(ID), json.getString(ICON_URL), json
				.getString(FIRST_NAME), json.getString(LAST_NAME), json
				.getString(POSITION), json.getString(DEPARTMENT), json
				.getString(WORK_AREA), json.getString(EMAIL), json
				.getString(PHONE));

	}
	
	// not including id
	public JSONObject getJSON() {
		final JSONObject result =  new JSONObject();
		try {
			result.put(ICON_URL, iconUrl);
			result.put(FIRST_NAME, firstName);
			result.put(LAST_NAME, lasName);
			result.put(POSITION, position);
			result.put(DEPARTMENT, department);
			result.put(WORK_AREA, workArea);
			result.put(EMAIL, email);
			result.put(PHONE, phone);
		} catch (JSONException e) {			
			// Wrapping in RuntimeException keeps getJSON free of a checked exception.
			throw new RuntimeException("Can't convert profile to JSON", e);
		}
		return result;
	}

	/**
	 * Each field is lowercased before the match, while the query is used as given. So a lowercase
	 * query such as "ann" matches firstName "Anna". Every searched field must be non-null.
	 */
	public boolean contains(CharSequence userNameInfo) {
		boolean isContains = false;
		if (firstName.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (lasName.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (position.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (department.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (department.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (workArea.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (email.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		} else if (phone.toLowerCase().contains(userNameInfo)) {
			isContains = true;
		}

		return isContains;
	}

	public static <T extends Profile> T getProfileByID(List<T> profiles,
			String profileID) {
		// profileID must not be null, since equals is called on it. The first match wins, and no
		// match throws IllegalArgumentException instead of returning null.
		for (T profile : profiles) {
			if (profileID.equals(profile.id))
				return profile;
		}
		throw new IllegalArgumentException("profile with id " + profileID + " wasn't found in the list");
	}
	
	@Override
	public String toString() {
		return "Profile id = "+id+", iconUrl = "+iconUrl+", firstName = "+firstName+", lastName "+lasName+", position = "+position
				+", department "+department+", workArea "+workArea+", email = "+email+", phone "+phone;
	}
}
