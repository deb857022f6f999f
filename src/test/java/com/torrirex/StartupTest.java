/*
 * Checks the startup path of MainActivity under Robolectric against StandInServer: which activity
 * the first launch opens, the splash download and what happens when it fails, the campus chooser,
 * the home tiles and their downloaded icon, and the drawer, lower bar and tab navigation. setUp
 * clears MainActivity's static flags and points the app at the server before every test. Each
 * asynchronous step is awaited with Screens.until rather than a fixed sleep.
 */
package com.torrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apputils.AppResourceDownloader;
import apputils.AppSettingsHolder;
import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.demo.LoginActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.homescreen.HomeResourceDownloader;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.menu.HomeFragment;
import com.torrirex.menu.OffersFragment;
import com.torrirex.menu.SettingsFragment;
import com.torrirex.search.CategoriesFragment;
import com.torrirex.search.FavoritesFragment;
import com.torrirex.search.SearchFragment;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Analytics;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // The chained assignment sets all three static flags to false, so no test inherits a value
        // left by an earlier one.
        MainActivity.configsLoaded = MainActivity.justLoaded = MainActivity.isLogin = false;
        Screens.server();
    }

    /**
     * The sign-in flag decides which activity MainActivity launches when setup runs.
     */
    private ActivityController<MainActivity> start(boolean signIn) {
        AppSettingsHolder.getInstance().setDisplayLoginDialog(signIn);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startOpensSignInOrSplash() {
        MainActivity main = start(true).get();
        assertNotNull(Lookup.getInstance().lookup(ApplicationSettings.class));
        // getNextStartedActivity takes the intent off the queue, and the second call to start
        // builds a fresh MainActivity whose own intent is checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = start(false).get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashDownloadsProjectThenCampusChoiceOpensHome() throws Exception {
        ActivityController<MainActivity> controller = start(false);
        MainActivity main = controller.get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        // While the project downloads, the splash shows a progress dialog carrying the
        // downloadmessage string.
        assertEquals(splash.getString(R.string.downloadmessage), shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
        Screens.until(splash::isFinishing);
        assertTrue(MainActivity.configsLoaded);
        // Without sign-in the downloaded project is the guest project, "demo".
        assertEquals("demo", PropertyHolder.getInstance().getProjectId());

        // The campus chooser is only found after MainActivity is paused and resumed.
        controller.pause().resume();
        Screens.until(() -> main.findViewById(R.id.campuseslist) != null);
        ListView campuses = main.findViewById(R.id.campuseslist);
        // The demo project has two campuses; row 1 is "south", and clicking it should open that
        // campus's home.
        assertEquals(2, campuses.getAdapter().getCount());
        assertEquals("south", campuses.getAdapter().getItem(1));
        shadowOf(campuses).performItemClick(1);
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof HomeFragment
                && main.findViewById(R.id.recycler_view) != null);
        assertNotNull(Lookup.getInstance().lookup(LocationSharingControl.class));
        // Analytics reports arrive asynchronously, so the test waits for the session report and
        // only then checks the first-run report for the same campus and facility.
        Screens.until(() -> Analytics.reports.contains("new_session south lab"));
        assertTrue(Analytics.reports.contains("first_run south lab"));

        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        Screens.until(() -> tiles.getChildCount() > 0);
        // The adapter holds eight actions, while the shown text covers only the tiles that were
        // laid out, starting with the first three.
        assertEquals(8, tiles.getAdapter().getItemCount());
        String shown = Screens.text(tiles);
        assertTrue(shown, shown.startsWith("Food\nAll destinations\nCategories\n"));
        assertEquals("South Campus", HomeActionContainer.getInstance().getFacilityname());
        // The icon lives in the home downloader's folder under the first action's icon name; a
        // non-zero length means its download has finished.
        File icon = new File(HomeResourceDownloader.getInstance().getdirName(), HomeActionContainer.getInstance().getActions().get(0).getImageicon());
        Screens.until(() -> icon.length() > 0);
        // the first tile shows the downloaded icon (16 pixels wide), bound again once it arrived
        Drawable shownIcon = ((ImageView) tiles.getChildAt(0).findViewById(R.id.action_image)).getDrawable();
        // Checking the width of 16 pixels confirms the tile shows the downloaded bitmap and not a
        // placeholder.
        assertEquals(16, ((BitmapDrawable) shownIcon).getBitmap().getWidth());
        // a file's MD5 is that of its content; a copy written again under its key keeps its one file
        AppResourceDownloader resources = AppResourceDownloader.getInstance();
        // The checksum of the bytes read from disk must equal the MD5 computed from the file path.
        assertEquals(resources.checksum(Files.readAllBytes(icon.toPath())), resources.getMD5ofFile(icon.getPath()));
        // Counting files before and after shows the two writes under "key" produce one new file,
        // not two.
        int files = icon.getParentFile().list().length;
        HomeResourceDownloader.getInstance().writeLocalCopy("key", new byte[] {1});
        HomeResourceDownloader.getInstance().writeLocalCopy("key", new byte[] {1});
        assertEquals(files + 1, icon.getParentFile().list().length);
        // The third tile's card opens CategoriesFragment.
        tiles.getChildAt(2).findViewById(R.id.card_lay).performClick();
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof CategoriesFragment);
    }

    @Test
    public void drawerAndTabsOpenScreensAndBackReturns() throws Exception {
        // Screens.loaded skips the splash and campus choice, so the drawer can be driven at once;
        // drawer positions 0, 9, 7 and 12 lead to home, settings, offers and the facility chooser.
        MainActivity main = Screens.loaded().get();
        TextView title = main.findViewById(R.id.toolbar_title);
        main.selectItem(0);
        Screens.until(() -> main.findViewById(R.id.lower_menu_barll) != null);
        assertEquals("Parking\nCategories\nFavorites\nMy location\n", Screens.text(main.findViewById(R.id.lower_menu_barll)));
        main.findViewById(R.id.lowerfavoritessearch).performClick();
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof FavoritesFragment);
        main.selectItem(9);
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof SettingsFragment);
        assertEquals(main.getString(R.string.action_settings), title.getText().toString());
        // Settings is opened from the drawer, not from a tab, so no tab is marked current.
        assertEquals(MainActivity.HIDDEN_TAB, main.getCurrentTab());
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof SearchFragment);
        assertEquals(2, main.getCurrentTab());
        // Back from the tab's SearchFragment returns to the drawer screen shown before it.
        main.onBackPressed();
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof SettingsFragment);
        main.selectItem(7);
        Screens.until(() -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof OffersFragment);
        assertEquals("Offers", title.getText().toString());
        main.selectItem(12);
        Screens.until(() -> main.findViewById(R.id.facilitieslist) != null);
        assertEquals(main.getString(R.string.choosefacilitytitle), title.getText().toString());
    }

    @Test
    public void splashStaysWithToastWhenTheServerIsDown() {
        // Nothing answers at this address, so the download fails.
        PropertyHolder.getInstance().setServerName("http://127.0.0.1:9/middle/ios/");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("downloading failed!", ShadowToast.getTextOfLatestToast());
        // After the failure the splash stays open and MainActivity is not marked as loaded.
        assertFalse(splash.isFinishing());
        assertFalse(MainActivity.configsLoaded);
    }
}
