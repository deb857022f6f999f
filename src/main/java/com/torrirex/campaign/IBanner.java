package com.torrirex.campaign;

/**
 * A campaign the SDK serves; the app's campaigns are BannerObjects.
 */
public interface IBanner {
}
