/*
 * Keeps a lazily created singleton list of favourite campaigns. It is read from
 * favorite_banners.json in the project folder when first created, and the whole file is rewritten
 * after each add or remove.
 */
package com.torrirex.campaign;

import android.util.Log;

import com.torrirex.utils.PropertyHolder;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite offers, kept in the project's folder so they last across starts.
 */
public class BannersHolder {

	private static final String FILE_NAME = "favorite_banners.json";

	private static BannersHolder instance = null;

	private final List<BannerObject> favorites = new ArrayList<BannerObject>();

	public static BannersHolder getInstance() {
		if (instance == null) {
			instance = new BannersHolder();
			instance.load();
		}
		return instance;
	}

	/**
	 * The next getInstance then reads the file again, for example from another project's folder.
	 */
	public static void releaseInstance() {
		instance = null;
	}

	/** The live list of favourites. */
	public List<BannerObject> getFavoritesBanners() {
		// Changes made directly to this list are written only on the next add or remove.
		return favorites;
	}

	public void addFavorite(BannerObject banner) {
		// contains compares by id, so a second campaign with the same id is neither added nor
		// saved.
		if (!favorites.contains(banner)) {
			favorites.add(banner);
			save();
		}
	}

	public void removeFavorite(BannerObject banner) {
		// Saves even when the campaign was not in the list.
		favorites.remove(banner);
		save();
	}

	private File getFile() {
		File dir = PropertyHolder.getInstance().getProjectDir();
		// With no project folder, nothing is loaded or saved, and the favourites live only in
		// memory.
		return dir == null ? null : new File(dir, FILE_NAME);
	}

	private void load() {
		File f = getFile();
		if (f == null || !f.isFile()) {
			return;
		}
		try {
			// If parsing fails partway, the entries read before the error stay in the list.
			JSONArray a = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < a.length(); i++) {
				favorites.add(BannerObject.parse(a.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "can't read favorite banners", e);
		}
	}

	private void save() {
		File f = getFile();
		if (f == null) {
			return;
		}
		try {
			JSONArray a = new JSONArray();
			for (BannerObject b : favorites) {
				a.put(b.toJson());
			}
			// Opening the file empties it first, so a write that fails can leave the file partly
			// written or empty, while the list in memory stays as it was.
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(a.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "can't save favorite banners", e);
		}
	}
}
