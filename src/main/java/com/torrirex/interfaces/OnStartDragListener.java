package com.torrirex.interfaces;

import android.support.v7.widget.RecyclerView;

/** Starts dragging a row, e.g. from its handle. */
public interface OnStartDragListener {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
