package com.torrirex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.locsharing.model.LocationProvider;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.locsharing.model.SocketCommunication;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.PropertyHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Test support: the stand-in server, waiting for the main looper, and what a screen shows. */
public final class Screens {

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static void server() throws Exception {
        StandInServer.start(0);
        PropertyHolder.getInstance().setServerName(StandInServer.base());
    }

    /**
     * The program as after the campus chooser: the guest project downloaded, the north campus's
     * main building loaded and the campus's services registered as ChooseCampusFragment does.
     */
    public static ActivityController<MainActivity> loaded() throws Exception {
        server();
        // the download writes into this test's app folder, as after MainActivity set it
        PropertyHolder.getInstance().setTorrirexContext(RuntimeEnvironment.getApplication());
        ConfigsUpdater.getInstance().setReqApikey(null);
        assertTrue(ConfigsUpdater.getInstance().update());
        PropertyHolder.getInstance().setCampusId("north");
        PropertyHolder.getInstance().setFacilityID("main");
        PropertyHolder.getInstance().setAppLanguage("english");
        SmartFragmentManager.releaseInstance();
        SearchDataHolder.releaseInstance();
        MainActivity.configsLoaded = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SocketCommunication socket = new SocketCommunication(controller.get());
        Lookup.getInstance().put(socket);
        Lookup.getInstance().put(new LocationProvider(socket));
        Lookup.getInstance().put(new LocationSharingControl(controller.get()));
        return controller;
    }

    /** Runs the main looper until the condition holds (background downloads post to it). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
