package com.dranotia.android.model;

import org.json.JSONObject;

/**
 * A prepared location packet kept until the cloud answers it: the packet, its date string, and
 * the handle of the frame it was sent in (-1 until sent).
 */
public class MessageObject {
    private final JSONObject jsonObject;
    private final String dateString;
    private int handle = -1;

    public MessageObject(JSONObject jsonObject, String dateString) {
        this.jsonObject = jsonObject;
        this.dateString = dateString;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getDateString() {
        return dateString;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
}
