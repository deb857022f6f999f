/*
 * Stores a boolean setting as one entry of the SDK settings JSON, and falls back to the subclass
 * default when reading fails.
 */
package com.torrirex.settings.applicationsettings;

import android.util.Log;

import apputils.SilentJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BooleanSetting extends AbstractSetting<Boolean> {
    BooleanSetting(SDKProjectSettings sdkSettings, String key) {
        super(sdkSettings, key);
    }

    @Override
    void saveValue(Boolean value) {
        // The whole JSON object is read, changed and written back, so the other keys it holds are
        // kept.
        JSONObject json = sdkSettings.getAsJSON();
        SilentJsonHelper.putSilent(json, storageKey, value);
        sdkSettings.saveAsJSON(json);
    }

    @Override
    public Boolean getValue() {
        try {
            return sdkSettings.getAsJSON().getBoolean(storageKey);
        } catch (JSONException e) {
            // A missing key, or a value that can't be read as a boolean, lands here.
            Log.e(getClass().getName(), "json doesn't contains setting value", e);
            return getDefaultValue();
        }
    }
}
