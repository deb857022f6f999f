package com.torrirex.utils;

import android.graphics.Bitmap;

/** One image of a POI's gallery. */
public class GalleryObject {

	private final Bitmap bitmap;

	public GalleryObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
