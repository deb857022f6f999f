/*
 * Shows the category list from SearchDataHolder and filters it as the user types. A tapped
 * category leads either straight to a POI details screen or to a search screen for that category.
 * onCreateView finds the views, wires the listeners and builds the adapter through createList and
 * setAdapter. Typing runs the adapter's own text filter, while the search button or a key-driven
 * editor action sets sundexChecker and runs a sound-alike match on a background thread, which
 * swaps in a new adapter of matches. On the first run recorded in shared preferences, hint
 * overlays cover the screen and the toolbar stays hidden until they are dismissed.
 */
package com.torrirex.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.menu.BaseFragment;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.poi.PoiCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Soundex;

public class CategoriesFragment extends BaseFragment {

	/**
	 * Opened in onCreateView and read in onResume, so onResume depends on onCreateView having run
	 * first.
	 */
	SharedPreferences prefs = null;

	/**
	 * Full, unfiltered category list; every rebuild and every Soundex search starts from it rather
	 * than from what is currently shown.
	 */
	private List<PoiCategory> categories = new ArrayList<PoiCategory>();
	/**
	 * Backing list of the normal adapter; setAdapter clears and refills this same list instance.
	 */
	private List<PoiCategory> currentCategories = new ArrayList<PoiCategory>();
	/**
	 * Replaced rather than updated, both by setAdapter and by a successful Soundex search, so
	 * after a match it lists only the matches until setAdapter runs again.
	 */
	private CategoriesListAdapter adapter;
	private EditText filterText;
	private ListView slist;
	private RelativeLayout searchscreenbackcolor;
	private FrameLayout categoriesscreenbackcolor;
	private View rootView;
	private RelativeLayout gotIt;
    ImageView searchIcon;
	/**
	 * Taken from the "menuBtnPressed" argument; when true, onPrepareOptionsMenu hides the back
	 * item.
	 */
	private boolean menuBtnpressed = false;
	private RelativeLayout hintActionBar, overHintActLL,mainHintLL;
	/**
	 * True only in a session where createHintLayouts ran; hideHintLayouts uses the hint views
	 * looked up there, so the other callers check this flag first.
	 */
	private boolean firstrun = false;
	/**
	 * Set just before a Soundex search; the next text change clears it and restores the full list
	 * before plain filtering resumes.
	 */
	private boolean sundexChecker;
    ImageButton imageView;
	/**
	 * Hides the keyboard, then looks up the POIs of the tapped category by its type. Exactly one
	 * POI is stored as the selected one and opens the details screen sliding left; a null list,
	 * zero or several POIs open SearchFragment with the type in its arguments. For example, a
	 * category holding 3 POIs goes to SearchFragment.
	 */
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			getActivity().getBaseContext();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

			String categoryPoiName = ((PoiCategory) parent.getItemAtPosition(position)).getPoitype();

			PoiCategory poiCategory = (PoiCategory) parent.getItemAtPosition(position);

			// The lookup key is getPoitype, the same value handed to SearchFragment in the other
			// branch.
			List<IPoi> poiListForCategory = SearchDataHolder.getInstance().getCategoryPoiList(categoryPoiName);

