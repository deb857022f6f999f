/*
 * Exercises the plan-my-visit list and the my-visit screen under Robolectric, clicking their rows,
 * toolbar and dialogs and reading views straight from the activity. Dialogs are found by tag in
 * the activity's fragment manager, and RecyclerViews are laid out by hand before their rows are
 * read. Results are checked both on screen and in the visits PlanMyVisitFragment stores.
 */
package com.torrirex.menu;

import static com.torrirex.Screens.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apputils.SmartFragmentManager;

import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.MainActivity;
import com.torrirex.Screens;
import com.torrirex.dual.Dialog;
import com.torrirex.dual.R;
import com.torrirex.interfaces.ItemTouchHelperAdapter;
import com.torrirex.interfaces.ItemTouchHelperViewHolder;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.*;
import com.torrirex.search.SearchDataHolder;

import java.nio.file.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plan my visit and my visit, from their screens; the visits live in the project's my_visits.json. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts on a fresh Plan my visit screen.
        activity = Screens.loaded().get();
        SmartFragmentManager.getInstance().ReplaceToFragment(new PlanMyVisitFragment());
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    /**
     * Unlike MapTestSupport.current, this does not drain the looper first; callers idle
     * themselves.
     */
    private Fragment current() {
        return SmartFragmentManager.getInstance().getCurrentFragment();
    }

    /**
     * Measures and lays out the list at 480 by 2000 so the RecyclerView binds its rows. Without
     * this, getChildAt returns null.
     */
    private RecyclerView rows(int id) {
        RecyclerView list = (RecyclerView) v(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Drains the looper first so a just-shown or just-cancelled dialog is reflected. Returns null
     * when no fragment has the tag.
     */
    private Dialog dialog(String tag) {
        idle();
        return (Dialog) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The delete dialog is answered the same way, with an empty text in visit_name.
     */
    private void answer(String tag, String text) {
        ((EditText) dialog(tag).getView().findViewById(R.id.visit_name)).setText(text);
        dialog(tag).getView().findViewById(R.id.ok).performClick();
        idle();
    }

    private void openFirstVisit() {
        rows(R.id.my_visits).getChildAt(0).findViewById(R.id.title).performClick();
        idle();
    }

    /** "+" opens the search; the picked POI comes back to the visit. */
    private void add(String name) {
        v(R.id.addanew).performClick();
        idle();
        ((EditText) v(R.id.search_edit)).setText(name);
        ListView found = (ListView) v(R.id.searchpoiListView01);
        // The search must narrow to exactly one result before it is clicked. The test then waits
        // until the visit screen is back with its list.
        until(() -> found.getAdapter() != null && found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        until(() -> current() instanceof MyVisitFragment && v(R.id.planMyTrip) != null);
    }

    /**
     * Read anew on each call, so it reflects the visits as last stored.
     */
    private PlanMyVisitFragment.Visit visit() {
        return PlanMyVisitFragment.getMyVisits().get(0);
    }

    @Test
    public void planMyVisitCreatesRenamesAndDeletesVisits() {
        // A fresh project starts with the single visit My Visit 1.
        assertEquals("My Visit 1\n", Screens.text(rows(R.id.my_visits)));
        // Closed with Back, the name dialog leaves the fragments too.
        v(R.id.my_visits_add).performClick();
        dialog("new_visit").getDialog().cancel();
        assertNull(dialog("new_visit"));
        v(R.id.my_visits_add).performClick();
        answer("new_visit", "Tour");
        // A second Tour is refused with the already_exists_visit dialog, and the list keeps two
        // rows.
        v(R.id.my_visits_add).performClick();
        answer("new_visit", "Tour");
        assertNotNull(dialog("already_exists_visit"));
        assertEquals("My Visit 1\nTour\n", Screens.text(rows(R.id.my_visits)));
        // Deleting row 0 leaves Tour as the only visit. Renaming it from the toolbar reuses the
        // new_visit dialog.
        rows(R.id.my_visits).getChildAt(0).findViewById(R.id.delete).performClick();
        answer("delete_visit", "");
        assertEquals("Tour", visit().title);
        assertEquals(1, PlanMyVisitFragment.getMyVisits().size());
        openFirstVisit();
        activity.getToolbar().findViewById(R.id.toolbar_edit).performClick();
        answer("new_visit", "City tour");
        assertEquals("City tour", visit().title);
        // Deleted while its screen waits behind Plan my visit: Back shows it empty, with nothing to add to.
        SmartFragmentManager.getInstance().ReplaceToFragment(new PlanMyVisitFragment());
        idle();
        rows(R.id.my_visits).getChildAt(0).findViewById(R.id.delete).performClick();
        answer("delete_visit", "");
        SmartFragmentManager.getInstance().goBack();
        idle();
        assertTrue(current() instanceof MyVisitFragment);
        assertEquals(0, rows(R.id.planMyTrip).getAdapter().getItemCount());
        assertEquals(View.GONE, v(R.id.addanew).getVisibility());
    }

    /** A POI id of no POI here has no row; moving and removing rows change their own saved POIs. */
    @Test
    public void rowsMoveAndRemoveTheirOwnPoisPastAnUnresolvedOne() {
        PlanMyVisitFragment.Visit seeded = visit();
        // The seeded visit stores elsewhere, cafe and library. Since elsewhere has no POI, the
        // list shows only cafe and library.
        seeded.pois = new ArrayList<>(Arrays.asList(new PlanMyVisitFragment.Poi("elsewhere"),
                new PlanMyVisitFragment.Poi("cafe"), new PlanMyVisitFragment.Poi("library")));
        PlanMyVisitFragment.saveVisits(Collections.singletonList(seeded));
        openFirstVisit();
        RecyclerView trip = rows(R.id.planMyTrip);
        ((ItemTouchHelperAdapter) trip.getAdapter()).onItemMove(0, 1);
        ((ItemTouchHelperViewHolder) trip.findViewHolderForAdapterPosition(1)).onItemClear();
        // Moving row 0 to 1 and clearing the drag stores elsewhere, library, cafe: the unresolved
        // id keeps index 0 and only the two shown POIs swap.
        assertEquals("library", visit().pois.get(1).id);
        // Row 1 is now cafe, so removing it stores elsewhere and library.
        rows(R.id.planMyTrip).getChildAt(1).findViewById(R.id.planmytripgrayximageButton).performClick();
        idle();
        assertEquals(Arrays.asList("elsewhere", "library"), Arrays.asList(visit().pois.get(0).id, visit().pois.get(1).id));
        assertEquals(2, visit().pois.size());
    }

    @Test
    public void myVisitAddsReordersRemovesClearsAndStartsTheTrip() {
        openFirstVisit();
        add("Campus Cafe");
        add("Library");
        add("Registrar");
        RecyclerView trip = rows(R.id.planMyTrip);
        assertEquals(3, trip.getAdapter().getItemCount());
        ((ItemTouchHelperAdapter) trip.getAdapter()).onItemMove(0, 1);
        ((ItemTouchHelperViewHolder) trip.findViewHolderForAdapterPosition(1)).onItemClear();
        // The move turns Campus Cafe, Library, Registrar into library, cafe, registrar. Removing
        // row 2 then drops registrar.
        assertEquals("library", visit().pois.get(0).id);
        trip.getChildAt(2).findViewById(R.id.planmytripgrayximageButton).performClick();
        idle();
        assertEquals(2, visit().pois.size());
        // Renamed before the trip: the visit shown again after Back still saves its edits.
        activity.getToolbar().findViewById(R.id.toolbar_edit).performClick();
        answer("new_visit", "Walk");
        // A fix in the main building is delivered before the trip is started on the map.
        MapTestSupport.at(100, 120, 0);
        v(R.id.mapmytripimageButton).performClick();
        idle();
        assertTrue(current() instanceof LocationSharingMapFragment);
        // The trip handed to the map starts with library, the first stop after the move.
        IPoi first = SearchDataHolder.getInstance().getMytrip().get(0);
        assertEquals("library", first.getPoiID());
        SmartFragmentManager.getInstance().goBack();
        idle();
        assertEquals(2, rows(R.id.planMyTrip).getAdapter().getItemCount());
        // Clearing all empties the shared trip and the visit's stored POIs and disables the map
        // button, while the rename to Walk stays.
        v(R.id.clearalltextView).performClick();
        assertTrue(SearchDataHolder.getInstance().getMytrip().isEmpty());
        assertFalse(v(R.id.mapmytripimageButton).isEnabled());
        assertEquals(0, rows(R.id.planMyTrip).getAdapter().getItemCount());
        assertTrue(visit().pois.isEmpty());
        assertEquals("Walk", visit().title);
    }
}
