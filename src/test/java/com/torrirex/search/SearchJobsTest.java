/*
 * Exercises the search, categories, POI details, favourites, history and facility chooser screens
 * of MainActivity under Robolectric. Screens are placed with SmartFragmentManager, views are
 * looked up in the current fragment, and lists that fill after posted work are polled with await.
 * Kept data is checked by dropping the SearchDataHolder singleton, so a new instance must read
 * favourites and history back.
 */
package com.torrirex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoiCategory;
import com.torrirex.MainActivity;
import com.torrirex.Screens;
import com.torrirex.dual.Dialog;
import com.torrirex.dual.R;
import com.torrirex.menu.HomeFragment;
import com.torrirex.menu.SettingsFragment;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.gis.Location;
import com.torrirex.views.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;


/** The search, categories, details, favourites, history and facility jobs, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Screens.loaded().get();
	}

	/**
	 * Replaces the current screen with f, runs posted work, and returns the same fragment.
	 */
	private <T extends Fragment> T open(T f) {
		SmartFragmentManager.getInstance().ReplaceToFragment(f);
		idle();
		return f;
	}

	private void idle() {
		// Advances the main looper by 50 ms rather than only draining it, so short delayed tasks
		// also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Polls up to 200 times, sleeping 10 ms and advancing the looper each time, then asserts the
	 * condition, so a list that never fills fails here.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V view(int id) {
		// The cast is unchecked: the caller's variable type picks V, and a wrong type fails with
		// ClassCastException at the caller.
		return (V) SmartFragmentManager.getInstance().getCurrentFragment().getView().findViewById(id);
	}

	private ListView allDestinations() throws InterruptedException {
		// Categories is opened first, then the search with all_destinations set. The list is
		// awaited until it holds six entries.
		open(new CategoriesFragment());
		SearchFragment search = new SearchFragment();
		Bundle b = new Bundle();
		b.putBoolean("all_destinations", true);
		search.setArguments(b);
		open(search);
		ListView list = view(R.id.searchpoiListView01);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		return list;
	}

	private String firstId(ListView list) {
		return ((IPoi) list.getAdapter().getItem(0)).getPoiID();
	}

	private void click(ListView list, String poiOrCategory) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Rows hold either POIs or categories: a POI matches by id and a category by its type.
			// Every matching row is clicked.
			if (poiOrCategory.equals(o instanceof IPoi ? ((IPoi) o).getPoiID() : ((PoiCategory) o).getPoitype())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	@Test
	public void searchFiltersSoundexAndSorts() throws Exception {
		// With this fix delivered, the default order lists prk_north first.
		PelrolinLocationProvider.getInstance().deliver(new Location("north", null, 40.7135, -74.007, 0));
		ListView list = allDestinations();
		assertEquals("prk_north", firstId(list));
		EditText edit = view(R.id.search_edit);
		edit.setText("caf");
		await(() -> list.getAdapter().getCount() == 1 && firstId(list).equals("cafe"));
		// The misspelt Librery finds nothing while typing. The search button runs the soundex
		// match, which finds library.
		edit.setText("Librery");
		await(() -> list.getAdapter().getCount() == 0);
		view(R.id.search_image_btn).performClick();
		await(() -> list.getAdapter().getCount() == 1 && firstId(list).equals("library"));
		Spinner sort = view(R.id.search_list_sort);
		// The listener is called directly: sort choice 1 puts cafe first, and choice 0 puts
		// prk_north first again.
		sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
		assertEquals("cafe", firstId(list));
		sort.getOnItemSelectedListener().onItemSelected(sort, null, 0, 0);
		assertEquals("prk_north", firstId(list));
	}

	@Test
	public void categoriesFilterAndOpen() throws Exception {
		open(new CategoriesFragment());
		ListView list = view(R.id.searchpoiListView01);
		// Four categories are listed. Typing rest narrows them to one, and an empty text brings
		// back all four.
		assertEquals(4, list.getAdapter().getCount());
		((EditText) view(R.id.search_edit)).setText("rest");
		await(() -> list.getAdapter().getCount() == 1);
		((EditText) view(R.id.search_edit)).setText("");
		await(() -> list.getAdapter().getCount() == 4);
		// The parking category opens the details of prk_north directly. After going back, food
		// opens a list of its two POIs.
		click(list, "parking");
		assertTrue(SmartFragmentManager.getInstance().getCurrentFragment() instanceof NewPoiDetailsFragment);
		assertEquals("prk_north", SearchDataHolder.getInstance().getSelectedPoi().getPoiID());
		SmartFragmentManager.getInstance().goBack();
		idle();
		click((ListView) view(R.id.searchpoiListView01), "food");
		ListView pois = view(R.id.searchpoiListView01);
		await(() -> pois.getAdapter() != null && pois.getAdapter().getCount() == 2);
	}

	@Test
	public void detailsGalleryVideoAndWebPage() throws Exception {
		click(allDestinations(), "cafe");
		assertEquals("Campus Cafe", ((TextView) view(R.id.poi_details_name)).getText().toString());
		assertEquals("L1", ((TextView) view(R.id.poi_details_floor)).getText().toString());
		ViewPager gallery = view(R.id.poi_details_gallery);
		// The gallery fills after loading, so it is awaited until three pages exist. Page 0 is an
		// image and page 2 a video.
		await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
		View image = (View) gallery.getAdapter().instantiateItem(gallery, 0);
		assertTrue(((ImageView) image.findViewById(R.id.image_cover)).getDrawable() != null);
		View video = (View) gallery.getAdapter().instantiateItem(gallery, 2);
		assertTrue(video.findViewById(R.id.video_cover) instanceof VideoView);
		view(R.id.poi_details_web).performClick();
		idle();
		// The web button opens a screen whose root view is the WebView, loaded with the cafe page
		// from the server.
		WebView web = (WebView) SmartFragmentManager.getInstance().getCurrentFragment().getView();
		assertEquals(PropertyHolder.getInstance().getServerName() + "pages/cafe.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Adds through the favourites add button: the POI is picked in the search list, then named in
	 * the new_favorite dialog.
	 */
	private void addFavorite(String poiId, String name) throws InterruptedException {
		view(R.id.favorites_add).performClick();
		idle();
		ListView list = view(R.id.searchpoiListView01);
		await(() -> list.getAdapter() != null);
		click(list, poiId);
		Dialog dialog = (Dialog) activity.getFragmentManager().findFragmentByTag("new_favorite");
		((EditText) dialog.getView().findViewById(R.id.visit_name)).setText(name);
		dialog.getView().findViewById(R.id.ok).performClick();
		idle();
	}

	/** The favourites screen after a restart, laid out. */
	private RecyclerView restartFavorites() {
		// Dropping the holder makes the next screen read favourites anew, as after a restart. The
		// list is laid out at 480 by 800 so its rows can be read.
		SearchDataHolder.releaseInstance();
		open(new FavoritesFragment());
		RecyclerView list = view(R.id.favorites_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private String name(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favorite_name)).getText().toString();
	}

	@Test
	public void favouritesAddReorderRemoveKept() throws Exception {
		open(new FavoritesFragment());
		// An empty name saves nothing, and the test goes back by hand before the next add.
		addFavorite("library", "");
		assertEquals(0, SearchDataHolder.getInstance().getFavorites().size());
		SmartFragmentManager.getInstance().goBack();
		idle();
		addFavorite("library", "Books");
		addFavorite("cafe", "Coffee");
		assertTrue(SmartFragmentManager.getInstance().getCurrentFragment() instanceof FavoritesFragment);

		RecyclerView list = restartFavorites();
		assertEquals("Books", name(list, 0));
		RecyclerView.ViewHolder books = list.findViewHolderForAdapterPosition(0);
		FavoritesListTouchHelperCallback drag = new FavoritesListTouchHelperCallback((FavoritesFragment.FavoritesAdapter) list.getAdapter());
		// Books at position 0 is dragged onto position 1 and the drag is cleared, so after a
		// restart Coffee is first.
		drag.onMove(list, books, list.findViewHolderForAdapterPosition(1));
		drag.clearView(list, books);

		list = restartFavorites();
		assertEquals("Coffee", name(list, 0));
		// Removing Coffee leaves one favourite, whose given name Books comes back as its
		// poiDescription.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_remove).performClick();
		SearchDataHolder.releaseInstance();
		assertEquals(1, SearchDataHolder.getInstance().getFavorites().size());
		assertEquals("Books", SearchDataHolder.getInstance().getFavorites().get(0).getpoiDescription());
	}

	@Test
	public void historyShowsOpenedPoiAndSettingsClearsIt() throws Exception {
		// Opening the library details records it. Back on the search, the history button shows a
		// screen whose root view is the history list.
		click(allDestinations(), "library");
		SmartFragmentManager.getInstance().goBack();
		idle();
		view(R.id.search_history_btn).performClick();
		idle();
		ListView history = (ListView) SmartFragmentManager.getInstance().getCurrentFragment().getView();
		assertEquals("library", firstId(history));

		open(new SettingsFragment());
		view(R.id.clearhistoryll).performClick();
		// The clear is confirmed with the alert's positive button, and a fresh holder then reads
		// an empty history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		SearchDataHolder.releaseInstance();
		assertEquals(0, SearchDataHolder.getInstance().getHistory().size());
	}

	@Test
	public void facilityChooserLoadsTheChosenOne() throws Exception {
		open(new ChooseFacilityFragment());
		ListView list = view(R.id.facilitieslist);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// The chooser lists two facilities. Clicking annex makes it the facility and returns
			// to the home screen.
			if ("annex".equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		assertEquals("annex", PropertyHolder.getInstance().getFacilityID());
		assertTrue(SmartFragmentManager.getInstance().getCurrentFragment() instanceof HomeFragment);
	}
}
