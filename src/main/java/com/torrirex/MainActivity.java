/*
 * Holds the screen frame and the startup state, and sends every navigation through
 * SmartFragmentManager. Static flags such as configsLoaded, isLogin and justLoaded decide what
 * onCreate and onResume launch. Drawer rows, bottom tabs and the social links all end in a
 * ReplaceToFragment call. Tabs are turned into drawer row numbers first. Back runs a fixed chain:
 * open drawers, the platform back stack, the current screen's own stack, then the history kept by
 * SmartFragmentManager. The other public methods let screens set the toolbar, title, tabs, drawers
 * and keyboard.
 */
package com.torrirex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import apputils.AppSettingsHolder;
import apputils.SmartFragmentManager;

import com.pelrolin.mist.MistLocationSource;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;
import com.torrirex.demo.LoginActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.locsharing.LocationSharingFragment;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.menu.AboutFragment;
import com.torrirex.menu.ContactFragment;
import com.torrirex.menu.DrawerItemCustomAdapter;
import com.torrirex.menu.HomeFragment;
import com.torrirex.menu.MapDrawerItemCustomAdapter;
import com.torrirex.menu.MapFiltersDrawerItem;
import com.torrirex.menu.ObjectDrawerItem;
import com.torrirex.menu.OffersFragment;
import com.torrirex.menu.PlanMyVisitFragment;
import com.torrirex.menu.SettingsFragment;
import com.torrirex.menu.WebFragment;
import com.torrirex.occupancy.OccupancyHelper;
import com.torrirex.search.CategoriesFragment;
import com.torrirex.search.ChooseCampusFragment;
import com.torrirex.search.ChooseFacilityFragment;
import com.torrirex.search.FavoritesFragment;
import com.torrirex.search.SearchFragment;
import com.torrirex.utils.PropertyHolder;

import java.util.List;

/**
 * The launcher and the frame of every screen: toolbar, left drawer, bottom tabs, the right
 * drawer of map filters and the content frame that SmartFragmentManager runs. At the first start
 * it opens the sign-in screen (when showing it is on) or the splash, and the campus chooser once
 * the splash has loaded the project.
 */
public class MainActivity extends Activity {

	/** Set by the splash once the configs were downloaded; the campus chooser follows once. */
	public static boolean justLoaded = false;
	public static boolean isSplash = false;
	/**
	 * Read in onCreate: while it is false, every creation of this activity launches the sign-in or
	 * the splash screen.
	 */
	public static boolean configsLoaded = false;
	/**
	 * When true, onCreate goes straight to the splash even if the sign-in dialog is turned on.
	 */
	public static boolean isLogin = false;
	public static boolean isSaveParking = false;

	public boolean startupFinished = false;

	/** A screen with a back stack of its own answers Back before the app's history does. */
	public interface onBackPressedListener {
		/**
		 * Returns true when the screen handled Back itself; onBackPressed then stops there.
		 */
		boolean isSuccessfullyBackFromInternalStack();
	}

	/**
	 * One past the last index of TAB_ROWS; selectnTab uses it to mark that no tab is chosen.
	 */
	public static final int HIDDEN_TAB = 5;

	private DrawerLayout drawerLayout;
	private ListView leftDrawer, rightDrawer;
	private DrawerItemCustomAdapter drawerAdapter;
	private Toolbar toolbar;
	private TextView title;
	private LinearLayout tabHost;
	/**
	 * Starts out with no tab highlighted.
	 */
	private int currentTab = HIDDEN_TAB;
	private ZonesDebugNotificationHelper zonesDebugNotificationHelper;
	private OccupancyHelper occupancyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context and the server name are set before any screen or helper can read the
		// settings.
		PropertyHolder.getInstance().setTorrirexContext(this);
		if (PropertyHolder.getInstance().getServerName() == null) {
			AppSettingsHolder.getInstance().setDefaultServerName();
		}
		HomeActionContainer.getInstance().setThemeDefaults();
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		title = (TextView) findViewById(R.id.toolbar_title);
		// The toolbar's own title is hidden; the custom title view shows it instead, through
		// onTitleChanged and setActionBarTitle.
		setActionBar(toolbar);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The arrow set by showToolbarBackButton runs the same Back chain as the hardware key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// SmartFragmentManager must have the fragment manager before any screen is opened below or
		// in onResume.
		SmartFragmentManager.getInstance().setfManager(getFragmentManager());

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (ListView) findViewById(R.id.left_drawer);
		rightDrawer = (ListView) findViewById(R.id.right_drawer);
		// Every row gets the same icon. The row index is the position that selectItem uses to
		// index its screens array, so the two must list screens in the same order.
		String[] names = getResources().getStringArray(R.array.drawer_items);
		ObjectDrawerItem[] items = new ObjectDrawerItem[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = new ObjectDrawerItem(R.drawable.drawer_icon, names[i]);
		}
		drawerAdapter = new DrawerItemCustomAdapter(this, R.layout.drawer_list_item, items);
		leftDrawer.setAdapter(drawerAdapter);
		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// The filter drawer stays locked closed until showMapFilters unlocks it.
		lockRightDrawerMapFilters();

