/*
 * Shows a searchable list of points of interest and routes the user onward from the one they tap.
 * The list is loaded from SearchDataHolder according to the fragment arguments: one category, a
 * bracketed list of categories, all destinations, or by default only POIs flagged to show on
 * searches. A spinner re-sorts the list by distance or by name. Typing applies the adapter's text
 * filter, while the search button or an editor key event runs a Soundex phonetic match on a
 * background thread and posts the result to the UI thread. A tapped POI is stored as the selected
 * one, then goes to a listener, into a new-favorite dialog, back to a MyVisitFragment, or to the
 * details screen.
 */
package com.torrirex.search;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.Dialog;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.menu.BaseFragment;
import com.torrirex.menu.HomeFragment;
import com.torrirex.menu.MyVisitFragment;
import com.torrirex.nav.utils.ParkingUtil;
import com.torrirex.utils.PoiDataHelper;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.SortingPoiUtil;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.Analytics;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.ArrayList;
import java.util.List;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Soundex;

public class SearchFragment extends BaseFragment{

	private ListView slist;

	/**
	 * Opened in onCreateView; its "firstrun" key decides in onResume whether the one-time hint
	 * overlay is shown.
	 */
	SharedPreferences prefs=null;
	/**
	 * True only when this instance showed the hint overlay, because the hint views are assigned
	 * only then; onDestroy and the search-field click check it before hiding them.
	 */
	private boolean firstrun=false;

	/**
	 * Replaced by each sort, by a successful phonetic search and by the first text change after
	 * one; listFilter skips its work while this is still null.
	 */
	private SearchListAdapter adapter;

	/**
	 * Argument key read by getKeyboardArgumentIfItNotInitialize; createSearchFragmentWithKeyboard
	 * sets it.
	 */
	private static final String KEY_OPEN_WITH_KEYBOARD = "openWithKeyboard";
	private PoiProviderListener poiProviderListener;

	private EditText filterText = null;
	/**
	 * Source for every sort and filter. getBundleInfo assigns the holder's list for category
	 * arguments and clears and refills it in the other cases.
	 */
	private List<IPoi> poilist =  new ArrayList<>();


	private String categoryname = null;
	private String categoriesnames = null;
	private RelativeLayout hintActionBar;
	private RelativeLayout overHintActLL;
	private RelativeLayout mainHintLL;
	private RelativeLayout searchbar;
	private RelativeLayout sortBtn;
	RelativeLayout sortContainer;
	private RelativeLayout gotIt;
	private RelativeLayout searchscreenbackcolor;
	private Spinner spinner;
	ImageView searchIcon;
	ImageButton imageView;
	/**
	 * Set to true after a phonetic search. The next text change resets it and restores the full
	 * alphabetical list before plain filtering resumes.
	 */
	private boolean sundexChecker;
	
	private View rootView;
	
	/**
	 * Read from arguments; it hides the back menu item and is forwarded to the details fragment.
	 */
	private boolean menuBtnpressed = false;
	int fSize = 0;
	/**
	 * Read from arguments; together with a FavoritesFragment as the previous history entry it
	 * turns an item tap into the new-favorite dialog.
	 */
	private Boolean isPlusBtnPressed = false;

	/**
	 * Once set from arguments, it stays true until banKeyboardIfSheAlreadyShown clears it after
	 * the keyboard has been shown.
	 */
	private boolean isStartWithKeyboard = false;
	private boolean isKeyboardAlreadyShown = false;

	public static final String KEY_CATHEROGY_NAME = "category";
	/**
	 * Argument key; when true, a tapped POI is passed to poiProviderListener instead of opening
	 * another screen.
	 */
	public static final  String LISTENER = "listener";