			if (poiListForCategory != null && poiListForCategory.size() == 1) {

				IPoi selectedPoi = poiListForCategory.get(0);
				SearchDataHolder.getInstance().setSelectedPoi(selectedPoi);

				// now its poi details
				NewPoiDetailsFragment dFragment = new NewPoiDetailsFragment();
				SmartFragmentManager.getInstance().ReplaceToFragment(dFragment, SmartFragmentManager.SLIDE_LEFT);
			} else {
				SearchFragment sFragment = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putString(SearchFragment.KEY_CATHEROGY_NAME, poiCategory.getPoitype());
				sFragment.setArguments(bundle);
				SmartFragmentManager.getInstance().ReplaceToFragment(sFragment);
			}
		}
	};
	/**
	 * Tapping the search field during the first run also dismisses the hint overlays.
	 */
	private View.OnClickListener filterTextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (firstrun) {
				hideHintLayouts();
			}
		}
	};
	private View.OnClickListener gotohistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			HistoryFragment fragment = new HistoryFragment();

			SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
		}
	};
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The search icon is shown only while the field is empty.
            if (filterText.getText().toString().isEmpty()) {
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.GONE);
            }

			// A Soundex result leaves the adapter holding only matches, so the full list is
			// rebuilt first; since the flag is cleared beforehand, listFilter below always takes
			// its plain-filter path.
			if(sundexChecker){
				sundexChecker = false;
				setAdapter();
			}
			listFilter(sundexChecker, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}


	};
	/**
	 * The hint overlay's button dismisses the hints and brings the toolbar back.
	 */
	private View.OnClickListener gotItListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideHintLayouts();
		}
	};

    /**
     * Refills currentCategories from categories sorted by description, keeping only those flagged
     * showInCatgories with a non-empty description, then sets a fresh adapter. Every category
     * needs a non-null description, since both this check and the sort comparator call it.
     */
    public void setAdapter() {
        currentCategories.clear();
        for (PoiCategory list : getCategoriesSortedAlphabetical(categories)) {
            if (list.showInCatgories && !list.getPoidescription().isEmpty()) {
                currentCategories.add(list);
            }
        }

        adapter = new CategoriesListAdapter(rootView.getContext(), R.layout.categories_search_list_item, currentCategories);
        slist.setAdapter(adapter);
    }

	/**
	 * Each call starts a new thread. With isSoundex false the thread only posts the adapter's
	 * filter on s to the UI thread. With isSoundex true it ignores s, reads the field's current
	 * text and scores it with Soundex against each category's type, not its description; matches
	 * keep the alphabetical order by description.
	 */
	public void listFilter(final boolean isSoundex, final CharSequence s){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (isSoundex) {
					// Nothing happens for an empty field or before any adapter exists.
					if (adapter != null && !filterText.getText().toString().isEmpty()) {
						String str = filterText.getText().toString();

						Soundex test = new Soundex();
						List<PoiCategory> sortedCategories = getCategoriesSortedAlphabetical(categories);
						final List<PoiCategory> fspois = new ArrayList<>();

						// match the typed text by sound against the category type or any of its words
						for (PoiCategory p : sortedCategories) {
							String pTxt = p.getPoitype();
							String arr[] = pTxt.split(" ");

							// A multi-word type matches when any single word scores above 0.85,
							// and the break adds the category at most once; a one-word type is
							// scored as a whole. For a type "Coffee Shop", a good score against
							// "Coffee" adds it and "Shop" is never scored.
							if (arr.length > 1) {

								for (String s1 : arr) {
									if (test.getSimilarity(str, s1) > 0.85f) {
										fspois.add(p);
										break;
									}
								}
							} else {

								if (test.getSimilarity(str, pTxt) > 0.85f) {
									fspois.add(p);
								}
							}
						}

						// With no matches nothing is posted, so the list already on screen stays
						// as it was.
						if (fspois.size() > 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((MainActivity) getActivity()).hideSoftKeyboard();
									// The matches get their own adapter and never enter
									// currentCategories, which is why a later text change must
									// call setAdapter to get the full list back.
									adapter = new CategoriesListAdapter(rootView.getContext(), R.layout.categories_search_list_item, fspois);
									slist.setAdapter(adapter);
								}
							});
						}
					}

				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.getFilter().filter(s);
							}
						}
					});
				}
			}
		});

		thread.start();
	}

	/**
	 * createlayouts must run before createlisteners and createList, because both use the
	 * filterText and slist it finds. The category list is reset in SearchDataHolder before
	 * createList fetches it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// override this method to inflate view and create elements
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_caregories, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle without the key yields false.
			menuBtnpressed = bundle.getBoolean("menuBtnPressed");
		}

		prefs = getActivity().getSharedPreferences("com.PelrolinApp",
				Context.MODE_PRIVATE);

		setHasOptionsMenu(true);

		createlayouts();
		createlisteners();
		SearchDataHolder.getInstance().resetCategoriesList();
		createList();

		slist.setTextFilterEnabled(true);

        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        imageView = (ImageButton) rootView.findViewById(R.id.search_image_cat_btn);

        // The search button always forces the Soundex path on the field's current text.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				sundexChecker = true;
				listFilter(sundexChecker, filterText.getText().toString());
            }
        });

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag defaults to true, so the hints appear until this flag has been written false,
		// which happens right after they are first shown.
		if (prefs.getBoolean("firstrun", true)) {
			firstrun = true;

			((MainActivity) getActivity()).showToolbar(false);

			createHintLayouts();

			// commit writes synchronously, so the flag is stored before this method returns.
			prefs.edit().putBoolean("firstrun", false).commit();
		}
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.categories);
	}

	private void createlisteners() {
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setOnClickListener(filterTextListener);

		filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only actions arriving with a key event, such as a hardware Enter, start a
				// Soundex search; returning false leaves the default editor handling in place.
				if(event != null) {
					sundexChecker = true;
					listFilter(sundexChecker, filterText.getText().toString());
				}
				return false;
			}
		});

		slist.setOnItemClickListener(itemlistener);
	}

	private void createlayouts() {
		categoriesscreenbackcolor = (FrameLayout) rootView
				.findViewById(R.id.categoriesscreenbackcolorFL);

		// The color string from HomeActionContainer goes through Color.parseColor, which throws
		// IllegalArgumentException for a string it cannot parse.
		categoriesscreenbackcolor.setBackgroundColor(Color
				.parseColor((HomeActionContainer.getInstance()).getScreenbackgroundcolor()));

		filterText = (EditText) rootView.findViewById(R.id.search_edit);

		slist = (ListView) rootView.findViewById(R.id.searchpoiListView01);
		rootView.findViewById(R.id.search_history_btn).setOnClickListener(gotohistoryListener);
	}

	// create and sort the list and initialize the adapter
	protected void createList() {

		// The held reference is replaced; setAdapter then derives currentCategories from it.
		categories = SearchDataHolder.getInstance().getCategories();

		setAdapter();
	}

	/**
	 * Sorts a copy, so the caller's list keeps its order. Descriptions compare case-insensitively,
	 * so "bank" sorts before "Cafe"; Collections.sort is stable, so equal descriptions keep their
	 * input order.
	 */
	private List<PoiCategory> getCategoriesSortedAlphabetical(List<PoiCategory> alCategories) {
		final List<PoiCategory> sortedCategories = new ArrayList<PoiCategory>();
		sortedCategories.addAll(alCategories);

		Collections.sort(sortedCategories, new Comparator<PoiCategory>() {

			@Override
			public int compare(PoiCategory p_lhs, PoiCategory p_rhs) {
				return p_lhs.getPoidescription().compareToIgnoreCase(p_rhs.getPoidescription());
			}
		});

		return sortedCategories;
	}

	/**
	 * Looks up and shows the three hint layers, wires the button that dismisses them and hides the
	 * keyboard.
	 */
	private void createHintLayouts() {
		hintActionBar = (RelativeLayout) rootView.findViewById(R.id.hint_action_bar);
		overHintActLL = (RelativeLayout) rootView.findViewById(R.id.over_hint_act_ll);
		mainHintLL = (RelativeLayout) rootView.findViewById(R.id.main_hint_ll);

		hintActionBar.setVisibility(View.VISIBLE);
		overHintActLL.setVisibility(View.VISIBLE);
		mainHintLL.setVisibility(View.VISIBLE);

		gotIt = (RelativeLayout) rootView.findViewById(R.id.hint_ll_btn);
		gotIt.setOnClickListener(gotItListener);

		((MainActivity) getActivity()).hideSoftKeyboard();
	}

	/**
	 * Hides the hint layers and shows the toolbar again, undoing what onResume hid on the first
	 * run.
	 */
	private void hideHintLayouts() {
		hintActionBar.setVisibility(View.GONE);
		overHintActLL.setVisibility(View.GONE);
		mainHintLL.setVisibility(View.GONE);

		((MainActivity) getActivity()).showToolbar(true);
	}

	@Override
	public void onDestroy() {
		// If the hints were shown this session, the toolbar is restored before the fragment goes
		// away.
		if (firstrun) {
			hideHintLayouts();
		}
		((MainActivity) getActivity()).hideSoftKeyboard();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem backBtn = menu.findItem(R.id.action_back);
		// When opened from the menu button, the back item is hidden and disabled; title padding is
		// set in both branches, on or off. The menu must contain action_back.
		if (menuBtnpressed) {
			backBtn.setVisible(false).setEnabled(false);
			((MainActivity) getActivity()).enableTitlePadding(true);
		} else {
			((MainActivity) getActivity()).enableTitlePadding(false);
		}
	}

}