		tabHost = (LinearLayout) findViewById(R.id.tab_host);
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			// A final copy of the index for the listener. Child i opens TAB_ROWS[i], so a tab host
			// with more than five children would throw when a later child is clicked.
			final int tab = i;
			tabHost.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab(tab);
				}
			});
		}

		// Both helpers are started here and stopped in onDestroy.
		zonesDebugNotificationHelper = new ZonesDebugNotificationHelper(this, getFragmentManager());
		zonesDebugNotificationHelper.start();
		occupancyHelper = new OccupancyHelper(this);
		occupancyHelper.start();
		// Each connection error from the location source shows a new dialog tagged "mist".
		MistLocationSource.getInstance().setConnectionErrorListener(new Runnable() {
			@Override
			public void run() {
				new MistConnectionDialogFragment().show(getFragmentManager(), "mist");
			}
		});

		// Example: with configsLoaded false, isLogin false and the sign-in dialog turned on, the
		// sign-in screen opens. With isLogin true, the splash opens instead.
		if (!configsLoaded) {
			if (!isLogin && AppSettingsHolder.getInstance().isDisplayLoginDialog()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, SplashScreenActivity.class));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The location source is told it is in the foreground from onStart to onStop, so it
		// follows the activity's visibility.
		MistLocationSource.getInstance().setBackground(false);
	}

	@Override
	protected void onStop() {
		MistLocationSource.getInstance().setBackground(true);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the chooser opens, so it opens once for each time the flag is
		// set.
		if (justLoaded) {
			justLoaded = false;
			openCampusChooser();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the helpers started in onCreate and ends the analytics session.
		zonesDebugNotificationHelper.stop();
		occupancyHelper.stop();
		AnalyticsSupport.onSessionsFinish();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu's back item uses the same Back chain.
		if (item.getItemId() == R.id.action_back) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back goes first to the platform back stack (dialogs), then to the screen's own stack, then
	 * to the app's history; with none left the app closes.
	 */
	@Override
	public void onBackPressed() {
		// While either drawer is open, Back only closes the drawers.
		if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
			drawerLayout.closeDrawers();
			return;
		}
		// Each press pops one platform back stack entry before the app's history is touched.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
			return;
		}
		Fragment current = SmartFragmentManager.getInstance().getCurrentFragment();
		if (current instanceof onBackPressedListener && ((onBackPressedListener) current).isSuccessfullyBackFromInternalStack()) {
			return;
		}
		// With no history left, the activity finishes.
		if (SmartFragmentManager.getInstance().getHistory().isEmpty()) {
			finish();
		} else {
			SmartFragmentManager.getInstance().goBack();
		}
	}

	private void openCampusChooser() {
		SmartFragmentManager.getInstance().ReplaceToFragment(new ChooseCampusFragment());
	}

	/** The drawer rows the tabs open: home, map, search, favourites, location sharing. */
	private static final int[] TAB_ROWS = {0, 1, 3, 5, 8};

	/** Opens the screen of a bottom tab; the screen highlights its tab itself. */
	private void openTab(int tab) {
		// Example: tab 2 opens drawer row TAB_ROWS[2] = 3.
		selectItem(TAB_ROWS[tab]);
	}

	/** Runs the left drawer's row: opens its screen as a top-level screen. */
	public void selectItem(int position) {
		// The array is built on each call, so all thirteen screens are created even though only
		// one is used. Position must be between 0 and 12. Example: position 4 opens
		// CategoriesFragment with menuBtnPressed set.
		Fragment[] screens = {new HomeFragment(), LocationSharingMapFragment.createMapFragment(),
				LocationSharingMapFragment.createFromToMapFragment(), withMenuArguments(new SearchFragment()),
				withMenuArguments(new CategoriesFragment()), new FavoritesFragment(), new PlanMyVisitFragment(),
				new OffersFragment(), new LocationSharingFragment(), new SettingsFragment(),
				withMenuArguments(new AboutFragment()), withMenuArguments(new ContactFragment()), new ChooseFacilityFragment()};
		SmartFragmentManager.getInstance().ReplaceToFragment(screens[position]);
		// The row's name, until the screen (committed later) sets its own title.
		setTitle(getResources().getStringArray(R.array.drawer_items)[position]);
		// Marks the row in the adapter; the drawer is then closed.
		selectLeftDrawer(position);
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/** A screen opened from the menu shows as a top-level screen. */
	private static Fragment withMenuArguments(Fragment f) {
		// This replaces any arguments the fragment already had with a bundle that holds only
		// menuBtnPressed=true. It has to run before the fragment is added.
		Bundle b = new Bundle();
		b.putBoolean("menuBtnPressed", true);
		f.setArguments(b);
		return f;
	}

	public void selectLeftDrawer(int position) {
		drawerAdapter.setSelectedItemPosition(position);
	}

	/** The pages of the contact screen's social buttons (0 to 3) and its web row (4). */
	private static final int[] SOCIAL_PAGES = {R.string.facebook_reference, R.string.twitter_reference,
			R.string.instagram_reference, R.string.youtube_reference, R.string.web_reference};

	public void selectSocialNetwork(int which, boolean menuBtnPressed) {
		// Example: which = 4 opens the web_reference page; the index must be between 0 and 4.
		Fragment page = WebFragment.createFor(this, SOCIAL_PAGES[which]);
		// The flag is added to the page's existing arguments rather than replacing them.
		page.getArguments().putBoolean("menuBtnPressed", menuBtnPressed);
		SmartFragmentManager.getInstance().ReplaceToFragment(page, SmartFragmentManager.SLIDE_LEFT);
	}

	public void goToParkingSettings() {
		SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createMapFragmentForParkingState());
	}

	public void setNavigation(boolean navigation) {
		// Stored in PropertyHolder only; nothing in this class reads it back.
		PropertyHolder.getInstance().setNavigationState(navigation);
	}

	public void setActionBarTitle(String text) {
		title.setText(text);
	}

	/** Activity.setTitle shows in the toolbar's own title. */
	@Override
	protected void onTitleChanged(CharSequence text, int color) {
		super.onTitleChanged(text, color);
		// Titles set through setTitle, including the row name in selectItem, go to the custom
		// title view.
		title.setText(text);
	}

	public void enableTitlePadding(boolean enable) {
		// 16 dp in pixels; for example, at density 2.0 the left padding is 32 px. When disabled,
		// the padding is 0.
		int pad = enable ? (int) (16 * getResources().getDisplayMetrics().density) : 0;
		title.setPadding(pad, 0, 0, 0);
	}

	public void showToolbarBackButton(boolean show) {
		// A null icon removes the navigation button, so the toolbar's Back listener can no longer
		// fire.
		toolbar.setNavigationIcon(show ? getDrawable(R.drawable.back_arrow) : null);
	}

	public void showToolbar(boolean show) {
		toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** Only highlights the tab; the screens call it themselves, so it opens nothing. */
	public void selectnTab(int tab) {
		currentTab = tab;
		// Only the child whose index equals tab is selected. HIDDEN_TAB matches no child when
		// there are five or fewer, so it clears them all.
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			tabHost.getChildAt(i).setSelected(i == tab);
		}
	}

	public void selectHiddenTab() {
		selectnTab(HIDDEN_TAB);
	}

	public void setTabHostVisible(boolean visible) {
		tabHost.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void lockSwipeToAllDrawer() {
		// Locks both drawers; unlockLeftDrawer frees only the left one, and showMapFilters frees
		// only the right one.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockLeftDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
	}

	public void lockRightDrawerMapFilters() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
	}

	/** The right drawer: "all", then one row per POI category (named by its poitype). */
	public void createMapFilter() {
		List<PoiCategory> categories = PoisUtils.getPoiCategoies();
		// Row 0 is "all" and category i is row i + 1. Example: 3 categories give 4 rows, all of
		// them checked at first.
		MapFiltersDrawerItem[] items = new MapFiltersDrawerItem[categories.size() + 1];
		items[0] = new MapFiltersDrawerItem(getString(R.string.all), true);
		for (int i = 0; i < categories.size(); i++) {
			items[i + 1] = new MapFiltersDrawerItem(categories.get(i).getPoitype(), true);
		}
		// Each call replaces the adapter, so any filter choices in the old rows are dropped.
		rightDrawer.setAdapter(new MapDrawerItemCustomAdapter(this, R.layout.map_filter_list_item, items));
	}

	public void showMapFilters() {
		// Unlocked first so the user can also swipe it afterwards; it stays unlocked until
		// lockRightDrawerMapFilters runs again.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
		drawerLayout.openDrawer(GravityCompat.END);
	}

	public void hideSoftKeyboard() {
		// With no focused view, there is no window token to use, so nothing is hidden.
		View focused = getCurrentFocus();
		if (focused != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public void hideSoftKeyboardForSpecifiedView(EditText view) {
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void callSoftKeyboard(EditText view) {
		// The view takes focus first because the input method shows the keyboard for the focused
		// view.
		view.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
