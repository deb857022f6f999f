/*
 * Exercises LoginActivity against StandInServer: a user with one project goes straight on to the
 * splash, a user with several picks one from a list and can have it remembered, a wrong password
 * keeps the form, a denied storage permission is requested again, guest entry depends on the
 * network, and a long press on the logo changes the server. setUp grants the permissions the
 * screen asks for and builds a fresh LoginActivity. chosenProject checks that the splash was
 * started and runs the configuration download itself to learn which project the sign-in selected.
 */
package com.torrirex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import apputils.Lookup;

import com.torrirex.Screens;
import com.torrirex.SplashScreenActivity;
import com.torrirex.dual.R;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Screens.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills the form and presses the login button; the reply comes back asynchronously, so callers
     * wait afterwards.
     */
    private void signIn(String user, String password, boolean keep) {
        ((EditText) login.findViewById(R.id.txt_username)).setText(user);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.keepMeSignInCheckBox)).setChecked(keep);
        login.findViewById(R.id.button_login).performClick();
    }

    /** The project the splash would download, by the key the sign-in chose. */
    private String chosenProject() {
        // Taking the next started activity removes it from the queue, so this check works only
        // once for each sign-in.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The update runs on the test thread here and sets the project id from the key the sign-in
        // stored.
        assertTrue(ConfigsUpdater.getInstance().update());
        return PropertyHolder.getInstance().getProjectId();
    }

    @Test
    public void userWithOneProjectGoesToTheSplashAndIsKeptSignedIn() {
        signIn("ann@campus.test", "ann-secret", true);
        Screens.until(login::isFinishing);
        assertEquals("demo", chosenProject());
        ApplicationSettings settings = Lookup.getInstance().lookup(ApplicationSettings.class);
        assertEquals("ann@campus.test", settings.getUserLoginFromLoginScreen());

        // A fresh LoginActivity finishes by itself because the first sign-in kept Ann signed in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.until(again::isFinishing);
    }

    @Test
    public void userWithSeveralProjectsChoosesOneAndItIsRemembered() {
        signIn("bob@campus.test", "bob-secret", false);
        ListView projects = login.findViewById(R.id.projectsListView);
        // The adapter is only set once the server's project list has arrived.
        Screens.until(() -> projects.getAdapter() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.chooseProjectLinearLayout).getVisibility());
        assertEquals("Second College", projects.getAdapter().getItem(1));
        shadowOf(projects).performItemClick(1);
        ((CheckBox) login.findViewById(R.id.rememberMyChoiceCheckBox)).setChecked(true);
        login.findViewById(R.id.enterButton).performClick();
        assertEquals("second", chosenProject());

        // A new activity with the same user goes straight to the splash because the choice was
        // remembered, and the project is still "second".
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn("bob@campus.test", "bob-secret", false);
        Screens.until(login::isFinishing);
        assertEquals("second", chosenProject());
    }

    @Test
    public void wrongPasswordLeavesTheSignInScreen() throws Exception {
        signIn("ann@campus.test", "wrong", false);
        // The sleep lets the rejected request come back, and until with a condition that is always
        // true idles the main looper once to run its reply.
        Thread.sleep(500);
        Screens.until(() -> true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLinearLayout).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInAsksAgainForTheDeniedStoragePermission() {
        // With storage denied, the activity already asks at start; that request is kept so a later
        // one can be told apart.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest atStart = shadowOf(login).getLastRequestedPermission();
        signIn("ann@campus.test", "ann-secret", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Signing in must produce a new permission request whose first entry is the denied storage
        // permission.
        assertNotSame(atStart, shadowOf(login).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void guestEntersTheGuestProjectOnlyWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the guest button report no connection and start nothing; the
        // saved network info is put back next.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.button_guest).performClick();
        assertEquals("Network connection faild", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        login.findViewById(R.id.button_guest).performClick();
        assertEquals("demo", chosenProject());
    }

    @Test
    public void longPressOnTheLogoSwitchesTheServer() {
        login.findViewById(R.id.loginLogo).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button switches to the sandbox server; the test then restores
        // StandInServer's address.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.until(() -> "https://sandbox.server.example/middle/ios/".equals(PropertyHolder.getInstance().getServerName()));
        PropertyHolder.getInstance().setServerName(StandInServer.base());
    }
}
