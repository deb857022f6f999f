/*
 * Wraps a navigation target that is either a POI or a friend's location. A POI is held only by its
 * ID and looked up in SearchDataHolder on every use. When there is no POI, each map operation
 * builds a temporary PoiData from the friend location, so the map view treats both kinds alike.
 * navigateTo uses SimulationHelper to decide whether to show the origin marker and the user's
 * location. showDestinationMarker adds a custom end-point marker for POI targets.
 */
package com.torrirex.locsharing.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apputils.Lookup;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.custom.markers.CustomMarkersManager;
import com.torrirex.dual.R;
import com.torrirex.locsharing.sdk.AdvancedLocation;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.PoiData;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.gis.Location;
import com.pelrolin.interfaces.ICustomMarker;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.view.PelrolinDualMapView;

import java.io.Serializable;

/**
* Represents a destination, either a POI [saved as its ID] or a friend's
* location. Used to perform navigation/etc.
*/
public class Navigable implements Serializable {

	/**
	 * The POI constructor sets only iPoiId and the friend constructor sets only friendLocation, so
	 * a null iPoiId marks a friend target.
	 */
	private final String iPoiId;
	private final FriendLocation friendLocation;

	private Navigable(String iPoiId) {
		if (iPoiId == null)
			throw new NullPointerException("iPoiIdPoiId == null");
		this.iPoiId = iPoiId;
		this.friendLocation = null;
	}

	public Navigable(FriendLocation friendLocation) {
		this.iPoiId = null;
		this.friendLocation = friendLocation;
	}
	
	/**
	 * A null POI yields null instead of a Navigable. A POI whose getPoiID is null makes the
	 * private constructor throw NullPointerException.
	 */
	public static Navigable wrapPoi(IPoi poi) {
		if (poi != null)
			return new Navigable(poi.getPoiID());
		else
			return null;
	}

	public Location getLocation() {
		final IPoi poi = getPoi();
		if (poi != null) {
			return new Location(poi.getLocation());
		} else {
			return friendLocation.getLocation();
		}
	}

	/**
	 * The POI is looked up fresh on each call. If the ID is no longer in SearchDataHolder, every
	 * POI-based method throws IllegalStateException. Friend targets get null.
	 */
	private IPoi getPoi() {
		if (iPoiId != null) {
			final IPoi poiById = SearchDataHolder.getInstance().getPoiById(iPoiId);
			if (poiById == null)
				throw new IllegalStateException("Can't find poi specified by id");
			return poiById;
		}
		return null;
	}

	public String getDescription() {
		final IPoi poi = getPoi();
		if (poi != null) {
			return poi.getpoiDescription();
		} else {
			// A friend's description is the first and last name joined by one space.
			return friendLocation.getFirstName() + " " + friendLocation.getLastName();
		}
	}

	public String getPoiID() {
		return iPoiId;
	}

	public void navigateTo(PelrolinDualMapView mapView) {

		IPoi destinationPoi = getPoi();
		
		boolean destinationPoiAreFriendLocation = false;
		// No POI means a friend target. That flag also decides below whether the map shows its own
		// destination marker.
		if (destinationPoi == null) {
			destinationPoiAreFriendLocation = true;			
		}

		if (destinationPoiAreFriendLocation) {
			destinationPoi = wrapFriendLocationToPOI();
		}

		boolean noLocationMode = false;

		final SimulationHelper simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
		// noLocationMode is the negation of navigating from the current or simulated location.
		// When it is true, the origin marker is shown and the user location is hidden.
		if (simulationHelper.doNavigateFromCurrentOrSimulatedLocation()) {
			noLocationMode = false;
		} else {
			noLocationMode = true;
		}

		mapView.showOriginMarker(noLocationMode);

		// The user location is shown only when navigating from the current or simulated location,
		// and the helper forces it hidden in no-location mode.
		setUserVisibilityDependingOnMode(mapView, !noLocationMode);
		
		// The map's destination marker is shown only for real POIs; friend targets are navigated
		// to without it.
		mapView.showNavigatedDestinationMarker(!destinationPoiAreFriendLocation);

		mapView.navigateTo(destinationPoi);

	}

	private void setUserVisibilityDependingOnMode(PelrolinDualMapView mapView, boolean showUserLocation) {
		// No-location mode overrides the showUserLocation argument.
		if (Lookup.getInstance().lookup(SimulationHelper.class).isNoLocationMode()) {
			mapView.setUserLocationVisibilty(false);
			return;
		}
		mapView.setUserLocationVisibilty(showUserLocation);
	}

