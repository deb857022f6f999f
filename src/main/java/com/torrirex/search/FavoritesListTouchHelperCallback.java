/*
 * Lets a RecyclerView's rows be reordered by vertical dragging. Each drag step goes to the
 * ItemTouchHelperAdapter as a pair of adapter positions, and rows that implement
 * ItemTouchHelperViewHolder are told when a gesture starts and when it ends.
 */
package com.torrirex.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.torrirex.interfaces.ItemTouchHelperAdapter;
import com.torrirex.interfaces.ItemTouchHelperViewHolder;

/**
 * Rows are dragged up and down after a long press; the adapter moves them, and the row is told
 * when it is picked up and let go. Rows are not swiped.
 */
public class FavoritesListTouchHelperCallback extends ItemTouchHelper.Callback {

	/**
	 * Receives every move and dismissal; it must change its own data so that positions stay in
	 * step with the list.
	 */
	private final ItemTouchHelperAdapter adapter;

	public FavoritesListTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The first argument enables dragging up and down; the swipe flags are 0, so no swipe
		// direction is enabled.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// The adapter's boolean tells ItemTouchHelper whether the move happened; both positions
		// are current adapter positions.
		return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		adapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only a non-idle state (a drag starting) highlights the row; the end of a gesture is
		// handled in clearView.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The default reset of the row's view runs first, and then the row may apply its own
		// released look.
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemClear();
		}
	}
}
