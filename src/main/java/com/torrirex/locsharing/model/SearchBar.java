/*
 * Inflates the location sharing search bar layout into this RelativeLayout when it is built from
 * XML, adding the layout's views as children of this view.
 */
package com.torrirex.locsharing.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torrirex.dual.R;

public class SearchBar extends RelativeLayout {
	
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.location_sharing_search_bar, this, true);
	}
}
