/*
 * Checks zone behaviour on a map activity prepared by start and stopped by stop from
 * MapTestSupport, with the calls to at moving through it. In debug mode, entering the cafe zone
 * opens a ZoneContentDialog with the zone's text and page link, and leaving it shows a toast. An
 * OccupancyHelper reports room_101 as occupied or free to the occupancy service, and MultiNavUtils
 * turns facility pixels into latitude and longitude.
 */
package com.torrirex;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.dual.R;
import com.torrirex.nav.utils.MultiNavUtils;
import com.torrirex.occupancy.OccupancyHelper;
import com.torrirex.project.ProjectConf;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Occupancy;

import static com.torrirex.menu.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void debugModeShowsZoneContentThenTheExit() {
        // Debug mode must be on before the calls to at, or no content dialog is expected.
        new ApplicationSettings(activity).setDebugMode(true);
        at(100, 120, 0);
        ZoneContentDialog dialog = (ZoneContentDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("Soup of the day at the Campus Cafe", ((TextView) dialog.getView().findViewById(R.id.text)).getText().toString());
        assertEquals(PropertyHolder.getInstance().getServerName() + "pages/cafe.html", ((TextView) dialog.getView().findViewById(R.id.url)).getText().toString());
        at(300, 300, 0);
        assertEquals("Leaving mist zone: zone_cafe", ShadowToast.getTextOfLatestToast());
        at(100, 120, 0);
        // Entering the zone again must not stack a second dialog: exactly one ZoneContentDialog
        // may be present.
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof ZoneContentDialog).count());
    }

    @Test
    public void bookableZoneOccupancyIsReported() throws Exception {
        OccupancyHelper occupancy = new OccupancyHelper(activity);
        occupancy.start();
        at(400, 300, 1);
        assertTrue(occupied(true));
        at(100, 100, 1);
        assertTrue(occupied(false));
        occupancy.stop();
    }

    /**
     * Polls up to 50 times, 100 ms apart with the main looper idled each time, so about 5 seconds,
     * and then returns whether room_101's occupancy matches the expected state.
     */
    private boolean occupied(boolean expected) throws InterruptedException {
        for (int i = 0; i < 50 && Occupancy.occupied("demo").contains("room_101") != expected; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Occupancy.occupied("demo").contains("room_101") == expected;
    }

    @Test
    public void facilityPixelsBecomeLatLng() {
        LatLng p = MultiNavUtils.convertToLatlng(0, 1000, ProjectConf.getInstance().getCampus("north").getFacilityConf("main"));
        // The expected latitude puts pixel y 1000 100 metres south of 40.7126, at 111194.93 metres
        // per degree; pixel x 0 leaves the longitude at -74.0064.
        assertEquals(40.7126 - 100 / 111194.93, p.latitude, 1e-6);
        assertEquals(-74.0064, p.longitude, 1e-9);
    }
}
