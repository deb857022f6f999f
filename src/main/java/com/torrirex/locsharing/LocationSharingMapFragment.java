/*
 * Hosts a map screen that places a child MapFragment or FromToMapFragment in
 * R.id.fragmentContainer, chosen from the boolean and Navigable arguments the static factories
 * set, and overlays friends' locations as custom markers on that child's PelrolinDualMapView. On
 * resume it restarts a profile loader whose result supplies the user's own map icon, and it
 * registers the marker and map listeners. The friends location listener is registered only from
 * mapDidLoad, and only while LocationSharingControl is enabled. Each location update builds a new
 * FriendsIconProvider whose callback turns friends into markers and swaps them into the shared
 * CustomMarkersManager, replacing the previous set kept in lastSavedListFriends. On pause the
 * friend markers are removed from the manager, and icon loading and location updates are stopped.
 */
package com.torrirex.locsharing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.MainActivity;
import com.torrirex.custom.markers.CustomMarkersManager;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.AbsentLoginException;
import com.torrirex.locsharing.model.Backend;
import com.torrirex.locsharing.model.FriendLocation;
import com.torrirex.locsharing.model.FriendLocationUpdateListener;
import com.torrirex.locsharing.model.FriendsIconProvider;
import com.torrirex.locsharing.model.FriendsLocationMarker;
import com.torrirex.locsharing.model.LocationProvider;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.locsharing.model.ProfileLoader;
import com.torrirex.locsharing.model.UserNotRegisteredException;
import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.menu.FromToMapFragment;
import com.torrirex.menu.MapFragment;
import com.pelrolin.interfaces.ICustomMarker;
import com.pelrolin.interfaces.PelrolinCustomMarkersListener;
import com.pelrolin.interfaces.PelrolinDualMapViewListener;
import com.pelrolin.nav.interfaces.ILabel;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.view.PelrolinDualMapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSharingMapFragment extends Fragment implements MainActivity.onBackPressedListener {
    /**
     * Argument keys. KEY_NAVIGATE picks the FromToMapFragment child in onCreate.
     * KEY_NAVIGATE_TARGET and KEY_SHOW_TARGET carry a serialized Navigable. The parking, trip and
     * table-title entries reach the child through the same bundle, and KEY_PARKING_STATE is also
     * read by isMapFragmentCreateForParking.
     */
    private static final String KEY_NAVIGATE = "KEY_NAVIGATE";
    private static final String KEY_NAVIGATE_TARGET = "navigateto";
    private static final String KEY_SHOW_TARGET = "poitoshow";
    private static final String KEY_PARKING_STATE = "parkingstate";
    private static final String KEY_TRIP_STATE = "tripstate";
    private static final String KEY_TABLE_TITLE = "tableTitle";
    private final String TAG = getClass().getName();
    /**
     * Provider for the user's own icon, created when the profile loader finishes; it stays null
     * until a profile loads, which is why onPause checks it.
     */
    private FriendsIconProvider iconProvider;
    /**
     * One instance is reused across register and unregister, so removeFriendsListener receives the
     * same object that addFriendsListener got.
     */
    private SocketFriendsListener socketFriendsListener = new SocketFriendsListener();
    private final ProfileLoaderCallBack profileLoaderCallBack = new ProfileLoaderCallBack();
    //used for management of last set of custom markers(friends that display on each location update)
    private List<ICustomMarker> lastSavedListFriends = new ArrayList<>();
    /**
     * Child fragment manager captured by setBackStackListener so the back-stack callback can read
     * its entry count.
     */
    private FragmentManager fragmentManager;
    @Override
    public void setArguments(Bundle args) {
        Bundle pre = getArguments();
        if(pre != null) {
            pre.putAll(args);
        } else {
            super.setArguments(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child gets this fragment's whole argument bundle, so the navigateto and poitoshow
        // targets reach it. getMapView relies on the container holding one of these two types.
        // Recreated with saved state, the restored child is kept.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(savedInstanceState == null && isCreatedForNavigation()) {
            ft.add(R.id.fragmentContainer, FromToMapFragment.createViaBundleArguments(getArguments()),
                    FromToMapFragment.class.getName());
        } else if(savedInstanceState == null) {
            ft.add(R.id.fragmentContainer, MapFragment.createViaBundleArguments(getArguments()),
                    MapFragment.class.getName());
        }
        // Committed even when nothing was added, which is the case on recreation with saved state.
        ft.commit();
    }



    /**
     * Reads the flag set by createMapFragmentForParkingState; a fragment without arguments reports
     * false.
     */
    public boolean isMapFragmentCreateForParking() {
        return getArguments() != null &&
                getArguments().getBoolean(KEY_PARKING_STATE, false);
    }
    /**
     * Set by createFromToMapFragmentForPoi, createFromToMapFragmentForNavigable and
     * createFromToMapFragment; the static instanceOf helpers at the end of the class use it to
     * tell the two modes apart.
     */
    private boolean isCreatedForNavigation() {
        return getArguments() != null && getArguments().getBoolean(KEY_NAVIGATE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_sharing_map, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Lookup.getInstance().lookup(LocationSharingControl.class).isEnabled()) {
            //if feature is disabled do not waste energy on executing all these instructions
            getLoaderManager().restartLoader(0, null, profileLoaderCallBack);
        }
        ((MainActivity) getActivity()).lockSwipeToAllDrawer();
        // Both registrations depend on getMapView finding the child that onCreate's transaction
        // placed in the container.
        getMapView().registerCustomMarkerListener(listener);
        getMapView().registerListener(dualMapViewListener);
        // Adds a listener that resets the action bar title whenever the child back stack becomes
        // empty.
        setBackStackListener();
    }

    /**
     * Only mapDidLoad acts. The other map callbacks do nothing, and the three bubble factories
     * return null.
     */
    private PelrolinDualMapViewListener dualMapViewListener = new PelrolinDualMapViewListener() {
        @Override
        public void onPoiClick(IPoi iPoi) {
        }

        @Override
        public void onBubbleClick(IPoi iPoi) {
        }

        @Override
        public void onMultipointClick(IPoi iPoi) {
        }

        @Override
        public void onMapClick(LatLng latLng, String buildingId, int floor) {
        }

        @Override
        public void onMapLongClick(LatLng latLng, String buildingId, int floor) {
        }

        @Override
        public void onMapLongClick(ILocation iLocation) {
        }
        @Override
        public void mapDidLoad() {
            // Registering here rather than in onResume means friend updates, each of which ends in
            // getMapView().setCustomMarkers, start only after the map has loaded.
            if(Lookup.getInstance().lookup(LocationSharingControl.class).isEnabled())
                socketFriendsListener.register();
        }

        @Override
        public void mapDidLoadFloor(String campusId, String facilityId, int floorId) {
        }

        @Override
        public View aboutToOpenBubble(IPoi iPoi) {
            return null;
        }

        @Override
        public void onLabelClick(ILabel iLabel) {
        }

        @Override
        public View aboutToOpenUserBubble() {
            return null;
        }

        @Override
        public void onUserlocationClick() {
        }

        @Override
        public void onUserLocationBubbleClick() {
        }

        @Override
        public void onMyParkingMarkerClick() {
        }

        @Override
        public void onMyParkingBubbleClick() {

        }

        @Override
        public View aboutToOpenParkingBubble() {
            return null;
        }

        @Override
        public void onZoomChange(float zoom) {
        }

        @Override
        public void OnFloorChange(int floorId) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Removes this fragment's friend markers from the shared CustomMarkersManager, stops
        // loading of the user's icon and of friends' icons, and detaches from location updates;
        // onResume and mapDidLoad set these up again.
        clearCustomMarkersList();
        if(iconProvider != null)
        iconProvider.stopLoadingIcon();
        socketFriendsListener.unregister();
    }

    /**
     * Returns the mapView field of whichever child is in the container. Anything that is not a
     * MapFragment is cast to FromToMapFragment, so the container must hold one of the two when
     * this is called.
     */
    public PelrolinDualMapView getMapView() {
        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(curFragment instanceof MapFragment) {
            return ((MapFragment)curFragment).mapView;
        }
        return ((FromToMapFragment)curFragment).mapView;
    }

    /**
     * This listener handles both cases markerBubbleClick and markerClick.
     */
    private PelrolinCustomMarkersListener listener = new PelrolinCustomMarkersListener() {
        @Override
        public void onCustomMarkerClick(ICustomMarker customMarker) {
            // Only friend markers open a bubble; other markers kept by the shared manager are
            // ignored here.
            if(customMarker instanceof FriendsLocationMarker)
            getMapView().openCustomMarkerBubble(customMarker);
        }

        @Override
        public void onCustomMarkerBubbleClick(ICustomMarker customMarker) {
            // Turns the tapped friend into a Navigable destination; the cast in
            // convertMarkerIntoFriendLocation relies on the bubble belonging to a
            // FriendsLocationMarker, which onCreateCustomMarkerClick guarantees for the bubbles it
            // opens. In navigation mode the existing FromToMapFragment child updates its
            // destination in place and the bubble closes. Otherwise a new navigation-mode
            // LocationSharingMapFragment replaces this screen and left drawer item 2 is selected.
            Navigable navigable = new Navigable(convertMarkerIntoFriendLocation(customMarker));
            if(isCreatedForNavigation()) {
                FromToMapFragment tripFrag = (FromToMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragmentContainer);
                tripFrag.updateToTextView(navigable);
                getMapView().closeCustomMarkerBubble(customMarker);
            } else {
                SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.
                        createFromToMapFragmentForNavigable(navigable));
                ((MainActivity)getActivity()).selectLeftDrawer(2);
            }

        }

        @Override
        public View aboutToOpenCustomMarkerBubble(ICustomMarker customMarker) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with the map view as parent only for layout parameters, since attachToRoot
            // is false. The text is the friend's full name.
            View bubble = inflater.inflate(R.layout.test_view, getMapView(), false);
            ((TextView)bubble.findViewById(R.id.friend_bubble_text)).setText(
                    getBubbleTitleFromMarker(customMarker));
            return bubble;
        }
    };

    /**
     * Casts to FriendsLocationMarker and joins the names with a space, so firstName "Ann" and
     * lastName "Lee" give "Ann Lee". A null part appears as the text "null".
     */
    private String getBubbleTitleFromMarker(ICustomMarker marker) {
        FriendsLocationMarker friendsLocationMarker = (FriendsLocationMarker) marker;
        return friendsLocationMarker.firstName + " " + friendsLocationMarker.lastName;
    }

    /**
     * Copies the marker's id, names and location into a new FriendLocation. The marker's location
     * must be an AdvancedLocation, or the cast throws ClassCastException.
     */
    private FriendLocation convertMarkerIntoFriendLocation(ICustomMarker marker) {
        FriendsLocationMarker friendsLocationMarker = (FriendsLocationMarker) marker;
        return new FriendLocation(friendsLocationMarker.getId(), null,
                friendsLocationMarker.firstName, friendsLocationMarker.lastName,
                (AdvancedLocation) friendsLocationMarker.location);
    }

    /**
     * Receives friend location updates from the LocationProvider found through Lookup. It keeps
     * the icon provider of the latest update so it can be stopped when a newer update arrives or
     * on unregister.
     */
    private class SocketFriendsListener implements FriendLocationUpdateListener {
        FriendsIconProvider friendsIconProvider;

        void register() {
            Log.d(TAG, "register on SocketFriendListener");
            LocationProvider locationProvider = Lookup.getInstance().lookup(LocationProvider.class);
            locationProvider.addFriendsListener(this);
        }
        void unregister() {
            Log.d(TAG, "unregister on SocketFriendListener");
            LocationProvider locationProvider = Lookup.getInstance().lookup(LocationProvider.class);
            locationProvider.removeFriendsListener(this);
            if(friendsIconProvider != null)
            friendsIconProvider.stopLoadingFriendsIcons();
        }

        /**
         * Changes to the friend list are ignored; markers are refreshed only from
         * onLocationUpdate.
         */
        @Override
        public void onFriendsUpdated(List<FriendLocation> list) {

        }

        @Override
        public void onLocationUpdate(List<FriendLocation> list) {
            convertAndDisplayMarkers(list);
        }

        private void convertAndDisplayMarkers(List<FriendLocation> list)  {
            final Map friendLocation = convertListFriendLocationIntoMap(list);
            // An empty update sets an empty marker list on the map view without touching
            // CustomMarkersManager or the current icon provider.
            if(friendLocation.isEmpty()) {
                //in case the friend list is empty
                getMapView().setCustomMarkers(new ArrayList<ICustomMarker>());
                return;
            }
            // The previous update's provider is stopped before being replaced, so only the newest
            // provider stays referenced and reachable from unregister.
            if(friendsIconProvider != null)
                friendsIconProvider.stopLoadingFriendsIcons();
            friendsIconProvider = new FriendsIconProvider(friendLocation, getActivity()) {
                // A fresh list for each provider; because every update creates a new provider,
                // markers from earlier updates are not carried into it.
                private List<ICustomMarker> listMarkers = new ArrayList<>();
                @Override
                public void onIconIsReady(Bitmap bitmap) {
                }

                @Override
                public void onFriendIconIsReady(Object item, Bitmap bitmap, boolean inProcess) {
                    FriendsLocationMarker marker = new FriendsLocationMarker((FriendLocation) item, bitmap);
                    listMarkers.add(marker);
                    Log.d(TAG, "add marker : " +marker.toString()
                            + " inProcess " + inProcess + " friend location size " + friendLocation.size());
                    // Markers are published only when the provider reports inProcess as false.
                    // Callbacks with true only add to listMarkers, so two true callbacks followed
                    // by one false callback publish all three markers together.
                    if (!inProcess) {
                        setFriendsCustomMarkersWithReplace(listMarkers);
                        Log.d(TAG, "setCustomMarkers");
                    }
                }
            };
            friendsIconProvider.loadIcons();
        }

    }

    /**
     * Keys are the FriendLocation objects and values their icon URLs; onFriendIconIsReady casts
     * the item it receives back to FriendLocation. Entries that FriendLocation's equality treats
     * as equal collapse into one key, and an empty list gives an empty map.
     */
    private Map<Object, String> convertListFriendLocationIntoMap(List<FriendLocation> list) {
        Map<Object,String> map = new HashMap<>();
        for(FriendLocation location: list) {
            map.put(location,location.getIconUrl());
        }
        return map;
    }

    //markers that replace existing markers
    private void setFriendsCustomMarkersWithReplace(List<ICustomMarker> newFriendsMarkers) {
        CustomMarkersManager markerManager = CustomMarkersManager.getInstance();
        // The previous set is removed before the new one is added, so older friend markers are not
        // left in the shared manager. The map then receives the manager's full list, so markers
        // added by other code stay on the map.
        markerManager.removeCustomMarkers(lastSavedListFriends);
        markerManager.addCustomMarkers(newFriendsMarkers);
        // Remembered so that the next update and onPause can remove these same objects.
        lastSavedListFriends = newFriendsMarkers;
        getMapView().setCustomMarkers(markerManager.getCustomMarkers());
    }

    /**
     * Updates only the manager; the markers already set on the map view are not reset here.
     */
    private void clearCustomMarkersList() {
        CustomMarkersManager.getInstance().removeCustomMarkers(lastSavedListFriends);
    }


    /**
     * Loads the user's own profile using Backend.MY_PROFILE_FLAG. A missing login or registration
     * ends silently, an IOException goes to ExceptionHandler, and any other result is cast to
     * Profile. Its iconUrl feeds a provider whose onIconIsReady sets the map's user icon.
     */
    class ProfileLoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {

        @Override
        public android.content.Loader<Object> onCreateLoader(int id, Bundle args) {
            return new ProfileLoader(getActivity(), Backend.MY_PROFILE_FLAG);
        }

        @Override
        public void onLoadFinished(android.content.Loader<Object> loader, Object data) {
            if (data instanceof AbsentLoginException) {
                return;
            } else if (data instanceof UserNotRegisteredException) {
                return;
            } else if (data instanceof IOException) {
                Lookup.getInstance().lookup(ExceptionHandler.class)
                        .handleUserAwareException((IOException) data);
                return;
            }
            Profile myProfile = (Profile)data;
            // Held in the field so that onPause can stop this provider.
            iconProvider = new FriendsIconProvider(myProfile.iconUrl, getActivity()) {
                @Override
                public void onIconIsReady(Bitmap bitmap) {
                    getMapView().setUserIcon(bitmap);
                }

                @Override
                public void onFriendIconIsReady(Object item, Bitmap bitmap, boolean inProcess) {

                }
            };
        }

        @Override
        public void onLoaderReset(android.content.Loader<Object> loader) {

        }
    }

    /**
     * Called from onDestroy. It reopens the left drawer and locks the right map-filters drawer,
     * undoing the lock on all drawers that onResume applied.
     */
    private void safeLockActivityDrawer() {
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.unlockLeftDrawer();
        mainActivity.lockRightDrawerMapFilters();
    }



    @Override
    public boolean isSuccessfullyBackFromInternalStack() {
        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(curFragment instanceof FromToMapFragment)
            return ((FromToMapFragment)curFragment).isSuccessfullyBackFromInternalStack();
        return false;
    }

    private void setBackStackListener() {
        fragmentManager = getChildFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the child back stack empties, the action bar title goes back to the
                // navigationradio string.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.navigationradio));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears any simulated location through SimulationHelper and restores the drawer locks
        // before the fragment is destroyed.
        Lookup.getInstance().lookup(SimulationHelper.class).resetSimulatedLocation();
        safeLockActivityDrawer();
        super.onDestroy();
    }

    /**
     * In the factories below, the show variants put a Navigable under poitoshow and the navigate
     * variants put one under navigateto. Only the three FromTo variants set KEY_NAVIGATE, which
     * onCreate uses to choose FromToMapFragment.
     */
    public static LocationSharingMapFragment createMapFragmentForPoi(IPoi poi) {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SHOW_TARGET, Navigable.wrapPoi(poi));
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LocationSharingMapFragment createFromToMapFragmentForPoi(IPoi poi) {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NAVIGATE_TARGET, Navigable.wrapPoi(poi));
        bundle.putBoolean(KEY_NAVIGATE, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LocationSharingMapFragment createMapFragmentFromNavigableToPoiShow(Navigable navigable) {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SHOW_TARGET, navigable);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts a navigateto target without KEY_NAVIGATE, so onCreate adds a MapFragment rather than a
     * FromToMapFragment; the target still reaches that child through the bundle.
     */
    public static LocationSharingMapFragment createMapFragmentFromNavigableToNavigateTo(Navigable navigable) {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NAVIGATE_TARGET, navigable);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LocationSharingMapFragment createFromToMapFragmentForNavigable(Navigable navigable) {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NAVIGATE_TARGET, navigable);
        bundle.putBoolean(KEY_NAVIGATE, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LocationSharingMapFragment createMapFragmentForParkingState() {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_PARKING_STATE, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LocationSharingMapFragment createMapFragmentForTripState() {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_TRIP_STATE, true);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static LocationSharingMapFragment createMapFragmentForTripStateWithTable(String tableTitle) {
        // A null title is rejected with NullPointerException before any fragment is built.
        if(tableTitle == null)
            throw new NullPointerException("Don't know if this method can work with tableTitle == null");
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_TRIP_STATE, true);
        bundle.putString(KEY_TABLE_TITLE, tableTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, isCreatedForNavigation is false, and onCreate adds a MapFragment created
     * from a null bundle.
     */
    public static LocationSharingMapFragment createMapFragment() {
        return new LocationSharingMapFragment();
    }

    public static LocationSharingMapFragment createFromToMapFragment() {
        LocationSharingMapFragment fragment = new LocationSharingMapFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_NAVIGATE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets callers holding a plain Fragment tell the two modes apart; any other fragment type
     * returns false from both helpers.
     */
    public static boolean instanceOfMapFragment(Fragment fragment) {
        return (fragment instanceof LocationSharingMapFragment &&
                !((LocationSharingMapFragment)fragment).isCreatedForNavigation());
    }

    public static boolean instanceOfFromToMapFragment(Fragment fragment) {
        return (fragment instanceof LocationSharingMapFragment &&
                ((LocationSharingMapFragment)fragment).isCreatedForNavigation());
    }

}
