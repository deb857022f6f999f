package com.torrirex.banners;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone banner of the facility's banners.json: its web page, its image (uri) or text, and the
 * geofence ids ("zones") where it shows; the zone "welcome" marks the facility's welcome banner.
 */
public class BannerObject {

	private String id;
	private String url;
	private String md5;
	private String uri;
	private List<String> geoFence = new ArrayList<String>();
	private String bannerText;
	private Bitmap bannerimage;

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public List<String> getGeoFence() {
		return geoFence;
	}

	public void setGeoFence(List<String> geoFence) {
		this.geoFence = geoFence;
	}

	public String getBannerText() {
		return bannerText;
	}

	public void setBannerText(String bannerText) {
		this.bannerText = bannerText;
	}

	public Bitmap getBannerimage() {
		return bannerimage;
	}

	public void setBannerimage(Bitmap bannerimage) {
		this.bannerimage = bannerimage;
	}
}