	public void showPoi(PelrolinDualMapView mapView) {
		IPoi poi = getPoi();
		if (poi == null) {
			poi = wrapFriendLocationToPOI();
		}
		mapView.showPoi(poi);
	}

	public void simulateNavigationTo(PelrolinDualMapView mapView) {
		IPoi poi = getPoi();
		if (poi == null){
			poi = wrapFriendLocationToPOI();
		}
		mapView.simulateNavigationTo(poi);
	}

	/**
	 * Valid only for friend targets. The wrapper id is "friendLocation" plus the friend id, so
	 * friend id 42 gives "friendLocation42". Latitude and longitude come from
	 * AdvancedLocation.getRealLatLng.
	 */
	private IPoi wrapFriendLocationToPOI() {
		final PoiData fakePoi = new PoiData();
		fakePoi.setLocation(getLocation());
		final LatLng latLng = AdvancedLocation.getRealLatLng(getLocation());
		fakePoi.setPoiLatitude(latLng.latitude);
		fakePoi.setPoiLongitude(latLng.longitude);
		fakePoi.setPoiID("friendLocation" + friendLocation.getId());
		fakePoi.setVisible(true);
		return fakePoi;
	}
	
	/**
	 * Returns null for a friend target as well as for null input, so a null result does not mean
	 * the argument was null.
	 */
	public static IPoi convertToPoiIfPossible(Navigable navigable) {
		if (navigable != null)
			return navigable.getPoi();
		else
			return null;
	}

	public void closePoiBubble(PelrolinDualMapView mapView) {
		IPoi poi = getPoi();
		// Only POI targets have a bubble closed here; friend targets are skipped.
		if (poi != null) {
			mapView.closeBubble(poi);
		}
		
	}

	/**
	 * A read-only marker. Its getters read from the wrapped location and PropertyHolder, every
	 * setter ignores its argument, and the id is always "NoId". The icon is decoded once, in the
	 * constructor.
	 */
	private static class DestinationMarker implements ICustomMarker {
		private Bitmap destinationMarkerIcon;
		private ILocation location;

		public DestinationMarker(Context context, ILocation location) {
			this.location = location;
			destinationMarkerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.end_point);
		}

		@Override
		public float getX() {
			return (float) location.getX();
		}

		@Override
		public float getY() {
			return (float) location.getY();
		}

		@Override
		public int getFloor() {
			// The int cast truncates Z toward zero, so Z = 2.7 gives floor 2.
			return (int) location.getZ();
		}

		@Override
		public String getProjectId() {
			return PropertyHolder.getInstance().getProjectId();
		}

		@Override
		public String getCampusId() {
			return location.getCampusId();
		}

		@Override
		public String getFacilityId() {
			return location.getFacilityId();
		}

		@Override
		public LocationMode getLocationMode() {
			return location.getLocationType();
		}
		
		@Override
		public String getId() {
			return "NoId";
		}

		@Override
		public void setProjectId(String projectId) {			
		}

		@Override
		public void setCampusId(String campusId) {
		}

		@Override
		public void setFacilityId(String facilityId) {			
		}

		@Override
		public void setLocationMode(LocationMode mode) {			
		}

		@Override
		public void setX(float xLength) {
		}

		@Override
		public void setY(float yLength) {			
		}

		@Override
		public void setFloor(int floor) {			
		}

		@Override
		public Bitmap getIcon() {
			return destinationMarkerIcon;
		}

		@Override
		public void SetIcon(Bitmap bitmap) {
		}

		@Override
		public void setLatLng(LatLng latLng) {			
		}

		@Override
		public void setId(String id) {			
		}

		@Override
		public LatLng getLatLng() {
			return new LatLng(location.getLat(), location.getLon());
		}
	}

	public ICustomMarker showDestinationMarker(PelrolinDualMapView mapView) {
		ICustomMarker customDestinationMarker = null;
		
		CustomMarkersManager customMarkersManager = CustomMarkersManager.getInstance();
		DestinationMarker destinationMarker = null;
		// A marker is created only for POI targets, so friend targets return null.
		// setCustomMarkers is still called with the manager's current list either way.
		if(getPoi()!=null){
			destinationMarker = new DestinationMarker(mapView.getContext(), getLocation());
		}
		if (destinationMarker != null) {
			customMarkersManager.addCustomMarker(destinationMarker);
			customDestinationMarker = destinationMarker;
		}

		mapView.setCustomMarkers(customMarkersManager.getCustomMarkers());
		
		return customDestinationMarker;
	}


}
