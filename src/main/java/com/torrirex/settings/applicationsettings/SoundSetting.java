/*
 * Boolean setting stored as "sound", true by default; applying it sets the navigation-instruction
 * mute to the inverse, so true unmutes.
 */
package com.torrirex.settings.applicationsettings;

import com.torrirex.utils.PropertyHolder;

public class SoundSetting extends BooleanSetting {

    SoundSetting(SDKProjectSettings projectSettings) {
        super(projectSettings, "sound");
    }

    @Override
    void apply(Boolean newValue) {
        PropertyHolder.getInstance().setNavigationInstructionsSoundMute(!newValue);
    }

    @Override
    Boolean getDefaultValue() {
        return true;
    }
}
