/*
 * Shows the favourites from SearchDataHolder in a RecyclerView. Taps, drags and removals act on
 * the adapter's list of favourites, and saveFavorites is called to persist each change. An
 * ItemTouchHelper callback drives onItemMove and the holders' selected and clear callbacks. The
 * add button opens SearchFragment with plusBtnPressed set. When the fragment is destroyed, the tab
 * highlight is reset unless the next screen has a tab.
 */
package com.torrirex.search;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.interfaces.ItemTouchHelperAdapter;
import com.torrirex.interfaces.ItemTouchHelperViewHolder;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.menu.BaseFragment;
import com.torrirex.menu.HomeFragment;

import java.util.Collections;
import java.util.List;

/**
 * The user's favourites: a tap opens the POI's details, a long press drags a row to another
 * place, the cross removes it. "+" opens the search to pick a POI for a new favourite.
 */
public class FavoritesFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_favorites, container, false);
		((MainActivity) getActivity()).selectnTab(3);
		RecyclerView list = (RecyclerView) rootView.findViewById(R.id.favorites_list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		FavoritesAdapter adapter = new FavoritesAdapter();
		list.setAdapter(adapter);
		// The callback gets the adapter, so that drags reach onItemMove.
		new ItemTouchHelper(new FavoritesListTouchHelperCallback(adapter)).attachToRecyclerView(list);
		rootView.findViewById(R.id.favorites_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment fragment = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("plusBtnPressed", true);
				fragment.setArguments(bundle);
				SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
			}
		});
		return rootView;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.search_favorites_title);
	}

	@Override
	public void onDestroy() {
		Fragment currentFragment = SmartFragmentManager.getInstance().getCurrentFragment();
		// As on the home screen: the highlight goes back unless the screen now shown has a tab.
		if (!(currentFragment instanceof HomeFragment || currentFragment instanceof LocationSharingMapFragment
				|| currentFragment instanceof FavoritesFragment || currentFragment instanceof SearchFragment)) {
			((MainActivity) getActivity()).selectHiddenTab();
		}
		super.onDestroy();
	}

	class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.Holder> implements ItemTouchHelperAdapter {

		/**
		 * The list is fetched once, when the adapter is made; moves and removals act on this list,
		 * and saveFavorites follows them.
		 */
		private final List<Favorite> favorites = SearchDataHolder.getInstance().getFavorites();

		class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
			TextView name;

			Holder(View itemView) {
				super(itemView);
				name = (TextView) itemView.findViewById(R.id.favorite_name);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getAdapterPosition gives the row's index now, after any drags, so the
						// favourite picked matches the row tapped; the details screen then shows
						// that selected POI.
						SearchDataHolder.getInstance().setSelectedPoi(favorites.get(getAdapterPosition()));
						SmartFragmentManager.getInstance().ReplaceToFragment(new NewPoiDetailsFragment(), SmartFragmentManager.SLIDE_LEFT);
					}
				});
				itemView.findViewById(R.id.favorite_remove).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cross goes through the same path as a dismiss, which saves at once.
						onItemDismiss(getAdapterPosition());
					}
				});
			}

			@Override
			public void onItemSelected() {
				// Grey marks the row while it is dragged, and onItemClear turns it back to white.
				itemView.setBackgroundColor(Color.LTGRAY);
			}

			@Override
			public void onItemClear() {
				itemView.setBackgroundColor(Color.WHITE);
				// The order onItemMove changed is kept once the drag ends.
				SearchDataHolder.getInstance().saveFavorites();
			}
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_favorite_item, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			holder.name.setText(favorites.get(position).getpoiDescription());
		}

		@Override
		public int getItemCount() {
			return favorites.size();
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// Nothing is saved here; saving waits for onItemClear. When a drag arrives as steps 0
			// to 1 and then 1 to 2, [A,B,C] becomes [B,A,C] and then [B,C,A], the same as moving A
			// to the end.
			Collections.swap(favorites, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position) {
			// The favourite is removed from the list and saved before the change is announced, so
			// the next bind reads the shortened list.
			favorites.remove(position);
			SearchDataHolder.getInstance().saveFavorites();
			notifyItemRemoved(position);
		}
	}
}
