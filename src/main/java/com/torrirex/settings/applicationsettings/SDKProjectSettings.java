/*
 * Keeps all project settings as one JSON string under a single SharedPreferences key, seeding it
 * on first read from App_Settings.json in the project directory. Each public final field holds one
 * setting object built with a reference to this instance, and the package-private getAsJSON and
 * saveAsJSON read and replace the whole JSON document. getSettingByClassName maps a class name to
 * the matching field through reflection.
 */
package com.torrirex.settings.applicationsettings;

import android.content.SharedPreferences;
import android.util.Log;

import com.torrirex.utils.PropertyHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKProjectSettings {
    private static final String KEY_SETTINGS_JSON_STRING = "key_sdk_project_settings_json_string";
    private static final String TAG = SDKProjectSettings.class.getName();

    private final SharedPreferences settingsStorage;

    public final MapTypeSetting mapTypeSetting;
    public final MapOrientationSetting mapOrientationSetting;
    public final MinimalInstructionSetting minimalInstructionSetting;
    public final SoundSetting soundSetting;
    public final SimulationSetting simulationSetting;
    public final SDKLanguageSetting sdkLanguageSetting;
    public final SimulateToDefaultLocationSetting simulateToDefaultLocationSetting;
    public final LocationTypeSetting locationTypeSetting;

    SDKProjectSettings(SharedPreferences settingsStorage) {
        this.settingsStorage = settingsStorage;

        mapTypeSetting = new MapTypeSetting(this);
        mapOrientationSetting = new MapOrientationSetting(this);
        minimalInstructionSetting = new MinimalInstructionSetting(this);
        soundSetting = new SoundSetting(this);
        simulationSetting = new SimulationSetting(this);
        sdkLanguageSetting = new SDKLanguageSetting(this);
        simulateToDefaultLocationSetting = new SimulateToDefaultLocationSetting(this);
        locationTypeSetting = new LocationTypeSetting(this);
    }

    private String getSDKSettingsJSONString() {
        // Seeding happens only while the key is absent; if reading the file fails nothing is
        // saved, so the next call tries again.
        if (!settingsStorage.contains(KEY_SETTINGS_JSON_STRING)) {
            try {
                String defaultStringJSON = new DefaultProjectSettingsJSONProvider().loadDefaultSettingsJSON();
                saveJSONString(defaultStringJSON);
            } catch (IOException e) {
                Log.e(TAG, "Wasn't able to read default project settings", e);
            }
        }
        // The "{}" default is what callers get when seeding failed and no string was ever stored.
        return settingsStorage.getString(KEY_SETTINGS_JSON_STRING, "{}");
    }

    JSONObject getAsJSON() {
        try {
            // Every call reads and parses the stored string again, so a change to the returned
            // object persists only after it is passed to saveAsJSON.
            return new JSONObject(getSDKSettingsJSONString());
        } catch (JSONException e) {
            Log.e(TAG, "Can't parse json from settings", e);
            // A string that fails to parse is left in storage unchanged; callers just see an empty
            // object.
            return new JSONObject();
        }
    }

    void saveAsJSON(JSONObject json) {
        saveJSONString(json.toString());
    }

    private void saveJSONString(String jsonString) {
        // commit writes synchronously before returning; its success flag is ignored.
        settingsStorage.edit().putString(KEY_SETTINGS_JSON_STRING, jsonString).commit();
    }

    // Finds the public setting field whose declared type is the given class.
    private AbstractSetting getSettingByClass(Class clazz) {
        // getFields returns public fields only, so the private storage and key constants never
        // match, and the type must equal clazz exactly, so a superclass such as BooleanSetting
        // matches no field.
        for (Field field : SDKProjectSettings.class.getFields()) {
            if (field.getType().equals(clazz)) {
                try {
                    return (AbstractSetting) field.get(this);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Reached when no public field has exactly this type.
        throw new RuntimeException("No such setting: " + clazz.getName());
    }

    public AbstractSetting getSettingByClassName(String className) {
        try {
            // className must be a fully qualified name that Class.forName can load, e.g.
            // "com.torrirex.settings.applicationsettings.SoundSetting".
            return getSettingByClass(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Cant convert Setting class name to Class object", e);
        }
    }

    private static class DefaultProjectSettingsJSONProvider {

        private String loadDefaultSettingsJSON() throws IOException {
            File projectDir = PropertyHolder.getInstance().getProjectDir();
            return getJsonString(new File(projectDir,"App_Settings.json"));
        }

        private String getJsonString(File file) throws IOException {
            BufferedReader br = null;
            StringBuffer sb = new StringBuffer();
            try {
                br = new BufferedReader(new FileReader(file));
                String inLine;
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                while ((inLine = br.readLine()) != null)
                    sb.append(inLine);
                return sb.toString();
            } finally {
                if (br != null) {
                    try {
                        // A failure to close is only logged, so the content already read is still
                        // returned.
                        br.close();
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Exception while closing");
                    }
                }
            }
        }
    }
}
