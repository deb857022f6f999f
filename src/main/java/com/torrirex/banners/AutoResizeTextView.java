/*
 * Fits the text to the view's height by stepping down one pixel at a time from the size set at
 * construction. It stops at 12 px even if the text still overflows. The size is worked out again
 * whenever the view's size or its text changes.
 */
package com.torrirex.banners;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that shrinks its text, down to MIN_TEXT_SIZE, until it fits the view's height.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 12;
	private float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resize(w, h);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		resize(getWidth(), getHeight());
	}

	private void resize(int w, int h) {
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		// Before the first layout the width and height are 0, so a text change then does nothing.
		if (width <= 0 || height <= 0 || maxTextSize == 0) {
			return;
		}
		// Measuring uses a copy, so the view's own paint is left as it is while the loop runs.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Example: with a 40 px maximum and text that first fits at 30 px, eleven layouts are
		// built and 30 px is applied.
		while (size > MIN_TEXT_SIZE && new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true)
				.getHeight() > height) {
			paint.setTextSize(--size);
		}
		// Pixels, because maxTextSize comes from getTextSize, which returns pixels.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
