package com.pelrolin.sdk.data;

import android.net.Uri;

import com.torrirex.utils.PropertyHolder;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SDK's analytics: each report is sent, fire-and-forget, to the app's server as
 * GET analytics?event=&value=&campus=&facility=.
 */
public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void sendReport(String event, String value, String campusId, String facilityId) {
        String url = PropertyHolder.getInstance().getServerName() + "analytics?event=" + Uri.encode(event) + "&value="
                + Uri.encode(value) + "&campus=" + Uri.encode(campusId) + "&facility=" + Uri.encode(facilityId);
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.getResponseCode();
                c.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
