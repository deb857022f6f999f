/*
 * A sliding panel that lists the current trip's stops, lets the user reorder them through a sort
 * drop-down, and redraws the multi-stop route on the map to match. The constructor inflates the
 * layout, keeps a copy of the trip as the user's own order, and wires the sort button, spinner,
 * list and close button; the owner must then supply the map fragment, the show-menu button and the
 * table header before sorting or toggling. Each sort writes the new order back to
 * SearchDataHolder, replaces the route on the map and rebuilds the list adapter. toggle flips
 * isOpen and slides the panel in or out, telling the registered listener when each slide starts
 * and hiding the panel when a closing slide ends.
 */
package com.torrirex.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torrirex.dual.R;
import com.torrirex.interfaces.MyTripMenuObjListener;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.search.MyTrip;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.PoiDataHelper;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.location.PelrolinLocationProvider;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTripMenuObj extends TableLayout implements GestureDetector.OnGestureListener {

	private ImageButton showmenubtn;
	private LocationSharingMapFragment locationSharingMapFragment;
	private RelativeLayout sortBtn;
	private ListView slist;
	private ImageButton closebtn;
	private Context ctx;
	private TextView tableTitle, myTripTxt;
	private MyTripListAdapter adapter;
	/**
	 * Positions here must match the cases in onItemSelected: 0 sorts by location, 1 by name, 2
	 * restores the user order.
	 */
	private String[] sort={"Shortest Distance","Alphabetical","User Defined"};
	private boolean isOpen = false;
	/**
	 * myTripList backs the adapter built by createList; myTripListUser is the trip order captured
	 * once in the constructor, which sortUser puts back.
	 */
	private List<IPoi> myTripList = new ArrayList<IPoi>();
	private List<IPoi> myTripListUser = new ArrayList<IPoi>();

	private MyTripMenuObjListener listener = null;
	/**
	 * Index into sort of the chosen order, highlighted in the drop-down; it starts at 2, "User
	 * Defined", so the trip keeps the order it was started in.
	 */
	int selectedItem = 2;
	Spinner spinner;
	LinearLayout tableHeader;

	/**
	 * Shared by both slide directions; onAnimationEnd acts only when the toggle left the panel
	 * closed, so it does nothing after an opening slide.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {

			// Visibility changes only once the slide-out finishes, so the panel stays drawn while
			// it moves; tableHeader must have been set by then.
			if (!isOpen) {
				MyTripMenuObj.this.setVisibility(View.GONE);
				showmenubtn.setVisibility(View.VISIBLE);
				tableHeader.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The closing started by the map's onDestroy runs after unregisterListener.
			if (listener != null) {
				listener.onToggle(isOpen);
			}
		}
	};

	public MyTripMenuObj(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.mytrip_menu_table, this, true);
		// Taken before any sort runs, so "User Defined" can later restore the order the trip had
		// when this panel was built.
		myTripListUser.addAll(SearchDataHolder.getInstance().getMytrip());

		sortBtn = (RelativeLayout) findViewById(R.id.sort_button);
		
		sortBtn.setOnClickListener(sortshortesttripbtnListener);

		spinner = (Spinner) findViewById(R.id.list_sort);
		spinner.showContextMenu();
		// create an adaper from the string Array
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx,R.layout.spinner, sort) {
			/*
			 * By using this, you have the full control of how your item
			 * supposed to be displayed in the drop down list.
			 */
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView,
						parent);
				// selectedItem is updated in onItemSelected, so the next time the drop-down opens
				// the last chosen order is highlighted.
				if (position == selectedItem) {
					// Set the background color to home_btn
					// if the position is the selected item.
					view.setBackgroundColor(ContextCompat.getColor(ctx,
							R.color.home_btn));
					((TextView) view).setTextColor(Color.WHITE);
				} else {
					// Am giving rest color to other items
					view.setBackgroundColor(Color.WHITE);
					((TextView) view).setTextColor(Color.BLACK);
				}
				return view;
			}
		};

		// tell the spinner to use it
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(selectedItem);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before sorting so the highlight follows the choice; a position outside 0
				// to 2 only moves the highlight.
				selectedItem = position;
				switch (position) {
				case 0:
					sortByLocation();
					break;
				case 1:
					sortAlphabetical();
					break;
				case 2:
					sortUser();
					break;

				}
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		slist = (ListView) findViewById(R.id.mytrippoislistView);
		createList();
		slist.setOnItemClickListener(itemListener);
		myTripTxt = (TextView) findViewById(R.id.mytripib);
		closebtn = (ImageButton) findViewById(R.id.mytripmenudowniB);
		closebtn.setOnClickListener(menulistener);
	}

	/**
	 * Copies the stored trip, sorts it by name, saves that order back and swaps the route on the
	 * map; locationSharingMapFragment must already be set. Because the order is saved, later reads
	 * of getMytrip return the sorted list.
	 */
	public void sortAlphabetical() {
		List<MyTrip> dbtriplist = SearchDataHolder.getInstance().getMytrip();
		List<IPoi> triplist = new ArrayList<IPoi>();
		triplist.addAll(dbtriplist);
		triplist = PoisUtils.getPoiListSortedAlphabetical(triplist);
		SearchDataHolder.getInstance().setPoiListAsMytrip(triplist);
		// The old route is removed and all pois hidden before the new route is drawn, so the map
		// shows only the stops in the new order.
		locationSharingMapFragment.getMapView().removeMultiPoiRoute();
		locationSharingMapFragment.getMapView().hideAllPois();
		locationSharingMapFragment.getMapView().presentMultiPoiRoute(triplist, null);
		refreshList(triplist);
		
	}

	/**
	 * Same steps as sortAlphabetical, with the order taken from PoisUtils relative to the user's
	 * current location.
	 */
	public void sortByLocation() {
		PoiDataHelper.getInstance().getAllPoiOfFloorAsList(1);
		List<MyTrip> dbtriplist = SearchDataHolder.getInstance().getMytrip();
		List<IPoi> triplist = new ArrayList<IPoi>();
		triplist.addAll(dbtriplist);
		triplist = PoisUtils.getPoiListSortedByLocation(triplist,
				PelrolinLocationProvider.getInstance().getUserLocation());
		SearchDataHolder.getInstance().setPoiListAsMytrip(triplist);
		locationSharingMapFragment.getMapView().removeMultiPoiRoute();
		locationSharingMapFragment.getMapView().hideAllPois();
		locationSharingMapFragment.getMapView().presentMultiPoiRoute(triplist, null);
		refreshList(triplist);
	}
	/**
	 * Hands myTripListUser itself, not a copy, to SearchDataHolder and to the new adapter.
	 */
	public void sortUser() {
		SearchDataHolder.getInstance().setPoiListAsMytrip(myTripListUser);
		locationSharingMapFragment.getMapView().removeMultiPoiRoute();
		locationSharingMapFragment.getMapView().hideAllPois();
		locationSharingMapFragment.getMapView().presentMultiPoiRoute(myTripListUser, null);
		refreshList(myTripListUser);

	}
	public ImageButton getShowmenubtn() {
		return showmenubtn;
	}

	public void setShowmenubtn(ImageButton showmenubtn) {
		this.showmenubtn = showmenubtn;
	}

	public void setTableHeader(LinearLayout tableHeader) {
		this.tableHeader = tableHeader;
	}

	public void setLocationSharingMapFragment(
			LocationSharingMapFragment locationSharingMapFragment) {
		this.locationSharingMapFragment = locationSharingMapFragment;
	}

	public void setTableTitle(String title) {
		myTripTxt.setText(title);
	}

	/**
	 * Shows the tapped stop on the map only while a listener is registered; with none, taps are
	 * ignored.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			IPoi selectedPoi = (IPoi) parent.getItemAtPosition(position);
			if (selectedPoi != null && listener != null) {
				locationSharingMapFragment.getMapView().showPoi(selectedPoi);
			}

		}

	};

	private OnClickListener menulistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toggle();

		}

	};

	/**
	 * The sort button has no list of its own; it opens the spinner's drop-down.
	 */
	private OnClickListener sortshortesttripbtnListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			spinner.performClick();
		}
	};

	/**
	 * Closes at once with no animation and no listener call; INVISIBLE keeps the panel's layout
	 * space, unlike the GONE set after an animated close. showmenubtn must be set.
	 */
	public void hide() {
		this.setVisibility(View.INVISIBLE);
		showmenubtn.setVisibility(View.VISIBLE);
		isOpen = false;
	}

	/**
	 * isOpen is flipped before the animation is built, so collapseListener sees the new state.
	 * Example: with a height of 300 px, opening slides from 300 px below its place up to 0 and
	 * closing slides from 0 down 300, each over 200 ms while speeding up. Before layout the height
	 * is 0 and the slide moves nothing.
	 */
	public void toggle() {

		TranslateAnimation toggleAnimation;

		isOpen = !isOpen;

		if (isOpen) {
			int menuheight = this.getHeight();

			toggleAnimation = new TranslateAnimation(0, 0, menuheight, 0);

			toggleAnimation.setAnimationListener(collapseListener);
			this.setVisibility(View.VISIBLE);
			// tableHeader is dereferenced whenever showmenubtn is set, so both must be supplied
			// together.
			if (showmenubtn != null) {
				showmenubtn.setVisibility(View.GONE);
				tableHeader.setVisibility(View.GONE);
			}
		} else {
			toggleAnimation = new TranslateAnimation(0, 0, 0, this.getHeight());

			toggleAnimation.setAnimationListener(collapseListener);

		}
		toggleAnimation.setDuration(200);
		toggleAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(toggleAnimation);

	}

	/**
	 * open and close call toggle only when the state differs, so repeated calls cause no extra
	 * slide or listener call.
	 */
	public void open() {
		if (!isOpen) {
			toggle();
		}
	}

	public void close() {
		if (isOpen) {
			toggle();
		}
	}

	public int getViewHeight() {

		return this.getHeight();
	}

	/**
	 * Copies the stored trip into myTripList rather than using it directly, then sizes the list.
	 */
	protected void createList() {
		List<MyTrip> dbTripList = SearchDataHolder.getInstance().getMytrip();
		myTripList.clear();
		myTripList.addAll(dbTripList);

		this.adapter = new MyTripListAdapter(getContext(),
				com.torrirex.dual.R.layout.mytrip_list_item, myTripList);
		slist.setAdapter(adapter);
		checklistHeight(slist);
	}
	/**
	 * A new adapter is built instead of updating the old one, so the list shows exactly the given
	 * list object and all row numbers are recomputed.
	 */
	protected void refreshList(List<IPoi> list) {
		this.adapter = new MyTripListAdapter(getContext(),
				com.torrirex.dual.R.layout.mytrip_list_item, list);
		slist.setAdapter(adapter);
		checklistHeight(slist);
	}
	public static class ListUtil {
		/**
		 * Height is the sum of the first maxCount rows, each built fresh and measured at the
		 * list's width, plus one divider for each adapter row after the first. Example: rows of 80
		 * px, maxCount 4, 6 rows, 2 px divider give 320 + 10 = 330 px. maxCount must not exceed
		 * the adapter's count, since getView is asked for every index below it.
		 */
		public static void setListViewHeightBasedOnChildren(ListView listView,
				int maxCount) {
			
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				// pre-condition
				return;
			}

			int totalHeight = 0;
			// Before layout getWidth returns 0, so rows are then measured with no available width.
			int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
					MeasureSpec.AT_MOST);
			for (int i = 0; i < maxCount; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();

		}

	}

	/**
	 * Lists under 4 rows keep the height from the layout; from 4 rows on the height is fixed to
	 * fit the first 4.
	 */
	public void checklistHeight(ListView trip) {
		if (trip.getAdapter().getCount() >= 4) {
			ListUtil.setListViewHeightBasedOnChildren(trip, 4);
		}
	}

	/**
	 * The listener gates both the onToggle calls and the map jumps from item taps.
	 */
	public void registerListener(MyTripMenuObjListener listener) {
		this.listener = listener;
	}

	public void unregisterListener() {
		this.listener = null;
	}

	public void init(ImageButton showMenubtn) {
		this.showmenubtn = showMenubtn;
	}

	/**
	 * Masks the bitmap with a rounded rectangle that starts pixels rows from the top, then paints
	 * a plain rectangle over everything above height minus pixels and redraws the bitmap into it,
	 * so only the lower corners stay rounded. The source is drawn scaled into that rectangle. The
	 * input is recycled, so callers must not use it afterwards; the output has its size in
	 * ARGB_8888.
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final RectF rectF = new RectF(0, pixels, bitmap.getWidth(),
				bitmap.getHeight());
		final float roundPx = pixels;

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rectF, paint);

		final Rect bottom_rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight() - pixels);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawRect(bottom_rect, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rectF, paint);

		bitmap.recycle();

		return output;
	}

	/**
	 * The gesture callbacks all return false or do nothing, so no gesture is consumed here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
