/*
 * Extends Profile with an optional AdvancedLocation that can be set directly, parsed from server
 * JSON through JsonConverter, or copied from a list of FriendLocation entries matched by id;
 * sharesLocation reports whether one is present.
 */
package com.torrirex.locsharing.model;

import android.util.Log;

import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.pelrolin.nav.interfaces.ILocation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendProfile extends Profile {

    private AdvancedLocation location;

    private static final String TAG = FriendsLoader.class.getName();
  
    public FriendProfile(String id, String imageUrl, String firstName, String lastName, String facebookId, String linkedInId, String email,String phone, String notes) {
        super(id, imageUrl, firstName,  lastName, facebookId, linkedInId, email, phone, notes);
    }

    public FriendProfile(JSONObject friendsProfileJSON) throws JSONException {
        super(friendsProfileJSON);
    }

    public void setLocation(ILocation location) {
        // The cast requires the argument to be an AdvancedLocation or null; any other ILocation
        // implementation raises ClassCastException.
        this.location = (AdvancedLocation) location;
        Log.d(this.getClass().getCanonicalName(), "friend location is "+location);

    }

    public void setLocation(JSONObject location) throws JSONException {
        // The object must hold a nested "location" entry with the string-encoded fields
        // JsonConverter reads, otherwise JSONException propagates to the caller.
        this.location = JsonConverter.convertJsonIntoLocation(location);
        Log.d(this.getClass().getCanonicalName(), "friend location is "+ this.location);
    }


    public AdvancedLocation getLocation() {
        return location;
    }

    public boolean sharesLocation() {
        return location != null;
    }

    public void setFriendLocationIfExistOnFriendLocationList(List<FriendLocation> friendLocations) {

        // The location is cleared at the start of every pass, so after the loop it holds the
        // matching entry's location, or null when no id matches. Example: list [A, B] with this
        // profile's id equal to B's: pass A clears it, pass B copies B's location and breaks. With
        // an empty list the body never runs and any earlier location is kept.
        for(FriendLocation friendLocation : friendLocations) {
            this.location = null;
            if(ObjectUtils.isSameObject(id, friendLocation.getId())) {
                this.location = friendLocation.getLocation();
                Log.d(TAG,"Loader received data and modify friend with id "+id +", add location "+ this.location);
                break;
            }
        }

    }

}
