/*
 * Loads the user's friend profiles in the background and attaches any friend locations last pushed
 * by the LocationProvider. While started, the loader listens for friend updates; each update
 * caches the received list and signals a content change, and the next loadInBackground fetches
 * friends through Backend, copies matching locations onto them and returns the list. Failures are
 * returned rather than thrown, so the result is either an ArrayList of FriendProfile or the
 * IOException or AbsentLoginException itself.
 */
package com.torrirex.locsharing.model;

import android.content.Context;
import android.util.Log;

import apputils.Lookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendsLoader extends CustomAsyncLoader {


    private List<FriendLocation> cachedLastReceivedListLocations;
    private Context context;
    /**
     * Resolved through Lookup when the loader is constructed, so a LocationProvider must be
     * registered by then.
     */
    private LocationProvider provider = Lookup.getInstance().lookup(LocationProvider.class);
    private static final String TAG = FriendsLoader.class.getName();

    public FriendsLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Log.d(TAG,"startLoader");
        // Registration lasts from start until reset; stopping alone does not remove the listener.
        provider.addFriendsListener(friendsUpdateLocationListener);
    }

    @Override
    protected void onReset() {
        super.onReset();
        Log.d(TAG,"resetLoader");
        provider.removeFriendsListener(friendsUpdateLocationListener);
    }

    @Override public Object loadInBackground() {
        try {
            Log.d(TAG, "Loading, time stamp: " + cachedLastReceivedListLocations);
            Backend backend = new Backend(getContext());
            ArrayList<FriendProfile> friendsList = backend.loadMyFriends();

            // Before the first friends update there is no cached list, and profiles are returned
            // without locations.
            if(this.cachedLastReceivedListLocations != null) {
                modifyCurrentFriendsListAddedLocationsIfExist(friendsList, cachedLastReceivedListLocations);
            }
            return friendsList;
        } catch (IOException  e) {
            // The exception is the result value, so the consumer of the result must check its
            // type.
            return e;
        } catch (AbsentLoginException e) {
            return e;
        }
    }

    private void modifyCurrentFriendsListAddedLocationsIfExist(List<FriendProfile> friendProfiles, List<FriendLocation> friendLocations) {
        for(FriendProfile friendProfile : friendProfiles) {
            friendProfile.setFriendLocationIfExistOnFriendLocationList(friendLocations);
        }
    }

     /**
      * Only onFriendsUpdated has an effect; plain location updates are ignored by this loader.
      */
     private FriendLocationUpdateListener friendsUpdateLocationListener = new FriendLocationUpdateListener() {
        @Override
        public void onLocationUpdate(List<FriendLocation> namedLocations) {

        }

        @Override
        public void onFriendsUpdated(List<FriendLocation> namedLocations) {
            Log.d(TAG,"onFriendsUpdate");
            // Replaces the whole cached list; friends missing from it get a null location on the
            // next load.
            cachedLastReceivedListLocations = namedLocations;
            onContentChanged();

        }
    };
}
