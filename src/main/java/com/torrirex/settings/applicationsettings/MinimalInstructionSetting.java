/*
 * Boolean setting stored under "minimal_instructions" that sets PropertyHolder's
 * simplified-instruction flag. It is on by default when the key is missing or unreadable.
 */
package com.torrirex.settings.applicationsettings;

import com.torrirex.utils.PropertyHolder;

public class MinimalInstructionSetting extends BooleanSetting {
    MinimalInstructionSetting(SDKProjectSettings sdkSettings) {
        super(sdkSettings, "minimal_instructions");
    }

    @Override
    void apply(Boolean value) {
        PropertyHolder.getInstance().setSimplifiedInstruction(value);
    }

    @Override
    Boolean getDefaultValue() {
        return true;
    }

}
