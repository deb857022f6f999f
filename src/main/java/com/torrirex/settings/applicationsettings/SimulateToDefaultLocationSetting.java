/*
 * Boolean setting stored as "simulate_to_default_location" and off by default; applying it sets
 * the shared simulation helper to the project-default-location mode when true and to off mode when
 * false.
 */
package com.torrirex.settings.applicationsettings;

import apputils.Lookup;

import com.torrirex.locsharing.simulation.OffMode;
import com.torrirex.locsharing.simulation.ProjectDefaultLocationMode;
import com.torrirex.locsharing.simulation.SimulationHelper;

public class SimulateToDefaultLocationSetting extends BooleanSetting {

    SimulateToDefaultLocationSetting(SDKProjectSettings projectSettings) {
        super(projectSettings, "simulate_to_default_location");
    }

    @Override
    void apply(Boolean newValue) {
        Lookup.getInstance().lookup(SimulationHelper.class)
                .setLocationSimulationMode(newValue ? new ProjectDefaultLocationMode() : new OffMode());
    }

    @Override
    Boolean getDefaultValue() {
        return false;
    }
}
