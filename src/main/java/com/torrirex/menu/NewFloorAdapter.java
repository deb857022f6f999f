/*
 * Binds a copy of the floor list to RecyclerView rows, each showing the floor text with an
 * optional prefix and a selected state, and forwards taps to the listener with the row's current
 * adapter position. The floor ids are fixed at construction, so a changed floor or route needs a
 * new adapter.
 */
package com.torrirex.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrirex.dual.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the floor picker: one per floor with its title. The floor shown is highlighted, and the
 * start and destination floors of a route are marked; Integer.MIN_VALUE means none.
 */
public class NewFloorAdapter extends RecyclerView.Adapter<NewFloorAdapter.FloorHolder> {

	public interface ItemClickListener {
		void onItemClick(RecyclerView.Adapter adapter, int position);
	}

	private final List<NewFloorObject> floors;
	private final int currentFloorId, fromFloorId, toFloorId;
	private final ItemClickListener listener;

	/** topFloorFirst lists the floors in reverse order. */
	public NewFloorAdapter(List<NewFloorObject> floors, int currentFloorId, int fromFloorId, int toFloorId,
			boolean topFloorFirst, ItemClickListener listener) {
		// Copying keeps the caller's list untouched by the reverse and by its own later changes.
		this.floors = new ArrayList<NewFloorObject>(floors);
		if (topFloorFirst) {
			Collections.reverse(this.floors);
		}
		this.currentFloorId = currentFloorId;
		this.fromFloorId = fromFloorId;
		this.toFloorId = toFloorId;
		this.listener = listener;
	}

	public NewFloorObject getItem(int position) {
		return floors.get(position);
	}

	@Override
	public FloorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FloorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.floor_picker_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final FloorHolder holder, int position) {
		NewFloorObject floor = floors.get(position);
		// The start prefix wins when a floor is both start and destination; with Integer.MIN_VALUE
		// passed, only a floor whose own id is Integer.MIN_VALUE would get a prefix.
		String mark = floor.floorId == fromFloorId ? "\u25CF " : floor.floorId == toFloorId ? "\u25B2 " : "";
		holder.text.setText(mark + floor.floorText);
		// The highlight comes through the row view's selected state.
		holder.text.setSelected(floor.floorId == currentFloorId);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time rather than taken from the bind, so a reused
				// holder reports the row it shows now.
				listener.onItemClick(NewFloorAdapter.this, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return floors.size();
	}

	static class FloorHolder extends RecyclerView.ViewHolder {
		final TextView text;

		FloorHolder(View view) {
			super(view);
			// The layout's floor_item_text must be a TextView, or the cast fails when the holder
			// is created.
			text = (TextView) view.findViewById(R.id.floor_item_text);
		}
	}
}
