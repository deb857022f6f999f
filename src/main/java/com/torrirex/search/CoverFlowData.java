package com.torrirex.search;

import com.torrirex.utils.GalleryObject;

/** One page of a POI's gallery: an image, or (galleryObject null) the video at url. */
public class CoverFlowData {
	public GalleryObject galleryObject;
	public String url;
}
