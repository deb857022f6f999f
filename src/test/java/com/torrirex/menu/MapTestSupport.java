/*
 * Shared static helpers for the map and visit tests. start() clears the navigation settings,
 * delivers a fix at the origin and loads MainActivity into the single static controller; stop()
 * pauses, stops and destroys it, so each start needs a stop before the next. The other helpers
 * drain the main looper after acting, so posted fragment and location work runs before the caller
 * checks.
 */
package com.torrirex.menu;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.torrirex.MainActivity;
import com.torrirex.Screens;
import com.torrirex.dual.R;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.gis.Location;

import org.robolectric.android.controller.ActivityController;


import apputils.AppSettingsHolder;
import apputils.SmartFragmentManager;

import static org.robolectric.Shadows.shadowOf;

/** The sample project "demo" on the stand-in server, campus north, facility main, in MainActivity. */
public class MapTestSupport {

    /**
     * Holds the activity from the latest start(). Tests use it to recreate, pause and resume that
     * activity.
     */
    public static ActivityController<MainActivity> controller;

    public static MainActivity start() throws Exception {
        // Both navigation POIs are cleared before the activity is built, so it does not open with
        // a target left by an earlier test.
        AppSettingsHolder.getInstance().setPoiForNavigation(null);
        AppSettingsHolder.getInstance().setPoiForStartNavigation(null);
        at(0, 0, 0);
        controller = Screens.loaded();
        return controller.get();
    }

    public static void stop() {
        controller.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment current() {
        // Pending fragment transactions run first, so the answer reflects the last replace or
        // click.
        idle();
        return SmartFragmentManager.getInstance().getCurrentFragment();
    }

    /** Opens the map screen and gives its MapFragment, loaded. */
    public static MapFragment map(LocationSharingMapFragment host) {
        SmartFragmentManager.getInstance().ReplaceToFragment(host);
        idle();
        // Returns the MapFragment in the host's fragmentContainer once the replace has run.
        return (MapFragment) host.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public static IPoi poi(String id) {
        for (IPoi p : ProjectConf.getInstance().getAllPoisList()) {
            if (p.getPoiID().equals(id)) {
                return p;
            }
        }
        // Returns the first POI with that id, or null when none has it.
        return null;
    }

    /** Delivers a fix in the main building. */
    public static void at(double x, double y, int z) {
        // Sets campus north and facility main with the given x, y and floor, then drains the
        // looper so the provider's listeners run.
        Location l = new Location();
        l.setCampusId("north");
        l.setFacilityId("main");
        l.setX(x);
        l.setY(y);
        l.setZ(z);
        PelrolinLocationProvider.getInstance().deliver(l);
        idle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
