package com.torrirex.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.torrirex.interfaces.GoogleNavigationListener;

/**
 * Hands a destination to an external maps app with a geo: intent. When the user comes back to
 * the activity that handed it over, the navigation counts as ended and the listener is told.
 */
public class GoogleNavigationUtil {

	private static GoogleNavigationUtil instance = null;

	private GoogleNavigationListener listener = null;

	public static GoogleNavigationUtil getInstance() {
		if (instance == null) {
			instance = new GoogleNavigationUtil();
		}
		return instance;
	}

	/** One listener: the map screen shown last. */
	public void registerListener(GoogleNavigationListener listener) {
		this.listener = listener;
	}

	public void startGoogleNavigation(final Activity activity, LatLng location) {
		String geo = "geo:" + location.latitude + "," + location.longitude + "?q=" + location.latitude + "," + location.longitude;
		final Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(new ReturnWatcher(activity) {
			@Override
			void onReturn() {
				app.unregisterActivityLifecycleCallbacks(this);
				if (listener != null) {
					listener.onGoogleNavigationEnd();
				}
			}
		});
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Calls onReturn when the activity resumes after it was paused. */
	private abstract static class ReturnWatcher implements Application.ActivityLifecycleCallbacks {
		private final Activity activity;
		private boolean left = false;

		ReturnWatcher(Activity activity) {
			this.activity = activity;
		}

		abstract void onReturn();

		@Override
		public void onActivityPaused(Activity a) {
			left |= a == activity;
		}

		@Override
		public void onActivityResumed(Activity a) {
			if (a == activity && left) {
				onReturn();
			}
		}

		@Override
		public void onActivityCreated(Activity a, Bundle b) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		@Override
		public void onActivityDestroyed(Activity a) {
		}
	}
}
