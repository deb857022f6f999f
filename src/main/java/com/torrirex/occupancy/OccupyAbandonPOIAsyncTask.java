/*
 * Sends one occupy or unoccupy POST for a single POI to the server named in PropertyHolder, off
 * the main thread, and logs the outcome. doInBackground returns either the HTTP status code as an
 * Integer or the IOException that stopped it. onPostExecute tells the two apart by type. No
 * request body is written; the project and POI ids travel as query parameters.
 */
package com.torrirex.occupancy;

import android.os.AsyncTask;
import android.util.Log;

import com.torrirex.utils.PropertyHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class OccupyAbandonPOIAsyncTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = OccupyAbandonPOIAsyncTask.class.getName();
    private final String projectID;
    private final String poiID;
    private final boolean occupy;

    public OccupyAbandonPOIAsyncTask(boolean occupy, String projectID, String poiID) {
        this.projectID = projectID;
        this.poiID = poiID;
        this.occupy = occupy;
    }

    String getOperationUrl() {
        // The server name is concatenated directly, so it must end with a slash. For example, with
        // server S/, occupy true, project p1 and POI z9, the request URL is
        // S/api/poi/occupy?pid=p1&pois=z9.
        String operationUrl = occupy ? PropertyHolder.getInstance().getServerName() + "api/poi/occupy?pid=" :
                PropertyHolder.getInstance().getServerName() + "api/poi/unoccupy?pid=";
        return operationUrl;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Integer result = null;
        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(getOperationUrl() + projectID + "&pois=" + poiID);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setDoInput(true);
            try {
                // ProtocolException is an IOException, so it is wrapped here to keep it out of the
                // catch below, which returns the exception as a result.
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e1) {
                throw new RuntimeException(e1);
            }
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // getResponseCode sends the request and blocks until the status line arrives.
            result = new Integer(urlConnection.getResponseCode());
        } catch (IOException e) {
            // The exception is returned rather than thrown so that onPostExecute can log it. The
            // finally block still disconnects.
            return e;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        String message = "";
        // Only status 200 counts as success; a 201 or 204, for example, is logged as a failure
        // along with its code.
        if (result instanceof Integer && ((Integer) result).intValue() == HttpURLConnection.HTTP_OK) {
            message += occupy ? "poi occupied" : "poi abandoned";
        } else {
            message += "wasn't able to " + (occupy ? "occupy" : "abandon") + " the poi.";
            message += " Error: " + result;
        }
        Log.d(TAG, "Finished: " + message);
    }
}
