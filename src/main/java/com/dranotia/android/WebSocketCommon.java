package com.dranotia.android;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the binary frames of the Mist protocol: 0x01, 0x02, subject length, subject (UTF-8),
 * handle (one byte), payload.
 */
public class WebSocketCommon {
    private static int responseHandle = -1;

    static String getSubject(ByteBuffer blob) {
        byte[] bytes = blob.array();
        if (bytes.length < 4 || bytes[0] != 1 || bytes[1] != 2 || bytes.length < 3 + bytes[2] + 1) {
            return "";
        }
        return new String(bytes, 3, bytes[2], StandardCharsets.UTF_8);
    }

    static int getHandle(ByteBuffer blob) {
        byte[] bytes = blob.array();
        return bytes.length > 3 + bytes[2] ? bytes[3 + bytes[2]] & 0xff : -1;
    }

    private static byte[] getPayload(ByteBuffer blob) {
        byte[] bytes = blob.array();
        int start = Math.min(bytes.length, 4 + bytes[2]);
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }

    public static boolean isPong(ByteBuffer blob) {
        return getSubject(blob).equals("pong");
    }

    public static boolean isAuth(ByteBuffer blob) {
        return getSubject(blob).equals("ep-auth");
    }

    /**
     * An ep-auth frame answering the hello: it carries the server's response RS.
     */
    public static boolean isHelloResponse(ByteBuffer blob) {
        JSONObject message = getMessageJSON(blob);
        return isAuth(blob) && message != null && message.has("RS");
    }

    /**
     * A location reply; its handle is kept for {@link #getResponseHandle()}.
     */
    public static boolean isLocationReq(ByteBuffer blob) {
        if (getSubject(blob).equals("ep-req")) {
            responseHandle = getHandle(blob);
            return true;
        }
        return false;
    }

    public static boolean isNotificationMessage(ByteBuffer blob) {
        return getSubject(blob).equals("ep-notify");
    }

    public static boolean isRestCall(ByteBuffer blob) {
        return getSubject(blob).equals("ep-rest");
    }

    public static boolean isTime(ByteBuffer blob) {
        return getSubject(blob).equals("get-time");
    }

    /**
     * The handle of the last frame {@link #isLocationReq} found to be a location reply.
     */
    public static int getResponseHandle() {
        return responseHandle;
    }

    public static String getMessage(ByteBuffer blob) {
        return new String(getPayload(blob), StandardCharsets.UTF_8);
    }

    /**
     * The payload as JSON, or null when it is not a JSON object.
     */
    public static JSONObject getMessageJSON(ByteBuffer blob) {
        try {
            return new JSONObject(getMessage(blob));
        } catch (JSONException e) {
            return null;
        }
    }
}
