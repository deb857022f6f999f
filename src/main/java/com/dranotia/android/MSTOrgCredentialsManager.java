/*
 * Enrols a device with an org by POSTing its device id to a verify endpoint chosen by the token's
 * first character, then hands name, org id and secret, or an error text, to a callback. The
 * context and callback sit in static fields that either the deprecated constructor or the static
 * enroll method sets, so each call replaces them, even for a task still running. executeTask
 * builds the URL and starts HttpAsyncTask. postMessage runs on the background thread and turns
 * each failure into a JSON string with a details key. onPostExecute parses that string on the main
 * thread and picks one of four callback forms.
 */
package com.dranotia.android;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dranotia.android.http.Request;
import com.dranotia.android.http.Response;
import com.dranotia.android.http.UrlConnectionHttpHandler;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the retrieval of a secret token corresponding to an org.
 */
public class MSTOrgCredentialsManager {

    private final static String TAG = MSTOrgCredentialsManager.class.getSimpleName();

    /**
     * Held weakly so the stored context can still be collected; postMessage reads it when it
     * builds the request body.
     */
    private static WeakReference<Context> contextWeakReference;
    /**
     * Shared by all tasks: results of an earlier task still running go to whichever callback was
     * set last.
     */
    private static MSTOrgCredentialsCallback mstOrgCredentialsCallback;

    /**
     * @see {@link #enrollDeviceWithToken(Context, String, MSTOrgCredentialsCallback)}
     */
    @Deprecated
    public MSTOrgCredentialsManager(Application application, MSTOrgCredentialsCallback orgCredentialsCallback) {
        contextWeakReference = new WeakReference<>(application.getApplicationContext());
        mstOrgCredentialsCallback = orgCredentialsCallback;
    }

    private MSTOrgCredentialsManager() {
        //not called
    }

    private static void executeTask(String token) {
        String url;
        // A null or empty token starts no request, and the callback is never called.
        if (!TextUtils.isEmpty(token)) {
            // The first character of the token selects the environment
            String envKey = String.valueOf(token.charAt(0));
            // For token "S123", envKey is "S" and the URL is staging's API base followed by
            // /api/v1/mobile/verify/S123. An unknown first character makes apiUrl return null, so
            // the URL begins with "null", new URL throws in postMessage, and the callback gets the
            // exception details text.
            url = String.format("%1s/api/v1/mobile/verify/%2s", getCloudHost(envKey), token);
            // Index 0 is the URL and index 1 the env key, which travels through the task so every
            // callback reports the environment.
            String[] args = {url, envKey};
            new HttpAsyncTask().execute(args);
        }
    }

    /**
     * Calls the verify API endpoint with the provided token.
     *
     * @param token The secret token.
     * @see #enrollDeviceWithToken(Context, String, MSTOrgCredentialsCallback)
     */
    @Deprecated
    public void enrollDeviceWithToken(String token) {
        executeTask(token);
    }

    public static void enrollDeviceWithToken(Context context, String token, MSTOrgCredentialsCallback orgCredentialsCallback) {
        contextWeakReference = new WeakReference<>(context);
        mstOrgCredentialsCallback = orgCredentialsCallback;
        executeTask(token);
    }

    private static String[] postMessage(String[] args) {
        String response;

        try {
            Map<String, String> data = new HashMap<>();
            // The body is a JSON object with the single key device_id.
            data.put("device_id", MistIDGenerator.getMistUUID(contextWeakReference.get()));
            JSONObject json = new JSONObject(data);

            URL url = new URL(args[0]);
            Request request = new Request(url, "POST", json.toString().getBytes(), null);
            UrlConnectionHttpHandler urlConnectionHttpHandler = new UrlConnectionHttpHandler();
            Response response1 = urlConnectionHttpHandler.execute(request);
            if (response1.isSuccess()) {
                response = response1.body;
            } else {
                response = "{\"details\" : \"Request failed\"}";
            }
        } catch (Exception e) {
            response = "{\"details\" : \"Exception while creating request,might be invalid token\"}";
        }
        // Two-element result [response JSON text, envKey], which onPostExecute reads as headers.
        String res[] = {response, args[1]};
        return res;
    }

    private static class HttpAsyncTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... urls) {
            return postMessage(urls);
        }

        @Override
        protected void onPostExecute(String[] headers) {
            try {
                JSONObject jsonObject = new JSONObject(headers[0]); //success case
                // Success needs all three of secret, org_id and name; any missing one falls
                // through to the error branches.
                if (jsonObject.has("secret") && jsonObject.has("org_id") && jsonObject.has("name")) {
                    if (mstOrgCredentialsCallback != null) {
                        mstOrgCredentialsCallback.onReceivedSecret(jsonObject.getString("name"), jsonObject.getString("org_id"), jsonObject.getString("secret"), null, headers[1]);
                    }
                } else if (jsonObject.has("details")) { //error case
                    if (mstOrgCredentialsCallback != null) {
                        mstOrgCredentialsCallback.onReceivedSecret(null, null, null, jsonObject.optString("details"), headers[1]);
                    }
                } else {
                    // A JSON object with neither the success keys nor details is passed on whole,
                    // as raw text, as the error message.
                    if (mstOrgCredentialsCallback != null) {
                        mstOrgCredentialsCallback.onReceivedSecret(null, null, null, headers[0], headers[1]);
                    }
                }
            } catch (JSONException exception) { //unparseable response
                // The response text could not be parsed as a JSON object, so a fixed message
                // replaces it.
                if (mstOrgCredentialsCallback != null) {
                    mstOrgCredentialsCallback.onReceivedSecret(null, null, null, "JSONException while Parsing Response", headers[1]);
                }
                Log.e(TAG, "JSONException while Parsing Response" + headers[1]);
            }
        }
    }

    /**
     * The enrolment API base URL of the environment (MSTEnv); null for an unknown key.
     */
    private static String getCloudHost(String key) {
        return MSTEnv.apiUrl(key);
    }
}
