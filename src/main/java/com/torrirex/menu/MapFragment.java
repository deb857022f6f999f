/*
 * Runs the main map screen: onCreateView wires the views and registers this fragment with the map
 * view, location provider, Google navigation, trip menu and geofencing. It then picks one mode
 * from its arguments and AppSettingsHolder: navigation, showing one POI, parking, a multi-POI
 * trip, or a plain map. After that, callbacks drive the screen. Navigation events update the
 * instruction panel and tab bar, and floor loads rebuild the floor picker. Geofence entries open
 * campaign banners on timers, and each delivered location refreshes a developer geofence overlay
 * and the play-media button. Fields such as poifornavigation, presentFloor and bannerstimer carry
 * state between these callbacks, and onDestroy releases what onCreateView registered.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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
import com.torrirex.dual.NavigationDialog;
import com.torrirex.dual.OffCampusDialog;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.interfaces.GoogleNavigationListener;
import com.torrirex.interfaces.MyTripMenuObjListener;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.FriendLocation;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.torrirex.locsharing.sdk.AdvancedProjectConf;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.nav.utils.ParkingUtil;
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
import com.pelrolin.interfaces.MyLocationListener;
import com.pelrolin.interfaces.PelrolinDualMapViewListener;
import com.pelrolin.interfaces.PelrolinNavigationListener;
import com.pelrolin.mist.MistLocationSource;
import com.torrirex.enums.LocationMode;
import com.torrirex.enums.NavigationState;
import com.pelrolin.nav.interfaces.ILabel;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.INavInstruction;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.geofencing.GeoFencingUtils;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;
import com.pelrolin.sdk.setting.SettingsProvider;
import com.pelrolin.sdk.view.PelrolinDualMapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import simulation.SimulationPlayer;

/**
 * Map screen built around a PelrolinDualMapView. It registers itself with the map view, the
 * navigation events, the location provider, Google navigation, geofencing and the trip menu, and
 * undoes most of those registrations in onDestroy.
 */
