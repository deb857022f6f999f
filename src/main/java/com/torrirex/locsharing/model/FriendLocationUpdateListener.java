/*
 * Callback pair through which lists of FriendLocation arrive, for position updates and for
 * friend-list updates.
 */
package com.torrirex.locsharing.model;

import java.util.List;

public interface FriendLocationUpdateListener {
    void onLocationUpdate(List<FriendLocation> namedLocations);
    void onFriendsUpdated(List<FriendLocation> namedLocations);
}
