/*
 * Lists the POIs the user has viewed. Tapping one selects it in SearchDataHolder and slides to the
 * details screen, which reads that selection.
 */
package com.torrirex.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apputils.SmartFragmentManager;

import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.dual.R;
import com.torrirex.menu.BaseFragment;

import java.util.ArrayList;

/**
 * The POIs whose details the user opened, latest first; a tap opens them again.
 */
public class HistoryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.search_history, container, false);
		// The adapter gets a copy of the history list. Later calls to addHistory, such as the one
		// the details screen makes, do not change the rows shown until the view is built again.
		list.setAdapter(new SearchListAdapter(getActivity(), R.layout.search_list_item,
				new ArrayList<IPoi>(SearchDataHolder.getInstance().getHistory())));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection must be set before the details fragment is created, because its
				// onCreateView reads getSelectedPoi and moves that POI to the front of the
				// history.
				SearchDataHolder.getInstance().setSelectedPoi((IPoi) parent.getItemAtPosition(position));
				SmartFragmentManager.getInstance().ReplaceToFragment(new NewPoiDetailsFragment(), SmartFragmentManager.SLIDE_LEFT);
			}
		});
		return list;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.search_history_title);
	}
}
