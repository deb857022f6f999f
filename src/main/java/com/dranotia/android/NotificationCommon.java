package com.dranotia.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads notification frames: JSON objects that carry a "message".
 */
class NotificationCommon {

    /**
     * The notification, or null when the text is not a JSON object with a "message".
     */
    static JSONObject getNotification(String text) {
        try {
            JSONObject notification = new JSONObject(text);
            return notification.has("message") ? notification : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
