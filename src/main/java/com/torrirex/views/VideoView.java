package com.torrirex.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays a video from a URL in the page it sits in; its play/pause/seek controls show once the
 * video is prepared.
 */
public class VideoView extends FrameLayout {

	private final android.widget.VideoView video;
	private MediaController controller;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/** The activity whose window shows the controls. */
	public void setActivity(Activity activity) {
		controller = new MediaController(activity);
		controller.setAnchorView(this);
		video.setMediaController(controller);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		video.setOnPreparedListener(listener);
	}

	public void showControls() {
		if (controller != null) {
			controller.show();
		}
	}

	public void setVideoURI(Uri uri) throws IOException {
		video.setVideoURI(uri);
	}
}
