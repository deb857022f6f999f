/*
 * Converts between locations and the server's JSON layout, in which every numeric value travels as
 * a string. The keys are cid and fid for campus and facility, floor for z, indoor_x and indoor_y,
 * outdoor_x for longitude, outdoor_y for latitude, and mode. Outgoing locations are nested under
 * "Location"; incoming friend data is read either from a nested "location" object or from flat
 * array elements that also carry id and names.
 */
package com.torrirex.locsharing.model;

import android.util.Log;

import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
    private static final String silhouette = "https://images.example/middle/ios/res/silhouette.png";

    public static JSONObject convertLocationToJsonObject(ILocation location) {

        JSONObject jObject = new JSONObject();
        JSONObject locationJson = new JSONObject();

        try
        {
            locationJson.put("cid", location.getCampusId());
            locationJson.put("fid", location.getFacilityId());
            // Numbers are written with String.valueOf, so a floor of 2.0 is sent as "2.0" and
            // later parsed back with Double.valueOf.
            locationJson.put("floor", String.valueOf(location.getZ()));
            locationJson.put("indoor_x",String.valueOf(location.getX()));
            locationJson.put("indoor_y", String.valueOf(location.getY()));
            locationJson.put("outdoor_x", String.valueOf(location.getLon()));
            locationJson.put("outdoor_y", String.valueOf(location.getLat()));

            // Indoor is encoded as "0" and outdoor as "1"; any other mode leaves the mode key out.
            if (location.getLocationType() == LocationMode.INDOOR_MODE) {
                locationJson.put("mode", String.valueOf(0));
            }

            if (location.getLocationType() == LocationMode.OUTDOOR_MODE) {
                locationJson.put("mode", String.valueOf(1));
            }

            jObject.put("Location", locationJson);

        }
        catch (JSONException ex)
        {
            // On a JSONException the message is only logged and the object built so far is
            // returned, possibly without the Location entry.
            Log.d("log",ex.getMessage());
        }
        return jObject;
    }

    public static AdvancedLocation convertJsonIntoLocation(JSONObject location) throws JSONException {
        AdvancedLocation l = new AdvancedLocation();
        // Expects the fields under the lowercase key "location"; a missing key or field raises
        // JSONException, and a non-numeric string raises NumberFormatException from Double.valueOf
        // or Integer.valueOf.
        JSONObject jsonObjectLoc =location.getJSONObject("location");

        l.setCampusId(jsonObjectLoc.getString("cid"));
        l.setFacilityId(jsonObjectLoc.getString("fid"));
        l.setZ(Double.valueOf(jsonObjectLoc.getString("floor")));
        l.setX(Double.valueOf(jsonObjectLoc.getString("indoor_x")));
        l.setY(Double.valueOf(jsonObjectLoc.getString("indoor_y")));
        l.setLon(Double.valueOf(jsonObjectLoc.getString("outdoor_x")));
        l.setLat(Double.valueOf(jsonObjectLoc.getString("outdoor_y")));
        // Mode must be an integer string such as "0" or "1"; a value like "1.0" fails
        // Integer.valueOf.
        l.setType(Integer.valueOf(jsonObjectLoc.getString("mode")));

        return l;
    }

    public static List<FriendLocation> convertJsonArrayIntoFriendsLocations(JSONArray locations) throws JSONException {

            List<FriendLocation> friendLocations = null;
            Log.d("log","convertJsonArrayIntoFriendsLocations");
            friendLocations = new ArrayList<FriendLocation>();
            // One FriendLocation per element, in array order; an empty array gives an empty list,
            // and one bad element aborts the whole conversion with an exception.
            for (int i = 0; i < locations.length(); i++) {
                JSONObject jsonLocation = locations.getJSONObject(i);
                FriendLocation friendLocation = convertJsonObjectIntoFriendsLocation(jsonLocation);
                friendLocations.add(friendLocation);
            }

            return friendLocations;
    }

    private static FriendLocation convertJsonObjectIntoFriendsLocation(JSONObject jsonLocation) throws JSONException {
        Log.d("log","convertJsonObjectIntoFriendsLocation");
        AdvancedLocation location = new AdvancedLocation();
        // Here the location fields sit directly in the element, not in a nested object.
        location.setFacilityId(jsonLocation.getString("fid"));
        location.setZ(Double.valueOf(jsonLocation.getString("floor")));
        location.setX(Double.valueOf(jsonLocation.getString("indoor_x")));
        location.setY(Double.valueOf(jsonLocation.getString("indoor_y")));
        location.setLon(Double.valueOf(jsonLocation.getString("outdoor_x")));
        location.setLat(Double.valueOf(jsonLocation.getString("outdoor_y")));
        location.setCampusId(jsonLocation.getString("cid"));
        location.setType(Integer.valueOf(jsonLocation.getString("mode")));

        String id = jsonLocation.getString("id");
        String firstName = jsonLocation.getString("first_name");
        String lastName = jsonLocation.getString("last_name");
        // A missing icon_url falls back to the silhouette image URL, so every FriendLocation built
        // here has a non-null icon URL.
        String iconUrl = jsonLocation.optString("icon_url", null);
        if(iconUrl == null) {
            iconUrl = silhouette;
        }

        // FriendLocation keeps only the JSON text of this location and decodes it again on demand.
        FriendLocation friendLocation = new FriendLocation(id,iconUrl,firstName,lastName,location);
        Log.d("log","friendLocation is "+friendLocation.toString());
        return friendLocation;
    }
}
