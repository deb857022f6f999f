/*
 * Signs a user in on a background thread by requesting the server's userinfo resource with the
 * URL-encoded user and password. The JSON array reply is parsed into ApiKeyConfigsObj entries, and
 * then the raw reply is posted to the registered callback on the main thread. The parsed list is
 * shared state: load resets it to null before parsing. So getUserConfigs and
 * getApiKeyByProjectName see null while a load runs, and also after a reply that is not a JSON
 * array. The callback is read when the result is posted, not when load is called.
 */
package apputils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torrirex.interfaces.OnUserDataDownloadedCallBack;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ServerConnection;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs a user in at the app's server and keeps the projects (API key and name) that user may
 * open. The callback runs on the main thread; after a failed sign-in the list is null.
 */
public class UsersInfoHolder {

	private static UsersInfoHolder instance = null;

	private OnUserDataDownloadedCallBack callBack = null;
	private List<ApiKeyConfigsObj> userConfigs = null;

	public static UsersInfoHolder getInstance() {
		if (instance == null) {
			instance = new UsersInfoHolder();
		}
		return instance;
	}

	public void setOnDataDownloaded(OnUserDataDownloadedCallBack callBack) {
		this.callBack = callBack;
	}

	public void load(Context ctx, final String user, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String res = new String(ServerConnection.getInstance().getResourceBytes(PropertyHolder.getInstance().getServerName()
						+ "userinfo?user=" + Uri.encode(user) + "&password=" + Uri.encode(password)));
				// Cleared before parsing so that a failed parse leaves null, not the projects from
				// an earlier sign-in.
				userConfigs = null;
				try {
					JSONArray arr = new JSONArray(res);
					List<ApiKeyConfigsObj> configs = new ArrayList<ApiKeyConfigsObj>();
					for (int i = 0; i < arr.length(); i++) {
						ApiKeyConfigsObj obj = new ApiKeyConfigsObj();
						// Entries whose parse returns false are skipped, so an empty or wholly
						// rejected array gives an empty list rather than null.
						if (obj.parse(arr.getJSONObject(i))) {
							configs.add(obj);
						}
					}
					userConfigs = configs;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The raw reply is passed even when parsing failed; the callback can tell success
				// from failure by whether getUserConfigs is null.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.OnUserDataDownloaded(res);
						}
					}
				});
			}
		}).start();
	}

	public List<ApiKeyConfigsObj> getUserConfigs() {
		return userConfigs;
	}

	public String getApiKeyByProjectName(String name) {
		if (userConfigs != null) {
			for (ApiKeyConfigsObj obj : userConfigs) {
				// Matching is exact and case-sensitive, and the first project with that name wins;
				// null comes back when nothing matches or nothing is loaded.
				if (obj.getProjectName().equals(name)) {
					return obj.getKey();
				}
			}
		}
		return null;
	}
}
