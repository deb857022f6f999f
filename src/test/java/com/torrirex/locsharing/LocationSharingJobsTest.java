/*
 * Drives location sharing through its fragments on a MainActivity prepared by Screens.loaded, with
 * StandInServer answering HTTP requests and the location-sharing socket. Helpers open
 * LocationSharingFragment and sign Ann in, wait for a list to reach a row count and lay it out so
 * rows exist as views, and read server state back through apps_res queries. bob() opens a second
 * socket connection whose messages collect in toBob, so a test can see what another user receives.
 * After each test, sharing is stopped and the server is shut down.
 */
package com.torrirex.locsharing;

import static com.torrirex.Screens.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.Screens;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.*;
import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.gis.Location;
import com.pelrolin.sdk.location.PelrolinLocationProvider;

import java.io.*;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingDeque;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The location-sharing jobs, from their screens, against the stand-in backend and socket. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingJobsTest {

    private MainActivity activity;
    /**
     * Bob's client adds each message on its own thread; the tests read the newest one with
     * peekLast.
     */
    private final LinkedBlockingDeque<String> toBob = new LinkedBlockingDeque<>();

    @Before
    public void setUp() throws Exception {
        activity = Screens.loaded().get();
    }

    @After
    public void tearDown() {
        // Sharing is stopped before the server goes down.
        Lookup.getInstance().lookup(LocationSharingControl.class).stopSharingMyLocation();
        StandInServer.stop();
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private Fragment current() {
        return SmartFragmentManager.getInstance().getCurrentFragment();
    }

    /**
     * The \A delimiter makes the scanner return the whole response as one token; IOException is
     * wrapped unchecked so this can run inside until conditions.
     */
    private static String get(String query) {
        try (Scanner s = new Scanner(new URL(StandInServer.base() + "apps_res?" + query).openStream())) {
            return s.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void logIn(String user, String pass) {
        // Replacing the current fragment with a new LocationSharingFragment shows its login form,
        // which the wait below needs before the fields are filled.
        SmartFragmentManager.getInstance().ReplaceToFragment(new LocationSharingFragment());
        until(() -> v(R.id.login_button) != null);
        ((EditText) v(R.id.username_et)).setText(user);
        ((EditText) v(R.id.password_et)).setText(pass);
        v(R.id.login_button).performClick();
    }

    private void signedIn() {
        logIn("ann@campus.test", "ann-secret");
        // Sign-in counts as done once the add-friend button exists and is enabled.
        until(() -> v(R.id.add_my_friend_btn) != null && v(R.id.add_my_friend_btn).isEnabled());
    }

    private ListView list(int id, int rows) {
        // Waits until the list exists, has an adapter and holds exactly the expected number of
        // rows.
        until(() -> v(id) != null && ((ListView) v(id)).getAdapter() != null && ((ListView) v(id)).getCount() == rows);
        ((ListView) v(id)).layout(0, 0, 480, 2000);
        return (ListView) v(id);
    }

    private void click(ListView list, int row) {
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Bob signs in to the socket from another device. */
    private WebSocketClient bob() throws Exception {
        // Bob's credentials go in the query string of the socket address.
        WebSocketClient bob = new WebSocketClient(URI.create("ws://127.0.0.1:" + StandInServer.socketPort()
                + "/middle/ios/locsharing?login=bob@campus.test&pass=bob-secret")) {
            public void onOpen(ServerHandshake h) {}
            public void onMessage(String m) { toBob.add(m); }
            public void onClose(int c, String r, boolean remote) {}
            public void onError(Exception e) {}
        };
        // connectBlocking waits for the handshake, so Bob is connected before Ann signs in.
        assertTrue(bob.connectBlocking());
        return bob;
    }

    /**
     * Turns sharing on, then delivers a fix in the north campus's main building through the
     * location provider so there is a position to send.
     */
    private void share() {
        v(R.id.share_my_loc_switch).performClick();
        Location fix = new Location();
        fix.setCampusId("north");
        fix.setFacilityId("main");
        fix.setType(0);
        PelrolinLocationProvider.getInstance().deliver(fix);
    }

    @Test
    public void logInIsCheckedByTheServer() throws Exception {
        logIn("ann@campus.test", "wrong");
        until(() -> activity.getString(R.string.invalid_password).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(v(R.id.login_button));
        signedIn();
        // On success the project settings hold Ann's user id, 101.
        assertEquals("101", Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings(activity).getCurrentUserId());
    }

    @Test
    public void editMyProfileWithAPhoto() throws Exception {
        signedIn();
        v(R.id.loc_sharing_image).performClick();
        until(() -> v(R.id.cr_profile_position_et) != null
                && "Librarian".equals(((EditText) v(R.id.cr_profile_position_et)).getText().toString()));
        ImageView image = (ImageView) v(R.id.create_profile_image);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap server = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The gallery result will point at this content URI, so the resolver is given the
        // silhouette file's bytes to return for it.
        shadowOf(activity.getContentResolver()).registerInputStream(photo,
                new FileInputStream("stubs/standin/www/middle/ios/res/silhouette.png"));
        v(R.id.edit_photo_btn).performClick();
        until(() -> current().getChildFragmentManager().findFragmentByTag("new_photo_dialog") != null);
        current().getChildFragmentManager().findFragmentByTag("new_photo_dialog").getView()
                .findViewById(R.id.photo_filter_library_btn).performClick();
        // Answers the picker started by the library button with the photo URI, as a gallery would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo));
        assertNotSame(server, ((BitmapDrawable) image.getDrawable()).getBitmap());
        ((EditText) v(R.id.cr_profile_position_et)).setText("Head librarian");
        v(R.id.save_changes_btn).performClick();
        // req=23 with id 101 returns Ann's stored profile; the wait lasts until the saved position
        // appears, and its icon_url must be the chosen photo's URI.
        until(() -> get("req=23&id=101").contains("Head librarian"));
        assertEquals(photo.toString(), new JSONObject(get("req=23&id=101")).getString("icon_url"));
    }

    @Test
    public void directoryListsTheOthersAndFilters() {
        signedIn();
        v(R.id.add_my_friend_btn).performClick();
        // The directory lists the two other users and leaves out Ann herself.
        ListView users = list(R.id.directory_list, 2);
        assertFalse(Screens.text(users).contains("Ann"));
        ((EditText) v(R.id.dir_search_edit)).setText("chef");
        // Filtering by "chef" leaves one row, Cara.
        until(() -> users.getCount() == 1 && ((Profile) users.getItemAtPosition(0)).firstName.equals("Cara"));
    }

    /** The first request finds the server down; a second tap sends it again. */
    @Test
    public void viewAUserAndAddAFriend() throws Exception {
        signedIn();
        v(R.id.add_my_friend_btn).performClick();
        click(list(R.id.directory_list, 2), 1);
        until(() -> current() instanceof AddFriendFragment && Screens.text(current().getView()).contains("Chef"));
        // With the server down, the first add-friend tap fails and the button is enabled again;
        // the server is restarted and a second tap succeeds.
        StandInServer.stop();
        v(R.id.add_friend).performClick();
        until(() -> v(R.id.add_friend).isEnabled());
        Screens.server();
        v(R.id.add_friend).performClick();
        // req=20 with id 101 returns Ann's friends, which must then include Cara.
        until(() -> current() instanceof LocationSharingFragment && get("req=20&id=101").contains("Cara"));
    }

    @Test
    public void myFriendsAndRemoveAFriend() {
        signedIn();
        // Ann has one friend, Bob; clicking him opens his profile.
        click(list(R.id.loc_sharing_my_friends_list, 1), 0);
        until(() -> current() instanceof FriendFragment && Screens.text(current().getView()).contains("Registrar"));
        v(R.id.delete_friend).performClick();
        // After the delete, Ann's friends list on the server no longer contains Bob.
        until(() -> current() instanceof LocationSharingFragment && !get("req=20&id=101").contains("Bob"));
    }

    @Test
    public void shareMyLocationAndHideIt() throws Exception {
        WebSocketClient bob = bob();
        signedIn();
        share();
        // Bob's newest message carries Ann's id 101 once her position is shared; after the switch
        // is turned off, the next one has an empty data array.
        until(() -> toBob.peekLast() != null && toBob.peekLast().contains("\"id\":\"101\""));
        v(R.id.share_my_loc_switch).performClick();
        until(() -> toBob.peekLast().contains("\"data\":[]"));
        bob.close();
    }

    /** Bob shares a place in the main building; my friends list offers to show or reach him. */
    private View bobsRow(int button) throws Exception {
        // Bob sends his position in the main building before Ann signs in, so it is waiting when
        // her friends list loads.
        bob().send("{\"Location\":{\"cid\":\"north\",\"fid\":\"main\",\"floor\":\"0.0\",\"indoor_x\":\"3.0\","
                + "\"indoor_y\":\"4.0\",\"outdoor_x\":\"-74.006\",\"outdoor_y\":\"40.7128\",\"mode\":\"0\"}}");
        signedIn();
        share();
        ListView friends = list(R.id.loc_sharing_my_friends_list, 1);
        // The row's button becomes visible only once Bob's position has reached the list.
        until(() -> friends.getChildAt(0).findViewById(button).getVisibility() == View.VISIBLE);
        return friends.getChildAt(0).findViewById(button);
    }

    @Test
    public void friendsOnTheMap() throws Exception {
        bobsRow(R.id.loc_item_map_btn).performClick();
        // Bob's marker is found by the id "friend102", built from his user id.
        until(() -> current() instanceof LocationSharingMapFragment && ((LocationSharingMapFragment) current())
                .getMapView().getCustomMarkers().stream().anyMatch(m -> m.getId().equals("friend102")));
    }

    @Test
    public void navigateToAFriend() throws Exception {
        bobsRow(R.id.loc_item_navigate_btn).performClick();
        until(() -> current() instanceof LocationSharingMapFragment);
        // Idling two seconds lets navigation set its target; its x of 3.0 is Bob's indoor_x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3.0, ((LocationSharingMapFragment) current()).getMapView().getNavigationTarget().getX(), 0);
    }

    /** A friend entry without an icon gets the silhouette; a place less than a metre off counts as the same. */
    @Test
    public void friendLocationWithoutIconAndNearPlaces() throws Exception {
        // Bob's entry has no icon_url, so the converter gives him the silhouette.
        FriendLocation bob = JsonConverter.convertJsonArrayIntoFriendsLocations(new JSONArray("[{\"id\":\"102\","
                + "\"first_name\":\"Bob\",\"last_name\":\"Brown\",\"cid\":\"north\",\"fid\":\"main\",\"floor\":\"0.0\","
                + "\"indoor_x\":\"3.0\",\"indoor_y\":\"4.0\",\"outdoor_x\":\"0\",\"outdoor_y\":\"0\",\"mode\":\"0\"}]")).get(0);
        assertTrue(bob.getIconUrl().endsWith("silhouette.png"));
        AdvancedLocation near = new AdvancedLocation(bob.getLocation());
        near.setX(2.5);
        // With a tolerance of 1, x 2.5 against 3.0 differs by 0.5 and counts as the same place; x
        // 1.5 differs by 1.5 and does not.
        assertTrue(bob.getLocation().equals(near, 1));
        near.setX(1.5);
        assertFalse(bob.getLocation().equals(near, 1));
    }

    @Test
    public void aLostSocketIsToldToTheUser() {
        signedIn();
        share();
        // The provider is looked up only after it appears in Lookup, since the listener below is
        // added to it.
        until(() -> Lookup.getInstance().lookup(LocationProvider.class) != null);
        Lookup.getInstance().lookup(LocationProvider.class).addFriendsListener(new FriendLocationUpdateListener() {
            public void onLocationUpdate(java.util.List<FriendLocation> l) {}
            public void onFriendsUpdated(java.util.List<FriendLocation> l) {}
        });
        StandInServer.stop();
        // showedToast checks every toast shown, not only the latest.
        until(() -> ShadowToast.showedToast("Network connection has lost. Current data can be irrelevant."));
    }
}
