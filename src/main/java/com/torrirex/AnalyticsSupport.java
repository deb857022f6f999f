/*
 * Sends startup analytics when analytics are enabled: a one-time "first_run" report, kept from
 * repeating by a flag in the project settings, and a "new_session" report once per process until
 * onSessionsFinish clears the session ID. The static sessionID is the only state shared between
 * calls.
 */
package com.torrirex;

import apputils.Lookup;

import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.settings.applicationsettings.ProjectSettings;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.sdk.data.Analytics;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.util.Random;

public class AnalyticsSupport {
    private static String sessionID;

    public static void reportAppStartup() {
        if (PropertyHolder.getInstance().isAnalytic()) {
            ApplicationSettings applicationSettings = Lookup.getInstance().lookup(ApplicationSettings.class);
            ProjectSettings projectSettings = applicationSettings.getProjectSettings();
            if (!projectSettings.wasFirstRunReported()) {
                Analytics.getInstance().sendReport("first_run", generateRandomID(), PelrolinDataProvider.getCampusId(), PelrolinDataProvider.getFacilityId());
                projectSettings.markFirstRunReported();
            }
            // sessionID only marks that a session report was sent; the report itself carries a
            // separate fresh random ID.
            if (sessionID == null) {
                sessionID = generateRandomID();
                Analytics.getInstance().sendReport("new_session", generateRandomID(), PelrolinDataProvider.getCampusId(), PelrolinDataProvider.getFacilityId());
            }
        }
    }

    private static String generateRandomID() {
        // Uses a new Random on each call; the result is a signed long as text, such as "-42".
        return Long.toString(new Random().nextLong());
    }

    public static void onSessionsFinish() {
        sessionID = null;
    }
}
