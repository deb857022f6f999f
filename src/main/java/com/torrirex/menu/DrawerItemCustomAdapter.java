/*
 * ArrayAdapter for the navigation drawer that shows each ObjectDrawerItem as a row with an icon
 * and a name. The row whose index equals mSelectedItemPosition gets its icon and text tinted with
 * the home_btn color. setSelectedItemPosition stores a new index and invalidates the data set so
 * the list redraws with the new highlight.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrirex.dual.R;

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

	Context mContext;
	int layoutResourceId;
	ObjectDrawerItem data[] = null;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedItemPosition is called.
	 */
	private int mSelectedItemPosition;

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId,
			ObjectDrawerItem[] data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mContext must be an Activity for this cast to succeed.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		// A fresh row is inflated on every call and convertView is never reused, so no recycled
		// row can keep the tint of a previously selected position; the tint is applied but never
		// cleared.
		View listItem = inflater.inflate(layoutResourceId, parent, false);

		ImageView imageViewIcon = (ImageView) listItem
				.findViewById(R.id.imageViewIcon);
		TextView textViewName = (TextView) listItem
				.findViewById(R.id.textViewName);

		ObjectDrawerItem folder = data[position];

		imageViewIcon.setImageResource(folder.icon);
		textViewName.setText(folder.name);
		// Only the selected row is tinted; every other row keeps the colors from its layout.
		if (position == mSelectedItemPosition) {
			imageViewIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.home_btn));
			textViewName.setTextColor(ContextCompat.getColor(mContext,R.color.home_btn));
		}

		return listItem;
	}

	public void setSelectedItemPosition(int position) {
		mSelectedItemPosition = position;
		this.notifyDataSetInvalidated();
	}

}
