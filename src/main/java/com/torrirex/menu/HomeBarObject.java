/*
 * Custom bottom bar that inflates lower_menu_bar into itself, colors it from HomeActionContainer,
 * and wires four buttons. Parking calls MainActivity.goToParkingSettings and my location calls
 * selectItem(1). Categories replaces the current fragment with CategoriesFragment using the
 * default transition, and favorites with FavoritesFragment sliding up. The context passed to the
 * constructor must be MainActivity, because the parking and location listeners cast it.
 */
package com.torrirex.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.search.CategoriesFragment;
import com.torrirex.search.FavoritesFragment;

public class HomeBarObject extends LinearLayout {
	Context ctx;
	private LinearLayout lower_menu_bar = null;
	private LinearLayout gotoparking = null;
	private LinearLayout gotocategories = null;
	private LinearLayout gotofavorites = null;
	private LinearLayout gotomylocation = null;



	/**
	 * This two-argument constructor is the one used when the bar is declared in an XML layout.
	 */
	public HomeBarObject(Context context, AttributeSet attrs) {

		super(context, attrs);
		ctx=context;
		
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view, and the
		// findViewById calls in createlayouts can find them.
		layoutInflater.inflate(R.layout.lower_menu_bar, this,true);
		// The views must be looked up before the listeners are attached to them.
		createlayouts(context);
		createlisteners();
	
		
		}
	
	
	
	private void createlayouts(Context context) {
		lower_menu_bar=(LinearLayout)findViewById(R.id.lower_menu_barll);
		// Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name, and
		// throws IllegalArgumentException for any other string.
		lower_menu_bar.setBackgroundColor(Color.parseColor(HomeActionContainer.getInstance().getLowermenubarcolor()));
		gotoparking=(LinearLayout)findViewById(R.id.parkingBtn);
		gotocategories=(LinearLayout)findViewById(R.id.lowercategoriesSearch);
		gotofavorites=(LinearLayout)findViewById(R.id.lowerfavoritessearch);
		gotomylocation=(LinearLayout)findViewById(R.id.lowerMyLocationMenu);
		
		
	}


	private void createlisteners() {
		gotoparking.setOnClickListener(goToParkinghListener);
		gotocategories.setOnClickListener(goToCategoriesListener);
		gotofavorites.setOnClickListener(gotofavoritesListener);
		gotomylocation.setOnClickListener(gotomylocationListener);
		
		
	}
	
	
	private View.OnClickListener goToParkinghListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((MainActivity) ctx).goToParkingSettings();
		}
	};
	
	private View.OnClickListener gotomylocationListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((MainActivity) ctx).selectItem(1);
		}
	};
	
	private View.OnClickListener goToCategoriesListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CategoriesFragment fragment=new CategoriesFragment();
			// Uses the overload without a transition argument, unlike the favorites button, which
			// slides up.
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment);

		}
	};
	private View.OnClickListener gotofavoritesListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FavoritesFragment fragment=new FavoritesFragment();
			SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_UP);

		}
	};
}
