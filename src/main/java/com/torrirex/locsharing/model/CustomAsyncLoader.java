package com.torrirex.locsharing.model;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Base of the location sharing loaders: loadInBackground runs on a worker thread and its result,
 * a payload or an Exception instance, is kept and delivered again to a restarted caller. A content
 * change (onContentChanged) loads again.
 */
public abstract class CustomAsyncLoader extends AsyncTaskLoader<Object> {

    private Object result;

    public CustomAsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
