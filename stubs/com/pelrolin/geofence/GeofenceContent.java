package com.pelrolin.geofence;

import org.json.JSONObject;

import java.util.Base64;

/** Stand-in for the SDK's content of a geofence: a text, an action link, an image link and image bytes. */
public class GeofenceContent {

    private String text, actionUrl, imageUrl;
    private byte[] imgBlob;

    public GeofenceContent() {
    }

    /** {"text","actionUrl","imageUrl","imgBlob":base64} */
    static GeofenceContent parse(JSONObject o) {
        GeofenceContent c = new GeofenceContent();
        c.text = o.optString("text", null);
        c.actionUrl = o.optString("actionUrl", null);
        c.imageUrl = o.optString("imageUrl", null);
        String blob = o.optString("imgBlob", null);
        c.imgBlob = blob == null ? null : Base64.getDecoder().decode(blob);
        return c;
    }

    public String getText() {
        return text;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public byte[] getImgBlob() {
        return imgBlob;
    }
}
