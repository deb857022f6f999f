/*
 * Wraps JSONObject.put so that callers need not catch the checked JSONException. Any failure is
 * rethrown as a RuntimeException, and the same object is returned so calls can be chained.
 */
package apputils;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentJsonHelper {
    public static JSONObject putSilent(JSONObject json, String name, String value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject putSilent(JSONObject json, String name, boolean value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
