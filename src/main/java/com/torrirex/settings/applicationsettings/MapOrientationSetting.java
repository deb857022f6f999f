/*
 * Enum setting stored under "orientation" whose value goes straight to SettingsProvider as the map
 * rotation type. It defaults to COMPASS when the stored name is missing or unknown.
 */
package com.torrirex.settings.applicationsettings;

import com.torrirex.enums.MapRotationType;
import com.pelrolin.sdk.setting.SettingsProvider;

public class MapOrientationSetting extends EnumValuesSetting<MapRotationType> {

    MapOrientationSetting(SDKProjectSettings sdkSettings) {
        super(sdkSettings, "orientation");
    }

    @Override
    void apply(MapRotationType rotationType) {
        // This also runs during construction, so SettingsProvider gets the stored rotation as soon
        // as this setting exists.
        SettingsProvider.getInstance().setMapRotation(rotationType);
    }

    @Override
    MapRotationType valueOf(String name) {
        return MapRotationType.valueOf(name);
    }

    @Override
    MapRotationType getDefaultValue() {
        return MapRotationType.COMPASS;
    }

    @Override
    public MapRotationType[] getValues() {
        return MapRotationType.values();
    }
}
