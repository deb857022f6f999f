/*
 * Builds the details screen of the POI selected in SearchDataHolder and puts that POI at the front
 * of the saved history. The name and floor are filled in at once. A web button appears only when
 * the POI has a URL. The gallery is built on a background thread and handed to the UI thread only
 * if the fragment is still attached.
 */
package com.torrirex.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.torrirex.dual.R;
import com.torrirex.menu.BaseFragment;
import com.torrirex.utils.GalleryObject;
import com.torrirex.utils.PoiData;
import com.torrirex.utils.ServerConnection;

import java.util.ArrayList;

/**
 * Details of the selected POI: its name, floor, gallery (images, then its video) and a button to
 * its web page. Opening it puts the POI in the history.
 */
public class NewPoiDetailsFragment extends BaseFragment {

	private IPoi poi;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_poi_details, container, false);
		// This must already be set, as HistoryFragment does; a null selection fails on the next
		// lines.
		poi = SearchDataHolder.getInstance().getSelectedPoi();
		// addHistory removes any earlier entry with the same id, inserts the POI at index 0 and
		// saves the history file at once.
		SearchDataHolder.getInstance().addHistory(poi);

		((TextView) rootView.findViewById(R.id.poi_details_name)).setText(poi.getpoiDescription());
		((TextView) rootView.findViewById(R.id.poi_details_floor)).setText(
				PelrolinDataProvider.getFloorTitle(poi.getCampusID(), poi.getFacilityID(), (int) poi.getZ()));
		// With a null or empty URL nothing is done here, so the button keeps whatever visibility
		// the layout gives it.
		if (poi.getUrl() != null && !poi.getUrl().isEmpty()) {
			View web = rootView.findViewById(R.id.poi_details_web);
			web.setVisibility(View.VISIBLE);
			web.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiWebsiteFragment fragment = new PoiWebsiteFragment();
					Bundle bundle = new Bundle();
					// The "url" key is the one PoiWebsiteFragment reads for both its page and its
					// title.
					bundle.putString("url", poi.getUrl());
					fragment.setArguments(bundle);
					SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
				}
			});
		}
		loadGallery();
		return rootView;
	}

	/** The gallery is that of the campus's POI with this id; its images are fetched off the UI thread. */
	private void loadGallery() {
		// The POI is looked up again by id among the campus's POIs. Only a PoiData carries gallery
		// names, so any other type leaves the gallery without pages.
		IPoi campusPoi = SearchDataHolder.getInstance().getPoiById(poi.getPoiID());
		if (!(campusPoi instanceof PoiData)) {
			return;
		}
		final PoiData data = (PoiData) campusPoi;
		// Fetching resource bytes can take time, so it runs here rather than on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CoverFlowData> pages = new ArrayList<CoverFlowData>();
				for (String name : data.getGallery()) {
					byte[] bytes = ServerConnection.getInstance().getResourceBytes(name);
					// A missing resource (null bytes) or bytes that cannot be decoded produce no
					// page.
					Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						CoverFlowData page = new CoverFlowData();
						page.galleryObject = new GalleryObject(bitmap);
						pages.add(page);
					}
				}
				// The video, if any, becomes the last page and holds a translated address instead
				// of a bitmap.
				if (data.getVideo() != null) {
					CoverFlowData page = new CoverFlowData();
					page.url = ServerConnection.getInstance().translateUrl(data.getVideo());
					pages.add(page);
				}
				// getActivity is null once the fragment is detached, and then the pages are
				// dropped. With no pages the pager is left without an adapter.
				if (getActivity() != null && !pages.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ViewPager) rootView.findViewById(R.id.poi_details_gallery))
									.setAdapter(new ViewPagerAdapter(getActivity(), pages));
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected String getTitle() {
		// poi is null until onCreateView has run.
		return poi == null ? null : poi.getpoiDescription();
	}
}
