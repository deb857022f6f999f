package com.torrirex.utils;

import java.io.File;

/**
 * Where the home screen's downloaded resources are kept: the facility's homeactions_res folder,
 * where HomeResourceDownloader writes them.
 */
public class ResourceDownloader {

	private static ResourceDownloader instance = null;

	public static ResourceDownloader getInstance() {
		if (instance == null) {
			instance = new ResourceDownloader();
		}
		return instance;
	}

	public String getRelativeResDataPath() {
		return PropertyHolder.getInstance().getFacilityDir() + File.separator + "homeactions_res" + File.separator;
	}
}
