package com.dranotia.android.http;

/**
 * An HTTP response: status code and body text.
 */
public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
