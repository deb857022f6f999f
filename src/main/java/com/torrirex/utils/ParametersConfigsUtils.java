package com.torrirex.utils;

import android.util.Log;

import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the positioning values the admin settings edit: the selected facility's values are saved
 * as JSON in its facility directory, and read back over the downloaded ones when the project's
 * facilities are loaded again.
 */
public class ParametersConfigsUtils {

	private static final String FILE_NAME = "parameters_configs.json";

	public static void save() {
		Campus campus = ProjectConf.getInstance().getSelectedCampus();
		FacilityConf conf = campus == null ? null : campus.getFacilityConf(PropertyHolder.getInstance().getFacilityID());
		File dir = PropertyHolder.getInstance().getFacilityDir();
		if (conf == null || dir == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, FILE_NAME));
			out.write(conf.getParams().toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(ParametersConfigsUtils.class.getName(), "can't save parameters", e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The values saved for this facility of the loaded project, or null when none were saved. */
	public static JSONObject load(String campusId, String facilityId) {
		File projectDir = PropertyHolder.getInstance().getProjectDir();
		File f = projectDir == null ? null : new File(projectDir, campusId + File.separator + facilityId + File.separator + FILE_NAME);
		if (f == null || !f.isFile()) {
			return null;
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e(ParametersConfigsUtils.class.getName(), "can't read parameters", e);
			return null;
		}
	}
}
