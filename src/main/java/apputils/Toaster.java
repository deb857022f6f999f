/*
 * Shows toasts from any thread by posting them to a Handler.
 */
package apputils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class Toaster {

	private final Handler handler;
	private final Context context;
	
	/**
	 * Handler() binds to the Looper of the constructing thread, so the Toaster should be created
	 * on the main thread for its toasts to show there.
	 */
	public Toaster(Context context) {
		this.context = context;
		this.handler = new Handler();
	}

    public void showToast(final String message, final int duration) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
		
	
}
