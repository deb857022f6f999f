/*
 * Background loader that asks Backend to add the given profile as a friend, returning the server's
 * response text, or the caught IOException or AbsentLoginException as its result.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import java.io.IOException;

public class AddToFriendsLoader extends CustomAsyncLoader {
    private final String friendID;
    Context context;

    public AddToFriendsLoader(Context context, String friendID) {
        super(context);
        // A null id fails here at construction, not later on the background thread.
        if(friendID == null) {
            throw new NullPointerException("profileID == null");
        }
        this.friendID = friendID;
        this.context = context;
    }

    @Override
    public Object loadInBackground() {
        try {
            return (new Backend(getContext())).addToFriend(friendID);
        } catch (IOException e) {
            return e;
        } catch (AbsentLoginException e) {
            return e;
        }
    }
}
