/*
 * Holds the per-project values in a SharedPreferences file named after the project id. The SDK and
 * location-sharing settings objects are created the first time they are asked for and then reused,
 * and both read the same preferences. Writes use commit, so each value is on disk when the setter
 * returns.
 */
package com.torrirex.settings.applicationsettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrirex.locsharing.model.AbsentLoginException;

/**
 * The settings of one project, in SharedPreferences of their own: the SDK settings, the
 * location-sharing settings, the signed-in user's id and whether the first run was reported.
 */
public class ProjectSettings {

	private static final String KEY_USER_ID = "current_user_id";
	private static final String KEY_FIRST_RUN = "first_run_reported";

	private final String projectId;
	private final SharedPreferences preferences;
	private SDKProjectSettings sdkProjectSettings = null;
	private LocationSharingSettingsForProject locationSharingSettings = null;

	ProjectSettings(Context context, String projectId) {
		// String.valueOf turns a null id into the text "null", so the preferences name always has
		// an id part.
		this.projectId = String.valueOf(projectId);
		preferences = context.getSharedPreferences("project_settings_" + this.projectId, Context.MODE_PRIVATE);
	}

	String getProjectId() {
		return projectId;
	}

	/**
	 * Synchronized so that callers on different threads get the same object.
	 */
	public synchronized SDKProjectSettings getSDKProjectSettings() {
		if (sdkProjectSettings == null) {
			sdkProjectSettings = new SDKProjectSettings(preferences);
		}
		return sdkProjectSettings;
	}

	/**
	 * Like the SDK settings, it is made once and wraps this project's preferences.
	 */
	public synchronized LocationSharingSettingsForProject getLocationSharingSettings(Context context) {
		if (locationSharingSettings == null) {
			locationSharingSettings = new LocationSharingSettingsForProject(preferences);
		}
		return locationSharingSettings;
	}

	/**
	 * Callers must handle the missing-login case, because a user id that was never saved is
	 * reported by the exception rather than by null.
	 */
	public String getCurrentUserId() throws AbsentLoginException {
		String id = preferences.getString(KEY_USER_ID, null);
		if (id == null) {
			throw new AbsentLoginException("no user id");
		}
		return id;
	}

	public void setCurrentUserId(String id) {
		preferences.edit().putString(KEY_USER_ID, id).commit();
	}

	public boolean wasFirstRunReported() {
		return preferences.getBoolean(KEY_FIRST_RUN, false);
	}

	public void markFirstRunReported() {
		preferences.edit().putBoolean(KEY_FIRST_RUN, true).commit();
	}
}
