/*
 * A layout that shows one banner, as text or as an image, and slides it up from below its own
 * height when opened and back down when closed. isOpen() reports true for 30 seconds after a
 * close, so a caller that checks it before opening waits that long between banners. The public
 * isOpen field tracks only the slide state. close and hide differ: only close animates and starts
 * the 30-second gap.
 */
package com.torrirex.banners;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrirex.dual.R;

public class CampaignView extends LinearLayout {

	public boolean			isOpen = false;
	private ImageView		campaignImageView;
	private AutoResizeTextView		campaignTextView;
	private RelativeLayout  campaignLayout;
	private Context ctx = null;
	private  BannerObject campaign = null;
	private static final long TIME_BETWEEN_BANNERS = (1000 * 30); // 30 seconds
	private long lastShow;


	/**
	 * The view stays visible while it slides down and becomes invisible only once the animation
	 * ends.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override public void onAnimationStart(Animation animation) {}

		@Override public void onAnimationEnd(Animation animation) {
			setVisibility(View.INVISIBLE);
		}
		@Override public void onAnimationRepeat(Animation animation) {}
	};

	public CampaignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.campaign_view, this, true);
		init();
	}

	public void init() {
		this.campaignImageView = (ImageView)findViewById(R.id.campaingimage);
		this.campaignTextView = (AutoResizeTextView)findViewById(R.id.campaingtext);
		this.campaignLayout = (RelativeLayout)findViewById(R.id.campaignLayout);
	}

	
	public  BannerObject getCampaign() {
		return campaign;
	}

	/**
	 * Text wins over the image. For example, a banner with the text "Sale" and a bitmap shows only
	 * the text. With neither, both views keep their previous state.
	 */
	public void setCampaign(BannerObject campaing) {
		this.campaign = campaing;
		if (campaign == null) {
			return;
		}
		try {
			String text = campaing.getBannerText();
			if (text != null && (!text.isEmpty())) {
				this.campaignTextView.setVisibility(VISIBLE);
				this.campaignImageView.setVisibility(GONE);
				this.campaignTextView.setText(text);
			} else {
				Bitmap bitmap = campaing.getBannerimage();
				if (bitmap != null) {
					this.campaignTextView.setVisibility(GONE);
					this.campaignImageView.setVisibility(VISIBLE);
					this.campaignImageView.setImageBitmap(bitmap);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	public boolean isOpen() {
		long now = System.currentTimeMillis();
		if (isOpen) {
			return true;
		}
		
		// Example: after a close at time T, this returns true at T+20000 ms and false from T+30000
		// ms. Because lastShow starts at zero, it is false before any close.
		if (now - lastShow < TIME_BETWEEN_BANNERS) {
			return true;	
		} else {
			return false;
		}
	}
	
	/**
	 * This hides the view at once, with no animation, and leaves lastShow alone, so no gap starts.
	 */
	public void hide() {
		setVisibility(View.INVISIBLE);
		isOpen = false;
	}

	public void open() {
		if (!isOpen) {
			setVisibility(View.VISIBLE);
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
			isOpen = true;
		}
	}

	public void close() {
		if (isOpen) {
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
			anim.setAnimationListener(collapseListener);
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
			isOpen = false;
			lastShow = System.currentTimeMillis(); // the time between banners counts from when the banner was closed
		}
	}

	/**
	 * The flag is flipped first, so the new value picks the direction. Closing this way does not
	 * update lastShow either.
	 */
	public void toggle() {
		TranslateAnimation anim = null;
		isOpen = !isOpen;

		if (isOpen) {
			setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
			

		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
			anim.setAnimationListener(collapseListener);
		}

		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(anim);
	}

}
