/*
 * Shows a map with From and To fields. The user picks each end through a search fragment laid over
 * the map on the child back stack, and the map then shows a route between them, or only a
 * destination marker in no-location mode when there is no start. The chosen ends are written to
 * AppSettingsHolder as start and destination, so onCreateView can restore the field texts and the
 * route when the view is built again. Each delivered location refreshes the play-media button and,
 * in development mode, the geofence readout. Geofence zone entries open campaign banners that
 * Timer tasks close again later. Lifecycle calls are passed on to the map view.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apputils.AppSettingsHolder;
import apputils.Lookup;
import apputils.MapStateHolder;
import apputils.SmartFragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.MainActivity;
import com.torrirex.banners.BannerObject;
import com.torrirex.banners.BannersContainer;
import com.torrirex.banners.CampaignView;
import com.torrirex.beacons.ScannerFragment;
import com.torrirex.custom.markers.CustomMarkersManager;
import com.torrirex.dual.NavigationAppsDialog;
import com.torrirex.dual.NavigationDialog;
import com.torrirex.dual.OffCampusDialog;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.interfaces.GoogleNavigationListener;
import com.torrirex.interfaces.MyTripMenuObjListener;
import com.torrirex.locationutils.LocationFinder;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.locsharing.sdk.AdvancedProjectConf;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.nav.utils.MultiNavUtils;
import com.torrirex.navigation.GoogleNavigationUtil;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.search.FavoritesFragment;
import com.torrirex.search.NewPoiDetailsFragment;
import com.torrirex.search.PoiWebsiteFragment;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.search.SearchFragment;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.views.MapState;
import com.pelrolin.geofence.GeoFenceObject;
import com.pelrolin.geofence.ZoneDetection;
import com.pelrolin.interfaces.ICustomMarker;
import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.interfaces.PelrolinDualMapViewListener;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.enums.ProjectLocationType;
import com.pelrolin.nav.interfaces.ILabel;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.Analytics;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.geofencing.GeoFencingUtils;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoisUtils;
import com.pelrolin.sdk.setting.SettingsProvider;
import com.pelrolin.sdk.view.PelrolinDualMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers as listener for map view events, Google navigation end, geofence zones, the trip menu,
 * location fixes and back presses. Many of these callbacks are left empty.
 */
public class FromToMapFragment extends BaseFragment implements PelrolinDualMapViewListener, GoogleNavigationListener, ZoneDetection, MyTripMenuObjListener, MyLocationListener, MainActivity.onBackPressedListener{

    /**
     * The number of one-second ticks the play-media button stays visible. The counter starts at 10
     * and drops by one per tick while the button shows. The 11th tick, about 10 s after the 1 ms
     * start delay, finds it at 0, hides the button and resets the counter.
     */
    private static int HIDE_PLAY_MEDIA_BTN_PERIOD_IN_SECONDS = 10;

