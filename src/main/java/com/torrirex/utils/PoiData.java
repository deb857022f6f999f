/*
 * Parses a POI from the project's JSON into an IPoi. Missing fields get defaults: internal
 * navigation, visible, shown in searches and empty lists. Its position is kept in an ILocation
 * marked outdoor or indoor according to "type". The text shown as its description is chosen by
 * language each time it is read. Media names are turned into server addresses only when they are
 * read.
 */
package com.torrirex.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.enums.LocationMode;
import com.torrirex.utils.gis.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A point of interest of the loaded project. Its name and description come in each of the
 * project's languages; the one of PropertyHolder's language is shown.
 */
public class PoiData implements IPoi {

	/**
	 * navigationType is "internal" unless "type" says otherwise, and only "external" changes the
	 * location mode.
	 */
	private String poiID, navigationType = "internal", url, mediaUrl, uri;
	/**
	 * Maps a language name to the POI's text in that language.
	 */
	private Map<String, String> descriptions = new HashMap<String, String>();
	/**
	 * A default location lets the coordinate getters work on a POI built without parse.
	 */
	private ILocation location = new Location();
	private double latitude, longitude;
	private boolean visible = true, showOnSearches = true, playMedia;
	private List<String> keywords = new ArrayList<String>(), poitypes = new ArrayList<String>();
	private List<String> gallery = new ArrayList<String>();
	private String video;

	public PoiData() {
	}

	/**
	 * {"id","campus","facility","type":"internal"|"external","x","y","z","lat","lon",
	 * "description":{lang:text},"keywords":[],"categories":[],"url","media","uri","search",
	 * "gallery":[image names],"video"}
	 */
	public static PoiData parse(JSONObject o) {
		PoiData p = new PoiData();
		p.poiID = o.optString("id");
		p.navigationType = o.optString("type", "internal");
		p.url = o.optString("url", null);
		p.mediaUrl = o.optString("media", null);
		// Media is played exactly when a "media" value was given.
		p.playMedia = p.mediaUrl != null;
		p.uri = o.optString("uri", null);
		p.showOnSearches = o.optBoolean("search", true);
		JSONObject d = o.optJSONObject("description");
		// Each language key of "description" is copied with its text.
		for (int i = 0; d != null && i < d.names().length(); i++) {
			String lang = d.names().optString(i);
			p.descriptions.put(lang, d.optString(lang));
		}
		p.keywords = strings(o.optJSONArray("keywords"));
		p.poitypes = strings(o.optJSONArray("categories"));
		p.gallery = strings(o.optJSONArray("gallery"));
		p.video = o.optString("video", null);
		p.latitude = o.optDouble("lat", 0);
		p.longitude = o.optDouble("lon", 0);
		Location l = new Location();
		// The location is given the whole object, not only the coordinate fields.
		l.parse(o);
		// Any type other than "external", including the default, gives indoor mode.
		l.setType("external".equals(p.navigationType) ? LocationMode.OUTDOOR_MODE : LocationMode.INDOOR_MODE);
		p.location = l;
		return p;
	}

	private static List<String> strings(JSONArray a) {
		List<String> res = new ArrayList<String>();
		// A missing array gives an empty list, never null.
		for (int i = 0; a != null && i < a.length(); i++) {
			res.add(a.optString(i));
		}
		return res;
	}

	public void setLocation(ILocation location) {
		this.location = location;
	}

	public void setPoiLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setPoiLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPoiID(String poiID) {
		this.poiID = poiID;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getPoiID() {
		return poiID;
	}

	public String getpoiDescription() {
		// The user's language is tried first, then "english", then "". For example, with only
		// "english" present and the user's language "french", the English text is returned.
		String d = descriptions.get(PropertyHolder.getInstance().getUserLaguagePreference());
		if (d == null) {
			d = descriptions.get("english");
		}
		return d == null ? "" : d;
	}

	public ILocation getLocation() {
		return location;
	}

	public float getX() {
		return (float) location.getX();
	}

	public float getY() {
		return (float) location.getY();
	}

	public double getZ() {
		return location.getZ();
	}

	public PointF getPoint() {
		return new PointF(getX(), getY());
	}

	public double getPoiLatitude() {
		return latitude;
	}

	public double getPoiLongitude() {
		return longitude;
	}

	public String getPoiNavigationType() {
		return navigationType;
	}

	public String getCampusID() {
		return location.getCampusId();
	}

	public String getFacilityID() {
		// A location without a facility is reported as "unknown" rather than null.
		return location.getFacilityId() == null ? "unknown" : location.getFacilityId();
	}

	public String getUrl() {
		return url;
	}

	/** A media name of the project's resources becomes its address on the app's server. */
	public String getMediaurl() {
		// The stored name is translated on every call; null when the POI has no media.
		return mediaUrl == null ? null : ServerConnection.getInstance().translateUrl(mediaUrl);
	}

	public boolean isPoiPlayMultyMedia() {
		return playMedia;
	}

	/**
	 * POIs of this type never provide an icon.
	 */
	public Bitmap getIcon() {
		return null;
	}

	public String getKeyWordsAsString() {
		// Keywords are joined with single spaces: ["cafe","food"] becomes "cafe food".
		return android.text.TextUtils.join(" ", keywords);
	}

	public List<String> getPoiKeywords() {
		return keywords;
	}

	public boolean isShowPoiOnSearches() {
		// A POI appears in searches only if it is both marked for searches and visible.
		return showOnSearches && visible;
	}

	public String getPoiuri() {
		return uri;
	}

	public List<String> getPoitypes() {
		// Category names from "categories"; SearchDataHolder matches these against a category
		// type.
		return poitypes;
	}

	/** Names (project resources) or addresses of the POI's images. */
	public List<String> getGallery() {
		// The live list is returned; the details screen fetches each entry as a server resource.
		return gallery;
	}

	/** Name or address of the POI's video; null when it has none. */
	public String getVideo() {
		return video;
	}
}
