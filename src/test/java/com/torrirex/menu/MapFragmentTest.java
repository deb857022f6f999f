/*
 * Drives the map screen of MainActivity under Robolectric through the MapTestSupport helpers. Each
 * test opens one LocationSharingMapFragment variant with map(...), delivers position fixes with
 * at(...), clicks views, and checks the navigation target, route, parking, banners, media or
 * scanner that result. The activity is started before each test and destroyed after it. Location,
 * search, category and parking state live in singletons, so tearDown resets the ones the tests
 * change. Several tests drain or advance the main looper, or poll with short sleeps, before
 * reading results.
 */
package com.torrirex.menu;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelrolin.mist.MistLocationSource;
import com.torrirex.MainActivity;
import com.torrirex.Screens;
import com.torrirex.banners.BannersContainer;
import com.torrirex.banners.CampaignView;
import com.torrirex.beacons.ScannerFragment;
import com.torrirex.dual.R;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.locsharing.sdk.AdvancedProjectConf;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoisUtils;
import com.torrirex.nav.utils.ParkingUtil;
import com.torrirex.project.ProjectConf;
import com.torrirex.navigation.GoogleNavigationUtil;
import com.torrirex.search.NewPoiDetailsFragment;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.gis.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import static com.torrirex.menu.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Reassigned when savedParkingIsOfferedAfterRestart restarts the activity.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @After
    public void tearDown() {
        // The singletons are reset before the activity is torn down because they outlive it.
        // Otherwise development mode, the trip, hidden categories or a running location source
        // would carry into the next test.
        PropertyHolder.getInstance().setDevelopmentMode(false);
        SearchDataHolder.getInstance().getMytrip().clear();
        PoisUtils.setAllPoisCategoriesVisible();
        MistLocationSource.getInstance().stop();
        stop();
    }

    @Test
    public void floorPickerSwitchesFloorAndBubbleOpensDetails() {
        MapFragment map = map(LocationSharingMapFragment.createMapFragment());
        RecyclerView picker = (RecyclerView) map.getView().findViewById(R.id.recycler_view_floor);
        // The floor picker is measured and laid out by hand at 100 by 400 pixels. Without a layout
        // pass the RecyclerView has no child rows to read or click.
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 400);
        // Row 1 is labelled L2, yet clicking it selects floor value 1.
        assertEquals("L2", ((TextView) picker.getChildAt(1)).getText().toString());
        picker.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(1), map.mapView.getFloor());
        // A POI click followed by a bubble click must end on the details screen.
        map.mapView.performPoiClick(poi("library"));
        map.mapView.performBubbleClick();
        assertTrue(current() instanceof NewPoiDetailsFragment);
    }

    @Test
    public void mapFilterShowsOnlyTheChosenCategory() throws Exception {
        MapFragment map = map(LocationSharingMapFragment.createMapFragment());
        MapDrawerItemCustomAdapter filters = (MapDrawerItemCustomAdapter) ((ListView) activity.findViewById(R.id.right_drawer)).getAdapter();
        // Index 0 is left untouched, and every later filter item is checked only when its name is
        // food.
        for (int i = 1; i < filters.getCount(); i++) {
            filters.getItem(i).isChecked = filters.getItem(i).name.equals("food");
        }
        filters.showChosenCatigories();
        // The shown POIs are polled up to 50 times, sleeping 100 ms and draining the looper each
        // time, until exactly one is left. If that never happens, the asserts below fail.
        for (int i = 0; i < 50 && map.mapView.getShownPois().size() != 1; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("cafe", map.mapView.getShownPois().get(0).getPoiID());
        assertEquals(1, map.mapView.getShownPois().size());
    }

    @Test
    public void navigationShowsInstructionUntilStopped() {
        // Opening the map with a navigation target shows the instruction bar for it straight away.
        MapFragment map = map(LocationSharingMapFragment.createMapFragmentFromNavigableToNavigateTo(Navigable.wrapPoi(poi("library"))));
        View v = map.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.insLayout).getVisibility());
        assertEquals("Go to Library", ((TextView) v.findViewById(R.id.insText)).getText().toString());
        // Stopping clears the target and leaves a from-to map as the current screen.
        click(v, R.id.stopBtn);
        assertNull(map.mapView.getNavigationTarget());
        assertTrue(LocationSharingMapFragment.instanceOfFromToMapFragment(current()));
    }

    @Test
    public void fromToRoutesTheDestinationUntilRefreshed() {
        LocationSharingMapFragment host = LocationSharingMapFragment.createFromToMapFragmentForPoi(poi("library"));
        // The host is placed by hand, and two seconds of looper time are run before its
        // fragmentContainer child is read as a FromToMapFragment.
        SmartFragmentManager.getInstance().ReplaceToFragment(host);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FromToMapFragment ftm = (FromToMapFragment) host.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("Library", ((TextView) ftm.getView().findViewById(R.id.textView_to)).getText().toString());
        // The routed target is the library, at x 400. The refresh button must clear it.
        assertEquals(400, ftm.mapView.getNavigationTarget().getX(), 0);
        click(ftm.getView(), R.id.refresh_btn);
        assertNull(ftm.mapView.getNavigationTarget());
    }

    @Test
    public void outdoorDestinationsParkAtTheClosestParking() {
        // Only the library's location is passed, and the closest parking to it must be prk_north.
        assertEquals("prk_north", AdvancedProjectConf.getClosestParking(poi("library").getLocation()).getPoiID());
    }

    @Test
    public void savedParkingIsOfferedAfterRestart() throws Exception {
        // The fix at (150, 260) on floor 0 becomes the saved parking spot when saveParking is
        // clicked.
        at(150, 260, 0);
        click(map(LocationSharingMapFragment.createMapFragmentForParkingState()).getView(), R.id.saveParking);
        // The activity is destroyed and a new one started, so only stored parking can make the
        // next screen offer navigation back to it.
        stop();
        activity = start();
        View v = map(LocationSharingMapFragment.createMapFragmentForParkingState()).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.navigateParkinglayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.saveParkinglayout).getVisibility());
    }

    @Test
    public void arrivingEndsNavigation() {
        Lookup.getInstance().lookup(SimulationHelper.class).configureSimulatingState(true);
        MapFragment map = map(LocationSharingMapFragment.createMapFragmentFromNavigableToNavigateTo(Navigable.wrapPoi(poi("library"))));
        // A fix at (410, 300) on floor 1, by the library target, counts as arrival: the target is
        // cleared and the instruction bar turns invisible.
        at(410, 300, 1);
        assertNull(map.mapView.getNavigationTarget());
        assertEquals(View.INVISIBLE, map.getView().findViewById(R.id.insLayout).getVisibility());
        // After ten more seconds of looper time, the user position must still be the delivered x
        // 410.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(410, PelrolinLocationProvider.getInstance().getUserLocation().getX(), 0);
    }

    @Test
    public void parkingIsSavedNavigatedToAndDeleted() {
        at(150, 260, 0);
        MapFragment map = map(LocationSharingMapFragment.createMapFragmentForParkingState());
        View v = map.getView();
        click(v, R.id.saveParking);
        // The saved spot takes the current fix, x 150. The simulating state is then switched on
        // before navigating to it.
        assertEquals(150, ParkingUtil.getInstance().getParkingLocation().getX(), 0);
        Lookup.getInstance().lookup(SimulationHelper.class).configureSimulatingState(true);
        click(v, R.id.navigateToParking);
        // Navigation aims at the saved x 150, and deleting afterwards clears the stored spot.
        assertEquals(150, map.mapView.getNavigationTarget().getX(), 0);
        click(v, R.id.deleteParking);
        assertNull(ParkingUtil.getInstance().getParkingLocation());
    }

    @Test
    public void tripShowsRouteThroughItsStops() {
        // The trip list is filled before the map opens in trip state, so both stops appear in the
        // route and in the trip list under the map.
        SearchDataHolder.getInstance().setPoiListAsMytrip(Arrays.asList(poi("cafe"), poi("registrar")));
        MapFragment map = map(LocationSharingMapFragment.createMapFragmentForTripStateWithTable("My visit"));
        assertEquals(2, map.mapView.getRoute().size());
        assertEquals(2, ((ListView) map.getView().findViewById(R.id.mytrippoislistView)).getAdapter().getCount());
    }

    @Test
    public void zoneBannerOpensItsPage() {
        // Banners are kept for the process, and an earlier test may have restarted the server on another port.
        BannersContainer.getInstance().parse(BannersContainer.getInstance().loadJSONFromServer());
        MapFragment map = map(LocationSharingMapFragment.createMapFragment());
        // (100, 120) on floor 0 lies in zone_cafe, as developerSeesGeofencesAndHeardBeacons also
        // shows, so the zone banner opens.
        at(100, 120, 0);
        CampaignView banner = (CampaignView) map.getView().findViewById(R.id.campaignview);
        assertTrue(banner.isOpen);
        click(map.getView(), R.id.campaignview);
        // A banner click opens the cafe page from the server.
        assertEquals(PropertyHolder.getInstance().getServerName() + "pages/cafe.html", current().getArguments().getString("url"));
        // the annex has no banners of its own
        PropertyHolder.getInstance().setFacilityID("annex");
        // Initialising with annex as the facility must give an empty banner list.
        BannersContainer.getInstance().init(activity);
        assertTrue(BannersContainer.getInstance().getBanners().isEmpty());
    }

    @Test
    public void nearbyMediaPlays() throws Exception {
        MapFragment map = map(LocationSharingMapFragment.createMapFragment());
        // The user moves from (101, 121) to (100, 120) before the play button is clicked.
        at(101, 121, 0);
        at(100, 120, 0);
        click(map.getView(), R.id.play_poi_media);
        assertTrue(current() instanceof MediaFrgment);
        // An outdoor POI's media is left out.
        ProjectConf.getInstance().getJson().getJSONArray("pois").getJSONObject(0).put("type", "external");
        // Reparsing the edited JSON rebuilds the POI list with its first POI marked external.
        // After that, getPoiList at the cafe must return an empty list.
        ProjectConf.getInstance().parse(ProjectConf.getInstance().getJson());
        PelrolinMediaPlayer media = new PelrolinMediaPlayer();
        media.getPoiList(poi("cafe").getLocation());
        assertTrue(media.getPoiList(poi("cafe").getLocation()).isEmpty());
    }

    @Test
    public void developerSeesGeofencesAndHeardBeacons() throws Exception {
        // Bluetooth is switched on in the shadow adapter so that the scanner can register its LE
        // scan callbacks.
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        activity.selectItem(0);
        idle();
        // With development mode on, the map shows the geofence state line for the fix below, here
        // zone_cafe - in. tearDown turns the mode off again.
        PropertyHolder.getInstance().setDevelopmentMode(true);
        MapFragment map = map(LocationSharingMapFragment.createMapFragment());
        at(100, 120, 0);
        assertEquals("zone_cafe - in\n", ((TextView) map.getView().findViewById(R.id.geofenceInputText)).getText().toString());
        map.getView().findViewById(R.id.showMyLocation).performLongClick();
        assertTrue(current() instanceof ScannerFragment);
        // The loop below hands the same scan result, heard at -60, to every registered callback.
        // It then runs 100 ms of looper time and sleeps 50 ms, for at most 300 passes. The -60
        // reappears as the Level line of the row.
        ListView list = (ListView) current().getView().findViewById(R.id.bleListView);
        // the library hears iBeacon 6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7 major 7 minor 3 (b-3) until the scanner lists it
        for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
            for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(new byte[]{0x1A,
                        (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x6a, 0x1f, 0x0b, 0x2c, 0x3d, 0x4e, 0x4f, 0x50, (byte) 0x8a, 0x61, 0x72, (byte) 0xb3,
                        (byte) 0xc4, (byte) 0xd5, (byte) 0xe6, (byte) 0xf7, 0, 7, 0, 3, (byte) 0xC5}), -60, 0));
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("ID:  6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7/7/3\nLevel:  -60\nFacility:  main\nFloor:  L1\n",
                Screens.text(list.getAdapter().getView(0, null, list)));
        // Back from another screen, the scanner lists it again.
        activity.selectItem(6);
        // The list is read again from the current fragment's view after going back, instead of
        // reusing the old reference.
        idle();
        SmartFragmentManager.getInstance().goBack();
        list = (ListView) current().getView().findViewById(R.id.bleListView);
        assertFalse(list.getAdapter().isEmpty());
    }

    @Test
    public void outdoorDestinationIsHandedToAMapsApp() {
        // A latitude and longitude fix on campus north is delivered before the from-to map for the
        // library opens.
        PelrolinLocationProvider.getInstance().deliver(new Location("north", null, 40.74, -74.0, 0));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.packageName = app.activityInfo.applicationInfo.packageName = "maps.app";
        app.activityInfo.name = "maps.app.Navigate";
        // One app is registered for the geo query. The intent must equal the one the dialog
        // resolves, data URI included, or the package manager reports no match.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=40.7135,-74.007")), app);
        LocationSharingMapFragment host = LocationSharingMapFragment.createFromToMapFragmentForPoi(poi("library"));
        SmartFragmentManager.getInstance().ReplaceToFragment(host);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time, the navigation dialog is attached among the host's
        // child fragments under the tag new_nav_dialog.
        assertNotNull(host.getChildFragmentManager().findFragmentByTag("new_nav_dialog"));
        // Turned, the activity is made again, and the dialog with it still lists the app.
        controller.recreate();
        // After recreate, controller.get() is the new activity. The host is found by its
        // class-name tag, and the dialog among its children.
        idle();
        DialogFragment again = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag(LocationSharingMapFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag("new_nav_dialog");
        ListView apps = (ListView) again.getView().findViewById(R.id.nav_apps_d_list);
        assertEquals("maps.app.Navigate", ((ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.name);
    }

    @Test
    public void externalNavigationReturnsToTheApp() {
        map(LocationSharingMapFragment.createMapFragment());
        // The geo intent for an external maps app is the next activity started.
        GoogleNavigationUtil.getInstance().startGoogleNavigation(activity, new LatLng(40.7135, -74.007));
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo", maps.getData().getScheme());
        // A pause and resume after the hand-off must start MainActivity again.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
