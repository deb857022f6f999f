package com.dranotia.android;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * A map of a site as the cloud describes it: id, name, kind, image, size, scale and origin.
 */
public class MSTMap {

    /**
     * Which estimate becomes the relative location shown on the map.
     */
    public enum LocationDotSource {
        DRRaw,
        DRSnapped,
        LERaw,
        LESnapped
    }

    public String mapId;
    public String mapName;
    public String mapImageURL;
    public String wayfindingPath;
    public String siteSurveyPath;
    public String siteId;
    public String micelloValue;
    public String jibestreamValue;
    public String defaultMap;
    public LatLng mapOrigin;
    public MapType mapType;
    public Bitmap map;
    public double mapHeight;
    public double mapWidth;
    public double mapScale;
    public double ppm;
    public double originX;
    public double originY;
    public LocationDotSource locationDotSource = LocationDotSource.DRSnapped;

    public String getSiteId() {
        return siteId;
    }

    public LatLng getMapOrigin() {
        return mapOrigin;
    }
}
