package com.torrirex.utils;

import apputils.AppResourceDownloader;

/**
 * Blocking requests to the app's server; relative names are resources of the loaded project.
 */
public class ServerConnection {

	private static ServerConnection instance = null;

	public static ServerConnection getInstance() {
		if (instance == null) {
			instance = new ServerConnection();
		}
		return instance;
	}

	/** The body of the answer; empty when the request fails. */
	public byte[] getResourceBytes(String url) {
		return AppResourceDownloader.getInstance().getResourceBytes(translateUrl(url));
	}

	public String translateUrl(String url) {
		return AppResourceDownloader.getInstance().translateUrl(url);
	}
}
