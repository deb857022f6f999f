/*
 * Plays videos passed in the fragment arguments, where each key is a title shown in a list and its
 * string value is a URL. items and urlList are filled in the same loop, so a list position picks
 * the matching URL. With more than one entry the list is shown and a tap hides it and plays the
 * chosen video. With one entry the video plays at once, using a local copy from
 * AppResourceDownloader when one exists. When playback completes the list is restored, if there
 * were several entries, and the activity's back action runs.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import apputils.AppResourceDownloader;

import com.torrirex.dual.R;

import java.util.ArrayList;

public class MediaFrgment extends Fragment {
	public Bundle bundle;
	public ArrayList<String> items;
	public ArrayList<String> urlList;
	public ListView mediaList;
	public View rootView;
	public VideoView media;
	public MediaFrgment() {

	}

	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// bundle is non-null here, because this listener is attached only inside the bundle !=
			// null branch.
			if (bundle.size()>1) {
				mediaList.setVisibility(View.VISIBLE);
				media.setVisibility(View.GONE);
			}
			Activity activity = getActivity();
			// getActivity() is null once the fragment is detached, so the back action is skipped
			// then.
			if (activity != null) {
				activity.onBackPressed();
			}
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				rootView.findViewById(R.id.mediaList).setVisibility(View.GONE);
				media.setVisibility(View.VISIBLE);
				media.setVideoURI(Uri.parse(urlList.get(position)));
				media.start();
			}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.media_fragment, container, false);
		media = (VideoView) rootView.findViewById(R.id.media);
		bundle = getArguments();
		mediaList = (ListView) rootView.findViewById(R.id.mediaList);
		urlList = new ArrayList<String>();
		items = new ArrayList<String>();
		if (bundle != null) {
			String localMediaPath;
			// A missing string value adds null to urlList, and tapping that row passes null to
			// Uri.parse.
			for (String key : bundle.keySet()) {
				items.add(key);
				urlList.add(bundle.getString(key));
			}
			media.setOnCompletionListener(onCompleteListener);
			if (getActivity() != null) {
				ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_list_item_1, items);
				mediaList.setAdapter(itemsAdapter);
			}
				if (bundle.size()>1) {
					media.setVisibility(View.GONE);
				}
					else
					{
					mediaList.setVisibility(View.GONE);
					// This branch runs only when the bundle has at most one key, so the loop plays
					// one video or none. continue skips the remote URL when a local file path
					// exists.
					for (String key : bundle.keySet()) {
						String url = bundle.getString(key);
						 if(url!=null) {
							 localMediaPath =  AppResourceDownloader.getInstance().getLocalCopyFilePath(url);
							 if(localMediaPath != null){
								 	media.setVideoPath(localMediaPath);
								 	media.start();
								 	continue;
							 }
							 
							 media.setVideoURI(Uri.parse(url));
							 media.start();
						 }
					}
					
			}
			// The list gets a click listener only when arguments were supplied.
			mediaList.setOnItemClickListener(itemListener);
			}

		return rootView;
	}

}
