/*
 * Extends Location with exact and tolerant equality, plus a helper that turns any location into
 * map coordinates. getRealLatLng converts indoor positions through the facility configuration and
 * uses latitude and longitude for outdoor ones. The two-argument equals runs the exact equals on a
 * copy so that it compares everything except x and y.
 */
package com.torrirex.locsharing.sdk;

import apputils.Lookup;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.locsharing.model.ObjectUtils;
import com.torrirex.nav.utils.MultiNavUtils;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.gis.Location;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;

import org.json.JSONObject;

public class AdvancedLocation extends Location {

	public AdvancedLocation(){
		super();
	}

    public AdvancedLocation(ILocation lc) {
        super(lc);
    }

    public AdvancedLocation(String campus,String facility,float lat,float lon,float z){
		super(campus,facility,lat,lon,z);
	}

	public AdvancedLocation(JSONObject obj){
		super();
		parse(obj);
	}

    public static LatLng getRealLatLng(ILocation location){
        LatLng res = null;
        Campus campus= ProjectConf.getInstance().getCampus(location.getCampusId());
        // Any mode other than indoor or outdoor is reported and leaves res null, so callers must
        // handle a null result.
        if (location.getLocationType()== LocationMode.INDOOR_MODE){
            //Convert from x,y coordinates to lat lng.
            res = MultiNavUtils.convertToLatlng(location.getX(),location.getY(),campus.getFacilityConf(location.getFacilityId()));
        }else if(location.getLocationType()==LocationMode.OUTDOOR_MODE){
            res = new LatLng(location.getLat(),location.getLon());
        }else{
            Lookup.getInstance().lookup(ExceptionHandler.class).handleImpossibleException(new RuntimeException("unknown location type"));
        }
        return res;
    }

	@Override
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o instanceof AdvancedLocation){
			AdvancedLocation other = (AdvancedLocation)o;
	        // All eight fields must match exactly, and numbers are compared with != so no rounding
	        // is allowed.
	        if (!ObjectUtils.isSameObject(getLocationType() , other.getLocationType())) return false;
            if ((getX()) != other.getX()) return false;
            if ((getLon()) != other.getLon()) return false;
            if ((getY()) != other.getY()) return false;
            if ((getZ()) != other.getZ()) return false;
            if ((getLat()) != other.getLat()) return false;
            if (!ObjectUtils.isSameObject(getCampusId() , other.getCampusId())) return false;

            if (!ObjectUtils.isSameObject(getFacilityId() , other.getFacilityId())) return false;
	        return true;
		}
		return false;
	}

	public boolean  equals(Object o , double meterDistance){
		// o must be an AdvancedLocation, since the cast runs before any check. All but x and y
		// must match exactly; x and y may each differ by less than meterDistance.
		AdvancedLocation other = (AdvancedLocation)o;
		// The copy takes this object's x and y, so the exact equals checks only the other fields.
		AdvancedLocation sameXY = new AdvancedLocation(other);
		sameXY.setX(getX());
		sameXY.setY(getY());
		if(this.equals(sameXY)){
			// Example with meterDistance 1.0 and this at x=10, y=5: another location at x=10.6,
			// y=5.9 passes, but x=11 fails, since a difference of exactly 1.0 is not below the
			// limit.
			if((Math.abs(other.getX() - this.getX()) >= meterDistance) || (Math.abs(other.getY() - this.getY()) >= meterDistance)){
                return false;
            }
		}else{
			return false;
		}
		return true;
	}
}
