/*
 * Static helpers that read the selected campus from ProjectConf: one finds the parking point of
 * interest nearest to a location, and the other gives the floor label for a location. Both use the
 * selected campus, not the campus stored in the location.
 */
package com.torrirex.locsharing.sdk;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.MathUtils;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;

import java.util.List;
import java.util.Map;

public class AdvancedProjectConf {

    public static IPoi getClosestParking(ILocation location){
		IPoi res = null;

		// Returns null when the location, selected campus, campus id, own coordinates or POI list
		// is missing, or when no parking POI has coordinates.
		if(location != null){
			Campus selectedCampus = ProjectConf.getInstance().getSelectedCampus();

			if( selectedCampus != null){
				String campusId = selectedCampus.getId();

				if(campusId != null){
					List<IPoi> allUnnamedPoisList = ProjectConf.getInstance().getAllCampusPoisList(campusId);
					LatLng myLatLng = AdvancedLocation.getRealLatLng(location);
					if((myLatLng != null)&&(allUnnamedPoisList != null)){
						double shortestDistance = Double.MAX_VALUE;

						for (IPoi curr : allUnnamedPoisList) {

							// Parking POIs are those whose id contains prk; when two are equally
							// distant, the first in list order is kept because the test is strict.
							if ((curr.getPoiID()!=null)&&(curr.getPoiID().contains("prk"))){
                                ILocation currLocation = curr.getLocation();
                                LatLng currentLatLng = currLocation != null ? AdvancedLocation.getRealLatLng(currLocation) : null;
                                if(currentLatLng != null){
									double distance = MathUtils.distance(myLatLng , currentLatLng);
									if (distance < shortestDistance){
										shortestDistance = distance;
										res = curr;
									}
								}
							}
						}
					}
				}
			}
		}
		return res;
	}

	public static String getFloorTextForLocation(ILocation location){

        if (location.getLocationType()!=LocationMode.OUTDOOR_MODE){
			Campus selectedCampus = ProjectConf.getInstance().getSelectedCampus();
			String res = "" ;
			if (selectedCampus!=null){
				Map<String, FacilityConf> allFacilities = selectedCampus.getFacilitiesConfMap();
				// The cast truncates toward zero, so z=2.7 looks up floor 2.
				int floor = (int) location.getZ();
				String facilityId = location.getFacilityId() ;
				if ((facilityId != null) && !(facilityId.equals("unknown"))) {
					FacilityConf facilityAtCampus = allFacilities.get(facilityId) ;
					if (facilityAtCampus != null){
						String floorText = facilityAtCampus.getFloorTitle(floor);
						
						if (floorText != null) {
							res = floorText;
						}
					}
				} /* facilityId != null */
			}/* selectedCampus!=null */
			// Stays empty when no campus is selected, the facility id is null or unknown, the
			// facility is not in the map, or the facility has no title for that floor.
			return res ;
		} else {
			return "L1" ;
		}
	}
}
