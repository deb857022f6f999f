/*
 * Decides, for each location fix delivered through the MyLocationListener callbacks, whether to
 * share it over the server socket or to tell the server to hide it. onLocationDelivered hands the
 * fix to SocketLocationFilter, which treats any indoor fix as inside the campus and otherwise
 * measures the distance from the campus centre held by CampusLocationHelper. Inside the limit it
 * calls sendMyLocationAndKeepOpenConnectionToSocket; outside it calls
 * sendHideMyLocationAndDontKeepOpen. The other listener callbacks do nothing.
 */
package com.torrirex.locsharing.model;

import apputils.Lookup;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.MathUtils;
import com.pelrolin.interfaces.MyLocationListener;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import org.json.JSONException;

public class FilterLocationHelper implements MyLocationListener {

    private SocketLocationFilter socketLocationFilter;

    public FilterLocationHelper(ServerProtocol serverProtocol) {
        // The campus centre is read here, at construction, so it reflects whichever campus id
        // PelrolinDataProvider holds at that moment.
        socketLocationFilter = new SocketLocationFilter(new CampusLocationHelper(),serverProtocol);
    }

    @Override
    public void onLocationDelivered(ILocation location) {
        socketLocationFilter.handlingReceivedLocation(location);
    }

    /**
     * Region, floor and mode events are ignored; only delivered fixes drive sharing or hiding.
     */
    @Override
    public void onCampusRegionEntrance(String campusId) {

    }

    @Override
    public void onFacilityRegionEntrance(String facilityId, String privacySharing) {

    }

    @Override
    public void onFacilityRegionExit(String facilityId, String privacySharing) {

    }

    @Override
    public void onFloorChange(String campusId, String facilityId, int z) {

    }

    @Override
    public void onLocationModeChange(LocationMode locationMode) {

    }

    private class SocketLocationFilter {

        ServerProtocol serverProtocol;
        CampusLocationHelper campusLocationHelper;

        public SocketLocationFilter(CampusLocationHelper campusLocationHelper, ServerProtocol serverProtocol) {
            this.serverProtocol = serverProtocol;
            this.campusLocationHelper = campusLocationHelper;
        }

        public void handlingReceivedLocation(ILocation location) {
            try {
                // Both protocol calls may throw AbsentLoginException or JSONException; either is
                // passed to the ExceptionHandler from Lookup and the fix is dropped without
                // anything being sent.
                if(isFriendLocationInsideCurrentCampus(location)) {
                    serverProtocol.sendMyLocationAndKeepOpenConnectionToSocket(location);
                } else {
                    serverProtocol.sendHideMyLocationAndDontKeepOpen();
                }
            } catch (AbsentLoginException | JSONException e) {
                ExceptionHandler handler = Lookup.getInstance().lookup(ExceptionHandler.class);
                handler.handlePossibleException(e);
            }

        }

        private boolean isFriendLocationInsideCurrentCampus(ILocation location) {
            // Indoor fixes skip the distance test, so they are shared whatever their latitude and
            // longitude.
            if(isLocationModeIndoor(location)) {
                return true;
            }
            // A null centre means reading the campus constants failed when the helper was built; a
            // new helper retries the read, since the project configs may have been downloaded
            // since.
            if (campusLocationHelper.centerCampusLatLng == null) {
                campusLocationHelper = new CampusLocationHelper();
            }
            LatLng friendCampusLoc = new LatLng(location.getLat(), location.getLon());
            double distanceFromCampusCenterMeters = MathUtils.distance(campusLocationHelper.centerCampusLatLng, friendCampusLoc);
            // The test is strictly less than 10000.0 in the units MathUtils.distance returns: a
            // fix 9999.9 away is shared, while one exactly 10000.0 or 12000 away is hidden.
            return distanceFromCampusCenterMeters < 10000.0;
        }

        private boolean isLocationModeIndoor(ILocation location) {
            return location.getLocationType() == LocationMode.INDOOR_MODE;
        }
    }

    /**
     * Campus centre values are read when the helper is built; a helper built before the project
     * configs were downloaded is built again at the next outdoor fix. They are not refreshed if the
     * campus changes later.
     */
    private class CampusLocationHelper {
        private Campus currentCampus;

        //constants for current campus
        private double centerLongitude;
        private double centerLatitude;
        private LatLng centerCampusLatLng;

        /**
         * Any exception from reading the campus, such as configs not yet downloaded, is wrapped in
         * a RuntimeException with an explanatory prefix and reported; the helper is still built,
         * with centerCampusLatLng left null.
         */
        private CampusLocationHelper() {
            try {
                setCampusConstants();
            } catch (Exception e) {
                String exceptionMsg = buildExceptionMessage(e.getMessage());
                ExceptionHandler handler = Lookup.getInstance().lookup(ExceptionHandler.class);
                handler.handlePossibleException(new RuntimeException(exceptionMsg));
            }
        }

        private void setCampusConstants() throws Exception {
            currentCampus = getCurrentCampus();
            centerLongitude = currentCampus.getCenterLongtitude();
            centerLatitude = currentCampus.getCenterLatitude();
            // The LatLng is assigned last, so it is non-null only when both centre coordinates
            // were read without an exception.
            centerCampusLatLng = new LatLng(centerLatitude, centerLongitude);
        }

        /**
         * The campus is looked up by the id currently held by PelrolinDataProvider.
         */
        private Campus getCurrentCampus() {
            String campusId = PelrolinDataProvider.getCampusId();
            return ProjectConf.getInstance().getCampus(campusId);
        }

        private String buildExceptionMessage(String errorMessage) {
            return "Project configs not downloaded yet, can't get campus constants and filter location. Error : "+errorMessage;
        }
    }
}
