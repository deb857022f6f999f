/*
 * Builds MainActivity with the sign-in dialog turned off, so its first launch starts the splash,
 * then builds that splash from the started intent and waits until it finishes. Pausing and
 * resuming MainActivity brings up the campus list, and a click on row 0 leads to HomeFragment.
 * Each step waits through Screens.until, which keeps idling the main looper while downloads finish
 * on other threads, and the visible text of each screen is printed as it appears.
 */
package com.torrirex;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import apputils.AppSettingsHolder;
import apputils.SmartFragmentManager;

import com.torrirex.dual.R;
import com.torrirex.menu.HomeFragment;
import com.torrirex.utils.PropertyHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The README's start run (not a test: run it with -Dtest=Start): the stand-in server on
 * 127.0.0.1:8080 and the program from its launcher, as a guest, to the first campus's home
 * screen, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer.start(8080);
        PropertyHolder.getInstance().setServerName(StandInServer.base());
        // With the dialog off, MainActivity starts SplashScreenActivity instead of LoginActivity,
        // as StartupTest.startOpensSignInOrSplash checks.
        AppSettingsHolder.getInstance().setDisplayLoginDialog(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        System.out.println("== splash: downloading the project");
        Screens.until(splash::isFinishing);
        // The campus list is only found after this pause and resume, which come once the splash is
        // done.
        main.pause().resume();
        Screens.until(() -> main.get().findViewById(R.id.campuseslist) != null);
        ListView campuses = main.get().findViewById(R.id.campuseslist);
        System.out.println("== campus chooser\n" + Screens.text(campuses));
        shadowOf(campuses).performItemClick(0);
        // Home only counts as shown once the recycler view has laid out at least one tile, so the
        // printout includes the tiles.
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof HomeFragment
                && main.get().findViewById(R.id.recycler_view) != null
                && ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getChildCount() > 0);
        System.out.println("== home\n" + Screens.text(main.get().findViewById(R.id.content_frame)));
    }
}
