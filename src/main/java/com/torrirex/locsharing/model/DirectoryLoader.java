/*
 * Background loader that fetches the user directory through Backend.loadAllUsers, returning the
 * list or the caught exception as its result.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import java.io.IOException;

public class DirectoryLoader extends CustomAsyncLoader {

    public DirectoryLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        try{
        return (new Backend(getContext())).loadAllUsers();
        } catch (AbsentLoginException e){
            return e;
        } catch (IOException e){
            return e;
        }
    }
}
