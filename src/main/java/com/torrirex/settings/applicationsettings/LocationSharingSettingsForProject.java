/*
 * Keeps the location-sharing switch state and the signed-in user's login and password in plain
 * fields. The setters only assign them, and the credential getters throw AbsentLoginException
 * until a value has been set. getReference reaches the instance held by the project settings for
 * the given context, through Lookup and ApplicationSettings.
 */
package com.torrirex.settings.applicationsettings;

import android.content.Context;
import android.content.SharedPreferences;

import apputils.Lookup;

import com.torrirex.locsharing.model.AbsentLoginException;

public class LocationSharingSettingsForProject {
    //Settings
    private String signedInUserLogin, signedInUserPassword;
    /**
     * Starts false, so sharing counts as off until setLocationSharing is called.
     */
    private boolean isLocationSharingSwitchChecked = false;
    private SharedPreferences locationSharingPreferences;
    
    LocationSharingSettingsForProject(SharedPreferences locationSharingPreferences) {
        this.locationSharingPreferences = locationSharingPreferences;
    }

    public void setLocationSharing(boolean isChecked) {
        isLocationSharingSwitchChecked = isChecked;
    }

    //Returns true if the state of "Location Sharing" switch is enabled.
    public boolean isLocationSharingEnabled() {
        return isLocationSharingSwitchChecked;
    }

    /**
     * Sets both values in one call; passing null for either makes its getter throw again.
     */
    public void saveUserLocationSharingCredentials(String login, String password) {
        setSignedInUserLogin(login);
        setSignedInUserPassword(password);
    }

    void setSignedInUserLogin(String login) {
        this.signedInUserLogin = login;
    }

    //Throw exception, if the login wasn't setup
    public String getSignedInUserLogin() throws AbsentLoginException {
        if (signedInUserLogin != null) return signedInUserLogin;
        else throw new AbsentLoginException("no login");
    }

    void setSignedInUserPassword(String password) {
        this.signedInUserPassword = password;
    }

    //Throw exception, if the password wasn't setup
    public String getSignedInUserPassword() throws AbsentLoginException {
        if (signedInUserPassword != null) return signedInUserPassword;
        else throw new AbsentLoginException("no password");
    }

    public static LocationSharingSettingsForProject getReference(Context context){
        // Each call repeats the Lookup and the project-settings lookup for the given context.
        return Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings(context).getLocationSharingSettings(context);
    }
}
