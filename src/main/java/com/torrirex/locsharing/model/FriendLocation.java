/*
 * Holds one friend's identity, icon URL and last known location in a Serializable form. The
 * location is kept as a JSON string and the AdvancedLocation field is transient, so after
 * deserialisation getLocation rebuilds it from that string on first use and caches it.
 */
package com.torrirex.locsharing.model;

import apputils.Lookup;

import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.locsharing.sdk.AdvancedLocation;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendLocation implements Serializable {

    private final String id;
    private final String iconUrl;
    private final String firstName;
    private final String lastName;
    private final String locationJSON;
    private transient AdvancedLocation location;

    public FriendLocation(String id, String iconUrl,
                          String firstName, String lastName, AdvancedLocation location) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.firstName = firstName;
        this.lastName = lastName;
        // The passed location must be non-null; only its JSON text is stored, and the location
        // field stays null until getLocation first decodes it.
        this.locationJSON = location.getAsJson().toString();
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public AdvancedLocation getLocation() {
        // A parse failure goes to handleImpossibleException; the JSON being parsed is what
        // getAsJson produced in the constructor.
        if(location == null) {
            try {
                location = new AdvancedLocation(new JSONObject(locationJSON));
            } catch (JSONException e) {
                ExceptionHandler handler = Lookup.getInstance().lookup(ExceptionHandler.class);
                handler.handleImpossibleException(e);
            }
        }
        return location;
    }

    /**
     * Membership is decided by id alone, unlike equals; an empty list gives false.
     */
    public boolean containsInList(List<FriendLocation> list) {
        for(FriendLocation friendLocation : list) {
            if(friendLocation.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Calls getLocation, so printing may decode the stored JSON.
        return FriendLocation.class.getCanonicalName()+" class name, "+"id = "+id+", iconUrl is "+iconUrl+", firstName = "+firstName+", lastName "+lastName+","+"location = "+getLocation().toString();
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) return true;

        if(!(object instanceof FriendLocation))
        {
            return false;
        }

        FriendLocation other = (FriendLocation) object;

        if(!ObjectUtils.isSameObject(iconUrl, other.iconUrl))
        {
            return false;
        }

        if(!ObjectUtils.isSameObject(firstName, other.firstName))
        {
            return false;
        }

        if(!ObjectUtils.isSameObject(lastName, other.lastName))
        {
            return false;
        }

        if(!ObjectUtils.isSameObject(getLocation(), other.getLocation()))
        {
            return false;
        }

        return true;
    }
}
