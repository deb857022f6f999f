/*
 * Reads each IPoi getter once at construction into its own fields, so later calls return those
 * stored values rather than asking the source POI again. Subclasses such as Favorite build on it.
 * The no-argument constructor leaves the fields at their defaults.
 */
package com.torrirex.search;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A snapshot of a POI kept in the user's lists (favourites, history, trip).
 */
public class BaseLocationObj implements IPoi {

	protected String poiID, poiuri, poidescription, poiKeywords, poiNavigationType, campusID, facilityID;
	protected ILocation location;
	protected double poiLatitude, poiLongitude;
	protected String url, mediaurl;
	/**
	 * showPoiOnSearches defaults to true for objects built without a POI.
	 */
	protected boolean playMultyMedia, showPoiOnSearches = true;
	protected Bitmap icon;
	protected List<String> poitypes = new ArrayList<String>();

	BaseLocationObj() {
	}

	BaseLocationObj(IPoi poi) {
		poiID = poi.getPoiID();
		poiuri = poi.getPoiuri();
		poidescription = poi.getpoiDescription();
		poiKeywords = poi.getKeyWordsAsString();
		location = poi.getLocation();
		poiNavigationType = poi.getPoiNavigationType();
		campusID = poi.getCampusID();
		facilityID = poi.getFacilityID();
		poiLatitude = poi.getPoiLatitude();
		poiLongitude = poi.getPoiLongitude();
		url = poi.getUrl();
		mediaurl = poi.getMediaurl();
		playMultyMedia = poi.isPoiPlayMultyMedia();
		showPoiOnSearches = poi.isShowPoiOnSearches();
		icon = poi.getIcon();
		// The default empty list is replaced by the list exactly as the POI returns it.
		poitypes = poi.getPoitypes();
	}

	public String getPoiID() {
		return poiID;
	}

	public String getpoiDescription() {
		return poidescription;
	}

	public ILocation getLocation() {
		return location;
	}

	/**
	 * getX, getY, getZ and getPoint all read through location, so they need a non-null location.
	 */
	public float getX() {
		return (float) location.getX();
	}

	public float getY() {
		return (float) location.getY();
	}

	public double getZ() {
		return location.getZ();
	}

	/**
	 * Built from the coordinates after they are narrowed to float.
	 */
	public PointF getPoint() {
		return new PointF(getX(), getY());
	}

	public double getPoiLatitude() {
		return poiLatitude;
	}

	public void setPoiLatitude(double poiLatitude) {
		this.poiLatitude = poiLatitude;
	}

	public double getPoiLongitude() {
		return poiLongitude;
	}

	public void setPoiLongitude(double poiLongitude) {
		this.poiLongitude = poiLongitude;
	}

	public String getPoiNavigationType() {
		return poiNavigationType;
	}

	public String getCampusID() {
		return campusID;
	}

	public String getFacilityID() {
		return facilityID;
	}

	public String getUrl() {
		return url;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public boolean isPoiPlayMultyMedia() {
		return playMultyMedia;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getKeyWordsAsString() {
		return poiKeywords;
	}

	public List<String> getPoiKeywords() {
		// Keywords are split on single spaces. A null or empty string gives an empty ArrayList;
		// otherwise the result is a fixed-size list. For example, "a b" gives [a, b] and "a  b"
		// gives [a, , b].
		return poiKeywords == null || poiKeywords.isEmpty() ? new ArrayList<String>() : Arrays.asList(poiKeywords.split(" "));
	}

	public boolean isShowPoiOnSearches() {
		return showPoiOnSearches;
	}

	public String getPoiuri() {
		return poiuri;
	}

	public List<String> getPoitypes() {
		return poitypes;
	}
}
