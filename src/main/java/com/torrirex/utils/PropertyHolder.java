/*
 * Holds one shared set of the app's run-time switches and the ids of the loaded project, campus
 * and facility, and derives the app, project and facility folders from them. The folder getters
 * chain: getFacilityDir calls getProjectDir, which calls getAppDir. So every folder is null until
 * setTorrirexContext has run, and the project and facility folders also stay null until a project
 * id is set. Asking for the project or facility folder creates it on disk if it is missing. The
 * top-floor switch is the one setting written to the app's shared preferences; all the others live
 * only in memory for the process.
 */
package com.torrirex.utils;

import android.content.Context;

import com.pelrolin.nav.enums.ProjectLocationType;
import com.torrirex.locsharing.simulation.SimulationHelper;

import apputils.Lookup;

import java.io.File;

/**
 * Process-wide property bag: the server, the loaded project, campus and facility, their
 * directories, and the app's run-time switches. The project, campus and facility are set when
 * they are downloaded or loaded (ConfigsUpdater, PelrolinResourceConfigsUtils).
 */
public class PropertyHolder {

	/**
	 * Created lazily by the first getInstance call and then reused by every later caller.
	 */
	private static PropertyHolder instance = null;

	/**
	 * Holds the application context rather than the caller's, so this static holder keeps no
	 * activity alive; it stays null until setTorrirexContext runs.
	 */
	private Context ctx = null;
	private String serverName = null;
	private String projectId = null;
	private String campusId = null;
	private String facilityId = null;
	/**
	 * Returned by getUserLaguagePreference until setAppLanguage replaces it.
	 */
	private String language = "english";
	private boolean analytic = false;
	private boolean developmentMode = false;
	private boolean navigationState = false;
	private final long bannerTimer = 5000;
	private boolean soundMute = false;
	private boolean simplifiedInstruction = false;
	/**
	 * The in-memory copy, used as the default when the preferences lack the key and as the only
	 * value while no context is set.
	 */
	private boolean displayTopFloorContent = true;
	private boolean shareLocation = false;

	public static PropertyHolder getInstance() {
		if (instance == null) {
			instance = new PropertyHolder();
		}
		return instance;
	}

	public void setTorrirexContext(Context ctx) {
		// Calls getApplicationContext on the argument, so passing null throws
		// NullPointerException.
		this.ctx = ctx.getApplicationContext();
	}

	/** The app's own folder; null until a context is set. */
	public File getAppDir() {
		return ctx == null ? null : ctx.getFilesDir();
	}

	public File getZipAppdir() {
		return getAppDir();
	}

	/** The folder of the loaded project; null before a project is downloaded. */
	public File getProjectDir() {
		// Null when either the project id or the app folder is missing; otherwise it is
		// <filesDir>/<projectId>, passed through dir so the folder exists before anything is
		// written into it.
		return projectId == null || getAppDir() == null ? null : dir(new File(getAppDir(), projectId));
	}

	public File getFacilityDir() {
		// Nests campus and facility under the project folder; for example, project p, campus c and
		// facility f give <filesDir>/p/c/f. The result is null only when the project folder is
		// null.
		return getProjectDir() == null ? null : dir(new File(getProjectDir(), campusId + File.separator + facilityId));
	}

	private static File dir(File d) {
		// Returns d whatever mkdirs reports; mkdirs returns false both when the folder already
		// exists and when it cannot be made.
		d.mkdirs();
		return d;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getCampusId() {
		return campusId;
	}

	public void setCampusId(String campusId) {
		this.campusId = campusId;
	}

	public String getFacilityID() {
		return facilityId;
	}

	public void setFacilityID(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getUserLaguagePreference() {
		return language;
	}

	public void setAppLanguage(String language) {
		this.language = language;
	}

	public boolean isAnalytic() {
		return analytic;
	}

	public void setAnalytic(boolean analytic) {
		this.analytic = analytic;
	}

	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	public boolean isNavigationState() {
		return navigationState;
	}

	public void setNavigationState(boolean navigationState) {
		this.navigationState = navigationState;
	}

	public long getBannerTimer() {
		return bannerTimer;
	}

	public boolean isNavigationInstructionsSoundMute() {
		return soundMute;
	}

	public void setNavigationInstructionsSoundMute(boolean soundMute) {
		this.soundMute = soundMute;
	}

	public boolean isSimplifiedInstruction() {
		return simplifiedInstruction;
	}

	public void setSimplifiedInstruction(boolean simplifiedInstruction) {
		this.simplifiedInstruction = simplifiedInstruction;
	}

	/** Kept in the app's preferences once a context is set, so it lasts across starts. */
	public boolean shouldDisplayTopFloorContent() {
		// Reads the private "properties" preferences file and falls back to the in-memory field
		// when nothing has been stored yet.
		return ctx == null ? displayTopFloorContent : ctx.getSharedPreferences("properties", Context.MODE_PRIVATE).getBoolean("display_top_floor_content", displayTopFloorContent);
	}

	public void setDisplayTopFloorContent(boolean displayTopFloorContent) {
		// The field is set even without a context, so the value still holds for the rest of this
		// process.
		this.displayTopFloorContent = displayTopFloorContent;
		// commit writes synchronously, so a following shouldDisplayTopFloorContent call already
		// reads the new value.
		if (ctx != null) ctx.getSharedPreferences("properties", Context.MODE_PRIVATE).edit().putBoolean("display_top_floor_content", displayTopFloorContent).commit();
	}

	public boolean isShareLocation() {
		return shareLocation;
	}

	public void setShareLocation(boolean shareLocation) {
		this.shareLocation = shareLocation;
	}

	/** As the location type setting chose: it keeps NO_LOCATION as the simulation's no-location mode. */
	public ProjectLocationType getProjectLocationType() {
		// Fetches SimulationHelper from the Lookup registry on every call, so the result follows
		// that helper's current mode; only NO_LOCATION and FULL_LOCATION can be returned.
		return Lookup.getInstance().lookup(SimulationHelper.class).isNoLocationMode()
				? ProjectLocationType.NO_LOCATION : ProjectLocationType.FULL_LOCATION;
	}
}
