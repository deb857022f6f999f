package com.torrirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's switch; the font comes from the app's theme.
 */
public class CustomSwitch extends Switch {

	public CustomSwitch(Context context) {
		super(context);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
