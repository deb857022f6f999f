/*
 * List adapter for the map filter drawer, where row 0 means "all categories" and each later row
 * stands for one POI category, matched by name. A row's checkbox writes its state into the shared
 * data array. The touch-set checkBoxClick flag separates user taps from state changes during
 * binding: only a tap triggers a refresh and a visibility update. Visibility is set on a new
 * background thread through PoisUtils. If the current fragment is the location sharing map, its
 * POIs are then redrawn on the UI thread. The context must be a MainActivity, because it is cast
 * to Activity and to MainActivity.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapDrawerItemCustomAdapter extends ArrayAdapter<MapFiltersDrawerItem> {
     
	Context mContext; 
	int layoutResourceId;    
	MapFiltersDrawerItem data[] = null;
	boolean checkBoxClick = false;
	/**
	 * Maps a category's poitype to the category. Null categories and empty poitypes are skipped,
	 * and a duplicate poitype keeps the last category.
	 */
	private HashMap<String, PoiCategory> categoriesTabs = new HashMap<String, PoiCategory>();
	private List<PoiCategory> categories = PoisUtils.getPoiCategoies();
	LayoutInflater inflater;
    
	public MapDrawerItemCustomAdapter(Context mContext, int layoutResourceId, MapFiltersDrawerItem[] data) {
        
        super(mContext, layoutResourceId, data);       
 
        
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        inflater = ((Activity)mContext).getLayoutInflater();
        for(PoiCategory c : categories){
        	if(c != null){
        		String poitype = c.getPoitype();
        		if(!poitype.isEmpty()){
        			categoriesTabs.put(poitype, c);
        		}
        	}
        }

    }
     
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
          
        View listItem = convertView;

        
		final MapFiltersDrawerItem folder = data[position];
        
        if(listItem == null)
        {
            listItem = inflater.inflate(layoutResourceId, parent, false);
        }
        
             
        
        CheckBox cb = (CheckBox)listItem.findViewById(R.id.checkBoxItem);
        TextView namePoi = (TextView)listItem.findViewById(R.id.textViewItem);

        cb.setTag(position);

        // A fresh listener is attached on every bind, before setChecked below. Rebinding a
        // recycled checkbox can therefore fire it for this row with checkBoxClick still false,
        // which changes only the data array.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				Log.d("pos", "" + position);
				Log.d("b", "" + isChecked);
				data[position].isChecked = isChecked;
				if(isChecked) 
				{
	            	// Checking "all" marks every row checked. This loop runs even without a tap,
	            	// but the refresh and showAllCategories run only after a touch.
	            	if(position == 0) 
	            	{
	            		for (int i=0;i<data.length;i++){
		            		if(data[i].isChecked == false)
		            			data[i].isChecked = true;
	            		}
	            		if(checkBoxClick){
	            		notifyDataSetChanged();
		            	checkBoxClick = false;
		            	showAllCategories();
	            	}
		            	
	            	}
	            	else if (checkBoxClick){
	            		// When every category row from 1 on is now checked, row 0 is checked too.
	            		// For example, with rows 1 and 2, checking row 2 while row 1 is on also
	            		// checks "all".
	            		boolean isChoosen = true;
	            		for (int i=1;i<data.length;i++){
		            		if(data[i].isChecked == false)
		            			isChoosen = false;
	            		}
	            		
	            		if(isChoosen)
	            			data[0].isChecked = true;
	            		notifyDataSetChanged();
		            	checkBoxClick = false;
	            		showChosenCatigories();
	            	 }
				}
				else
				{
					if(position == 0 && data[0].isChecked == false){
						boolean isUnckecked = false;
						for (int i=1;i<data.length;i++){
		            		if(data[i].isChecked == false)
		            			isUnckecked = true;
	            		}
						if(!isUnckecked && checkBoxClick) 
						{
							for (int i = 1; i < data.length; i++)
							{
								if (data[i].isChecked == true)
									data[i].isChecked = false;
							}
							
							if(checkBoxClick){
			            		notifyDataSetChanged();
				            	checkBoxClick = false;
			            	showChosenCatigories();
		            	 }
						}                                                      				
					}
					else if(data[0].isChecked == false){
						if(checkBoxClick){
		            		notifyDataSetChanged();
			            	checkBoxClick = false;
		            	showChosenCatigories();
	            	 }
					} 
					else
					{
						// Unchecking any single category also clears "all", because not every
						// category is shown any more.
						if(data[0].isChecked == true)
							data[0].isChecked = false;
						if(checkBoxClick){
		            		notifyDataSetChanged();
			            	checkBoxClick = false;
		            	showChosenCatigories();
	            	 }
					}	
				}
			}
		});

        
        namePoi.setText(folder.name);
        cb.setChecked(folder.isChecked);
        
        // Returning false lets the checkbox handle the touch as usual; the flag only marks the
        // next change as coming from the user.
        cb.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				checkBoxClick =true;
				return false;
			}
        });
        
        return listItem;
    }
	public void showChosenCatigories(){
	final List<PoiCategory> visibleategories = new ArrayList<PoiCategory>();
		
		// Row 0 is skipped. A checked row whose name matches no poitype key adds nothing, so with
		// nothing matched an empty list is passed on.
		for(int i=1;i<data.length;i++){
			if(data[i].isChecked){
				if(categoriesTabs.containsKey(data[i].name)){
					PoiCategory showCategory =categoriesTabs.get(data[i].name); 
					if(showCategory != null)
						visibleategories.add(showCategory);			
					}
				}			
			}
		// The list is built on the calling thread and not changed after the thread starts. The
		// redraw is posted back to the UI thread, and only if the map fragment is current when the
		// thread runs.
		Thread t = new Thread(new Runnable() {
			public void run() {
				PoisUtils.setPoiCategoriesVisible(visibleategories);
				Fragment fragment = SmartFragmentManager.getInstance().getCurrentFragment();
				if (fragment instanceof LocationSharingMapFragment) {
					((MainActivity)mContext).runOnUiThread(new Runnable()
					{
						public void run() {
							((LocationSharingMapFragment)fragment).getMapView().reDrawPois();
						}
					});       			
				}
			}
		});
		t.start();
	}
	
	public void showAllCategories(){
		// Same flow as showChosenCatigories, except that every category is made visible.
		Thread t = new Thread(new Runnable() {
			public void run() {
				PoisUtils.setAllPoisCategoriesVisible();
				Fragment fragment = SmartFragmentManager.getInstance().getCurrentFragment();
				if (fragment instanceof LocationSharingMapFragment) {
					((MainActivity)mContext).runOnUiThread(new Runnable()
					{
						public void run() {
							((LocationSharingMapFragment)fragment).getMapView().reDrawPois();
						}
					});    			
				}

			}
		});
		t.start();
	}
}
