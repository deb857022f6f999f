package com.torrirex.utils;

import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;

/**
 * Gives the configuration of the facility that is loaded in the selected campus.
 */
public class FacilityContainer {

	private static FacilityContainer instance = null;

	public static FacilityContainer getInstance() {
		if (instance == null) {
			instance = new FacilityContainer();
		}
		return instance;
	}

	/** The loaded facility's configuration, or null when no campus or facility is loaded. */
	public FacilityConf getSelected() {
		Campus campus = ProjectConf.getInstance().getSelectedCampus();
		return campus == null ? null : campus.getFacilityConf(PelrolinDataProvider.getFacilityId());
	}
}
