/*
 * Enum setting stored under "mapType" that maps each constant to a Google Maps map-type int and
 * hands that int to SettingsProvider, with NORMAL as the default.
 */
package com.torrirex.settings.applicationsettings;

import com.google.android.gms.maps.GoogleMap;
import com.pelrolin.sdk.setting.SettingsProvider;

public class MapTypeSetting extends EnumValuesSetting<MapTypeSetting.Value> {

    public enum Value {
        NORMAL(GoogleMap.MAP_TYPE_NORMAL),
        SATELLITE(GoogleMap.MAP_TYPE_SATELLITE),
        HYBRID(GoogleMap.MAP_TYPE_HYBRID),
        TERRAIN(GoogleMap.MAP_TYPE_TERRAIN);

        /**
         * This is the int apply forwards. For example, HYBRID is stored as "HYBRID" and sends
         * GoogleMap.MAP_TYPE_HYBRID.
         */
        private final int googleMapConstant;

        Value(int googleMapConstant) {
            this.googleMapConstant = googleMapConstant;
        }
    }

    public MapTypeSetting(SDKProjectSettings sdkSettings) {
        super(sdkSettings, "mapType");
    }

    @Override
    Value getDefaultValue() {
        return Value.NORMAL;
    }

    @Override
    Value valueOf(String name) {
        return Value.valueOf(name);
    }

    @Override
    void apply(Value value) {
        SettingsProvider.getInstance().setMapType(value.googleMapConstant);
    }

    @Override
    public Value[] getValues() {
        return Value.values();
    }
}
