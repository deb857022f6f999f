/*
 * Routes exceptions to one of three outcomes: a short toast plus a logged stack trace, an
 * unchecked rethrow that ends the current call, or a log entry holding only the message.
 */
package com.torrirex.locsharing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ExceptionHandler {
    private final Context context;
    private static final String TAG = ExceptionHandler.class.getName();

    public ExceptionHandler(Context context) {
        // Keeps the application context, so the handler does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public void handleUserAwareException(Exception e)
    {
        showToast(e);
        Log.e(TAG, "", e);
    }

    public void handleImpossibleException(Exception e)
    {
        // Wrapping lets callers pass checked exceptions and still abort.
        throw new RuntimeException(e);
    }

    public void handlePossibleException(Exception e)
    {
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    private void showToast(Exception e)
    {
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String messageText)
    {
        Toast.makeText(context, messageText, Toast.LENGTH_LONG).show();
    }
}
