package com.torrirex.res.setup;

import android.net.Uri;

import apputils.AppResourceDownloader;

import com.torrirex.beacons.BeaconsManager;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the configuration of the project that the API key opens (no key: the guest project)
 * from the app's server, loads it into PropertyHolder and ProjectConf and writes each facility's
 * beacons ("beacons_location": [{"id", "z"}]) into its floors/half_nav_settings.json.
 */
public class ConfigsUpdater {

	private static ConfigsUpdater instance = null;

	private String reqApikey = null;

	public static ConfigsUpdater getInstance() {
		if (instance == null) {
			instance = new ConfigsUpdater();
		}
		return instance;
	}

	public void setReqApikey(String reqApikey) {
		this.reqApikey = reqApikey;
	}

	/**
	 * Blocks until the download ends; false when the server gave no configuration.
	 */
	public boolean update() {
		String url = PropertyHolder.getInstance().getServerName() + "configs";
		if (reqApikey != null) {
			url += "?apikey=" + Uri.encode(reqApikey);
		}
		byte[] res = ServerConnection.getInstance().getResourceBytes(url);
		try {
			JSONObject conf = new JSONObject(new String(res, "UTF-8"));
			PropertyHolder.getInstance().setProjectId(conf.getString("project_id"));
			// the downloader keeps the folder of the project it was made for
			AppResourceDownloader.releaseInstance();
			PropertyHolder.getInstance().setDevelopmentMode(conf.optBoolean("development_mode"));
			ProjectConf.getInstance().parse(conf);
			// each facility's beacons where BeaconsManager reads them, read again at its next use
			JSONArray campuses = conf.optJSONArray("campuses");
			for (int i = 0; campuses != null && i < campuses.length(); i++) {
				JSONArray facilities = campuses.getJSONObject(i).optJSONArray("facilities");
				for (int j = 0; facilities != null && j < facilities.length(); j++) {
					JSONObject f = facilities.getJSONObject(j);
					JSONArray beacons = f.has("beacons_location") ? f.getJSONArray("beacons_location") : new JSONArray();
					File file = new File(PropertyHolder.getInstance().getProjectDir(), campuses.getJSONObject(i).getString("id")
							+ "/facilities/" + f.getString("id") + "/floors/half_nav_settings.json");
					file.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(new JSONObject().put("beacons_location", beacons).toString().getBytes("UTF-8"));
					}
				}
			}
			BeaconsManager.releaseInstance();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
