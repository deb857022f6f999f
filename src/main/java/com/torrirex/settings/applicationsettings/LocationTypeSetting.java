/*
 * Enum setting stored under "location_type" that switches SimulationHelper's no-location flag;
 * FULL_LOCATION is used when nothing valid is stored.
 */
package com.torrirex.settings.applicationsettings;

import apputils.Lookup;

import com.torrirex.locsharing.simulation.SimulationHelper;

public class LocationTypeSetting extends EnumValuesSetting<LocationTypeSetting.Value> {

    public enum Value {FULL_LOCATION, NO_LOCATION}

    LocationTypeSetting(SDKProjectSettings sdkSettings) {
        super(sdkSettings, "location_type");
    }

    @Override
    void apply(LocationTypeSetting.Value value) {
        // The flag is true only for NO_LOCATION; FULL_LOCATION passes false.
        Lookup.getInstance().lookup(SimulationHelper.class).setNoLocationSettings(value == Value.NO_LOCATION);
    }

    @Override
    LocationTypeSetting.Value getDefaultValue() {
        return Value.FULL_LOCATION;
    }

    @Override
    Value valueOf(String name) {
        return Value.valueOf(name);
    }

    @Override
    public Value[] getValues() {
        return Value.values();
    }
}