public class MapFragment extends BaseFragment implements
		PelrolinDualMapViewListener, PelrolinNavigationListener,
		GoogleNavigationListener, ZoneDetection, MyTripMenuObjListener, MyLocationListener {


	/**
	 * Found in createLayouts, and every lifecycle callback below forwards to it, so createLayouts
	 * must run before mapView.onCreate in onCreateView.
	 */
	public PelrolinDualMapView mapView;
	View rootView;
	private LinearLayout visitTableHeader;
	TextView tableTitle;
	private ImageButton showmenuIB;
	private String tabTitl;
	CampaignView campaignView;
	MenuItem filter;
	/**
	 * POIs with media near the last delivered location. checkMedia replaces the list only when the
	 * new one differs in size or in the POI id at some position, and the play-media button reads
	 * it.
	 */
	public List<IPoi> playMediaPoiList = null;
	public Dialog dialog;
	/**
	 * Number of one-second timer ticks the play-media button stays visible, and the value the
	 * countdown is reset to after hiding it.
	 */
	private static int HIDE_PLAY_MEDIA_BTN_PERIOD_IN_SECONDS = 10;
	/**
	 * Gates the banner timers. It is set to true on a zone entry or when the welcome banner is
	 * shown, and nothing in this class sets it back to false.
	 */
	private boolean bannersONOFF;
	/**
	 * Holds the most recently scheduled banner timer. Each show path replaces it with a new Timer,
	 * and HideTimerMethod cancels whichever timer it holds when that method runs.
	 */
	private Timer bannerstimer;
	int counter = 0;
	String[] floorstxtArr = null;
	/**
	 * Floor titles from getAllFloors, null when no floor-picker facility is configured or the
	 * lookup throws.
	 */
	public ArrayList<String> floorsListnumbers;
	private ImageView playMediaButton;
	private TimerTask hidePlayMediaButtonTimerTask;
	private Timer hidePlayMediaButtonTimer;
	private LinearLayout saveParkingLayout = null;
	private LinearLayout navigateToParkingLayout = null;
	private LinearLayout mapbtn;
	private ImageView showDestination;
	private ImageView showmylocation;
	private RecyclerView recyclerView;
	private RelativeLayout floorPickerLL;
	/**
	 * Trip list panel from the layout. onCreateView registers this fragment as its listener, and
	 * onDestroy closes and unregisters it.
	 */
	private MyTripMenuObj mytripmenu = null;
	private RelativeLayout insLayout;
	private TextView insTextView;
	private ImageView insImageView;
	private boolean isDisplayWelcomeBanner = false;
	private TextView zoomin;
	private TextView zoomout;
	/**
	 * Countdown in ticks for the play-media button. It is decremented only while the button is
	 * visible and reset to the full period when it reaches 0 and hides the button.
	 */
	private int currentHidePlayMediaButtonCounter = HIDE_PLAY_MEDIA_BTN_PERIOD_IN_SECONDS;
	/**
	 * Bound to the Looper of the thread that constructs the fragment, so timer ticks posted
	 * through it change the play-media button on that thread rather than on the Timer thread.
	 */
	private Handler mhidePlayMediaButtonTimerHandler = new Handler();

	private FrameLayout geofenceInputLayout = null;
	private TextView geofenceInputText = null;
	/**
	 * Developer-mode list of geofence ids the user is currently inside. manageEnterTrigger keeps
	 * it free of duplicates.
	 */
	private List<String> inGeofences = new ArrayList<>();
	/**
	 * Developer-mode map from a geofence id to the time in milliseconds when it was exited.
	 * manageTriggers drops an entry after 5000 ms or when that id is entered again.
	 */
	private HashMap<String, Long> outGeofences = new HashMap<>();
	private ImageView stopNavBtn;
	private HashMap<String, PoiCategory> categoriesTabs = new HashMap<>();
	private String allCategoriesTag = "All";
	private boolean isParking = false;
	/**
	 * z of the floor last reported by mapDidLoadFloor, 0 until the first floor loads. It is passed
	 * to updateFloorPicker as the highlighted floor.
	 */
	private int presentFloor = 0;
	public boolean takeMeToMycarPressed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.fragment_map, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_floor);

		// Hides the SDK's own floor picker, because this fragment shows floors in recyclerView
		// through updateFloorPicker.
		SettingsProvider.getInstance().setFloorPickerVisibility(false);
		floorsListnumbers = getAllFloors();

		tableTitle = (TextView) rootView.findViewById(R.id.table_title);
		showmenuIB = (ImageButton) rootView.findViewById(R.id.showtripmenubtn);
		visitTableHeader = (LinearLayout) rootView.findViewById(R.id.visit_table_header);
		floorPickerLL = (RelativeLayout) rootView.findViewById(R.id.floor_picker_LL);

		geofenceInputLayout = (FrameLayout) rootView.findViewById(R.id.geofenceInputLayout);
		geofenceInputText = (TextView) rootView.findViewById(R.id.geofenceInputText);
		if(PropertyHolder.getInstance().isDevelopmentMode()){
			geofenceInputLayout.setVisibility(View.VISIBLE);
		}

		playMediaButton = (ImageView) rootView.findViewById(R.id.play_poi_media);
		// Starts hidden. checkMedia shows it when a location has media POIs nearby.
		playMediaButton.setVisibility(View.INVISIBLE);

		showDestination = (ImageView) rootView.findViewById(R.id.showDestination);

		showDestination.setOnClickListener(showDestinationListener);

		playMediaButton.setOnClickListener(playMediaListener);

		// createLayouts must come before createListeners, which attaches listeners to
		// showmylocation, campaignView and stopNavBtn found there, and before the mapView calls
		// below.
		createLayouts();
		createListeners();

		// Without this, onCreateOptionsMenu is never called, so the filter item would stay
		// unassigned.
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).enableTitlePadding(false);

		// These registrations are undone in onDestroy, so a view created here is detached from the
		// map view and location provider when the fragment goes away.
		mapView.showSwitchFloorMarkers(true);
		mapView.onCreate(savedInstanceState);
		mapView.registerListener(this);
		mapView.registerNavigationListener(this);
		PelrolinLocationProvider.getInstance().subscribeForLocation(this);

		String defaultColor = "#2c90d4";
		int mRouteColor = Color.parseColor(defaultColor);
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, and the
		// catch keeps the default colour in that case.
		try {
			mRouteColor = Color.parseColor(HomeActionContainer.getInstance().getBackgroundcolor());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		String routeColor = "#ffffff";
		// If getPathcolor or setRouteColor throws, the failure is only printed, and the SDK keeps
		// the route colour it already had.
		try {
			routeColor = HomeActionContainer.getInstance().getPathcolor();
			SettingsProvider.getInstance().setRouteColor(routeColor);
		}
		catch (Exception e) {
			e.printStackTrace();
		}


		// Argument keys read here are "navigateto", "poitoshow", "parkingstate", "tripstate" and,
		// in trip state, "tableTitle"; without a bundle every mode flag stays false.
		Bundle bundle = getArguments();
		boolean isParkingState = false;
		boolean isTripState = false;
		Navigable poifornavigationat = null;
		Navigable poitoshow = null;
		mytripmenu = (MyTripMenuObj) rootView.findViewById(R.id.mytripmenuTable);
		mytripmenu.registerListener(this);
		GoogleNavigationUtil.getInstance().registerListener(this);
		if (bundle != null) {
			poifornavigationat = (Navigable) bundle.getSerializable("navigateto");
			poitoshow = (Navigable) bundle.getSerializable("poitoshow");
			isParkingState = bundle.getBoolean("parkingstate");
			isTripState = bundle.getBoolean("tripstate");
		}

		// An explicit "navigateto" argument wins and cancels "poitoshow". The stored navigation
		// POI is used only when no POI to show was passed. For example, poitoshow X with a stored
		// destination Y shows X and does not navigate.
		if (poifornavigationat != null) {
			poifornavigation = poifornavigationat;
			poitoshow = null;
		}
		else if (poitoshow == null && AppSettingsHolder.getInstance().getPoiForNavigation() != null) {
			poifornavigation = AppSettingsHolder.getInstance().getPoiForNavigation();
		}

		// Parking state suppresses navigation even when a destination exists. A stored start POI
		// first moves the simulated location there, so the route begins from it.
		if (poifornavigation != null && (!isParkingState)) {
			Navigable startNavigationPoi = AppSettingsHolder.getInstance().getPoiForStartNavigation();
			if (startNavigationPoi != null) {
				Lookup.getInstance().lookup(SimulationHelper.class).simulateLocation(startNavigationPoi.getLocation());
			}

			navigateAndSwitchOnFromToMapFragment(poifornavigation);

		}
		else if (poitoshow != null) {
			// Stopping navigation and clearing the stored POIs keeps a later onCreateView from
			// resuming an old route while a single POI is shown.
			mapView.stopNavigation();
			AppSettingsHolder.getInstance().removeNavigationsPois();

			poitoshow.showPoi(mapView);
		}
		else if (isParkingState) {
			// Clears both stored navigation POIs so a later view does not resume a route after
			// leaving parking. It also hides the trip menu controls, which parking does not use.
			mapView.stopNavigation();
			AppSettingsHolder.getInstance().setPoiForNavigation(null);
			AppSettingsHolder.getInstance().setPoiForStartNavigation(null);
			isParking = true;
			if (showmenuIB != null) {
				showmenuIB.setVisibility(View.INVISIBLE);
				visitTableHeader.setVisibility(View.GONE);
			}

			initParkingState();

		}
		else if (isTripState) {
			// bundle cannot be null here, because isTripState only becomes true when a bundle was
			// read.
			tabTitl = bundle.getString("tableTitle");
			if (tabTitl != null) {
				tableTitle.setText(tabTitl);
			}

			// A copy of the trip list is passed to the map, so the map does not receive
			// SearchDataHolder's own list.
			List<IPoi> pois = new ArrayList<>();
			pois.addAll(SearchDataHolder.getInstance().getMytrip());
			if (!pois.isEmpty()) {
				mytripmenu.setShowmenubtn(showmenuIB);
				mytripmenu.setTableHeader(visitTableHeader);
				mytripmenu.setLocationSharingMapFragment((LocationSharingMapFragment) getParentFragment());
				mytripmenu.setTableTitle(tabTitl);

				showDestination.setVisibility(View.GONE);

				mapView.hideAllPois();
				mapView.presentMultiPoiRoute(pois, null);
				showmenuIB.setVisibility(View.VISIBLE);
				visitTableHeader.setVisibility(View.VISIBLE);
				// Moves the floor picker and the my-location button up by 80 pixels of bottom
				// margin to make room for the trip header shown just above.
				changePickerPosition(true, 80);

				((MainActivity) getActivity()).selectnTab(MainActivity.HIDDEN_TAB);
				mytripmenu.open();

			}

		}
		else {
			mapView.stopNavigation();
			MapState mapState = MapStateHolder.getInstance().getMapState();
			if (mapState != null && mapState.getMapMode() != null) {
				LocationMode locationMode = mapState.getMapMode();
			}
		}

		int currentTabId = ((MainActivity) getActivity()).getCurrentTab();
		// Leaves the hidden tab or location sharing for tab 1, except in parking or trip state.
		if (currentTabId != 1 && !isParkingState) {
			int currentTab = ((MainActivity) getActivity()).getCurrentTab();
			if ((currentTab == MainActivity.HIDDEN_TAB || SmartFragmentManager.getInstance()
                    .getCurrentFragment() instanceof LocationSharingMapFragment) && !isTripState) {
				((MainActivity) getActivity()).selectnTab(1);
			}
		}

		PropertyHolder.getInstance().isNavigationState();

		BannersContainer.getInstance().init(getActivity());
		// Only schedules the banner timer if bannersONOFF is already true at this point.
		startcampain();
		List<String> geofencesTypes = new ArrayList<>();
		geofencesTypes = PelrolinDataProvider.getGeofencesTypes();
		// Subscribes to geofencing only when the data provider lists geofence types; null or empty
		// means no zone callbacks reach this fragment.
		if(geofencesTypes != null && !geofencesTypes.isEmpty()) {
			GeoFencingUtils.subscribeToService(this, geofencesTypes);
		}


		((MainActivity) getActivity()).createMapFilter();
		return rootView;
	}



	/**
	 * Rebuilds the floor picker adapter on each call. Integer.MIN_VALUE means "no marker" for
	 * source or destination. Both are set only while a destination is stored; the source is the
	 * start POI's floor, or else the user's current floor, if there is one.
	 */
	private void updateFloorPicker(int presentFloor) {
		int selectedId = presentFloor;

		List<NewFloorObject> floors = FromToMapFragment.getAllFacilityFloors();
		Navigable poiForSource = AppSettingsHolder.getInstance().getPoiForStartNavigation();
		Navigable poiForDest = AppSettingsHolder.getInstance().getPoiForNavigation();


		int sourceId = Integer.MIN_VALUE;
		ILocation userLocation = PelrolinLocationProvider.getInstance().getUserLocation();
		// Without a start POI and before any user location, there is no source marker.
		if (poiForDest != null && (poiForSource != null || userLocation != null)) {
			sourceId = poiForSource == null ? (int) userLocation.getZ()
                    : (int) poiForSource.getLocation().getZ();
		}

		int destId = Integer.MIN_VALUE;
		if (poiForDest != null) {
			destId = poiForDest == null ? Integer.MIN_VALUE : (int) (poiForDest.getLocation().getZ());
		}

		// Builds a new adapter on every call, so the highlighted floor and the source and
		// destination markers reflect the stored POIs at that moment. Tapping a row asks the map
		// to show that floor's id.
		NewFloorAdapter adapter = new NewFloorAdapter(floors, selectedId,
				sourceId, destId, false, new NewFloorAdapter.ItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter adapter, int position) {
				NewFloorObject newFloorObject = ((NewFloorAdapter) adapter).getItem(position);
				mapView.showFloorWithId(newFloorObject.floorId);
			}
		});

		// A single-column grid lays the floors out as one vertical list.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

	}

	/**
	 * Returns one title per entry of the facility's "floors" list, asking getFloorTitle with each
	 * position from 0 to size minus 1. It returns null when no floor-picker facility is set or
	 * when any Throwable occurs, for example a missing "floors" entry.
	 */
	public ArrayList<String> getAllFloors() {
		ArrayList<String> list = null;
		try {
			String referenceCampus = PelrolinDataProvider.getCampusId();
			String referenceFacility = PelrolinDataProvider.getFloorPickerFacilityId();
			if (referenceFacility != null) {
				Map<String, Object> floorsMap = PelrolinDataProvider.getFacilityInfo(referenceCampus,
						referenceFacility);
				List<Integer> floors = (List<Integer>) floorsMap.get("floors");
				list = new ArrayList<String>();
				for(int i = 0 ; i < floors.size() ; i++) {
					list.add(PelrolinDataProvider.getFloorTitle(referenceCampus, referenceFacility, i));
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Resolves a display name for the POI's floor from the selected campus's facility
	 * configuration. External POIs always get "L1". Non-external POIs get "" when there is no
	 * campus, the facility is null, "unknown" or unconfigured, or no title exists for that z.
	 */
	private String getFloorText(IPoi poi) {
		String res;
		if (!poi.getPoiNavigationType().equals("external")) {
			Campus campus = ProjectConf.getInstance().getSelectedCampus();
			if (campus != null) {
				Map<String, FacilityConf> facilities = campus.getFacilitiesConfMap();
				int floor = (int) poi.getZ();
				String facilityId = poi.getFacilityID();
				if (facilityId != null && !facilityId.equals("unknown")) {
					FacilityConf fconf = facilities.get(facilityId);
					if (fconf != null) {
						String floorName = fconf.getFloorTitle(floor);
						if (floorName != null) {
							return floorName;
						}
					}
				}
			}
			res = "";
		}
		else {
			res = "L1";
		}
		return res;
	}

	/**
	 * Colours both the selector wheel paint and the text field of a NumberPicker by reading its
	 * private mSelectorWheelPaint field through reflection. It returns true at the first EditText
	 * child where this succeeds. It returns false when there is no EditText child or the field
	 * cannot be read. getDeclaredField searches only the runtime class, so a NumberPicker subclass
	 * fails unless it declares that field itself.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for(int i = 0; i < count; i++){
			View child = numberPicker.getChildAt(i);
			if(child instanceof EditText){
				try{
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				}
				catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e){
				}
			}
		}
		return false;
	}

	private void startcampain() {
		if (bannersONOFF) {
			bannerstimer = new Timer();
			// Timer delays are in milliseconds, so ShowTimerMethod runs on the Timer thread 15
			// seconds after this call.
			bannerstimer.schedule(new TimerTask() {
				@Override
				public void run() {
					ShowTimerMethod();
				}


			}, 15000);

		}
	}

	/**
	 * Either a saved parking spot exists, and the map centres on it with only the navigate/delete
	 * layout visible. Or the map centres on the user with only the save/cancel layout visible.
	 * Both open methods run in each case so that both layouts have their click listeners. If the
	 * needed location is null, neither layout is shown.
	 */
	private void initParkingState() {
		showDestination.setVisibility(View.GONE);
		mapView.stopNavigation();
		if (mapView.hasParkingLocation()) {
			ILocation parkingLocation = mapView.getParkingLocation();
			if (parkingLocation != null) {
				mapView.presentLocation(parkingLocation);
				openNavigateToParkingDialog();
				openSaveParkingDialog();
				saveParkingLayout.setVisibility(View.GONE);
			}
		}
		else {
			ILocation myLocation = PelrolinLocationProvider.getInstance().getUserLocation();
			if (myLocation != null) {
				mapView.presentLocation(myLocation);
				openSaveParkingDialog();
				openNavigateToParkingDialog();
				navigateToParkingLayout.setVisibility(View.GONE);
			}
		}

	}

	private void openNavigateToParkingDialog() {
		navigateToParkingLayout.setVisibility(View.VISIBLE);
		RelativeLayout navigateToParking = (RelativeLayout) rootView.findViewById(R.id.navigateToParking);
		navigateToParking.setOnClickListener(navigatetoparkingListener);

		RelativeLayout deleteParking = (RelativeLayout) rootView.findViewById(R.id.deleteParking);
		deleteParking.setOnClickListener(deleteparkingListener);
	}

	private void openSaveParkingDialog() {
		saveParkingLayout.setVisibility(View.VISIBLE);
		RelativeLayout saveParking = (RelativeLayout) rootView.findViewById(R.id.saveParking);
		saveParking.setOnClickListener(SaveParkingListener);
		Button cancelParking = (Button) rootView.findViewById(R.id.cancelParking);
		cancelParking.setOnClickListener(cancelParkingListener);

	}

	private void navigateToParking() {
		// When simulation is not configured, the normal map UI is restored first. filter is
		// assigned only by onCreateOptionsMenu in parking state, which is where this path starts.
		if (!Lookup.getInstance().lookup(SimulationHelper.class).getConfiguredSimulatingState()) {

			((MainActivity) getActivity()).setTabHostVisible(false);
			showDestination.setVisibility(View.VISIBLE);
			filter.setVisible(true).setEnabled(true);
			((MainActivity) getActivity()).selectLeftDrawer(1);
			((MainActivity) getActivity()).enableTitlePadding(false);
			((MainActivity) getActivity()).selectnTab(1);
			takeMeToMycarPressed = true;
			updateFloorPicker(presentFloor);
		}



		// A null source means the saved parking location from ParkingUtil becomes the destination,
		// in both the simulated and the real case.
		Navigable parkingNav = convertLocationToNavigable(null);
		navigateAndSwitchOnFromToMapFragment(parkingNav);
	}

	private void createListeners() {

		showmylocation.setOnClickListener(showMyLocationListener);

		campaignView.setOnClickListener(campaignListener);

		// The toggle listener is attached only when the trip list is non-empty at view creation,
		// so a trip added later leaves the button without a listener.
		if (!SearchDataHolder.getInstance().getMytrip().isEmpty()) {
			showmenuIB.setOnClickListener(showmenuListener);
		}

		stopNavBtn.setOnClickListener(stopNavListener);

		showmylocation.setOnLongClickListener(ScannerListener);
	}

	private void createLayouts() {
		mapView = (PelrolinDualMapView) rootView.findViewById(R.id.map1);

		campaignView = (CampaignView) rootView.findViewById(R.id.campaignview);

		showmylocation = (ImageView) rootView.findViewById(R.id.showMyLocation);

		saveParkingLayout = (LinearLayout) rootView.findViewById(R.id.saveParkinglayout);

		navigateToParkingLayout = (LinearLayout) rootView.findViewById(R.id.navigateParkinglayout);

		insLayout = (RelativeLayout) rootView.findViewById(R.id.insLayout);

		insTextView = (TextView) rootView.findViewById(R.id.insText);

		insImageView = (ImageView) rootView.findViewById(R.id.insSign);

		stopNavBtn = (ImageView) rootView.findViewById(R.id.stopBtn);

	}

	
	private OnClickListener zoomOutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mapView.mapZoomOut();
		}
	};
	private OnClickListener showmenuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mytripmenu.toggle();
		}
	};
	private OnClickListener zoomInListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mapView.mapZoomIn();
		}
	};

	/**
	 * The map view gets every lifecycle event; onResume and onPause forward to it before calling
	 * super.
	 */
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected String getTitle() {
		// Title precedence is parking, then an active destination, then the trip table title, then
		// the plain map title.
		if (isParking) {
			return this.getString(R.string.myparking);
		}
		else if (poifornavigation != null) {
			return getString(R.string.navigationradio);
		}
		else if (tabTitl != null) {
			return tabTitl;
		}
		else {
			return this.getString(R.string.map);
		}
	}




	/**
	 * Turns GIS snapping off again, brings back the POIs hidden for a trip route, detaches every
	 * listener registered in onCreateView and stops simulation playback before the map view is
	 * destroyed, and cancels the play-media button's hide timer.
	 */
	@Override
	public void onDestroy() {
		MistLocationSource.getInstance().setSnapLocationToGis(false);

		mapView.showAllPois();
		mapView.removeMultiPoiRoute();
		mapView.unregisterNavigationListener(this);
		mapView.unregisterListener(this);
		PelrolinLocationProvider.getInstance().unSubscribeFromLocationService(this);

		SimulationPlayer.getInstance().stopPlaying();

		mapView.onDestroy();
		mytripmenu.close();
		mytripmenu.unregisterListener();
		if (hidePlayMediaButtonTimer != null) {
			hidePlayMediaButtonTimer.cancel();
		}

		((MainActivity) getActivity()).setTabHostVisible(true);
		Fragment fragment = SmartFragmentManager.getInstance().getCurrentFragment();
		// After cleanup, the hidden tab is selected unless the fragment now current is home,
		// location sharing, favourites or search, which keep their own tab.
		if (!(fragment instanceof HomeFragment) &&
				!(fragment instanceof LocationSharingMapFragment) &&
				!(fragment instanceof FavoritesFragment) && !(fragment instanceof SearchFragment)) {
			((MainActivity) getActivity()).selectHiddenTab();
		}
		super.onDestroy();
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
		inflater.inflate(R.menu.map_fragment_menu, menu);
		// filter is looked up only in parking state, where it is also hidden and disabled until
		// navigateToParking turns it back on.
		if (isParking) {
			((MainActivity) getActivity()).enableTitlePadding(true);
			filter = menu.findItem(R.id.action_open_filter);
			filter.setVisible(false).setEnabled(false);

		}
		MenuItem backitem = menu.findItem(R.id.action_back);
		// The back item from the menu resource is always hidden on this screen.
		backitem.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_back is consumed without doing anything, the filter item opens MainActivity's map
		// filters, and any other item goes to the superclass.
		switch (item.getItemId()) {
			case R.id.action_back: {
				break;
			}
			case R.id.action_open_filter:
				((MainActivity) getActivity()).showMapFilters();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPoiClick(IPoi poi) {
		mapView.openPoiBubble(poi);
	}

	@Override
	public View aboutToOpenBubble(final IPoi poi) {
		return null;
	}

	@Override
	public void onBubbleClick(final IPoi poi) {
		// The selected POI goes to the shared SearchDataHolder rather than into the details
		// fragment's arguments.
		SearchDataHolder.getInstance().setSelectedPoi(poi);
		Fragment fragment = new NewPoiDetailsFragment();
		SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
	}

	/**
	 * Destination chosen in onCreateView. getTitle and openNavigationDialog also read it, and it
	 * stays null on screens without navigation.
	 */
	Navigable poifornavigation = null;
	/**
	 * Set when the navigation dialog's cancel button is pressed and read when that dialog is
	 * dismissed. Nothing resets it.
	 */
	boolean isCancelClick = false;

	private OnClickListener showDestinationListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createFromToMapFragment());
		}
	};

	/**
	 * Deleting the saved spot swaps back to the save layout, so the user can store a new spot
	 * straight away.
	 */
	private OnClickListener deleteparkingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mapView.removeParkingLocation();
			navigateToParkingLayout.setVisibility(View.GONE);
			saveParkingLayout.setVisibility(View.VISIBLE);
			mapView.showMyLocation();
		}
	};
	private OnClickListener navigatetoparkingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			navigateToParkingLayout.setVisibility(View.GONE);
			saveParkingLayout.setVisibility(View.GONE);
			mapView.showMyLocation();
			navigateToParking();
		}
	};
	private OnClickListener cancelParkingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveParkingLayout.setVisibility(View.GONE);
			navigateToParkingLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Stores the current user location as the parking spot, then swaps to the navigate/delete
	 * layout.
	 */
	private OnClickListener SaveParkingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mapView.setCurrentLocationAsParking();
			saveParkingLayout.setVisibility(View.GONE);
			navigateToParkingLayout.setVisibility(View.VISIBLE);
			mapView.showMyLocation();
		}
	};

	/**
	 * This can arrive off the UI thread, so view changes are posted with runOnUiThread. Nothing is
	 * posted if the fragment is detached, and the posted work uses the activity it was posted to,
	 * since the fragment may detach before it runs. Snapping to GIS is enabled only while
	 * navigating.
	 */
	@Override
	public void onNavigationStateChanged(NavigationState state) {

		if (state == NavigationState.STARTED) {
			MistLocationSource.getInstance().setSnapLocationToGis(true);
			
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						insLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		else if (state == NavigationState.STOPED) {
			MistLocationSource.getInstance().setSnapLocationToGis(false);

			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MainActivity)activity).setNavigation(false);
						insLayout.setVisibility(View.INVISIBLE);
						((MainActivity) activity).setTabHostVisible(true);
						((MainActivity)activity).enableTitlePadding(false);
						showDestination.setImageResource(R.drawable.navigate_mapscren_kw);
						takeMeToMycarPressed = false;
						updateFloorPicker(presentFloor);
					}
				});

			}
			// Drops "navigateto" from the arguments because onCreateView starts navigation from
			// that key, so a recreated view would otherwise route again to the finished
			// destination.
			Bundle bundle = getArguments();
			if (bundle != null) {
				Object o = bundle.get("navigateto");
				if (o != null) {
					bundle.remove("navigateto");
				}
			}
			// Runs on the calling thread right after posting the UI work, so the simulated
			// location is reset even when the fragment is detached.
			Lookup.getInstance().lookup(SimulationHelper.class).resetSimulatedLocation();
		}
	}

	@Override
	public void OnNavigationInstructionChanged(final INavInstruction instruction) {
		// A null text or sign leaves the previous one showing in the instruction panel.
		if (instruction != null) {
			String instructionText = instruction.getText();
			if (instructionText != null) {
				insTextView.setText(instructionText);
			}
			Bitmap instructionSign = instruction.getSignBitmap();
			if (instructionSign != null) {
				insImageView.setImageBitmap(instructionSign);
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so opening the banner is posted to the UI thread. It then
	 * schedules HideTimerMethod after PropertyHolder's banner time in milliseconds, replacing
	 * bannerstimer. If the fragment is detached, it returns before scheduling the hide.
	 */
	private void ShowTimerMethod() {

		if (bannersONOFF) {
			if (campaignView != null) {
				try {

					Activity activity = getActivity();
					if (activity == null)
						return;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							campaignView.open();

						}
					});
				}
				catch (Throwable e) {
					e.printStackTrace();
				}

			}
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
	 * Returns before cancelling when detached. Otherwise it posts the close and cancels the timer
	 * in bannerstimer; cancelling a Timer from its own task lets that timer's thread end after the
	 * task finishes.
	 */
	private void HideTimerMethod() {
		Activity activity = getActivity();
		if (activity == null)
			return;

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
		// The developer trigger list is updated before the banner checks, so the overlay records
		// the entry even when no banner opens.
		manageEnterTrigger(geo);
		bannersONOFF = true;
		if(campaignView.isOpen()) {
			// banner already open
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The banner lookup runs on the UI thread. It picks the first banner whose geofence list
		// contains the zone id; for example, with A on [g1] and B on [g2, g3], entering g3 selects
		// B. With no match, campaignView keeps its previous campaign, which is then still opened.
		// The welcome banner is never reopened here.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				List<BannerObject> availableBaners = BannersContainer.getInstance().getBanners();
				if (availableBaners == null || availableBaners.isEmpty()) {
					return;
				}
				BannerObject selectedBanner = null;
				for (BannerObject banner : availableBaners) {
					if (banner.getGeoFence().contains(geo.getId())) {
						selectedBanner = banner;
						break;
					}
				}
				if (selectedBanner != null) {
					campaignView.setCampaign(selectedBanner);
				}

				BannerObject currentCampaign = campaignView.getCampaign();
				BannerObject welcomeCampaign = BannersContainer.getInstance().getFaciliyWelcomeBanner();
				if (currentCampaign != null && welcomeCampaign != null && currentCampaign.equals(welcomeCampaign)) {
					return;
				}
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
	 * Developer mode only. It ignores a null geofence, one named "elevator" and one with a null
	 * id, and adds an id at most once.
	 */
	private void manageEnterTrigger(GeoFenceObject geo) {
		if(!PropertyHolder.getInstance().isDevelopmentMode()){
			return;
		}

		if(geo == null) return;
		if(geo.getName().equals("elevator")) return;

		String geoFenceId = geo.getId();
		if(geoFenceId == null) return;

		if(!inGeofences.contains(geoFenceId)){
			inGeofences.add(geoFenceId);
		}
	}

	/**
	 * Same filters as manageEnterTrigger. An exit removes the id from the inside list and stamps
	 * the exit time; exiting the same id again overwrites the earlier time.
	 */
	private void manageExitTrigger(GeoFenceObject geo) {
		if(!PropertyHolder.getInstance().isDevelopmentMode()){
			return;
		}

		if(geo == null) return;
		if(geo.getName().equals("elevator")) return;

		String geoFenceId = geo.getId();
		long triggerTimestamp = System.currentTimeMillis();
		if(geoFenceId == null) return;

		if(inGeofences.contains(geoFenceId)){
			inGeofences.remove(geoFenceId);
		}

		outGeofences.put(geoFenceId, triggerTimestamp);
	}

	@Override
	public void onZoneExit(GeoFenceObject geo) {
		manageExitTrigger(geo);
	}

	/**
	 * Redraws the route through the stored trip POIs in the holder's order on the UI thread;
	 * onShortestTripclick below does the same.
	 */
	@Override
	public void onMyTripClick() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					List<IPoi> pois;
					pois = new ArrayList<>();
					pois.addAll(SearchDataHolder.getInstance().getMytrip());
					mapView.presentMultiPoiRoute(pois, null);
					mapView.invalidate();

				}
			});
		}

	}

	@Override
	public void onShortestTripclick() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					List<IPoi> pois;
					pois = new ArrayList<>();
					pois.addAll(SearchDataHolder.getInstance().getMytrip());
					mapView.presentMultiPoiRoute(pois, null);
					mapView.invalidate();
				}
			});
		}
	}


	private OnClickListener showMyLocationListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mapView.showMyLocation();
			// INVISIBLE rather than GONE keeps the parking layouts' space in the layout while they
			// are hidden.
			saveParkingLayout.setVisibility(View.INVISIBLE);
			navigateToParkingLayout.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onPoiSelected(final IPoi poi) {
		// A null POI is ignored; any other POI needs confirmation before navigation starts.
		if (poi != null) {
			openNavigationConfirmDialog(poi);
		}
	}

	@Override
	public void onToggle(boolean isOpenToggle) {
		Log.d("q", ""+isOpenToggle);
		// Moves the picker by the trip menu's height minus 80, up when the menu opens and down
		// when it closes. For example, a height of 300 shifts the margins by 220.
		changePickerPosition(isOpenToggle, mytripmenu.getViewHeight() - 80);
	}

	/**
	 * Margins change relative to their current values, so up and down calls must pair with equal
	 * amounts, or the offsets build up; for example, a bottom margin of 40 moved up by 220 becomes
	 * 260 and returns to 40 on the matching down call. Both views must sit in a FrameLayout, or
	 * the casts throw ClassCastException.
	 */
	private void changePickerPosition(boolean isUp, int move) {
		FrameLayout.LayoutParams paramsPicker = (FrameLayout.LayoutParams) floorPickerLL.getLayoutParams();
		FrameLayout.LayoutParams showmylocationLocation = (FrameLayout.LayoutParams) showmylocation.getLayoutParams();
		int bottomMargin = paramsPicker.bottomMargin;
		int myLocationBottomMargin = showmylocationLocation.bottomMargin;

		if (isUp) {
			setMargins(floorPickerLL, paramsPicker.leftMargin, paramsPicker.topMargin, paramsPicker.rightMargin, bottomMargin + move);
			setMargins(showmylocation, showmylocationLocation.leftMargin, showmylocationLocation.topMargin, showmylocationLocation.rightMargin, myLocationBottomMargin + move);
		}
		else {
			setMargins(floorPickerLL, paramsPicker.leftMargin, paramsPicker.topMargin, paramsPicker.rightMargin, bottomMargin - move);
			setMargins(showmylocation, showmylocationLocation.leftMargin, showmylocationLocation.topMargin, showmylocationLocation.rightMargin, myLocationBottomMargin - move);
		}
	}

	private void setMargins (View v, int l, int t, int r, int b) {
		// Views whose layout params carry no margins are left unchanged.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	private void openNavigationConfirmDialog(final IPoi poi) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage(activity.getResources().getString(R.string.confirm_navigation));
		// Yes hides the tab bar, closes the trip menu, centres on the user and starts in-app
		// navigation to the POI's location. No just cancels the dialog.
		alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				((MainActivity) getActivity()).setTabHostVisible(false);
				mytripmenu.close();

				mapView.showMyLocation();

				mapView.navigateTo(poi.getLocation());
			}
		});
		alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.show();
	}

	private OnClickListener campaignListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Fragment fragment = new PoiWebsiteFragment();
			if (campaignView == null) {
				return;
			}

			// Nothing opens when there is no current campaign or its URL is null or empty;
			// otherwise the URL goes to PoiWebsiteFragment under the "url" key.
			BannerObject campaign = campaignView.getCampaign();
			if (campaign == null) {
				return;
			}
			String url = campaign.getUrl();
			
			if (url == null || url.isEmpty()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			fragment.setArguments(bundle);
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);

		}
	};
	private NumberPicker.OnValueChangeListener numberPickerListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		}

	};
	private View.OnLongClickListener ScannerListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Opens the beacon scanner only in development mode. Returning false elsewhere leaves
			// the long click unconsumed.
			if (PropertyHolder.getInstance().isDevelopmentMode()) {
				ScannerFragment fragment = new ScannerFragment();
				SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener stopNavListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			((MainActivity) getActivity()).setTabHostVisible(true);
			// Clearing both stored POIs stops the next onCreateView from restarting this route.
			// Navigation and any simulation are then stopped before switching to the from-to
			// screen.
			AppSettingsHolder.getInstance().setPoiForNavigation(null);
			AppSettingsHolder.getInstance().setPoiForStartNavigation(null);
			((MainActivity) getActivity()).setNavigation(false);
			mapView.stopNavigation();
			mapView.stopSimulation();
			showDestination.setImageResource(R.drawable.navigate_mapscren_kw);
			updateFloorPicker(presentFloor);

			SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createFromToMapFragment());

		}
	};

	private void openNavigationDialog() {
		if (poifornavigation != null) {
			// Finds the parking closest to the destination. The first button opens a geo: URI
			// through an app chooser, for example "geo:0,0?q=32.1,34.8"; the second starts Google
			// navigation there. Both buttons do nothing when no parking is found.
			final IPoi closestParking = AdvancedProjectConf.getClosestParking(poifornavigation.getLocation());
			final NavigationDialog dialog = NavigationDialog.newInstance(getString(R.string.choose_maps),
					getString(R.string.android_maps), getString(R.string.google_maps));
			dialog.setListener(new NavigationDialog.Listener() {
				@Override
				public void firstButtonClick() {
					if (closestParking != null) {
						String urlStr = "geo:0,0?q=" + closestParking.getPoiLatitude() + "," + closestParking.getPoiLongitude();
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlStr));
						startActivity(Intent.createChooser(intent,"Select an application"));
					}
				}

				@Override
				public void secondButtonClick() {
					if (closestParking != null) {
						LatLng location = new LatLng(closestParking.getPoiLatitude(), closestParking.getPoiLongitude());
						GoogleNavigationUtil.getInstance().startGoogleNavigation(getActivity(), location);
					}
				}

				@Override
				public void cancelButtonClick() {
					isCancelClick = true;
				}


				@Override
				public void onDismiss() {
					// Only a dismissal after cancel leads on: a non-cancelable OffCampusDialog
					// appears, and its dismissal starts in-app navigation to poifornavigation.
					if (isCancelClick) {
						OffCampusDialog dialog = OffCampusDialog.newInstance();
						dialog.setListener(new OffCampusDialog.Listener() {
							@Override
							public void onDismiss() {
								((MainActivity) getActivity()).setTabHostVisible(false);
								mapView.showMyLocation();
								poifornavigation.navigateTo(mapView);
							}
						});
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "new_off_dialog");
					}
				}
			});
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "new_nav_dialog");
		}
	}

	/**
	 * True only when the user is outdoors and the calculated distance to the location exceeds 1.
	 * Indoors, or before any user location, this returns false.
	 */
	public static boolean distanceChecker (ILocation location){
		ILocation myLocation = PelrolinLocationProvider.getInstance().getUserLocation();
		if (myLocation != null && myLocation.getLocationType() == LocationMode.OUTDOOR_MODE) {
			LatLng destinationLatLng = AdvancedLocation.getRealLatLng(location);
			double distance = FromToMapFragment.distanceCalculator(destinationLatLng.latitude, destinationLatLng.longitude, myLocation.getLat(), myLocation.getLon());

			double allowedDistance = 1;
			if (distance > allowedDistance) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng, String name, int z) {

	}
	
	@Override
	public void onMapLongClick(LatLng latLng, String name, int floor) {

	}
	
	@Override
	public void onInstructionRangeEntered(INavInstruction navInstruction) {

	}

	@Override
	public void onZoomChange(float zoom) {
	}

	@Override
	public void onUserLocationBubbleClick() {

	}

	@Override
	public View aboutToOpenUserBubble() {
		return null;
	}

	@Override
	public void onMyParkingBubbleClick() {

	}


	@Override
	public void onMyParkingMarkerClick() {
		mapView.openMyParkingMarkerBubble();
	}

	@Override
	public View aboutToOpenParkingBubble() {
		return null;
	}

	@Override
	public void onNavigationArriveToPoi(IPoi nextPoi, List<IPoi> stops) {

	}

	@Override
	public void onLabelClick(ILabel label) {
		if (label != null) {
			String labelPlaceId = label.getPlaceId();
			String campusId = PelrolinDataProvider.getCampusId();
			List<IPoi> campusPois = PoisUtils.getAllCampusPoisList(campusId);
			// showPoi is called for every campus POI whose URL equals the label's place id, not
			// just the first match.
			for (IPoi poi : campusPois) {
				if (poi != null) {
					String poiUrl = poi.getUrl();
					if (poiUrl != null && poiUrl.equals(labelPlaceId)) {
						mapView.showPoi(poi);
					}
				}
			}
		}
	}

	@Override
	public List<String> getListeningTo() {
		return null;
	}

	@Override
	public void setListeningTo(List<String> listeningTo) {

	}

	@Override
	public void onUserlocationClick() {

	}

	@Override
	public void onMultipointClick(IPoi poi) {

	}

	@Override
	public void onMapLongClick(ILocation point) {

	}


	@Override
	public void onLocationModeChange(LocationMode mode) {
		
	}
	


	@Override
	public void mapDidLoad() {
		
	}

	@Override
	public void onLocationDelivered(ILocation location) {
		// Each location update refreshes the developer geofence overlay and then checks for nearby
		// media.
		manageTriggers();
		checkMedia(location);
	}

	/**
	 * Rebuilds the overlay text on each call: "id - in" for every geofence inside, then "id -
	 * exit" for exits younger than 5000 ms. For example, an exit stamped at 1000 is listed at 4000
	 * (3000 ms) but pruned at 7000. Exits that are stale or entered again are collected first and
	 * removed after the loop, because removing while iterating the key set would throw
	 * ConcurrentModificationException.
	 */
	private void manageTriggers(){
		if(PropertyHolder.getInstance().isDevelopmentMode()) {
			String content = "";
			if (inGeofences != null && !inGeofences.isEmpty()) {
				for (String geoId : inGeofences) {
					String txtGeo = geoId + " - in";
					content = content + txtGeo + "\n";
				}
			}
			long currentTimestamp = System.currentTimeMillis();
			long triggerTimestamp = 0;
			long differenceMillis = 0;
			List<String> outGeofencesToRemove = new ArrayList<>();
			if (outGeofences != null && !outGeofences.isEmpty()) {
				Iterator<String> it = outGeofences.keySet().iterator();
				while(it.hasNext()){
					String outGeoId = it.next();
					triggerTimestamp = outGeofences.get(outGeoId).longValue();
					differenceMillis = currentTimestamp - triggerTimestamp;
					if(inGeofences.contains(outGeoId)){
						outGeofencesToRemove.add(outGeoId);
					}
					else {
						if(differenceMillis < 5000) {
							content = content + outGeoId + " - exit" + "\n";
						}
						else{
							outGeofencesToRemove.add(outGeoId);
						}
					}
				}
			}

			if(!outGeofencesToRemove.isEmpty()){
				for(String removeId : outGeofencesToRemove){
					if(outGeofences.containsKey(removeId)){
						outGeofences.remove(removeId);
					}
				}
			}

			geofenceInputText.setText(content);
		}
	}

	/**
	 * Shows the facility welcome banner, if one exists, unless a banner is already open. Unlike
	 * zone banners, it hides after a fixed 10000 ms rather than PropertyHolder's banner time.
	 */
	private void displayWelcomeFacilityBanner() {
		final BannerObject welcomeBanner = BannersContainer.getInstance().getFaciliyWelcomeBanner();
		if (welcomeBanner == null) {
			return;
		}
		bannersONOFF = true;
		if(campaignView.isOpen()) {
			// banner already open
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				campaignView.setCampaign(welcomeBanner);
				campaignView.open();
				bannerstimer = new Timer();
				bannerstimer.schedule(new TimerTask() {
					@Override
					public void run() {
						HideTimerMethod();
					}
				}, 10000);
			}
		});

	}

	@Override
	public void mapDidLoadFloor(String campusId, String facilityID, int z) {
		// The floor picker is rebuilt with this floor highlighted and slides in again on each
		// floor load.
		this.presentFloor = z;
		updateFloorPicker(presentFloor);
		floorPickerLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_fl));
	}

	@Override
	public void OnFloorChange(int z) {
		Log.d("asd", ""+z);
	}

	@Override
	public void onCampusRegionEntrance(String campusId) {
		
	}

	@Override
	public void onFacilityRegionEntrance(String facilityID, String privacySharing) {
		// Only records the entrance; nothing shown here reads the flag.
		isDisplayWelcomeBanner = true;
	}

	@Override
	public void onFacilityRegionExit(String facilityID, String privacySharing) {
		
	}

	@Override
	public void onFloorChange(String campusId, String facilityId, int z) {
		
	}

	@Override
	public void onGoogleNavigationEnd() {
		// Starts MainActivity again when external Google navigation ends; nothing happens if the
		// fragment is detached.
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity( intent );
		}
	}

	@Override
	public void onGoogleNavigationOption(LatLng location) {
	}

	private void openGoogleNavigationDialog(final LatLng latlng) {
		// The activity is captured once, so the Yes button starts Google navigation with it even
		// if getActivity would later return null.
		final Activity act = getActivity();
		if (act == null)
			return;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
		alertDialogBuilder.setMessage(act.getResources().getString(R.string.confirm_google_navigation));
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				GoogleNavigationUtil.getInstance().startGoogleNavigation(act, latlng);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * Factory that keeps the mode in the arguments, so onCreateView reads the keys listed there.
	 */
	public static MapFragment createViaBundleArguments(Bundle args) {
		MapFragment fragment = new MapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void navigateAndSwitchOnFromToMapFragment(Navigable nav) {
		mapView.showMyLocation();
		// With simulation configured, the destination marker is shown and a simulated route is
		// played; otherwise real navigation starts. Either way the destination button switches to
		// its navigating icon.
		if (Lookup.getInstance().lookup(SimulationHelper.class).getConfiguredSimulatingState()) {
			mapView.showNavigatedDestinationMarker(true);
			nav.simulateNavigationTo(mapView);
		}
		else {
			nav.navigateTo(mapView);
		}

		makeMapFragmentAsFromToMapFragment();
	}

	/**
	 * Wraps a location in a FriendLocation with empty strings and a null second field so it can be
	 * navigated to. A null argument uses the saved parking location from ParkingUtil.
	 */
	private Navigable convertLocationToNavigable(ILocation fromLocation) {
		FriendLocation location = null;
		if (fromLocation != null) {
			location = new FriendLocation("", null, "", "", new AdvancedLocation(fromLocation));
		}
		else {
			location = new FriendLocation("", null, "", "", new AdvancedLocation(getBaseParkingLocation()));
		}
		return new Navigable(location);
	}

	private void makeMapFragmentAsFromToMapFragment() {
		showDestination.setVisibility(View.VISIBLE);
		showDestination.setImageResource(R.drawable.navigate_mapscreen_bw);
	}

	private ILocation getBaseParkingLocation() {
		return ParkingUtil.getInstance().getParkingLocation();
	}

	private void checkMedia(ILocation location) {
		if(PelrolinMediaPlayer.SHOW_MEDIA) {
			try {
				List<IPoi> poiList = PelrolinMediaPlayer.getInstance().getPoiList(location);
				// The stored list is replaced when none exists yet, when the size differs, or when
				// any position holds a different POI id. For example, [a, b] then [a, c] is
				// replaced, while [a, b] again keeps the old list. An empty or null result keeps
				// the old list and leaves the button alone.
				if (poiList != null && poiList.size() > 0) {
					if (playMediaPoiList == null) {
						playMediaPoiList = poiList;
					}
					if (poiList.size() == playMediaPoiList.size()) {
						for (int i = 0; i < poiList.size(); i++) {
							if (!poiList.get(i).getPoiID().equals(playMediaPoiList.get(i).getPoiID())) {
								playMediaPoiList = poiList;
								break;
							}
						}
					}
					else {
						playMediaPoiList = poiList;
					}
				}

				// Every non-empty result shows the button and restarts the hide timer, so the
				// button stays up while media keeps being found.
				if (poiList != null && poiList.size() > 0) {
					playMediaButton.setVisibility(View.VISIBLE);
					startHidePlayMediaButtonTimer();
				}
			} catch (Exception e) {
				Log.e("Exception", e.toString());
			}
		}
	}

	/**
	 * Cancels any earlier timer, then ticks every 1000 ms after a 1 ms start delay, posting each
	 * tick to the handler. The counter is not reset here: from 10 it takes ten visible ticks to
	 * reach 0 and an eleventh to hide the button. The timer keeps ticking while the button is
	 * hidden, and those ticks change nothing.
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
								}
								else {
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

	private OnClickListener playMediaListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (getActivity() != null) {
					// hidePlayMediaButtonTimer exists here because the button becomes visible only
					// in checkMedia, which starts that timer first.
					hidePlayMediaButtonTimer.cancel();
					playMediaButton.setVisibility(View.INVISIBLE);
					final List<IPoi> urlList = new ArrayList<IPoi>();
					if (playMediaPoiList != null) {
						urlList.addAll(playMediaPoiList);
						// One POI opens MediaFrgment directly with description-to-URL pairs.
						// Several POIs use a dialog whose button sends all pairs, and POIs sharing
						// a description overwrite each other in the Bundle.
						if (urlList.size() == 1) {
							MediaFrgment fragment = new MediaFrgment();
							Bundle args = new Bundle();
							for(IPoi poi : urlList) {
								args.putString(poi.getpoiDescription(), poi.getMediaurl());
							}
							fragment.setArguments(args);
							SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
						}
						else {
							dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.meadia_dialog);
							Button dialogButton = (Button) dialog.findViewById(R.id.mediabutton);
							dialogButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									MediaFrgment fragment = new MediaFrgment();
									Bundle args = new Bundle();
									for(IPoi poi : urlList) {
										args.putString(poi.getpoiDescription(), poi.getMediaurl());
									}
									fragment.setArguments(args);
									SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
									dialog.hide();
								}
							});

							// In automatic mode the dialog is never shown; only the first POI's
							// media URL is opened, under the "url" key.
							if (PelrolinMediaPlayer.PLAY_MEDIA_AUTOMATIC) {
								MediaFrgment fragment = new MediaFrgment();
								Bundle args = new Bundle();
								args.putString("url", urlList.get(0).getMediaurl());
								fragment.setArguments(args);
								SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
							}
							else {
								dialog.show();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("Exception", e.toString());
			}
		}
	};
}
