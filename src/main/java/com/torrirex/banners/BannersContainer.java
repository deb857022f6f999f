/*
 * Keeps one shared list of banners for the current facility, fetched from the server as JSON and
 * turned into BannerObjects. init calls loadJSONFromServer, which records the project, campus and
 * facility ids, then hands the text to parse. parse starts a blocking image download for each
 * banner with a uri, built from those same recorded ids, so a JSON fetch must come before it. Each
 * fetch runs on its own thread while the caller waits. getFaciliyWelcomeBanner then picks a banner
 * from the parsed list.
 */
package com.torrirex.banners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrirex.utils.PropertyHolder;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersContainer {

	/**
	 * Each parse call replaces this list rather than clearing it, so a list returned earlier by
	 * getBanners keeps its old contents.
	 */
	List<BannerObject> banners = new ArrayList<BannerObject>();
	private static BannersContainer instance;
	/**
	 * The worker thread in loadJSONFromServer writes these ids. init reads facilityid to skip a
	 * repeat fetch, and loadBannerFromServer reads all three to build image addresses.
	 */
	private String facilityid;
	private String projid;
	private String campusid;
	private String strjson;
	private boolean loaded;

	private BannersContainer() {
	}

	/**
	 * Created on the first call, after which every caller shares the same banner list.
	 */
	public static BannersContainer getInstance() {
		if (instance == null) {
			instance = new BannersContainer();
		}
		return instance;
	}

	/**
	 * Each line gets a trailing newline, so the result ends in one even when the input did not. A
	 * read error returns the text read so far, and the stream is closed either way.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	public void parse(String jsonstr) {
		// The list is reset before the input check, so null or empty input leaves no banners.
		banners = new ArrayList<BannerObject>();
		if (jsonstr == null || jsonstr.isEmpty()) {
			return;
		}
		try {
			JSONObject json;

			json = new JSONObject(jsonstr);

			// If the top-level object or the banners array is missing, the outer catch ends
			// parsing and keeps whatever banners were already added.
			JSONArray bannerarry = json.getJSONArray("banners");

			for (int i = 0; i < bannerarry.length(); i++) {
				BannerObject bao = new BannerObject();
				JSONObject curobj = bannerarry.getJSONObject(i);
				try {
					Iterator<String> keys = curobj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value;
						try {
							value = curobj.get(key);

							if (key.equals("id")) {
								bao.setId(value.toString());
							} else if (key.equals("url")) {
								bao.setUrl(value.toString());
							} else if (key.equals("md5")) {
								bao.setMd5(value.toString());
							} else if (key.equals("uri")) {
								bao.setUri(value.toString());
								// This blocks until the image fetch returns, so parsing costs one
								// round trip per banner that has a uri.
								loadBannerFromServer(bao);
							} else if (key.equals("zones")) {
								// For zones ["welcome", "lobby"] the banner gets a two-item
								// geofence list in that order.
								List<String> geos = new ArrayList<String>();
								JSONArray jarray = curobj.getJSONArray("zones");
								for (int j = 0; j < jarray.length(); j++) {
									String geo = jarray.getString(j);
									if (geo != null) {
										geos.add(geo);
									}
								}
								bao.setGeoFence(geos);
							}

							else if (key.equals("text")) {
								bao.setBannerText(value.toString());
							}
						} catch (JSONException e) {
						}
					}
				} catch (Exception e) {
				}
				banners.add(bao);
			}
		} catch (Exception e) {
		}
	}

	public List<BannerObject> getBanners() {
		return banners;
	}

	public void init(Context ctx) {
		// loaded is set whenever parse returns, including when the fetch gave nothing, so later
		// calls fetch again only when another facility is loaded.
		if (loaded && String.valueOf(PelrolinDataProvider.getFacilityId()).equals(facilityid)) {
			return;
		}
		try {
			// If a Throwable escapes, loaded stays false and the next call fetches again.
			parse(loadJSONFromServer());
			loaded = true;
		} catch (Throwable e1) {
		}
	}

	/**
	 * The fetch runs on a new thread while the caller waits on mLock until it finishes. If the
	 * fetch fails, it gives null, so a facility without banners shows none.
	 */
	public String loadJSONFromServer() {

		final Object mLock = new Object();
		final boolean[] done = new boolean[1];
		Runnable r = new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);

					projid = PropertyHolder.getInstance().getProjectId();
					campusid = PelrolinDataProvider.getCampusId();
					facilityid = PelrolinDataProvider.getFacilityId();

					// For ids p1, c1 and f1 this gives the server name followed by
					// res/p1/c1/f1/pelrolin_banners/banners.json.
					String address = PropertyHolder.getInstance().getServerName()
							+ "res/" +
							 projid + "/"
							+ campusid + "/" +

							facilityid + "/pelrolin_banners/banners.json";

					URL url = new URL(address);

					HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
					httpcon.setRequestMethod("GET");

					httpcon.connect();

					InputStream is = httpcon.getInputStream();
					strjson = convertStreamToString(is);

				} catch (Exception e) {
					strjson = null;

				}
				synchronized (mLock) {
					done[0] = true;
					mLock.notifyAll();
				}
			}
		};
		// Launch thread
		new Thread(r).start();

		// Wait for thread to complete
		synchronized (mLock) {
			try {
				// Looping on the flag handles a worker that finishes before wait starts. An
				// interrupt ends the wait early and returns whatever strjson holds.
				while (!done[0])
					mLock.wait();
			} catch (InterruptedException ignored) {
			}
		}

		return strjson;
	}

	/**
	 * Fetches the file named by the banner's uri from the same facility folder as banners.json and
	 * stores the decoded bitmap on the banner. A network failure leaves the image unset.
	 */
	public void loadBannerFromServer(final BannerObject banner) {

		final Object mLock = new Object();
		final boolean[] done = new boolean[1];
		Runnable r = new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);

					String address = PropertyHolder.getInstance().getServerName()
							+ "res/"
                            + projid
							+ "/"
							+ campusid + "/" +

							facilityid + "/" + banner.getUri();

					URL url = new URL(address);

					HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
					httpcon.setRequestMethod("GET");

					httpcon.connect();

					Bitmap bitmap;
					InputStream is = httpcon.getInputStream();

					bitmap = BitmapFactory.decodeStream(is);
					banner.setBannerimage(bitmap);

				} catch (Exception e) {

				}
				synchronized (mLock) {
					done[0] = true;
					mLock.notifyAll();
				}
			}
		};
		// Launch thread
		new Thread(r).start();

		// Wait for thread to complete
		synchronized (mLock) {
			try {
				while (!done[0])
					mLock.wait();
			} catch (InterruptedException ignored) {
			}
		}

	}
	
	/**
	 * Returns the first non-null banner, in list order, whose zones include "welcome", or null
	 * when none does.
	 */
	public BannerObject getFaciliyWelcomeBanner(){
		BannerObject ret = null;
		for (BannerObject banner : banners ) {
			if (banner != null) {
				for (String geo : banner.getGeoFence() ) {
					if (geo != null && geo.equals("welcome")) {
						ret = banner;
						break;
					}
				}
			}
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

}
