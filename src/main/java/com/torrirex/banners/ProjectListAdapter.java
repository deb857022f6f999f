/*
 * Lists names in the platform's one-line rows and colours the row at selectedIndex.
 * setSelectedIndex redraws the list.
 */
package com.torrirex.banners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torrirex.dual.R;

import java.util.ArrayList;

/**
 * The sign-in screen's list of project names; the chosen one is highlighted.
 */
public class ProjectListAdapter extends ArrayAdapter<String> {

	private int selectedIndex;

	public ProjectListAdapter(Context context, ArrayList<String> names, int selectedIndex) {
		super(context, android.R.layout.simple_list_item_1, names);
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Set on every call, because a recycled row may still carry the highlight from another
		// position.
		row.setBackgroundResource(position == selectedIndex ? R.color.home_btn : android.R.color.transparent);
		return row;
	}
}
