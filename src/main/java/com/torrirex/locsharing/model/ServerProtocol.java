/*
 * Sends this device's location sharing messages through the shared SocketCommunication that Lookup
 * returns. Sending a location restarts sharing: it clears the hide flag and asks the socket to
 * stay open. Hiding sends one HideMyLocation message and lets the socket close once no listeners
 * remain. Because of the flag, repeated hide calls send nothing until the next location is sent or
 * the public setter clears the flag.
 */
package com.torrirex.locsharing.model;

import android.util.Log;

import apputils.Lookup;

import com.pelrolin.nav.interfaces.ILocation;

import org.json.JSONException;
import org.json.JSONObject;

class ServerProtocol {

    private final String TAG = getClass().getName();

    private boolean isHideMyLocationIsCalled = false;

    public void sendMyLocationAndKeepOpenConnectionToSocket(ILocation lc) throws AbsentLoginException {
        setHideMyLocationIsCalled(false);
        setKeepOpenConnectionToSocket(true);
        Lookup.getInstance().lookup(SocketCommunication.class).send(getConvertedLocation(lc));
        Log.d(TAG,"Send message to socket : "+ getConvertedLocation(lc));
    }

    public void sendHideMyLocationAndDontKeepOpen() throws JSONException, AbsentLoginException {
        if(!isHideMyLocationIsCalled){
            JSONObject json = new JSONObject();
            json.put("message", "HideMyLocation");
            Lookup.getInstance().lookup(SocketCommunication.class).send(json.toString());
            Log.d(TAG, "send HideMyLocation to the socket");
            // This comes after the send because clearing keep-open closes the socket at once when
            // no listeners are registered.
            setKeepOpenConnectionToSocket(false);
        }
        setHideMyLocationIsCalled(true);
    }

    private String getConvertedLocation(ILocation location) {
        return JsonConverter.convertLocationToJsonObject(location).toString();
    }

    private void setKeepOpenConnectionToSocket(boolean keepOpenConnectionToSocket) {
        Lookup.getInstance().lookup(SocketCommunication.class).setKeepOpen(keepOpenConnectionToSocket);
    }


    public void setHideMyLocationIsCalled(boolean isHideMyLocationIsCalled) {
        this.isHideMyLocationIsCalled = isHideMyLocationIsCalled;
    }


}
