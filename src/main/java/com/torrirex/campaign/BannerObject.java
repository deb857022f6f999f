package com.torrirex.campaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campaign: its image file (under the facility's banners folder) and its text. Two are the
 * same campaign when their ids are equal.
 */
public class BannerObject implements IBanner {

	private final String id, fileName, bannerText;

	public BannerObject(String id, String fileName, String bannerText) {
		this.id = id;
		this.fileName = fileName;
		this.bannerText = bannerText;
	}

	/** {"id","file","text"} */
	public static BannerObject parse(JSONObject o) {
		return new BannerObject(o.optString("id"), o.optString("file"), o.optString("text"));
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", id).put("file", fileName).put("text", bannerText);
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getBannerText() {
		return bannerText;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BannerObject && id.equals(((BannerObject) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
