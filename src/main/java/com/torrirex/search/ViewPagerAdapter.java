/*
 * Supplies ViewPager pages from a list of CoverFlowData. An entry with a galleryObject becomes a
 * center-cropped image page. Otherwise a non-empty url becomes a video page whose progress bar
 * hides once the video is prepared, and the video controls are then shown. Each page view is added
 * to the pager and also returned as its key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.torrirex.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torrirex.dual.R;
import com.torrirex.utils.GalleryObject;
import com.torrirex.views.VideoView;

import java.io.IOException;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	VideoView videoView;

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * The constructor replaces this with the caller's list, and getCount reads that list's current
	 * size.
	 */
	private ArrayList<CoverFlowData> mData = new ArrayList<CoverFlowData>(0);
	private Context mContext;

	public ViewPagerAdapter(Context aContext, ArrayList<CoverFlowData> aData) {
		mContext = aContext;
		mData = aData;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup pager, final int position) {
		View view = null;
		final GalleryObject galleryObject = mData.get(position).galleryObject;
		// An entry with neither a gallery object nor a non-empty url leaves view null; in that
		// case nothing is added and null is returned as the page key.
		if (galleryObject != null) { // local image
			view = LayoutInflater.from(mContext).inflate(R.layout.item_coverflow, null);
			ImageView image = (ImageView) view.findViewById(R.id.image_cover);
			image.setImageBitmap(mData.get(position).galleryObject.getBitmap());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} else { // video from url
			String videoUrl = mData.get(position).url;
			if (videoUrl != null && !videoUrl.isEmpty()) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_coverflow_video, null);
				// This field holds only the most recently created video page; the prepared
				// listener uses this page's own view.
				videoView = (VideoView) view.findViewById(R.id.video_cover);
				final VideoView pageVideoView = videoView;
				// The cast requires the adapter's context to be an Activity.
				videoView.setActivity((Activity) mContext);
				videoView.setBackgroundColor(Color.WHITE);
				final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				Uri uri = Uri.parse(videoUrl);			
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				

		            @Override
		            public void onPrepared(MediaPlayer mp) {
		            	progressBar.setVisibility(View.GONE);		                
		                pageVideoView.showControls();
		            }
		        });
				// A failure to set the URI is printed, and the page is still added and returned.
				try {
					videoView.setVideoURI(uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (view != null) pager.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