    View rootView;
    public Dialog dialog;
    public PelrolinDualMapView mapView;
    /**
     * Marker returned by showDestinationMarker when no-location mode has no start. It is removed
     * before every new navigation, on refresh and on destroy.
     */
    private ICustomMarker destinationMarkerForNoLocation;
    /**
     * The last non-empty media POI list. It is replaced only when a newer list differs in size or
     * in the id at some position.
     */
    public List<IPoi> playMediaPoiList = null;
    private ImageView searchIconTo,searchIcomFrom,insImageView,playMediaButton,showmylocation,showDestination;
    private TextView fromTextView, toTextView,insTextView;
    private RelativeLayout floorPickerLL, goNavBtn, refreshBtn;
    private ImageButton showmenuIB;
    private FrameLayout liveTrackingLayout,geofenceInputLayout;
    private TextView geofenceInputText;
    CampaignView campaignView;
    private Timer bannerstimer,hidePlayMediaButtonTimer;
    private TimerTask hidePlayMediaButtonTimerTask;
    /**
     * A Handler bound to the looper of the thread that builds the fragment. Timer threads post
     * their view changes through it.
     */
    private Handler mhidePlayMediaButtonTimerHandler = new Handler();;
    private Navigable currentPoi;
    /**
     * Set to 0 when the To search opens and to 1 when the From search opens. Both update methods
     * reset it to null after a pick.
     */
    public Integer fromToChecker = null;
    String[] floorstxtArr = null;
    private LinearLayout saveParkingLayout = null, navigateToParkingLayout = null;
    private MyTripMenuObj mytripmenu = null;
    /**
     * All three flags start false. bannersONOFF becomes true on the first zone entry and gates the
     * banner timers. isMyCurrentPosition tells projectLocationTypeChecker whether the start is the
     * user's own position.
     */
    private boolean isMyCurrentPosition, bannersONOFF,isDisplayWelcomeBanner = false;
    /**
     * Ticks left before the play-media button hides. A timer restart does not reset it, so it
     * carries on from its current value.
     */
    private int currentHidePlayMediaButtonCounter = HIDE_PLAY_MEDIA_BTN_PERIOD_IN_SECONDS;
    /**
     * Development-mode geofence tracking. inGeofences holds the zone ids the user is inside,
     * without duplicates. outGeofences maps each exited id to its exit time in ms, which
     * manageTriggers uses for a 5 s display window.
     */
    private List<String> inGeofences = new ArrayList<String> ();
    private HashMap<String,Long> outGeofences = new HashMap<String,Long>();
    private RecyclerView recyclerView;
    /**
     * The current route ends. When poiFrom is null, the route starts from the user's location.
     */
    private Navigable poiFrom = null, poiTo = null;
    private Integer historyCount = null;
    boolean isCancelClick = false;
    private boolean isGoClick = false;
    /**
     * The floor id last reported by mapDidLoadFloor. The floor picker is rebuilt with it whenever
     * an end changes.
     */
    private int presentFloor= 0;
    List<Intent> mapsIntentsLists = new ArrayList<Intent>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_from_to_map, container, false );
        // The map view's own floor picker is turned off. This fragment fills recyclerView with its
        // own floor list in updateFloorPicker.
        SettingsProvider.getInstance().setFloorPickerVisibility(false);
        ((MainActivity) getActivity()).selectnTab(MainActivity.HIDDEN_TAB);
        ((MainActivity) getActivity()).enableTitlePadding(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_floor_from);

        showmenuIB = (ImageButton) rootView.findViewById(R.id.showtripmenubtn);

        geofenceInputLayout = (FrameLayout)rootView.findViewById(R.id.geofenceInputLayout);
        geofenceInputText = (TextView)rootView.findViewById(R.id.geofenceInputText);
        // The geofence in/exit text overlay is shown only in development mode. manageTriggers
        // fills it only then as well.
        if (PropertyHolder.getInstance().isDevelopmentMode()){
            geofenceInputLayout.setVisibility(View.VISIBLE);
        }

        showDestination = (ImageView)rootView.findViewById(R.id.showDestination);

        goNavBtn = (RelativeLayout) rootView.findViewById(R.id.button_go);
        goNavBtn.setOnClickListener(startNavBtnListener);

        fromTextView = (TextView) rootView.findViewById(R.id.textView_from);
        fromTextView.setOnClickListener(fromTextViewListener);

        playMediaButton = (ImageView) rootView.findViewById(R.id.play_poi_media);
        playMediaButton.setVisibility(View.INVISIBLE);
        playMediaButton.setOnClickListener(playMediaListener);

        liveTrackingLayout = (FrameLayout) rootView.findViewById(R.id.bottom_live_tr_dis_layout);
        floorPickerLL = (RelativeLayout) rootView.findViewById(R.id.floor_picker_layout);

        searchIcomFrom = (ImageView) rootView.findViewById(R.id.search_icon_from);
        searchIconTo = (ImageView) rootView.findViewById(R.id.search_icon_to);
        refreshBtn = (RelativeLayout) rootView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(refreshTextViewListener);
        toTextView = (TextView) rootView.findViewById(R.id.textView_to);

        // createLayouts has to run first. It assigns mapView, campaignView and showmylocation,
        // which createlisteners and the map calls below dereference.
        createLayouts();
        createlisteners();
        setHasOptionsMenu(true);

        // The view's savedInstanceState is passed to the map view. Registering this fragment lets
        // the map callbacks reach it, and the location subscription feeds onLocationDelivered.
        mapView.showSwitchFloorMarkers(true);
        mapView.onCreate(savedInstanceState);
        mapView.registerListener(this);
        PelrolinLocationProvider.getInstance().subscribeForLocation(this);
        historyCount = SmartFragmentManager.getInstance().getHistory().size();

        // The fallback blue is kept when the configured background colour is missing or cannot be
        // parsed. parseColor throws on unknown strings.
        int mainColor = Color.parseColor("#2c90d4");
        try {
            mainColor = Color.parseColor(HomeActionContainer.getInstance().getBackgroundcolor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The route colour comes from the home screen configuration. Any failure only prints
            // the stack trace.
            String pathcolor = HomeActionContainer.getInstance().getPathcolor();
            SettingsProvider.getInstance().setRouteColor(pathcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "navigateto" argument supplies a destination that takes priority over a saved one.
        Bundle extras = this.getArguments();
        Boolean isTripMenuOpen = Boolean.valueOf(false);

        mytripmenu = (MyTripMenuObj) rootView.findViewById(R.id.mytripmenuTable);
        mytripmenu.registerListener(this);

        GoogleNavigationUtil.getInstance().registerListener(this);
        Navigable navigable = null;
        if (extras != null) {
            navigable = (Navigable) extras.getSerializable("navigateto");
            Navigable navigableToShow = (Navigable) extras.getSerializable("poitoshow");

            boolean savePark = extras.getBoolean("parkingstate");

            Boolean tripState = Boolean.valueOf(extras.getBoolean("tripstate"));
        }

       // A destination passed as an argument clears any multi-POI trip route, shows all POIs again
       // and is saved as the navigation destination, so the screen survives being rebuilt. Without
       // it, a previously saved destination is used instead.
       if (navigable != null){
            mapView.removeMultiPoiRoute();
            mapView.showAllPois();
            currentPoi = navigable;
            poiTo = navigable;
            AppSettingsHolder.getInstance().setPoiForNavigation(poiTo);
        }else if(AppSettingsHolder.getInstance().getPoiForNavigation() != null){
           searchIconTo.setVisibility(View.GONE);
           poiTo =  AppSettingsHolder.getInstance().getPoiForNavigation();
        }
        // In full-location projects the From field starts as the current-position label. The
        // save-parking dialog appears once per process, only when a parking POI lies within 50 m.
        // openParkingDialog sets the static flag that blocks it afterwards.
        if(PropertyHolder.getInstance().getProjectLocationType() == ProjectLocationType.FULL_LOCATION){
            restorePoiFromTextIntoTextView(getActivity().getResources().getString(R.string.my_current_position));
            if(MainActivity.isSaveParking != true && parkingLotChecker() == true){
                openParkingDialog();
            }
            isMyCurrentPosition = true;
            // With a destination, a saved start is restored and simulated. After a 1000 ms delay
            // the tab bar is hidden, any route is stopped, and either the navigation-apps dialog
            // opens or the on-map route starts. The delayed code checks getActivity for null
            // because the fragment may be detached by then.
            if(poiTo != null) {
                restorePoiToTextIntoTextView(poiTo);
                poiFrom = AppSettingsHolder.getInstance().getPoiForStartNavigation();
                if(poiFrom != null) {
                    restoreSimulationPoiFrom(poiFrom);
                    restorePoiFromTextIntoTextView(poiFrom);
                }
                showDestination.setImageResource(R.drawable.navigate_mapscreen_bw);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = (MainActivity)getActivity();

                        if (mainActivity != null){
                            mainActivity.setTabHostVisible(false);
                        }
                        mapView.stopNavigation();
                        // The apps dialog opens only when MapFragment.distanceChecker returns true
                        // for the destination. Otherwise the map centres on the user and the route
                        // is drawn.
                        if (MapFragment.distanceChecker(poiTo.getLocation())){
                            openNavigationDialog();
                        } else {
                            MainActivity mainactivity = (MainActivity) getActivity();
                            if(mainactivity != null){
                                mainactivity.setTabHostVisible(false);
                            }
                            mapView.showMyLocation();
                            startNavigation(poiFrom, poiTo);
                        }
                    }
                }, 1000);
            } else {
                // Without a destination there is nothing to navigate to, so the Go button is
                // hidden.
                goNavBtn.setVisibility(View.GONE);
                MapState mapState = MapStateHolder.getInstance().getMapState();

                if (mapState != null){
                    if (mapState.getMapMode() != null){
                        LocationMode mapMode = mapState.getMapMode();

                        if (mapMode == LocationMode.INDOOR_MODE){
                        }
                    }
                }
            }
        } else {
            // For other location types, the argument destination is routed first. The route is
            // then cleared, and restoreNavigationRouteInNoLocationMode re-reads both saved ends,
            // which already include that destination, and draws the route again.
            if (navigable != null){
                startNavigation(null, navigable);
            }
            eraseLastRouteAndHideGoButton();
            restoreNavigationRouteInNoLocationMode();
        }
        // bannersONOFF is false on a new fragment. startcampain therefore schedules the first
        // banner only if a zone entry has already switched banners on.
        BannersContainer.getInstance().init(getActivity());
        startcampain();
        List<String> geofencesTypes = new ArrayList<String>();
        geofencesTypes = PelrolinDataProvider.getGeofencesTypes();
        // The geofence service subscription, and so onZoneEnter and onZoneExit, happens only when
        // the data provider lists at least one geofence type.
        if (geofencesTypes != null && !geofencesTypes.isEmpty()){
            GeoFencingUtils.subscribeToService(this, geofencesTypes);
        }
        if (navigable != null) {
            restorePoiToTextIntoTextView(navigable);
        }
        // The To click listener is set after the field text has been restored.
        toTextView.setOnClickListener(toTextViewListener);
        // Called last, once isMyCurrentPosition has its final value for this view.
        projectLocationTypeChecker();
        ((MainActivity) getActivity()).createMapFilter();
        return rootView;
    }

    /**
     * Schedules a single run of ShowTimerMethod after 15000 ms on the timer's own thread.
     * ShowTimerMethod then opens the banner and schedules its hiding.
     */
    private void startcampain() {
        if (bannersONOFF) {
            bannerstimer = new Timer();
            bannerstimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ShowTimerMethod();
                }
            }, 15000);
        }
    }

    /**
     * In simulation, the parking route starts from the last known location, and nothing happens
     * when there is none. Otherwise the map centres on the user before navigating to the saved
     * parking.
     */
    private void navigateToParking() {
        if (Lookup.getInstance().lookup(SimulationHelper.class).getConfiguredSimulatingState()) {
            ILocation last = LocationFinder.getInstance().getCurrentLocation();
            if (last != null) {
                mapView.simulateNavigationToParking(last);
                mapView.showMyLocation();
            }
        } else {
            mapView.showMyLocation();
            mapView.navigateToParking();
        }
    }


    /**
     * The trip menu button is wired only if the trip list is non-empty when the view is built.
     * Items added later do not wire it. A long press on the my-location button opens the beacon
     * scanner in development mode.
     */
    private void createlisteners() {
            showmylocation.setOnClickListener(showMyLocationListener);
            campaignView.setOnClickListener(campaignListener);
           if(!SearchDataHolder.getInstance().getMytrip().isEmpty()){
            showmenuIB.setOnClickListener(showmenuListener);
        }
        showmylocation.setOnLongClickListener(ScannerListener);
    }


    /**
     * The first button saves the current location as parking and centres on it. Continuing or
     * cancelling does nothing. The dialog cannot be dismissed by touching outside.
     */
    private void openParkingDialog() {
        NavigationDialog dialog = NavigationDialog.newInstance(getString(R.string.save_parking_message), getString(R.string.save_and_continue), getString(R.string.just_continue));
        dialog.setListener(new NavigationDialog.Listener() {
            @Override
            public void firstButtonClick() {
                mapView.setCurrentLocationAsParking();
                mapView.showMyLocation();
            }

            @Override
            public void secondButtonClick() {
            }

            @Override
            public void cancelButtonClick() {
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "new_parking_dialog");
        // Set as soon as the dialog is shown, whatever the user answers, so onCreateView does not
        // offer it again.
        MainActivity.isSaveParking = true;
    }


    /**
     * Looks up the views that createlisteners and the map code use. It has to run before either of
     * them.
     */
    private void createLayouts() {
        mapView = (PelrolinDualMapView) rootView.findViewById(R.id.map1);
        campaignView = (CampaignView) rootView.findViewById(R.id.campaignview);
        showmylocation = (ImageView) rootView.findViewById(R.id.showMyLocation);
        saveParkingLayout = (LinearLayout) rootView.findViewById(R.id.saveParkinglayout);
        navigateToParkingLayout = (LinearLayout) rootView.findViewById(R.id.navigateParkinglayout);
        insTextView = (TextView) rootView.findViewById(R.id.insText);
        insImageView = (ImageView)rootView.findViewById(R.id.insSign);
    }

    @Override
    public void onResume() {
        // Each lifecycle callback is passed on to mapView, which needs these calls to manage its
        // own resources.
        mapView.onResume();
        super.onResume();
    }
    @Override
    protected String getTitle() {
        return getResources().getString(R.string.navigationradio);
    }

    /**
     * Unregisters the map and location listeners before the map view is destroyed, so no callback
     * reaches a dead view, and cancels the play-media button's hide timer.
     */
    @Override
    public void onDestroy() {
        // The map is returned to showing every POI with no multi-point route before the listeners
        // are removed.
        mapView.showAllPois();
        mapView.removeMultiPoiRoute();
        mapView.unregisterListener(this);
        PelrolinLocationProvider.getInstance().unSubscribeFromLocationService(this);
        mapView.onDestroy();
        mytripmenu.close();
        mytripmenu.unregisterListener();
        if (hidePlayMediaButtonTimer != null) {
            hidePlayMediaButtonTimer.cancel();
        }
        eraseCustomDestinationMarkerIfExist();
        // The hidden tab is selected again unless the fragment now current is the home,
        // location-sharing map, favourites or search screen.
        boolean isNeedToShowHiddenTabBar = true;
        Fragment currentFragment = SmartFragmentManager.getInstance().getCurrentFragment();
        if ((currentFragment instanceof HomeFragment)
                || (currentFragment instanceof LocationSharingMapFragment)
                    || (currentFragment instanceof FavoritesFragment) || (currentFragment instanceof SearchFragment)){
            isNeedToShowHiddenTabBar = false;
        }
        if (isNeedToShowHiddenTabBar){
            ((MainActivity) getActivity()).selectHiddenTab();
        }
        super.onDestroy();
    }

    private void eraseCustomDestinationMarkerIfExist(){
        CustomMarkersManager.getInstance().removeCustomMarker(destinationMarkerForNoLocation);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The back item is hidden. Its case in onOptionsItemSelected only consumes the event.
        inflater.inflate(R.menu.from_to_map_fragment_menu, menu);
        MenuItem item = menu.findItem(R.id.action_back);
        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_back:
                break;
            case R.id.action_open_filter_from_to:
                ((MainActivity) getActivity()).showMapFilters();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPoiClick(final IPoi poi) {
        // A POI tap only opens its bubble. The bubble tap below leads to the details screen.
        mapView.openPoiBubble(poi);
    }

    @Override
    public void onBubbleClick(IPoi poi) {
        // The POI is handed over through SearchDataHolder's selected POI before the details
        // fragment replaces this one.
        SearchDataHolder.getInstance().setSelectedPoi(poi);
        Fragment fragment = new NewPoiDetailsFragment();
        SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
    }

    /**
     * These click, floor, region and mode callbacks are empty here. The aboutToOpen methods below
     * return null, so they supply no custom bubble view.
     */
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
    public void onFloorChange(String campusId, String facilityId, int z) {
    }

    @Override
    public void mapDidLoad() {

    }

    @Override
    public void OnFloorChange(int floorId) {
    }

    @Override
    public void onCampusRegionEntrance(String campusId) {

    }

    @Override
    public void onFacilityRegionExit(String facilityId, String privacySharing) {

    }

    @Override
    public void onGoogleNavigationOption(LatLng latLng) {

    }

    @Override
    public void onLocationModeChange(LocationMode mode) {

    }

    @Override
    public void onMyParkingBubbleClick() {

    }

    @Override
    public View aboutToOpenBubble(final IPoi poi) {
        return null;
    }

    @Override
    public View aboutToOpenUserBubble() {
        return null;
    }

    @Override
    public View aboutToOpenParkingBubble() {
        return null;
    }

    @Override
    public void onMultipointClick(IPoi iPoi) {

    }


    /**
     * Rebuilds the floor list, marking the current floor together with the start and destination
     * floors, where Integer.MIN_VALUE means no mark. The start floor is computed only when a
     * destination is saved. Example: destination at z 2, no saved start, user on floor 0, not in
     * no-location mode gives start 0 and destination 2.
     */
    private void updateFloorPicker(int currentFloor) {
        List<NewFloorObject> floorObjectList = getAllFacilityFloors();
        int navigationToFloorId, navigationFromFloorId;
        Navigable savedFrom = AppSettingsHolder.getInstance().getPoiForStartNavigation();
        Navigable savedTo = AppSettingsHolder.getInstance().getPoiForNavigation();
        navigationFromFloorId = savedTo != null ? getFloorConsiderNoLocationMode(savedFrom) : Integer.MIN_VALUE;
        navigationToFloorId = savedTo == null ? Integer.MIN_VALUE : (int) savedTo.getLocation().getZ();

        // A row tap asks the map to show that floor. The map's mapDidLoadFloor then calls back
        // here with the new floor.
        NewFloorAdapter adapter = new NewFloorAdapter(floorObjectList, currentFloor, navigationFromFloorId, navigationToFloorId, false, new NewFloorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position) {
                NewFloorAdapter newFloorAdapter = (NewFloorAdapter) adapter;
                NewFloorObject obj = newFloorAdapter.getItem(position);
                mapView.showFloorWithId(obj.floorId);
            }
        });

        // A single-column grid gives a vertical list of floors.
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns floor titles in list order, asking for titles by position 0 to size minus 1. Three
     * floors give the titles for 0, 1 and 2. It returns null when no floor-picker facility is set
     * or when anything throws.
     */
    public ArrayList<String> getAllFloors() {
        ArrayList<String> result = null;
        try {
            String campusId = PelrolinDataProvider.getCampusId();
            String facilityId = PelrolinDataProvider.getFloorPickerFacilityId();
            if (facilityId != null) {
                List floorsList = (List) PelrolinDataProvider.getFacilityInfo(campusId, facilityId).get("floors");
                result = new ArrayList<String>();
                for (int i = 0; i < floorsList.size(); i++) {
                    result.add(PelrolinDataProvider.getFloorTitle(campusId, facilityId, i));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * This method return list of all the floors in the current facility.
     * Each floor object contain the floor id and the floor name.
     */
    public static List<NewFloorObject> getAllFacilityFloors() {
        List<NewFloorObject> allFloors = new ArrayList<NewFloorObject>();

        String campusId = PelrolinDataProvider.getCampusId();
        String facilityId = PelrolinDataProvider.getFloorPickerFacilityId();

        // The facility info's "floors" entry is cast to a list of Integer ids. Each title is
        // looked up by that id rather than by its position.
        List<Integer> floorsList = (List<Integer>) (List) PelrolinDataProvider.getFacilityInfo(campusId, facilityId).get("floors");

        for (Integer id : floorsList) {
            String floorName = PelrolinDataProvider.getFloorTitle(campusId, facilityId, id);
            NewFloorObject floorObject = new NewFloorObject(id.intValue(), floorName);
            allFloors.add(floorObject);
        }
        return allFloors;
    }



    /**
     * Sets the route start from a search pick. It saves the start, simulates the location there
     * (which also hides Go), centres on it and refreshes the floor marks. If a destination exists,
     * the route starts after 1100 ms.
     */
    private void updateFromTextView(IPoi poi) {
        isMyCurrentPosition = false;
        mapView.stopNavigation();
        Navigable navigable = Navigable.wrapPoi(poi);
        poiFrom = navigable;
        restorePoiFromTextIntoTextView(poiFrom);
        restoreSimulationPoiFrom(poiFrom);
        AppSettingsHolder.getInstance().setPoiForStartNavigation(poiFrom);
        fromToChecker = null;
        // isMyCurrentPosition is now false, so the live-tracking layout is shown unless the app is
        // in no-location mode.
        projectLocationTypeChecker();
        mapView.presentLocation(poiFrom.getLocation());
        updateFloorPicker(presentFloor);
        if (poiFrom != null){
            // The user's dot is hidden because the route now starts from the chosen POI.
            mapView.setUserLocationVisibilty(false);
        }
        if (poiTo != null && poiFrom != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNavigation(poiFrom, poiTo);
                }
            }, 1100);
        }
    }

    /**
     * Sets the destination from a search pick and saves it so it survives a rebuild.
     */
    public void updateToTextView(Navigable navigable) {
        mapView.stopNavigation();
        poiTo = navigable;
        restorePoiToTextIntoTextView(poiTo);
        fromToChecker = null;
        AppSettingsHolder.getInstance().setPoiForNavigation(poiTo);
        mapView.presentLocation(poiTo.getLocation());
        updateFloorPicker(presentFloor);
        final Handler handler = new Handler();
        // With both ends set, the route is drawn at once and the tab bar is hidden. After 1500 ms
        // the map centres back on the start.
        if (poiTo != null && poiFrom != null) {
            showDestination.setImageResource(R.drawable.navigate_mapscreen_bw);
            startNavigation(poiFrom, poiTo);

            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.setTabHostVisible(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.presentLocation(poiFrom.getLocation());
                }
            }, 1500);
        } else {
            if (poiTo != null) {
                showDestination.setImageResource(R.drawable.navigate_mapscreen_bw);
                // With only a destination set, Go is offered unless the app is in no-location
                // mode.
                if (poiFrom == null) {
                    SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
                    if (!simulationHelper.isNoLocationMode()) {
                        goNavBtn.setVisibility(View.VISIBLE);
                    }
                }
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.setTabHostVisible(false);

                // isCancelClick stays true after the user cancelled the apps dialog, so a later
                // destination goes straight to the on-map route from the user's position. After
                // 1500 ms the map centres on the user.
                if (MapFragment.distanceChecker(poiTo.getLocation()) && !isCancelClick){
                    openNavigationDialog();
                } else {
                    mainActivity.setTabHostVisible(false);
                    startNavigation(null, poiTo);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapView.showMyLocation();
                    }
                }, 1500);
            }
        }
    }

    /**
     * timers methods
     */
    private void ShowTimerMethod() {
        // Runs on the Timer thread. The banner opens on the UI thread. If the fragment is already
        // detached it returns early, and no hide timer is scheduled.
        if (bannersONOFF) {
            if (campaignView != null) {
                try {
                    Activity activity = getActivity();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            campaignView.open();
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // A new one-shot Timer hides the banner after PropertyHolder's banner time in ms.
            bannerstimer = new Timer();
            bannerstimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    HideTimerMethod();
                }
            }, PropertyHolder.getInstance().getBannerTimer());
        }
    }

    /**
     * Runs on a Timer thread. It closes the banner on the UI thread and cancels bannerstimer,
     * which normally ends the Timer that is running this task.
     */
    private void HideTimerMethod() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
            activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                campaignView.close();

            }
        });
        bannerstimer.cancel();
    }

    @Override
    public void onZoneEnter(final GeoFenceObject geo) {
        manageEnterTrigger(geo);
        bannersONOFF = true;
        if (campaignView.isOpen() == true) {
            return;
        }

        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first banner whose geofence list contains this zone id becomes the campaign.
                // If none matches, campaignView keeps its previous campaign. With no banners at
                // all, nothing opens.
                List<BannerObject> banners = BannersContainer.getInstance().getBanners();
                if (banners != null && !banners.isEmpty()){
                    for (BannerObject bannerObject : banners) {
                        List<String> gefencesList = bannerObject.getGeoFence();
                        if (gefencesList.contains(geo.getId())) {
                            campaignView.setCampaign(bannerObject);
                            break;
                        }
                    }
                } else {
                    return;
                }
                BannerObject currentBannerObject = campaignView.getCampaign();
                BannerObject faciliyWelcomeBanner = BannersContainer.getInstance().getFaciliyWelcomeBanner();

                // The facility welcome banner is not reopened on zone entry.
                if (currentBannerObject != null && faciliyWelcomeBanner != null){
                    if (currentBannerObject != null && faciliyWelcomeBanner != null){
                        if (currentBannerObject.equals(faciliyWelcomeBanner)){
                            return;
                        }
                    }
                }
                // Opens the banner and schedules its hiding after the configured banner time.
                campaignView.open();
                bannerstimer = new Timer();
                bannerstimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        HideTimerMethod();
                    }
                }, PropertyHolder.getInstance().getBannerTimer());
            }
        });
    }

    /**
     * Development mode only. Zones named "elevator" are ignored, and an id is added only once.
     */
    private void manageEnterTrigger(GeoFenceObject triggerObject) {
        if (PropertyHolder.getInstance().isDevelopmentMode()){
            if (triggerObject != null){
                if (!triggerObject.getName().equals("elevator")){
                    String triggerName = triggerObject.getId();
                    if (triggerName != null && !inGeofences.contains(triggerName)){
                        inGeofences.add(triggerName);
                    }
                }
            }
        }
    }

    /**
     * On exit the id leaves the inside list and its exit time is stored. A repeated exit
     * overwrites the older time.
     */
    private void manageExitTrigger(GeoFenceObject triggerObject) {
        if (PropertyHolder.getInstance().isDevelopmentMode()){
            if (triggerObject != null){
                if (!triggerObject.getName().equals("elevator")){
                    String triggerName = triggerObject.getId();
                    long currentTime = System.currentTimeMillis();

                    if (triggerName != null){
                        if (inGeofences.contains(triggerName)){
                            inGeofences.remove(triggerName);
                        }
                        outGeofences.put(triggerName, currentTime);
                    }
                }
            }
        }
    }

    @Override
    public void onZoneExit(GeoFenceObject rule) {
        manageExitTrigger(rule);
        }


    @Override
    public void onMyTripClick() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<IPoi> myTripList = new ArrayList<IPoi>();
                myTripList.addAll(SearchDataHolder.getInstance().getMytrip());
                mapView.presentMultiPoiRoute(myTripList, null);
                mapView.invalidate();
            }
        });
    }

    @Override
    public void onShortestTripclick() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<IPoi> myTripList = new ArrayList<IPoi>();
                myTripList.addAll(SearchDataHolder.getInstance().getMytrip());
                mapView.presentMultiPoiRoute(myTripList, null);
                mapView.invalidate();
            }
        });
    }

    @Override
    public void onPoiSelected(final IPoi poi) {
        if(poi != null) {
            openNavigationConfirmDialog(poi);
        }
    }

    /**
     * Yes closes the trip menu, centres on the user and routes from the user's position to the
     * chosen POI. No only cancels the dialog.
     */
    private void openNavigationConfirmDialog(final IPoi poi) {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        String message = activity.getResources().getString(R.string.confirm_navigation);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mytripmenu.close();
                mapView.showMyLocation();
                startNavigation(null, Navigable.wrapPoi(poi));
            }
        });
        alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onLocationDelivered(ILocation iLocation) {
        manageTriggers();
        checkMedia(iLocation);
    }

    /**
     * Builds one line per zone. Inside zones show as "id - in". Zones exited less than 5000 ms ago
     * and not re-entered show as "id - exit". Older exits and re-entered zones are dropped.
     */
    private void manageTriggers() {
        String entrance = "";
        if (PropertyHolder.getInstance().isDevelopmentMode()){
            if (inGeofences != null && !inGeofences.isEmpty()){
                for (String triggerName : inGeofences) {
                    entrance += triggerName + " - in\n";
                }
            }
            // Example: a zone exited at time t shows as exit on a fix at t+3000 and is removed on
            // a fix at t+6000.
            long currentTime = System.currentTimeMillis();
            List<String> toBeRemoved = new ArrayList<String>();

            if (outGeofences != null && !outGeofences.isEmpty()){
                Set<String> exitTriggers = outGeofences.keySet();

                for (String triggerName : exitTriggers) {
                    long exitTime = outGeofences.get(triggerName);

                    if (!inGeofences.contains(triggerName)){
                        if ((currentTime - exitTime) < 5000){
                            entrance += triggerName + " - exit\n";
                        } else {
                            toBeRemoved.add(triggerName);
                        }
                    } else {
                        toBeRemoved.add(triggerName);
                    }
                }
            }
            // Removals are collected during the loop and applied afterwards, because changing the
            // map while iterating its key set would throw ConcurrentModificationException.
            if (!toBeRemoved.isEmpty()){
                for(String triggerName : toBeRemoved){
                    if(outGeofences.containsKey(triggerName)){
                        outGeofences.remove(triggerName);
                    }
                }
            }
            // The text is set even when empty, which clears lines that have expired.
            geofenceInputText.setText(entrance);
        }
    }

    @Override
    public void onFacilityRegionEntrance(String facilityId, String privacySharing) {
        isDisplayWelcomeBanner = true;
    }

    @Override
    public void onGoogleNavigationEnd() {
        Activity activity = getActivity();

        if (activity != null){
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Asks before handing the coordinate to GoogleNavigationUtil. No only cancels the dialog.
     */
    private void openGoogleNavigationDialog(final LatLng latlng) {
        final Activity act = getActivity();
        if (act == null){
            return;
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(act);
        String message = act.getResources().getString(R.string.confirm_google_navigation);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                GoogleNavigationUtil.getInstance().startGoogleNavigation(act, latlng);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Finds the parking POI nearest the destination and builds a geo URI from its coordinates, for
     * example "geo:0,0?q=32.1,34.8". It then lists the apps that can open it. Nothing is shown
     * when there is no parking POI or no such app.
     */
    private void openNavigationDialog(){
        IPoi closestPark = AdvancedProjectConf.getClosestParking(poiTo.getLocation());
        if (closestPark != null){
            isCancelClick = false;
            String map = "geo:0,0?q=" + closestPark.getPoiLatitude() + "," + closestPark.getPoiLongitude();
                Intent geoLocation = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                PackageManager packageManager1 = getActivity().getPackageManager();
                List<ResolveInfo> list = packageManager1.queryIntentActivities(geoLocation, 0);
                PackageManager manager = getActivity().getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(geoLocation, 0);
                if (!infos.isEmpty()) {
                    NavigationAppsDialog alertDialog = NavigationAppsDialog.newInstance(getActivity(), getString(R.string.choose_maps), infos, closestPark.getPoiLatitude(), closestPark.getPoiLongitude());
                    alertDialog.setListener(new NavigationAppsDialog.Listener() {
                        @Override
                        public void cancelButtonClick() {
                            // The dismiss handler reads this flag after a cancel. Cancelling leads
                            // to the off-campus dialog, whose dismissal starts the on-map route
                            // from the user's position.
                            isCancelClick = true;

                        }
                        @Override
                        public void onDismiss() {
                            if(isCancelClick){
                                OffCampusDialog dialog = OffCampusDialog.newInstance();
                                dialog.setListener(new OffCampusDialog.Listener() {
                                    @Override
                                    public void onDismiss() {
                                        mapView.showMyLocation();
                                        startNavigation(null, poiTo);
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show(getFragmentManager(),"new_off_dialog");
                            }
                        }
                    });


                    alertDialog.setCancelable(false);
                    alertDialog.show(getFragmentManager(), "new_nav_dialog");
                }
            }
        }

    @Override
    public void onUserlocationClick() {
    }

    @Override
    public void onUserLocationBubbleClick() {

    }

    @Override
    public void onZoomChange(float zoom) {
    }

    @Override
    public void onToggle(final boolean b) {

    }

    @Override
    public void onMyParkingMarkerClick() {
        // A tap on the parking marker opens its bubble.
        mapView.openMyParkingMarkerBubble();
    }

    @Override
    public void onLabelClick(ILabel iLabel) {
        // Shows every campus POI whose URL equals the label's place id. There is no break, so each
        // match is shown. Null POIs and POIs without a URL are skipped.
        if(iLabel != null){
            List<IPoi> pois;
            String placeId = iLabel.getPlaceId();
            String campusId = PelrolinDataProvider.getCampusId();
            pois = PoisUtils.getAllCampusPoisList(campusId);
            for (IPoi poi : pois){
                if (poi == null){
                    continue;
                }
                String url = poi.getUrl();
                if (url == null){
                    continue;
                }
                if (url.equals(placeId)){
                    mapView.showPoi(poi);
                }
            }
        }
    }

    @Override
    public List<String> getListeningTo() {
        // Returns null and ignores the setter's list.
        return null;
    }

    @Override
    public void setListeningTo(List<String> list) {
    }

    /**
     * Runs only when SHOW_MEDIA is on. Example: a stored list [a, b] with a new list [a, c] is
     * replaced. A new list [a, b] leaves the stored instance in place.
     */
    private void checkMedia(ILocation userLocation) {
        if (PelrolinMediaPlayer.SHOW_MEDIA) {
            try {
                List<IPoi> newPoiList = PelrolinMediaPlayer.getInstance().getPoiList(userLocation);

                if (newPoiList != null && newPoiList.size() > 0) {
                    if (playMediaPoiList == null) {
                        playMediaPoiList = newPoiList;
                    }
                    if (newPoiList.size() == playMediaPoiList.size()) {
                        for (int i = 0; i < newPoiList.size(); i++) {
                            IPoi newPoi = newPoiList.get(i);
                            IPoi poi = playMediaPoiList.get(i);
                            if (!newPoi.getPoiID().equals(poi.getPoiID())) {
                                playMediaPoiList = newPoiList;
                                break;
                            }
                        }
                    } else {
                        playMediaPoiList = newPoiList;
                    }
                }
                // Every non-empty result shows the button and restarts the hide timer. A null or
                // empty result leaves the button to the running timer.
                if (newPoiList != null && newPoiList.size() > 0) {
                    playMediaButton.setVisibility(View.VISIBLE);
                    startHidePlayMediaButtonTimer();
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
    }


    /**
     * The old timer is cancelled first, so only one ticks at a time. Ticks start after 1 ms,
     * repeat every 1000 ms, and are posted to the handler so the views change on its thread.
     */
    private void startHidePlayMediaButtonTimer() {
        if (hidePlayMediaButtonTimer != null) {
            hidePlayMediaButtonTimer.cancel();
        }
        hidePlayMediaButtonTimer = new Timer();
        hidePlayMediaButtonTimerTask = new TimerTask() {
            @Override
            public void run() {
                mhidePlayMediaButtonTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playMediaButton != null) {
                            if (playMediaButton.getVisibility() == View.VISIBLE) {
                                if (currentHidePlayMediaButtonCounter == 0) {
                                    playMediaButton.setVisibility(View.INVISIBLE);
                                    currentHidePlayMediaButtonCounter = HIDE_PLAY_MEDIA_BTN_PERIOD_IN_SECONDS;
                                } else {
                                    currentHidePlayMediaButtonCounter--;
                                }
                            }
                        }
                    }
                });
            }
        };
        hidePlayMediaButtonTimer.schedule(hidePlayMediaButtonTimerTask, 1, 1000);
    }

    /**
     * Cancels the hide timer and hides the button. With one media POI, it opens MediaFrgment with
     * each description mapped to its media URL.
     */
    private View.OnClickListener playMediaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * show media list dialog;
             */
            try{
                if (getActivity() != null) {

                    hidePlayMediaButtonTimer.cancel();
                    playMediaButton.setVisibility(View.INVISIBLE);
                    final List<IPoi> urlList = new ArrayList<IPoi>();

                    if (playMediaPoiList != null) {
                        urlList.addAll(playMediaPoiList);
                        if (urlList.size() == 1) {
                            MediaFrgment frgment = new MediaFrgment();
                            Bundle args = new Bundle();
                            for (IPoi poi : urlList) {
                                // Bundle keys are POI descriptions, so two POIs with the same
                                // description keep only the later URL.
                                args.putString(poi.getpoiDescription(), poi.getMediaurl());
                            }
                            frgment.setArguments(args);
                            SmartFragmentManager.getInstance().ReplaceToFragment(frgment, SmartFragmentManager.SLIDE_LEFT);
                        } else {

                            // With several POIs, a dialog offers a button that opens MediaFrgment
                            // with all entries. When PLAY_MEDIA_AUTOMATIC is set, the first POI's
                            // URL is passed under "url" and the dialog is not shown.
                            dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.meadia_dialog);

                            Button mediaButton = (Button) dialog.findViewById(R.id.mediabutton);
                            mediaButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MediaFrgment frgment = new MediaFrgment();
                                    Bundle args = new Bundle();
                                    for (IPoi poi : urlList) {
                                        args.putString(poi.getpoiDescription(), poi.getMediaurl());
                                    }
                                    frgment.setArguments(args);
                                    SmartFragmentManager.getInstance().ReplaceToFragment(frgment, SmartFragmentManager.SLIDE_LEFT);
                                    dialog.hide();
                                }
                            });
                            if (PelrolinMediaPlayer.PLAY_MEDIA_AUTOMATIC == true) {
                                MediaFrgment frgment = new MediaFrgment();
                                Bundle args = new Bundle();
                                args.putString("url", urlList.get(0).getMediaurl());
                                frgment.setArguments(args);
                                SmartFragmentManager.getInstance().ReplaceToFragment(frgment, SmartFragmentManager.SLIDE_LEFT);
                            } else {
                                dialog.show();
                            }
                        }
                    }
                }
            }
        catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        }
    };

    /**
     * Scans campus POIs whose id contains "prk". External ones use their latitude and longitude.
     * Internal ones convert x and y through their facility configuration. POIs of other navigation
     * types, or internal ones without a facility, are skipped.
     */
    public boolean parkingLotChecker(){
        ILocation iLocation = PelrolinLocationProvider.getInstance().getUserLocation();
        Campus campus = ProjectConf.getInstance().getSelectedCampus();
        List<IPoi> pois;
        String campusId = PelrolinDataProvider.getCampusId();
        pois = PoisUtils.getAllCampusPoisList(campusId);
        boolean getApoiWithDistanceLessThen100Meters = false;
        for (IPoi poi : pois) {
            if(poi.getPoiID() == null){
                continue;
            }
            if (poi.getPoiID().contains("prk")) {
                LatLng parkingPoint = null;

                if (poi.getPoiNavigationType().equals("external")) {
                    parkingPoint = new LatLng(poi.getPoiLatitude(), poi.getPoiLongitude());
                } else if (poi.getPoiNavigationType().equals("internal")) {
                    String facilityID = poi.getFacilityID();
                    if (facilityID != null) {
                        FacilityConf facilityConf = campus.getFacilityConf(facilityID);
                        parkingPoint = MultiNavUtils.convertToLatlng(poi.getX(),poi.getY(), facilityConf);

                    }
                }
                if (parkingPoint != null && iLocation != null) {
                    // The limit is 0.05 km, that is 50 m, measured with the haversine result
                    // above. The loop stops at the first parking POI inside it. Without a user
                    // location no parking is near.
                    if (distanceCalculator(parkingPoint.latitude, parkingPoint.longitude, iLocation.getLat(), iLocation.getLon()) <= 0.05) {
                        getApoiWithDistanceLessThen100Meters = true;
                        break;
                    }
                }
            }
        }
        return getApoiWithDistanceLessThen100Meters;
    }

    /**
     * Haversine great-circle distance in km on a sphere of radius 6371 km. Example: 0.001° of
     * latitude at the same longitude is 1.745e-5 rad, and 6371 × 1.745e-5 gives about 0.111 km.
     */
    public static double distanceCalculator(double lat1, double lng1, double lat2, double lng2) {
        double Radius = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2)
                + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));
        double distance = Radius * va2;
        return distance;
    }

    /**
     * No-location mode hides the live-tracking layout. Otherwise it is shown when the start is not
     * the user's position. This branch never hides it again.
     */
    private void projectLocationTypeChecker() {
        SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
        if (simulationHelper.isNoLocationMode()) {
            liveTrackingLayout.setVisibility(View.GONE);
        } else {
            if (isMyCurrentPosition == false) {
                liveTrackingLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void mapDidLoadFloor(String campusId, String facilityId, int floorId) {
        Log.d("floorId", "id = " + floorId);
        if (poiTo != null && poiFrom != null && floorId == poiTo.getLocation().getZ() && poiFrom.getLocation().getZ() != poiTo.getLocation().getZ()) {
            mapView.presentLocation(poiTo.getLocation());
        } else {
            if (poiFrom != null && floorId == poiFrom.getLocation().getZ()){
                mapView.presentLocation(poiFrom.getLocation());
            }
        }
        // The floor is stored before the picker is rebuilt, so later endpoint changes keep this
        // floor as current.
        presentFloor = floorId;
        updateFloorPicker(floorId);
        floorPickerLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_fl));
    }

    @Override
    public void onDestroyView() {
        // Shows the tab bar again, which the navigation paths hide.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setTabHostVisible(true);
        super.onDestroyView();
    }

    @Override
    public boolean isSuccessfullyBackFromInternalStack() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        boolean successfullBack = childFragmentManager.getBackStackEntryCount() != 0;
        if (successfullBack){
            childFragmentManager.popBackStack();
            updateTitle();
        }
        return successfullBack;
    }

    /**
     * The bundle is stored as the arguments onCreateView reads, such as "navigateto".
     */
    public static FromToMapFragment createViaBundleArguments(Bundle bundleFromMainActivity){
        FromToMapFragment fragment = new FromToMapFragment();
        fragment.setArguments(bundleFromMainActivity);
        return fragment;
    }

    /**
     * Removes the saved parking, hides its layout and centres on the user.
     */
    private View.OnClickListener deleteparkingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mapView.removeParkingLocation();
            navigateToParkingLayout.setVisibility(View.INVISIBLE);
            mapView.showMyLocation();
        }
    };

    /**
     * Hides the layout and starts navigateToParking, which handles simulation.
     */
    private View.OnClickListener navigatetoparkingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToParkingLayout.setVisibility(View.INVISIBLE);
            mapView.showMyLocation();
            navigateToParking();
        }
    };

    private View.OnClickListener refreshTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //restart the search
            AppSettingsHolder.getInstance().setPoiForNavigation(null);
            // Both saved ends are cleared so the next From/To screen starts empty. Auto bubbles
            // are turned back on because startNavigation turns them off when there is a start.
            AppSettingsHolder.getInstance().setPoiForStartNavigation(null);
            mapView.stopNavigation();
            mapView.stopSimulation();
            mapView.enableAutoOpenClosePoiBubble(true);
            eraseCustomDestinationMarkerIfExist();
            ((MainActivity)getActivity()).selectLeftDrawer(1);
            SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createMapFragment(), SmartFragmentManager.SLIDE_UP);
        }
    };


    /**
     * The first tap may open the apps dialog when distanceChecker returns true. isGoClick makes
     * the next tap continue. Otherwise the destination is reported to analytics when enabled and
     * handed to the location-sharing map for navigation.
     */
    private View.OnClickListener startNavBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((MapFragment.distanceChecker(poiTo.getLocation())) && !isGoClick){
                openNavigationDialog();
                isGoClick = true;
            } else {
                if (poiTo != null) {
                    if (PropertyHolder.getInstance().isAnalytic()) {
                        Analytics.getInstance().sendReport("navigate", poiTo.getDescription(), PelrolinDataProvider.getCampusId(), PelrolinDataProvider.getFacilityId());
                    }
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setNavigation(true);
                    LocationSharingMapFragment fragment = LocationSharingMapFragment.createMapFragmentFromNavigableToNavigateTo(poiTo);
                    SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
                }
            }
        }
    };

    /**
     * Opens search over the map on the child back stack. A pick pops it and sets the destination.
     * Navigation and simulation stop while the search is open.
     */
    private View.OnClickListener toTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchFragment fragmentSearch = SearchFragment.creteForFromToMapListener();
            fragmentSearch.setPoiProviderListener(new SearchFragment.PoiProviderListener() {
                @Override
                public void poiIsReceived(IPoi poi) {
                    backFromLocalBackStack();
                    updateToTextView(Navigable.wrapPoi(poi));
                }
            });
            changeScreenWithTransactionByFragment(fragmentSearch);
            fromToChecker = 0;
            mapView.stopNavigation();
            mapView.stopSimulation();
        }
    };

    /**
     * Works like the To field, but a pick sets the start through updateFromTextView.
     */
    private View.OnClickListener fromTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchFragment fragmentSearch = SearchFragment.creteForFromToMapListener();
            fragmentSearch.setPoiProviderListener(new SearchFragment.PoiProviderListener() {
                @Override
                public void poiIsReceived(IPoi poi) {

                    backFromLocalBackStack();
                    updateFromTextView(poi);
                }
            });
            changeScreenWithTransactionByFragment(fragmentSearch);
            fromToChecker = 1;
            mapView.stopNavigation();
            mapView.stopSimulation();
        }
    };

    private View.OnClickListener cancelParkingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveParkingLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Saves the current location as parking and centres on it.
     */
    private View.OnClickListener SaveParkingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mapView.setCurrentLocationAsParking();
            saveParkingLayout.setVisibility(View.INVISIBLE);
            mapView.showMyLocation();
        }
    };

    private View.OnClickListener zoomOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mapView.mapZoomOut();
        }
    };

    /**
     * Opens or closes the trip menu. It is wired only when the trip has items.
     */
    private View.OnClickListener showmenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mytripmenu.toggle();
        }
    };

    private View.OnClickListener zoomInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mapView.mapZoomIn();
        }
    };

    /**
     * Outside development mode it returns false, so the long press is not consumed.
     */
    private View.OnLongClickListener ScannerListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (PropertyHolder.getInstance().isDevelopmentMode()){
                ScannerFragment fragment = new ScannerFragment();
                SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener showMyLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mapView.showMyLocation();
        }
    };

    /**
     * Opens the current banner's URL in a website fragment. It does nothing when there is no
     * campaign or the URL is null or empty.
     */
    private View.OnClickListener campaignListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PoiWebsiteFragment websiteFragment = new PoiWebsiteFragment();
            if(campaignView == null){
                return;
            }
            BannerObject bannerObject = campaignView.getCampaign();
            if(bannerObject == null){
                return;
            }
            String url = bannerObject.getUrl();
            if(url == null || url.isEmpty()){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            websiteFragment.setArguments(bundle);
            SmartFragmentManager.getInstance().ReplaceToFragment(websiteFragment, SmartFragmentManager.SLIDE_LEFT);
        }
    };
    /**
     * Adds the fragment over the map in the inner container, tagged by class name. The back-stack
     * entry lets back presses and backFromLocalBackStack remove it.
     */
    private void changeScreenWithTransactionByFragment(Fragment fragment){
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(R.id.fromToMapFragmentContainer, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down,
                R.animator.slide_out_down, R.animator.slide_out_down);
        transaction.commit();
    }

    /**
     * popBackStack is asynchronous. The search fragment is removed after the current call returns.
     */
    private void backFromLocalBackStack(){
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.popBackStack();
    }
    /**
     * Removes any earlier destination marker first. With a start, it turns off automatic bubbles
     * and closes the start's bubble. from is not passed to navigateTo; the start is applied by
     * simulating the location at it in restoreSimulationPoiFrom.
     */
    private void startNavigation(Navigable from, Navigable to) {

        eraseCustomDestinationMarkerIfExist();

        if (from != null){
            mapView.enableAutoOpenClosePoiBubble(false);
            from.closePoiBubble(mapView);
        }
        SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
        if(simulationHelper.isNoLocationMode()) {
            actionForNoLocationMode(to);
        } else {
            to.navigateTo(mapView);
        }
        // The map centres on the destination in every mode.
        mapView.presentLocation(to.getLocation());
    }

    /**
     * Checks the poiFrom field, not a parameter. With a start, the route is drawn. Without one,
     * only a marker is placed and kept for later removal.
     */
    private void actionForNoLocationMode(Navigable to) {
        if (poiFrom != null) {
            to.navigateTo(mapView);
        } else {
            destinationMarkerForNoLocation = to.showDestinationMarker(mapView);
        }
    }

    private void eraseLastRouteAndHideGoButton() {
        mapView.stopNavigation();
        goNavBtn.setVisibility(View.GONE);
    }


    /**
     * Simulates the user at the start. Go is hidden because the route runs from that point.
     */
    private void restoreSimulationPoiFrom(Navigable poiFrom) {
        if(poiFrom != null) {
            SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
            simulationHelper.simulateLocation(poiFrom.getLocation());
            goNavBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A null POI leaves the field and its search icon as they are. Otherwise the icon is hidden
     * and the description shown.
     */
    private void restorePoiToTextIntoTextView(Navigable poi) {
        if (poi != null) {
            searchIconTo.setVisibility(View.GONE);
            toTextView.setText(poi.getDescription());
        }
    }

    private void restorePoiFromTextIntoTextView(Navigable poi) {
        if (poi != null) {
            searchIcomFrom.setVisibility(View.GONE);
            fromTextView.setText(poi.getDescription());
        }
    }
    /**
     * Same as the Navigable overload, for a plain label such as the current-position text.
     */
    private void restorePoiFromTextIntoTextView(String str) {
        if (str != null) {
            searchIcomFrom.setVisibility(View.GONE);
            fromTextView.setText(str);
        }
    }
    /**
     * simulate POI of FROM text box also as start point of navigation in NoLocation mode
     */
    private void restoreNavigationRouteInNoLocationMode() {
        // Both fields are overwritten from the saved values, including nulls. The route starts
        // only when a destination is saved.
        poiTo = AppSettingsHolder.getInstance().getPoiForNavigation();
        poiFrom = AppSettingsHolder.getInstance().getPoiForStartNavigation();
        restorePoiToTextIntoTextView(poiTo);
        restoreSimulationPoiFrom(poiFrom);
        restorePoiFromTextIntoTextView(poiFrom);
        if (poiTo != null){
            startNavigation(poiFrom, poiTo);
        }
    }

    /**
     * Always Integer.MIN_VALUE in no-location mode. Otherwise it is the POI's floor, or the user's
     * floor when no POI is given (Integer.MIN_VALUE before any user location). The z value is
     * truncated to an int.
     */
    private int getFloorConsiderNoLocationMode(Navigable poi) {
        SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
        boolean isNoLocationMode = simulationHelper.isNoLocationMode();
        int floor = Integer.MIN_VALUE;
        if(!isNoLocationMode) {
            if(poi == null) {
                ILocation userLocation = PelrolinLocationProvider.getInstance().getUserLocation();
                if (userLocation != null) {
                    floor = (int) userLocation.getZ();
                }
            } else {
                floor = (int) poi.getLocation().getZ();
            }
        }
        return floor;
    }

}
