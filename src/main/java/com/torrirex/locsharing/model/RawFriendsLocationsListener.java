/*
 * Socket message listener that turns a message's JSONArray into a list of FriendLocation through
 * JsonConverter; subclasses such as the one in LocationProvider override the event callbacks. The
 * message type string goes to SocketMessageListener unchanged.
 */
package com.torrirex.locsharing.model;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class RawFriendsLocationsListener extends
		SocketMessageListener<List<FriendLocation>> {

	public RawFriendsLocationsListener(String messageType) {
		super(messageType);
	}

	@Override
	List<FriendLocation> convertMessage(JSONArray jsonArray)
			throws JSONException {
		Log.d(getClass().getCanonicalName(), "convertMessage");
		return JsonConverter.convertJsonArrayIntoFriendsLocations(jsonArray);
	}

}
