/*
 * Boolean setting stored as "simulation", false by default, whose new value is handed straight to
 * the shared simulation helper's configureSimulatingState.
 */
package com.torrirex.settings.applicationsettings;

import apputils.Lookup;

import com.torrirex.locsharing.simulation.SimulationHelper;

public class SimulationSetting extends BooleanSetting {

    SimulationSetting(SDKProjectSettings projectSettings) {
        super(projectSettings, "simulation");
    }

    @Override
    void apply(Boolean newValue) {
        Lookup.getInstance().lookup(SimulationHelper.class).configureSimulatingState(newValue);
    }

    @Override
    Boolean getDefaultValue() {
        return false;
    }
}
