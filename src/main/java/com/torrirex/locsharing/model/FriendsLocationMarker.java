/*
 * Presents one FriendLocation as a read-only ICustomMarker for the map. The location, names, id
 * and icon are captured at construction and the getters read from them, except the project id,
 * which comes from PropertyHolder; every setter is a no-op, so a marker never changes after it is
 * built.
 */
package com.torrirex.locsharing.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.interfaces.ICustomMarker;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;

public class FriendsLocationMarker implements ICustomMarker {

    public final ILocation location;
    public final String firstName;
    public final String lastName;
    private String id;
    private Bitmap icon;

    public FriendsLocationMarker(FriendLocation friendLocation, Bitmap icon){
            // The decoded location is the same object the FriendLocation caches, not a copy.
            this.location = friendLocation.getLocation();
            this.icon = icon;
            this.id = friendLocation.getId();
            this.firstName = friendLocation.getFirstName();
            this.lastName = friendLocation.getLastName();
    }

    @Override
    public String getId() {
        // The id gets a fixed prefix: friend id "42" becomes "friend42".
        String friendPrefix = "friend";
        return friendPrefix+id;
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public String getProjectId() {
        // Taken from the global PropertyHolder, not from the friend's location.
        return PropertyHolder.getInstance().getProjectId();
    }

    @Override
    public void setProjectId(String projectId) {

    }

    @Override
    public String getCampusId() {
        return location.getCampusId();
    }

    @Override
    public void setCampusId(String campusId) {

    }

    @Override
    public String getFacilityId() {
        return location.getFacilityId();
    }

    @Override
    public void setFacilityId(String facilityId) {

    }

    @Override
    public LocationMode getLocationMode() {
        return location.getLocationType();
    }

    @Override
    public void setLocationMode(LocationMode locationMode) {

    }

    @Override
    public float getX() {
        // Coordinates are narrowed from double to float, keeping only about seven significant
        // digits.
        return (float)location.getX();
    }

    @Override
    public float getY() {
        return (float)location.getY();
    }

    @Override
    public void setX(float x) {

    }

    @Override
    public void setY(float y) {

    }

    @Override
    public int getFloor() {
        // The cast truncates toward zero: a z of 2.7 gives floor 2, and -1.5 gives -1.
        return (int)location.getZ();
    }

    @Override
    public void setFloor(int floor) {

    }

    @Override
    public LatLng getLatLng() {
        // A new LatLng is built on each call from the location's latitude and longitude.
        return new LatLng(location.getLat(),location.getLon());
    }

    @Override
    public void setLatLng(LatLng latLng) {

    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public void SetIcon(Bitmap icon) {

    }

}
