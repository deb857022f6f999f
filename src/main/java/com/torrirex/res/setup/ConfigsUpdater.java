package com.torrirex.res.setup;

import android.net.Uri;

import apputils.AppResourceDownloader;

import com.torrirex.project.ProjectConf;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ServerConnection;

import org.json.JSONObject;

/**
 * Downloads the configuration of the project that the API key opens (no key: the guest project)
 * from the app's server and loads it into PropertyHolder and ProjectConf.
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
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
