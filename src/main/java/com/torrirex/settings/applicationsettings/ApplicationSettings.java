package com.torrirex.settings.applicationsettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrirex.utils.PropertyHolder;

/**
 * The app's settings, kept in SharedPreferences so that every instance sees the same values: the
 * saved sign-in, the remembered project, power saving and debug mode. The settings of the loaded
 * project are made when first asked for, once a project is loaded.
 */
public class ApplicationSettings {

	private static final String KEY_LOGIN = "login_screen_user";
	private static final String KEY_PASSWORD = "login_screen_password";
	private static final String KEY_PROJECT = "selected_project";
	private static final String KEY_POWER_SAVING = "power_saving_mode";
	private static final String KEY_DEBUG = "debug_mode";

	private final Context context;
	private final SharedPreferences preferences;
	private ProjectSettings projectSettings = null;

	public ApplicationSettings(Context context) {
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
	}

	public ProjectSettings getProjectSettings() {
		return getProjectSettings(context);
	}

	/** The settings of the loaded project; the same object until another project is loaded. */
	public synchronized ProjectSettings getProjectSettings(Context context) {
		String projectId = PropertyHolder.getInstance().getProjectId();
		if (projectSettings == null || !projectSettings.getProjectId().equals(projectId)) {
			projectSettings = new ProjectSettings(this.context, projectId);
		}
		return projectSettings;
	}

	private void save(String key, String value) {
		if (value == null) {
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	public void saveUserLoginFromLoginScreen(String login) {
		save(KEY_LOGIN, login);
	}

	public void saveUserPasswordFromLoginScreen(String password) {
		save(KEY_PASSWORD, password);
	}

	public String getUserLoginFromLoginScreen() {
		return preferences.getString(KEY_LOGIN, null);
	}

	public String getUserPasswordFromLoginScreen() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	public boolean hasSavedCredentials() {
		return preferences.contains(KEY_LOGIN) && preferences.contains(KEY_PASSWORD);
	}

	public void saveSelectedProject(String project) {
		save(KEY_PROJECT, project);
	}

	public boolean hasSavedProject() {
		return preferences.contains(KEY_PROJECT);
	}

	public String getLastSavedProject() {
		return preferences.getString(KEY_PROJECT, null);
	}

	public boolean powerSavingMode() {
		return preferences.getBoolean(KEY_POWER_SAVING, false);
	}

	public void setPowerSavingMode(boolean on) {
		preferences.edit().putBoolean(KEY_POWER_SAVING, on).commit();
	}

	public boolean inDebugMode() {
		return preferences.getBoolean(KEY_DEBUG, false);
	}

	public void setDebugMode(boolean on) {
		preferences.edit().putBoolean(KEY_DEBUG, on).commit();
	}
}
