package com.torrirex.search;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.poi.PoiCategory;
import com.pelrolin.sdk.poi.PoisUtils;
import com.torrirex.utils.FileUtils;
import com.torrirex.utils.PropertyHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The POIs and categories of the loaded campus, the POI the user selected, and the user's lists
 * (favourites, history, trip). The lists are kept in the project folder as [[poi id, name]] and
 * built again from the campus's POIs on the next start.
 */
public class SearchDataHolder {

	private static SearchDataHolder instance = null;

	private static final String FAVORITES_FILE = "favorites.json", HISTORY_FILE = "history.json", TRIP_FILE = "mytrip.json";

	private List<IPoi> poiList = new ArrayList<IPoi>();
	private List<PoiCategory> categories = new ArrayList<PoiCategory>();
	private IPoi selectedPoi = null;
	private List<Favorite> favorites = new ArrayList<Favorite>();
	private List<History> history = new ArrayList<History>();
	private List<MyTrip> mytrip = new ArrayList<MyTrip>();

	public static SearchDataHolder getInstance() {
		if (instance == null) {
			instance = new SearchDataHolder();
		}
		return instance;
	}

	/** Drop the instance; the next one loads the (new) campus. */
	public static void releaseInstance() {
		instance = null;
	}

	private SearchDataHolder() {
		resetCategoriesList();
		forceLoadPoisList();
	}

	/** Load the campus's POIs again, and the user's lists built from them. */
	public void forceLoadPoisList() {
		resetPoiList();
		favorites.clear();
		for (String[] e : load(FAVORITES_FILE)) {
			IPoi poi = getPoiById(e[0]);
			if (poi != null) {
				Favorite f = new Favorite(poi);
				f.setpoiDescription(e[1]);
				favorites.add(f);
			}
		}
		history.clear();
		for (String[] e : load(HISTORY_FILE)) {
			IPoi poi = getPoiById(e[0]);
			if (poi != null) {
				history.add(new History(poi));
			}
		}
		mytrip.clear();
		for (String[] e : load(TRIP_FILE)) {
			IPoi poi = getPoiById(e[0]);
			if (poi != null) {
				mytrip.add(new MyTrip(poi));
			}
		}
	}

	public void resetPoiList() {
		poiList = PoisUtils.getAllCampusPoisList(PropertyHolder.getInstance().getCampusId());
	}

	public List<IPoi> getPoiList() {
		return poiList;
	}

	public IPoi getPoiById(String id) {
		for (IPoi poi : poiList) {
			if (poi.getPoiID().equals(id)) {
				return poi;
			}
		}
		return null;
	}

	/** The campus's POIs of the category; empty when none. */
	public List<IPoi> getCategoryPoiList(String poiType) {
		List<IPoi> res = new ArrayList<IPoi>();
		for (IPoi poi : poiList) {
			if (poi.getPoitypes().contains(poiType)) {
				res.add(poi);
			}
		}
		return res;
	}

	public void resetCategoriesList() {
		categories = new ArrayList<PoiCategory>(PoisUtils.getPoiCategoies());
	}

	public List<PoiCategory> getCategories() {
		return categories;
	}

	public IPoi getSelectedPoi() {
		return selectedPoi;
	}

	public void setSelectedPoi(IPoi selectedPoi) {
		this.selectedPoi = selectedPoi;
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}

	/** Appended last, under the POI's own name. */
	public void addFavorite(IPoi poi) {
		favorites.add(new Favorite(poi));
	}

	public void saveFavorites() {
		save(FAVORITES_FILE, favorites);
	}

	public List<History> getHistory() {
		return history;
	}

	public void setHistory(List<History> history) {
		this.history = history;
	}

	/** The POI goes first; an earlier visit of it is dropped. Saved at once. */
	public void addHistory(IPoi poi) {
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).getPoiID().equals(poi.getPoiID())) {
				history.remove(i);
			}
		}
		history.add(0, new History(poi));
		saveHistory();
	}

	public void saveHistory() {
		save(HISTORY_FILE, history);
	}

	public List<MyTrip> getMytrip() {
		return mytrip;
	}

	public void addMyTrip(IPoi poi) {
		mytrip.add(new MyTrip(poi));
	}

	public void clearMyTrip() {
		mytrip.clear();
	}

	public void setPoiListAsMytrip(List<IPoi> pois) {
		mytrip.clear();
		for (IPoi poi : pois) {
			addMyTrip(poi);
		}
	}

	public void saveMyTrip() {
		save(TRIP_FILE, mytrip);
	}

	private static List<String[]> load(String name) {
		File dir = PropertyHolder.getInstance().getProjectDir();
		List<String[]> res = dir == null ? null : new Gson().<List<String[]>>fromJson(FileUtils.getFileContent(new File(dir, name)), new TypeToken<List<String[]>>() {
		}.getType());
		return res == null ? new ArrayList<String[]>() : res;
	}

	private static void save(String name, List<? extends IPoi> list) {
		File dir = PropertyHolder.getInstance().getProjectDir();
		if (dir == null) {
			return;
		}
		List<String[]> entries = new ArrayList<String[]>();
		for (IPoi poi : list) {
			entries.add(new String[] { poi.getPoiID(), poi.getpoiDescription() });
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(new Gson().toJson(entries).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