	/**
	 * Builds the view and loads poilist. createLayouts must run before createListeners, because
	 * the listeners attach to the views it looks up. getBundleInfo must fill poilist before the
	 * spinner's first selection sorts it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		setHasOptionsMenu(true);


		Bundle bundle = this.getArguments();
		if (bundle != null) {
			isPlusBtnPressed = bundle.getBoolean("plusBtnPressed");
			menuBtnpressed = bundle.getBoolean("menuBtnPressed");
		}

		int tabId = ((MainActivity)(getActivity())).getCurrentTab();

		// Switches to tab index 2 when the activity is on its hidden tab or a SearchFragment is
		// already current.
		if((tabId == MainActivity.HIDDEN_TAB) || SmartFragmentManager.getInstance().getCurrentFragment() instanceof SearchFragment)
			((MainActivity)(getActivity())).selectnTab(2);
		// ADJUST_NOTHING keeps the layout from resizing when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

			
		prefs = getActivity().getSharedPreferences("com.PelrolinApp", 0);

		createLayouts();
		createListeners();
		getBundleInfo();

		// Takes the most recent entry of the fragment history; the tab bar is shown again when it
		// is the from/to map fragment.
		Fragment prev = SmartFragmentManager.getInstance().getHistory().get(SmartFragmentManager.getInstance().getHistory().size() - 1);
		if (prev != null) {
			if (LocationSharingMapFragment.instanceOfFromToMapFragment(prev)) {
				((MainActivity)getActivity()).setTabHostVisible(true);
			}
		}
        
        searchIcon= (ImageView) rootView.findViewById(R.id.search_icon);
        imageView= (ImageButton) rootView.findViewById(R.id.search_image_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sundexChecker =true;
				listFilter(sundexChecker, filterText.getText().toString());
			}
		});
        sortContainer= (RelativeLayout) rootView.findViewById(R.id.sort_container);
		sortContainer.setVisibility(View.VISIBLE);
        sortBtn = (RelativeLayout) rootView.findViewById( R.id.search_sort_button);
        sortBtn.setOnClickListener(sortBtnListener);
        spinner= (Spinner)rootView.findViewById(R.id.search_list_sort);
		spinner.showContextMenu();
		// Highlights the selected drop-down row with the home_btn color and white text; other rows
		// get black on white. Both colors are set in both cases because convertView may be a
		// recycled, previously highlighted row.
		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner,sort){
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				int textColor = Color.BLACK;
				int bgColor = Color.WHITE;

				View view = super.getDropDownView(position, convertView, parent);
				if (position == selectedItem) {
					bgColor = ContextCompat.getColor(getActivity(), R.color.home_btn);
					textColor = Color.WHITE;
				}
				view.setBackgroundColor(bgColor);
				((TextView)view).setTextColor(textColor);
				return view;
			}
		};
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		// Indices follow the order of the sort array: 0 sorts by distance, 1 alphabetically.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				selectedItem = i;
				if(i==0){
					sortByLocation();
				}else if(i==1){
					sortAlphabetical();
			}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}

		});
		// Selects the first entry so the list starts sorted by shortest distance.
		spinner.setSelection(0);

		// Runs after the keyboard may already have been shown by an earlier onResume, so a
		// recreated view does not open it again. On the first creation the flag is kept so
		// onResume can open the keyboard.
		banKeyboardIfSheAlreadyShown();

		return rootView;
	}
	/**
	 * Stays -1 until the spinner reports a selection, so no drop-down row is highlighted before
	 * then.
	 */
	int selectedItem = -1;
	/**
	 * Labels for the sort spinner; their positions must match the branches in onItemSelected.
	 */
	private String[] sort={"Shortest Distance","Alphabetical"};

