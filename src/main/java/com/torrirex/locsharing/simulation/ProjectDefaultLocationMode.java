package com.torrirex.locsharing.simulation;

import com.pelrolin.nav.interfaces.ILocation;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.gis.Location;

/** The user stands at the project's default location: the centre of the loaded campus. */
public class ProjectDefaultLocationMode extends LocationSimulationMode {

	@Override
	ILocation getLocation() {
		Campus campus = ProjectConf.getInstance().getSelectedCampus();
		return campus == null ? null : new Location(campus.getId(), null, campus.getCenterLatitude(), campus.getCenterLongtitude(), 0);
	}
}
