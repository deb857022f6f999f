/*
 * Finds the media-playing points of interest near a location. At construction it takes every
 * campus POI that plays multimedia and groups it by facility ID and then by floor, using Z as a
 * string. getPoiList takes the bucket for the location's facility and floor and drops external
 * POIs and those farther than Radius. It then keeps only the POIs that were also in the previous
 * call's result, sorted by distance, so a POI first appears on the second consecutive call that
 * finds it in range. getInstance creates the shared instance only while SHOW_MEDIA is true.
 */
package com.torrirex.menu;

import android.graphics.PointF;

import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.search.LocationObj;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.MathUtils;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.poi.PoisUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PelrolinMediaPlayer {
	/**
	 * While false, getInstance returns null unless an instance already exists.
	 */
	public static Boolean SHOW_MEDIA = true;
	public static Boolean PLAY_MEDIA_AUTOMATIC = false;
	private static PelrolinMediaPlayer mInstance = null;
	
	/**
	 * Compared against the pixel distance divided by the facility's getPixelsToMeter factor.
	 */
	public int Radius = 5;
	public URL url;
	public String campusid;
	/**
	 * Runs at field initialisation, before the constructor body, and also stores the campus ID in
	 * campusid as a side effect, so createNewPoiList sees a filled list.
	 */
	public List<IPoi> poilist = PoisUtils.getAllCampusPoisList(campusid=PelrolinDataProvider.getCampusId());
	
	public List<IPoi> tmpresult = new ArrayList<IPoi>();
	/**
	 * Facility ID maps to floor key (String.valueOf(z)), which maps to that floor's media POIs.
	 */
	private HashMap<String, HashMap<String, List<IPoi>>> newPoiList = new HashMap<String, HashMap<String, List<IPoi>>>();
	private Map<String, FacilityConf> facilities = new HashMap<String, FacilityConf>();

	private LocationObj locationObj;
	
	public PelrolinMediaPlayer(){
		this.createNewPoiList();
	}
	
	public static PelrolinMediaPlayer getInstance(){
		if(mInstance == null){
			if(PelrolinMediaPlayer.SHOW_MEDIA)
				mInstance = new PelrolinMediaPlayer();
		}
		return mInstance;
	}
	
	/**
	 * When no campus is selected, facilities stays empty and every later getPoiList call returns
	 * an empty list.
	 */
	private void createNewPoiList(){
		Campus campus = ProjectConf.getInstance().getSelectedCampus();
		if (campus!= null) facilities = campus.getFacilitiesConfMap();
		HashMap<String,List<IPoi>> tmplist = null;
		List<IPoi> tmplist2 = null;
		for(IPoi poi : poilist){
			if(poi.isPoiPlayMultyMedia()){
				// getPoiList looks floors up with the same String.valueOf conversion of the
				// location's Z.
				String key = String.valueOf(poi.getZ());
				
				if(newPoiList.get(poi.getFacilityID()) == null){//if facilityID dont exist
					tmplist = new HashMap<String,List<IPoi>>();
					tmplist2 = new ArrayList<IPoi>();
					tmplist2.add(poi);
					tmplist.put(String.valueOf(poi.getZ()), tmplist2);
					newPoiList.put(poi.getFacilityID(), tmplist);
				}
				else if(newPoiList.get(poi.getFacilityID()).get(key) == null){//if floor(z) dont exist
					tmplist2 = new ArrayList<IPoi>();
					tmplist2.add(poi);
					newPoiList.get(poi.getFacilityID()).put(key, tmplist2);
					
				}
				else{// if facilityID and floor exist
					newPoiList.get(poi.getFacilityID()).get(key).add(poi);
					
				}
			}
		}
	}
	
	
	/**
	 * Example: if POIs A and B are first found in range, this call returns an empty list and
	 * stores [A, B]. If the next call finds B and C, it returns [B] and stores [B, C].
	 */
	public List<IPoi> getPoiList(ILocation location){
		// media POIs on the location's floor within the radius
		List<IPoi> load = new ArrayList<IPoi>();
		List<IPoi> unload = new ArrayList<IPoi>();
		List<IPoi> result = new ArrayList<IPoi>();
		String facility = location.getFacilityId();
		FacilityConf facilityConf = facilities.get(facility);
		// No configuration for the facility means no scale factor, so nothing is returned.
		if (facilityConf == null) return result;
		
		float factor = facilityConf.getPixelsToMeter();
		PointF pLocation = new PointF();
		pLocation.x = (float) location.getX();
		pLocation.y = (float) location.getY();
		double distance;

		if(newPoiList == null || newPoiList.isEmpty()){
			return result;
		}

		if(newPoiList.get(facility) == null || newPoiList.get(facility).get(String.valueOf(location.getZ())) == null){
			return result;
		}
		// Copies the bucket so removeAll below does not change the stored grouping.
		result.addAll(newPoiList.get(facility).get(String.valueOf(location.getZ())));
		for(IPoi p: result){
			// POIs marked "external" are always excluded, whatever their distance.
			if (p.getPoiNavigationType().equals("external")){
				unload.add(p);
				continue;
			}
			PointF poiLoc = new PointF();
			poiLoc.y = p.getY();
			poiLoc.x = p.getX();

			// Example: a pixel distance of 40 with a factor of 10 gives 4, which is within the
			// default Radius of 5, so the POI is kept.
			distance = MathUtils.distance(pLocation, poiLoc)/factor;
			if(distance > this.Radius){
				unload.add(p);
			}
		}
		result.removeAll(unload);
			// With no previous result, the current one is only remembered and an empty list is
			// returned.
			if(tmpresult == null || tmpresult.isEmpty()){
				tmpresult = result;
				result = new ArrayList<IPoi>();
			}
			else{
				// Only POIs whose IDs were also in the previous result are returned; this result
				// becomes the baseline for the next call.
				for(IPoi p1 : result){
					for(IPoi p2 : tmpresult){
						if(p2.getPoiID().equals(p1.getPoiID())){
							load.add(p2);
						}
					}
				}
				tmpresult = result;
				Collections.sort(load, new IPoiDistanceComparator(pLocation));
				result = load;
			}
		
		
		return result;
	}

	private class IPoiDistanceComparator implements Comparator<IPoi>{

		private PointF myLoc = null;

		public IPoiDistanceComparator(PointF user){
			this.myLoc = user;
		}

		@Override
		public int compare(IPoi o1, IPoi o2) {

			// Uses raw pixel distance without the meter factor; dividing both by the same factor
			// would not change the order.
			return Double.valueOf(MathUtils.distance(o1.getPoint(), this.myLoc)).compareTo(
					Double.valueOf(MathUtils.distance(o2.getPoint(), this.myLoc)));
		}

	}

	public LocationObj getLocationObj() {
		return locationObj;
	}

	public void setLocationObj(LocationObj locationObj) {
		this.locationObj = locationObj;
	}
}