	/**
	 * Opens the sort spinner's drop-down from the separate sort button.
	 */
	private View.OnClickListener sortBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			spinner.performClick();
		}
	};

	private View.OnClickListener navToParkingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ParkingUtil.getInstance().getParkingLocation();
		}
	};

	/**
	 * Builds a fresh adapter from the alphabetically sorted poilist, so the text in the search
	 * field is not reapplied to the new list.
	 */
	public void sortAlphabetical(){
		List <IPoi>sortedlist=PoisUtils.getPoiListSortedAlphabetical(poilist);

		adapter = new SearchListAdapter(rootView.getContext(), R.layout.search_list_item, sortedlist);
		slist.setAdapter(adapter);

	}
	public void sortByLocation(){
		PoiDataHelper.getInstance().getAllPoiOfFloorAsList(1);
		// Orders poilist relative to the user location reported by the location provider at this
		// moment.
		List <IPoi> sortedlist=SortingPoiUtil.getPoisSortedByLocation(poilist, PelrolinLocationProvider.getInstance().getUserLocation());
		adapter = new SearchListAdapter(rootView.getContext(), R.layout.search_list_item, sortedlist);
		slist.setAdapter(adapter);
		
	}





	/**
	 * The categories, history and favorites buttons each replace this fragment with a new instance
	 * of the matching fragment.
	 */
	private View.OnClickListener goToCategoriesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CategoriesFragment fragment = new CategoriesFragment();
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
		}
	};
	
	private View.OnClickListener gotohistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HistoryFragment fragment = new HistoryFragment();
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
		}
	};

	private View.OnClickListener goToFavoritesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FavoritesFragment fragment = new FavoritesFragment();
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment);

		}
	};
	
	private View.OnClickListener mapbtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectItem(1);
			
		}
	};

	/**
	 * Opens the keyboard if the arguments asked for it. On the first ever run it hides the toolbar
	 * and shows the hint overlay. commit writes the flag synchronously, so the hint is not shown
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tryStartWithKeyboard();

		if(prefs.getBoolean("firstrun", true))
		{
			firstrun = true;
			((MainActivity)getActivity()).showToolbar(false);
			createHintLayouts();

			prefs.edit().putBoolean("firstrun", false).commit();
	        
		}

	}
	
	/**
	 * The title falls back to the generic locations string when no single category was given.
	 */
	@Override
	protected String getTitle() {

		return categoryname==null ? getResources().getString(R.string.locations) : categoryname;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * When opened from the menu button, the back item is hidden and disabled and the title is
	 * padded.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.action_back);
		if (menuBtnpressed){
			menuItem.setVisible(false).setEnabled(false);
			((MainActivity)getActivity()).enableTitlePadding(true);
		}else {
			((MainActivity)getActivity()).enableTitlePadding(false);
		}
	}

	/**
	 * True only when the category argument is exactly "Nearby". A missing bundle, a missing key or
	 * a stored null all become "" and give false.
	 */
	public boolean isSearchFragmentCreateForNearby(){
		Bundle bundle = getArguments();
		String cat = "";
		if (bundle != null) cat = bundle.getString(KEY_CATHEROGY_NAME,"");
		cat = cat == null ? "" : cat;
		return cat.equals("Nearby");
	}

	/**
	 * Picks the source list in priority order: a single category, then a list of categories, then
	 * all destinations, then the default list of searchable POIs.
	 */
	private void getBundleInfo(){
		boolean allDestinations = false;
		Bundle bundle = getArguments();
		if (bundle != null ) {
			getKeyboardArgumentIfItNotInitialize(bundle);
			categoryname = bundle.getString(KEY_CATHEROGY_NAME);
			categoriesnames = bundle.getString("categories");
			allDestinations = bundle.getBoolean("all_destinations");
		}
		
			

		
		if ((categoryname != null) && (!categoryname.isEmpty() )){
			
			poilist =SearchDataHolder.getInstance().getCategoryPoiList(categoryname);

			((MainActivity)getActivity()).setActionBarTitle(categoryname);
		}
		else if ((categoriesnames != null) && (!categoriesnames.isEmpty() )) {
			// Expects the bracketed form of a list, for example "[Food, Shops]". Stripping the
			// first and last characters gives "Food, Shops", and splitting on ", " gives Food and
			// Shops. The string must have at least two characters.
			String strings = bundle.getString("categories");
			strings = strings.substring(1,strings.length()-1);
			String[] strarray = strings.split(", ");
			List<IPoi> tmplist = new ArrayList<>();
			for (int i=0; i<strarray.length;i++){
				// Each category's POIs are appended in turn, so a POI found in two categories
				// appears twice.
				tmplist.addAll(SearchDataHolder.getInstance().getCategoryPoiList(strarray[i]));
			}
			poilist = tmplist;
		} else if (allDestinations) {
			// The holder's list is reset before it is read, in both this branch and the default
			// branch.
			SearchDataHolder.getInstance().resetPoiList();
			List<IPoi> tmpList = SearchDataHolder.getInstance().getPoiList();
			poilist.clear();
			poilist.addAll(tmpList);
		} else {
			SearchDataHolder.getInstance().resetPoiList();
			List<IPoi> tmpList = SearchDataHolder.getInstance().getPoiList();
			poilist.clear();
			// The default view leaves out POIs whose isShowPoiOnSearches is false.
			for (IPoi poi : tmpList) if (poi.isShowPoiOnSearches()) poilist.add(poi);
		}
	}
	private void createListeners() {

		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setOnClickListener(filterTextListener);
		// Runs a phonetic search only when a key event came with the action; IME actions with a
		// null event do nothing here. Returning false keeps the default editor handling.
		filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event!=null){
					sundexChecker =true;
					listFilter(sundexChecker, filterText.getText().toString());
				}
				return false;
			}
		});
		slist.setTextFilterEnabled(true);
		slist.setOnItemClickListener(itemListener);

		// The attached focus listener has an empty body.
		searchbar.setOnFocusChangeListener(focusListener);

	}

	/**
	 * Color.parseColor throws IllegalArgumentException if the configured background color string
	 * cannot be parsed.
	 */
	private void createLayouts() {

		searchscreenbackcolor = (RelativeLayout)rootView.findViewById(R.id.searchscreenbackcolorFL);
		searchscreenbackcolor.setBackgroundColor(Color.parseColor(HomeActionContainer.getInstance().getScreenbackgroundcolor()));
				
		slist = (ListView)rootView.findViewById(R.id.searchpoiListView01);
		filterText = (EditText)rootView.findViewById(R.id.search_edit);
		searchbar= (RelativeLayout)rootView.findViewById(R.id.searchbarLL);
		rootView.findViewById(R.id.search_categories_btn).setOnClickListener(goToCategoriesListener);
		rootView.findViewById(R.id.search_history_btn).setOnClickListener(gotohistoryListener);
		rootView.findViewById(R.id.search_favorites_btn).setOnClickListener(goToFavoritesListener);
		rootView.findViewById(R.id.search_parking_btn).setOnClickListener(navToParkingListener);
		rootView.findViewById(R.id.search_map_btn).setOnClickListener(mapbtnListener);
		
				
	}
	/**
	 * The hint views are looked up only here, so hideHintLayouts may run only after this; callers
	 * check firstrun first.
	 */
	private void createHintLayouts() {
		
		hintActionBar= (RelativeLayout)rootView.findViewById(R.id.hint_action_bar);
		overHintActLL= (RelativeLayout)rootView.findViewById(R.id.over_hint_act_ll);
		mainHintLL= (RelativeLayout)rootView.findViewById(R.id.main_hint_ll);
		hintActionBar.setVisibility(View.VISIBLE);
		overHintActLL.setVisibility(View.VISIBLE);
		mainHintLL.setVisibility(View.VISIBLE);
		gotIt=(RelativeLayout)rootView.findViewById(R.id.hint_ll_btn);
		gotIt.setOnClickListener(gotItListener);
		((MainActivity)getActivity()).hideSoftKeyboard();
	}
	private void hideHintLayouts() {
		
		hintActionBar.setVisibility(View.GONE);
		overHintActLL.setVisibility(View.GONE);
		mainHintLL.setVisibility(View.GONE);
		((MainActivity)getActivity()).showToolbar(true);
	}

	/**
	 * Selects the hidden tab unless the new current fragment is a home, location-sharing map,
	 * favorites or search fragment, then hides the keyboard.
	 */
	@Override
	public void onDestroy() {
		if (firstrun) hideHintLayouts();
		Fragment currentFragment = SmartFragmentManager.getInstance().getCurrentFragment();
		if (!(currentFragment instanceof HomeFragment) && !(currentFragment instanceof LocationSharingMapFragment) &&
				!(currentFragment instanceof FavoritesFragment) && !(currentFragment instanceof SearchFragment)) {
			((MainActivity)getActivity()).selectHiddenTab();
		}

		((MainActivity)getActivity()).hideSoftKeyboard();

		super.onDestroy();
	}
	
	
	/**
	 * Builds an alphabetical adapter without attaching it to the list view.
	 */
	protected void createList (){

		List <IPoi>sortedlist=PoisUtils.getPoiListSortedAlphabetical(poilist);

		adapter = new SearchListAdapter(rootView.getContext(), R.layout.search_list_item, sortedlist);

	}


	/**
	 * In phonetic mode the query is read from the search field rather than from stringSource, and
	 * nothing happens when the field is empty or adapter is null. Otherwise the adapter's text
	 * filter is run with stringSource on the UI thread.
	 */
	public void listFilter(final boolean soundexchecker,final CharSequence stringSource){

		new Thread(new Runnable(){
			@Override
			public void run() {
				if(soundexchecker){
					if (adapter!=null && !(filterText.getText().toString().isEmpty())) {
						String stringSourceStr= filterText.getText().toString();


						// Phonetic match on single-word names, or on any word / keyword of multi-word names
						Soundex sundexInstance = new Soundex();
						float acu = 0;



						// Matching walks the alphabetical order, so matches keep that order.
						List<IPoi> sortedlist = PoisUtils.getPoiListSortedAlphabetical(poilist);
						List<IPoi> fspois = new ArrayList<IPoi>();
						List<String>stringList=new ArrayList<>();

						for(IPoi poi:sortedlist){

							String poiname=poi.getpoiDescription();
							// Multi-word names are compared word by word; "Main Entrance" becomes
							// "Main" and "Entrance", and a score above 0.85 for either word is a
							// match.
							String[] words = poiname.split(" ");


							if(words.length>1){
								boolean isFit=false;
								for  ( String word: words){
									acu = sundexInstance.getSimilarity(stringSourceStr,word);
									if(acu > 0.85f){
										fspois.add(poi);
										isFit=true;
										break;
									}
								}

								// POI keywords are tried only for multi-word names that had no
								// matching word.
								if(!isFit){
									List<String>keyWords=poi.getPoiKeywords();
									if(keyWords!=null&&keyWords.size()>0){
										for(String keyWord:keyWords){
											if (sundexInstance.getSimilarity(stringSourceStr, keyWord)>0.85f){
												fspois.add(poi);
												break;
											}
										}
									}
								}

							}else{
								// A single-word name is compared whole, and its keywords are never
								// checked.
								acu = sundexInstance.getSimilarity(stringSourceStr,poiname);
								if(acu > 0.85f){
									fspois.add(poi);
									continue;
								}
								else
									continue;
							}
						}
						// With no match the current list stays as it is.
						if(fspois.size()>0){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((MainActivity)getActivity()).hideSoftKeyboard();
									// Swapping the adapter must happen on the UI thread, which is
									// why it is posted through runOnUiThread.
									adapter=new SearchListAdapter(rootView.getContext(),R.layout.search_list_item,fspois);
									slist.setAdapter(adapter);
								}
						});

					}

				}

			}else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(adapter!=null)
								adapter.getFilter().filter(stringSource);
						}
					});
				}

			}}

				).start();

	}


	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IPoi poi=(IPoi)parent.getItemAtPosition(position);
			((MainActivity)getActivity()).hideSoftKeyboard();
			if (poi!=null)
	    	{
				// An analytics report is sent only when the search field has text and analytics is
				// enabled.
				if ((filterText!=null) && ( !filterText.getText().toString().equals("")))
				{
					String searchtext = filterText.getText().toString();

					if( PropertyHolder.getInstance().isAnalytic())
						Analytics.getInstance().sendReport("search", poi.getpoiDescription(), PelrolinDataProvider.getCampusId(),  PelrolinDataProvider.getFacilityId());
	
					
				}
				
				// The POI is stored before branching, so whichever screen follows can read it from
				// the holder.
				SearchDataHolder.getInstance().setSelectedPoi(poi);
				Fragment prev = SmartFragmentManager.getInstance().getHistory().get(SmartFragmentManager.getInstance().getHistory().size() - 1);


				if(getArguments() != null && getArguments().getBoolean(LISTENER,false)){
					((MainActivity)getActivity()).setActionBarTitle(getActivity().getString(R.string.navigationradio));
					notifyAboutPoiIsReceived(poi);
				}else{
					// Offered only when the previous history entry is FavoritesFragment and the
					// plus button opened this screen.
					if ((prev != null) && (prev instanceof FavoritesFragment) && (isPlusBtnPressed) ){
						Dialog dialog= Dialog.newInstance(getString(R.string.new_favorite),getString(R.string.new_favorite_message),getString(R.string.save), true);
						dialog.setEditText(poi.getpoiDescription());
						dialog.setListener(new Dialog.Listener() {
							boolean isAdded = false;

							@Override
							public void onPositive(String text) {
								// An empty name saves nothing and leaves the dialog open.
								if(text.isEmpty()){
									return;
								}
								// A favorite with the same POI id counts as a duplicate; the
								// dialog is told about it and nothing is added.
								for (Favorite f: SearchDataHolder.getInstance().getFavorites()) {
									if (f.getPoiID().equals(poi.getPoiID())) {
										isAdded = true;
										dialog.setContains(isAdded);
										break;
									}
								}
								if (!isAdded) {
									// The name is set on the last favorite in the list, which
									// relies on addFavorite appending at the end.
									SearchDataHolder.getInstance().addFavorite(poi);
									SearchDataHolder.getInstance().getFavorites().get(SearchDataHolder.getInstance().getFavorites().size() - 1)
											.setpoiDescription(text);
									SearchDataHolder.getInstance().saveFavorites();
									SmartFragmentManager.getInstance().goBack();
								} else {
									SmartFragmentManager.getInstance().goBack();
								}

							}
							@Override
							public void onDismiss() {

							}
						});
						
						
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "new_favorite");

				
					}else if ((prev!=null) && (prev instanceof MyVisitFragment)) {
						((MyVisitFragment)prev).getArguments().putString(MyVisitFragment.NEW_POI_ID,poi.getPoiID());
						SmartFragmentManager.getInstance().goBack();
					}
					else
					{
					 // Otherwise opens the details screen with a slide animation and forwards
					 // menuBtnPressed.
					 NewPoiDetailsFragment poiDetailsFragment = new NewPoiDetailsFragment();
				     
				     Bundle bundle = new Bundle();
				     bundle.putBoolean("menuBtnPressed", menuBtnpressed);
					 poiDetailsFragment.setArguments(bundle);
				        
					 SmartFragmentManager.getInstance().ReplaceToFragment(poiDetailsFragment, SmartFragmentManager.SLIDE_LEFT);
					}
				}
	    	}
			
		}
		
	};
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		public void afterTextChanged(Editable s) {
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The search icon shows only while the field is empty.
			searchIcon.setVisibility((filterText.getText().toString().isEmpty())? View.VISIBLE:View.GONE);
				// The first edit after a phonetic search rebuilds the full alphabetical list, so
				// the plain filter starts from every POI again.
				if(sundexChecker){
					sundexChecker=false;
					List <IPoi>sortedlist=PoisUtils.getPoiListSortedAlphabetical(poilist);
					adapter = new SearchListAdapter(rootView.getContext(), R.layout.search_list_item, sortedlist);
					slist.setAdapter(adapter);

				}
			// sundexChecker is false by now, so this always runs the plain adapter filter.
			listFilter(sundexChecker, s);
		}
	};
	
	private View.OnClickListener filterTextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The first tap on the search field during the first run also dismisses the hint
			// overlay.
			if(firstrun)
				hideHintLayouts();
		}
	    };
	    
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			
		}
	};
  private View.OnClickListener gotItListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		hideHintLayouts();
	}
  };


	/**
	 * Reads the argument only while the flag is false, so a true value survives until the keyboard
	 * has been shown.
	 */
	private void getKeyboardArgumentIfItNotInitialize(Bundle bundle) {
		if (isStartWithKeyboard) return;
		isStartWithKeyboard = bundle.getBoolean(KEY_OPEN_WITH_KEYBOARD, false);
	}

	/**
	 * Asks the activity to open the keyboard for the search field and records that it was shown.
	 */
	private void tryStartWithKeyboard() {
		if (!isStartWithKeyboard) return;
		((MainActivity)getActivity()).callSoftKeyboard(filterText);
		isKeyboardAlreadyShown = true;
	}

	private void banKeyboardIfSheAlreadyShown() {
		if (!isStartWithKeyboard) return;
		if (!isKeyboardAlreadyShown) return;
		isStartWithKeyboard = false;
	}

	public static SearchFragment createSearchFragmentWithKeyboard() {
		SearchFragment f = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_OPEN_WITH_KEYBOARD, true);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The caller must also call setPoiProviderListener; otherwise a tapped POI only changes the
	 * title and is not delivered anywhere.
	 */
	public static SearchFragment creteForFromToMapListener() {
		SearchFragment f = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(LISTENER, true);
		f.setArguments(bundle);
		return f;
	}

	public void setPoiProviderListener(PoiProviderListener listener) {
		this.poiProviderListener=listener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void notifyAboutPoiIsReceived(IPoi poi) {
		if (poiProviderListener!=null)
			poiProviderListener.poiIsReceived(poi);
	}

	public interface PoiProviderListener{
		public void poiIsReceived(IPoi poi);
	}
}
