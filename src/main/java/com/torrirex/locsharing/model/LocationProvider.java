/*
 * Keeps the latest friend locations received over the socket connection and passes them to
 * registered FriendLocationUpdateListeners. The socket listener is attached while at least one
 * listener is registered and detached when the last one leaves. Each incoming message goes through
 * processRawFriendsLocations, which compares it with the cached list. onFriendsUpdated fires when
 * the set of friends changes, and onLocationUpdate fires when any entry differs. A newly added
 * listener is sent the cached list at once, if that list is younger than five minutes.
 */
package com.torrirex.locsharing.model;

import android.util.Log;

import apputils.Lookup;

import com.torrirex.locsharing.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationProvider {
	
	/**
	 * The tag is the runtime class name, so log lines from a subclass carry the subclass name.
	 */
	private String TAG = getClass().getName();
	
	private LocationFilter filter = new LocationFilter();
	/**
	 * Listeners are notified in registration order; addFriendsListener rejects an entry already
	 * present by equals.
	 */
	private List<FriendLocationUpdateListener> listeners = new ArrayList<>();
	private final SocketCommunication socketCommunication;
	
	public LocationProvider(SocketCommunication socketCommunication) {
		super();
		this.socketCommunication = socketCommunication;		
	}

	public void addFriendsListener(FriendLocationUpdateListener listener) {
		// Only a newly added listener triggers the cached replay. Adding the same listener again
		// skips the replay but still reaches the socket registration below.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			Log.d(TAG, "addListener on LocationProvider " + listener.toString());
			List<FriendLocation> cachedFriendsLocations = locationDataCache.getCachedFriendsLocations();
			if (cachedFriendsLocations != null) {
				Log.d(TAG, "locationDataCache.getCachedFriendsLocations() != null");
				notifyAllListenersAboutFriendListIsChanged(cachedFriendsLocations);
				notifyAllListenersAboutFriendsStateIsChanged(cachedFriendsLocations);
			}
		}
		if (!listeners.isEmpty()) {
			try {
				// This runs on every add call while the list is non-empty. An AbsentLoginException
				// is reported through ExceptionHandler instead of propagating, and the listener
				// stays registered locally.
				socketCommunication.addMessageReceiveListener(rawFriendsLocationsListener);
			} catch (AbsentLoginException e) {
				Lookup.getInstance().lookup(ExceptionHandler.class).handlePossibleException(e);
			}
			Log.d(TAG, "listen location from socket communication");
		}		
	}

	public void removeFriendsListener(FriendLocationUpdateListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
			Log.d(TAG, "removeListener LocationProvider " + listener.toString());			
		}
		// The provider detaches from the socket only once the last listener is gone.
		if (listeners.isEmpty()) {
			socketCommunication.removeMessageReceiveListener(rawFriendsLocationsListener);
			Log.d(TAG, "remove listener from socket communication");
		}
	}
	
	/**
	 * Shared by the add path and the message path; an expired cache reads as null in both.
	 */
	final LocationDataCache locationDataCache = new LocationDataCache();
	
	void processRawFriendsLocations(List<FriendLocation> friendsLocations) {
		// Null means nothing has been cached yet or the cache has aged out. The message is then
		// treated as first data, and both notifications fire with no comparison.
		if (locationDataCache.getCachedFriendsLocations() == null) {
			locationDataCache.setCachedFriendsLocations(friendsLocations);
			Log.d(TAG, "locationDataCache.getCachedFriendsLocations() != null && "
					+ "processRawFriendsLocations get first data and caching it");
			notifyAllListenersAboutFriendListIsChanged(friendsLocations);
			notifyAllListenersAboutFriendsStateIsChanged(friendsLocations);
		} else {			
			// The filter compares against the previous list, so it must run before the cache is
			// overwritten with the new one.
			filter.filterLocation(friendsLocations, locationDataCache.getCachedFriendsLocations());
			locationDataCache.setCachedFriendsLocations(friendsLocations);
		}
	}
		
	class LocationDataCache {
		private List<FriendLocation> cachedFriendsLocations;
		private long lastSetDataTime;
		/**
		 * 1000 ms * 5 * 60 = 300000 ms, that is five minutes.
		 */
		private final int timeLimit = 1000*5*60;
		
		/**
		 * Stores the given list reference and stamps it with wall-clock time; age is measured from
		 * the most recent set.
		 */
		void setCachedFriendsLocations(List<FriendLocation> friendsLocations) {
			this.cachedFriendsLocations = friendsLocations;
			Date currentTime = new Date(System.currentTimeMillis());
			Log.d(TAG, "setCachedFriendsLocations caching locations on LocationDataCache " +
					 "with currentTime is " + currentTime.getTime());
			this.lastSetDataTime = currentTime.getTime();
		}
		
		List<FriendLocation> getCachedFriendsLocations() {
			Date currentTime = new Date(System.currentTimeMillis());
			Log.d(TAG, "getCachedFriendsLocations with current time " 
					+ " is " + currentTime.getTime() + ", lastSetTime is " + this.lastSetDataTime);
			long current = currentTime.getTime();
			// Reading also expires the cache. For example, set at t=1000 and read at t=301001: the
			// difference 300001 exceeds 300000, so the list is dropped and null is returned.
			// Before any set, lastSetDataTime is 0, so the difference is the whole epoch time.
			if (current - this.lastSetDataTime > timeLimit) {
				this.cachedFriendsLocations = null;
			}
			return cachedFriendsLocations;
		}
	}
	
	private class LocationFilter {
		private void filterLocation(List<FriendLocation> friendsLocations, List<FriendLocation> cachedFriendsLocations) {
			Log.d(TAG, "filterLocation");
			// The lists count as the same friends when they have equal size and every cached entry
			// is found in the new list by containsInList. Only then does containsAll, which uses
			// equals, decide whether onLocationUpdate alone fires. Example: cached [A, B] and new
			// [A, B2], where B2 passes containsInList for B but is not equal to it, gives only the
			// state notification. A size change gives both notifications.
			if (cachedFriendsLocations.size() == friendsLocations.size() 
					&& isSameElementsOnTheLists(cachedFriendsLocations, friendsLocations)) {
				if (!cachedFriendsLocations.containsAll(friendsLocations)) {					
					notifyAllListenersAboutFriendsStateIsChanged(friendsLocations);
				}
			} else {
				notifyAllListenersAboutFriendListIsChanged(friendsLocations);
				notifyAllListenersAboutFriendsStateIsChanged(friendsLocations);
			}
		}
		
		private boolean isSameElementsOnTheLists(List<FriendLocation> cachedFriendsLocations, List<FriendLocation> friendsLocations) {
			boolean contains = true;
			// Stops at the first cached entry that is missing from the new list. An empty cached
			// list yields true.
			for (FriendLocation cashedFriendLocation : cachedFriendsLocations) {
				if (!cashedFriendLocation.containsInList(friendsLocations)) {
					contains = false;
					break;
				}
			}
			return contains;
		}
	}

	/**
	 * Calls each listener synchronously on the calling thread, in list order.
	 */
	private void notifyAllListenersAboutFriendListIsChanged(List<FriendLocation> friendsLocations) {
		Log.d(TAG, "notifyAllListenersAboutFriendListIsChanged");
		for (FriendLocationUpdateListener listener : listeners) {
			listener.onFriendsUpdated(friendsLocations);
		}		
	}
	
	private void notifyAllListenersAboutFriendsStateIsChanged(List<FriendLocation> friendsLocations) {
		Log.d(TAG, "notifyAllListenersAboutFriendsLocationsIsChanged");
		for (FriendLocationUpdateListener listener : listeners) {
			listener.onLocationUpdate(friendsLocations);
		}
	}
	

	/**
	 * Subscribes to socket messages of type "friendLocation". The same instance is passed to both
	 * add and remove, so removal matches what was added.
	 */
	private RawFriendsLocationsListener rawFriendsLocationsListener = new RawFriendsLocationsListener("friendLocation") {
		@Override
		protected void onSocketEvent(List<FriendLocation> friendsLocations) {
			processRawFriendsLocations(friendsLocations);
		}

		@Override
		protected void onSocketClosedEvent() {
			// A closed socket only shows a toast. The cache is kept, so new listeners still get
			// the last data until it expires.
			Lookup.getInstance().lookup(ExceptionHandler.class).showToast("Network connection has lost. Current data can be irrelevant.");				
		};		
	};	
	
}
