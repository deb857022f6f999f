/*
 * Builds a snapshot of a point of interest by copying its identifiers, description, keywords,
 * location, navigation type, campus, facility and latitude/longitude into fields inherited from
 * BaseLocationObj. The coordinate getters read the stored location and return 0 when it is absent.
 * The no-argument constructor sets none of these fields itself.
 */
package com.torrirex.search;

import android.graphics.PointF;

import com.pelrolin.nav.interfaces.IPoi;

public class MyTrip extends BaseLocationObj {
	
	public MyTrip(IPoi poi) {
		super();		
		this.poiID = poi.getPoiID();
		this.poiuri = poi.getPoiuri();		
		this.poidescription = poi.getpoiDescription();
		// Keywords are stored as one string, taken from the point's string form of its keywords.
		this.poiKeywords = poi.getKeyWordsAsString();
		this.location = poi.getLocation();
		this.poiNavigationType = poi.getPoiNavigationType();
		this.campusID = poi.getCampusID();
		this.facilityID = poi.getFacilityID();
		this.poiLatitude = poi.getPoiLatitude();
		this.poiLongitude = poi.getPoiLongitude();
	}

	@Override
   	public float getX(){    	
		    // With no location, X, Y and Z all read as 0.
		    return (this.location != null)? (float) this.location.getX() : 0;
		
	}
       
	@Override
	public float getY(){    	
        return (this.location != null)? (float) this.location.getY() : 0;
      
	}
	
	@Override
	public double getZ(){    	
		return (this.location != null)? this.location.getZ() : 0;      
	}


	@Override
	public PointF getPoint() {
		// A new PointF is built on each call from getX and getY, so a missing location yields (0,
		// 0).
		PointF point = new PointF(this.getX(), this.getY());
		return point;
	}
	
	public MyTrip(){
		super();
	}

	@Override
	public double getPoiLatitude() {
		return poiLatitude;
	}

	@Override
	public void setPoiLatitude(double poiLatitude) {
		this.poiLatitude = poiLatitude;
	}

	@Override
	public double getPoiLongitude() {
		return poiLongitude;
	}

	@Override
	public void setPoiLongitude(double poiLongitude) {
		this.poiLongitude = poiLongitude;
	}
}
