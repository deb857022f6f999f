package com.pelrolin.geofence;

import com.torrirex.project.ProjectConf;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's geofence content store: the loaded project's "geofence_content" object,
 * whose keys are trigger (geofence) ids.
 */
public class GeofenceContentManager {

    private static GeofenceContentManager instance;

    public static synchronized GeofenceContentManager getInstance() {
        if (instance == null) {
            instance = new GeofenceContentManager();
        }
        return instance;
    }

    /** The content of the trigger, or null when it has none. */
    public List<GeofenceContent> getContentByTriggerId(String triggerId) {
        JSONArray a = ProjectConf.getInstance().getJson().optJSONObject("geofence_content") == null ? null
                : ProjectConf.getInstance().getJson().optJSONObject("geofence_content").optJSONArray(triggerId);
        if (a == null || a.length() == 0) {
            return null;
        }
        List<GeofenceContent> res = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            res.add(GeofenceContent.parse(a.optJSONObject(i)));
        }
        return res;
    }
}
