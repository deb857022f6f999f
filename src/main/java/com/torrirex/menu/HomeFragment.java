/*
 * Builds the home screen: it inflates the layout, selects tab 0 when needed, applies map and
 * navigation settings, stores the screen width, binds the header views, shows the facility logo,
 * starts BLE location scanning and fills a two-column grid with the actions held by
 * HomeActionContainer. The grid is refreshed when HomeResourceDownloader reports a finished
 * download. Tapping the search bar replaces this fragment with a search fragment that opens the
 * keyboard. onCreate starts location sharing and marks startup as finished. onDestroy switches
 * MainActivity to its hidden tab unless the current fragment is one of the four screens listed
 * there.
 */
package com.torrirex.menu;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.enums.ScanMode;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.homescreen.HomeResourceDownloader;
import com.torrirex.homescreen.IHomeItem;
import com.torrirex.locationutils.LocationFinder;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.search.FavoritesFragment;
import com.torrirex.search.SearchFragment;
import com.torrirex.utils.ResListener;
import com.torrirex.utils.ServerConnection;
import com.pelrolin.nav.enums.ExitsSelectionType;
import com.pelrolin.sdk.setting.SettingsProvider;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
	View rootView = null;
	List<IHomeItem> actionslist = new ArrayList<IHomeItem>();
	
	/**
	 * Screen width in pixels, rewritten on each onCreateView; because it is static, all instances
	 * share the last value written.
	 */
	static int width;
	private RecyclerView recyclerView;
	private ActionsAdapter actionsAdapter;
	private Bitmap campusPreviwImg = null;
	private ImageView googlemap = null;
	private RelativeLayout homescreenbackcolor;
	private ImageView facpic;
	private LinearLayout homesearch; 
	private TextView searchtext;
	private EditText filterText;
	
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input, with rounded corners and a
	 * border. It draws a white rounded rectangle as a mask, draws the source through it so only
	 * pixels inside the mask remain, then strokes the same rounded rectangle in the given colour.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips, int borderDips, Context context) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),

    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);



    // Dips become pixels through the display density, and the int cast truncates: at density 2.625
    // a 3 dip border is 7.875 px, stored as 7.
    int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips, context.getResources().getDisplayMetrics());

    int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips, context.getResources().getDisplayMetrics());



            final Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            final RectF rectF = new RectF(rect);



            // prepare canvas for transfer

            paint.setAntiAlias(true);

            paint.setColor(0xffffffff);

            paint.setStyle(Paint.Style.FILL);

            // Clearing to fully transparent first leaves everything outside the rounded mask
            // transparent in the output.
            canvas.drawARGB(0, 0, 0, 0);

            canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);



    // draw bitmap

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // With SRC_IN set on the paint, source pixels are kept only where the white mask was already
    // drawn, which cuts off the corners.
    canvas.drawBitmap(bitmap,  rect,  rect, paint);



    // draw border

            paint.setColor(color);

            paint.setStyle(Paint.Style.STROKE);

            // A stroke is centred on the rectangle's edge, so only its inner half falls inside the
            // bitmap.
            paint.setStrokeWidth(borderSizePx);

    canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        return output;

    }
	
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IHomeItem item = (IHomeItem)parent.getItemAtPosition(position);
			item.excuteaction();
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	rootView = inflater.inflate(R.layout.fragment_home, container, false);
	long mills= System.currentTimeMillis();
	String s = String.valueOf(mills);
	
	setHasOptionsMenu(true);
	 ((MainActivity)getActivity()).enableTitlePadding(true);
	int actTabId = ((MainActivity) getActivity()).getCurrentTab();
	MainActivity activity = ((MainActivity)getActivity());
	// Tab 0 is selected from the hidden tab, or when a HomeFragment is already the current
	// fragment.
	if(( actTabId == MainActivity.HIDDEN_TAB) || (SmartFragmentManager.getInstance().getCurrentFragment() instanceof HomeFragment) )
	{
		((MainActivity)getActivity()).selectnTab(0);
	}
	
	
    // Map defaults are applied every time the home view is built: no navigation instructions on
    // the map, exits chosen close to the origin, and a POI hiding zoom level of 19.1.
    SettingsProvider.getInstance().setDisplayNavigationInstructionsOnMap(false);
    SettingsProvider.getInstance().setExitsSelectionType(ExitsSelectionType.CLOSE_TO_ORIGIN);
    SettingsProvider.getInstance().setHidingPoisZoomLevel(19.1f);
	// screen width
	Display display = getActivity().getWindowManager().getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	width = size.x;
	PelrolinMediaPlayer mediaPlayer = PelrolinMediaPlayer.getInstance(); 
	// createlayouts must run first, because createlisteners and the logo code below use the views
	// it looks up.
	createlayouts();
	createlisteners();
		// If rounding the logo throws, or no logo is loaded, the bundled logo drawable is shown
		// instead.
		try {
			Bitmap facbitmap = HomeActionContainer.getInstance().facilitylogo;
			if (facbitmap != null)
				facpic.setImageBitmap(getRoundedCornerBitmap(facbitmap ,ContextCompat.getColor(getActivity(), com.torrirex.dual.R.color.home_border), 15, 3, getActivity()));
			else facpic.setImageDrawable(ContextCompat.getDrawable(getActivity(), com.torrirex.dual.R.drawable.spreologo));
		} catch (Exception e) {
			 facpic.setImageDrawable(ContextCompat.getDrawable(getActivity(), com.torrirex.dual.R.drawable.spreologo));
		}
		LocationFinder.getInstance().startLocationService(rootView.getContext(), ScanMode.BLE);
	// This is the same view that createlayouts binds to searchtext. Making it non-focusable lets a
	// tap reach the click listener and open the search screen, instead of placing a cursor here.
	filterText  = (EditText)rootView.findViewById(R.id.search_edit);
		filterText.setFocusable(false);
		filterText.setFocusableInTouchMode(false);
		filterText.setCursorVisible(false);
		// The adapter takes the list as it is at this moment; tiles whose icons arrive later are
		// redrawn by the listener below.
		actionslist = HomeActionContainer.getInstance().getActions();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		
		actionsAdapter = new ActionsAdapter(getActivity(), actionslist);

		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(actionsAdapter);
		// Tiles bound before their icons were downloaded are bound again once the download ends.
		HomeResourceDownloader.getInstance().registerListener(new ResListener() {
			@Override
			public void downloadFinished() {
				// Posting to the RecyclerView moves the refresh onto its UI thread, whatever
				// thread reports the download.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						actionsAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	
	return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		View currentFocus = getActivity().getCurrentFocus();
		// Clears focus from whichever view holds it; when no view has focus the value is null and
		// nothing happens.
		clearFocusFromEditText( currentFocus );
		
	}
	
	@Override
	protected String getTitle() {
		String fName=HomeActionContainer.getInstance().facilityname;
		return fName;
	}
	
	private void createlisteners()
	{
		homesearch.setOnClickListener(searchListener);
		searchtext.setOnClickListener(searchListener);
	}
	
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			SmartFragmentManager.getInstance().ReplaceToFragment(SearchFragment.createSearchFragmentWithKeyboard(), SmartFragmentManager.SLIDE_UP);
		}
	};
	
	private void createlayouts()
	{
		facpic = (ImageView)rootView.findViewById(R.id.facilitypic);
		homesearch = (LinearLayout)rootView.findViewById(R.id.homesearchtitle); 
		 searchtext = (TextView) rootView.findViewById(R.id.search_edit);
		 homescreenbackcolor = (RelativeLayout) rootView.findViewById(R.id.homescreenbackcolor);
		 // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
		 // an empty one, and that would fail onCreateView.
		 homescreenbackcolor.setBackgroundColor(Color.parseColor(HomeActionContainer.getInstance().getScreenbackgroundcolor()));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		LocationSharingControl locationSharingControl = Lookup.getInstance().lookup(
				LocationSharingControl.class);
		// Location sharing starts each time the fragment is created, using the control registered
		// with Lookup.
		locationSharingControl.startSharingMyLocation();
		
		((MainActivity)getActivity()).startupFinished = true; 
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu){
		
		// The back action is hidden and disabled because the home screen is the root.
		MenuItem backItem = menu.findItem(R.id.action_back);
	    backItem.setVisible(false).setEnabled(false);
		
	}
	
	private class GoogleCampusImgDownloaderTask extends AsyncTask<String, Void, String>{

		protected void onPreExecute (){
			super.onPreExecute();		
		}

		@Override
		protected String doInBackground(String... arg0) {

			byte [] resource;
			// Requests a 400x200 static map at zoom 16, centred on the campus latitude and
			// longitude from HomeActionContainer.
			String urlstring = "http://maps.googleapis.com/maps/api/staticmap?center=" + HomeActionContainer.getInstance().getCampuslat() +
  			  	 	","+HomeActionContainer.getInstance().getCampuslong()+ "&zoom=16&size=400x200";

			try {
				resource = ServerConnection.getInstance().getResourceBytes(urlstring);
				// The bitmap field is set only when bytes were returned; exceptions are printed
				// and leave the previous value.
				if (resource.length != 0)
					campusPreviwImg  = BitmapFactory.decodeByteArray(resource, 0, resource.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The result string is always empty; the work is only the side effect on
			// campusPreviwImg.
			return "";
		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);
		}
	}	
	
	public void onDestroy() {   
		Fragment currentFragment = SmartFragmentManager.getInstance().getCurrentFragment();
		// Opening any fragment other than these four after the home screen leaves makes the hidden
		// tab the selected one.
		if (!((currentFragment instanceof HomeFragment)|| (currentFragment instanceof LocationSharingMapFragment) || (currentFragment instanceof FavoritesFragment) || (currentFragment instanceof SearchFragment)))
		{
			((MainActivity)getActivity()).selectHiddenTab();
		}		
	    super.onDestroy();
	}
	
	
	private void clearFocusFromEditText(final View currentFocus) {
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}
	}
}
