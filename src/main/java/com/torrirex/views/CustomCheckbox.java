package com.torrirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's check box; the font comes from the app's theme.
 */
public class CustomCheckbox extends CheckBox {

	public CustomCheckbox(Context context) {
		super(context);
	}

	public CustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
