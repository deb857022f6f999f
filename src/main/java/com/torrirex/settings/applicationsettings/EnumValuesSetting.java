/*
 * Stores an enum setting in the SDK settings JSON by constant name and reads it back through the
 * subclass's valueOf. The default is used when the key is missing or the name matches no constant.
 */
package com.torrirex.settings.applicationsettings;

import android.util.Log;

import apputils.SilentJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EnumValuesSetting<T extends Enum<T>> extends AbstractSetting<T> {

    EnumValuesSetting(SDKProjectSettings sdkSettings, String key) {
        super(sdkSettings, key);
    }

    @Override
    void saveValue(T value) {
        JSONObject json = sdkSettings.getAsJSON();
        SilentJsonHelper.putSilent(json, storageKey, value.name());
        sdkSettings.saveAsJSON(json);
    }

    @Override
    public T getValue() {
        try {
            // Upper-casing lets a lower-case stored name still match; for example "hybrid" becomes
            // "HYBRID".
            return valueOf(sdkSettings.getAsJSON().getString(storageKey).toUpperCase());
        } catch (JSONException e) {
            Log.e(getClass().getName(), "json doesn't contains setting value", e);
            return getDefaultValue();
        }  catch(IllegalArgumentException eEx){
            Log.e(getClass().getName(), "can't convert value from json to setting value", eEx);
            return getDefaultValue();
        }

    }

    /**
     * Each subclass here delegates to its enum's own valueOf, which throws
     * IllegalArgumentException for an unknown name; getValue catches that.
     */
    abstract T valueOf(String name);

    public abstract T[] getValues();
}
