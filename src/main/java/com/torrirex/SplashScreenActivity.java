/*
 * Shows a full-screen, screen-on splash with a vertical gradient from colours held by
 * HomeActionContainer, registers itself as configs listener and starts a configs update. When the
 * download callback reports OK it unsubscribes, initialises home actions and banners, sets static
 * flags on MainActivity and finishes; on failure it only dismisses the progress dialog and shows a
 * toast, staying open and subscribed. The progress dialog created in onPreConfigsDownload is the
 * state shared between the two download callbacks.
 */
package com.torrirex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrirex.banners.BannersContainer;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.search.ChooseCampusFragment;
import com.pelrolin.enums.ResUpdateStatus;
import com.pelrolin.interfaces.ConfigsUpdaterListener;
import com.pelrolin.sdk.data.PelrolinResourceConfigsUtils;

/*
 *
 * The splash-screen activity that downloads the resource configs at startup and closes once they are loaded.
 *
 */
public class SplashScreenActivity extends Activity implements ConfigsUpdaterListener {

	private ProgressDialog dialog = null;
	private Context ctx = null;
	ChooseCampusFragment CCF;
    private ImageView faclogo;
	private String gradstartclr = "", gradendclr = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_splashscreen);

        LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        faclogo = (ImageView) findViewById(R.id.LogoimageView1);
        gradstartclr = HomeActionContainer.getInstance().getGradientstartcolor();
        gradendclr = HomeActionContainer.getInstance().getGradientendcolor();
        // Color.parseColor throws on an empty or malformed string, so both gradient colours must
        // be valid values such as "#RRGGBB".
        mainlayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(gradstartclr),Color.parseColor(gradendclr)}));


		initUpdater();

	}

	@Override
	public void onPreConfigsInit() {

	}

	@Override
	public void onPostConfigsInit(ResUpdateStatus status) {

	}

	/**
	 * Subscribes to resource updates and starts the configs update.
	 */
	private void initUpdater() {
		// Subscribing before starting the update lets the download callbacks reach this activity.
		PelrolinResourceConfigsUtils.subscribeToResourceUpdateService(this);
		PelrolinResourceConfigsUtils.update(ctx);


	}


	@Override
	public void onPreConfigsDownload() {
		try {
			// Built on the activity rather than the application context, because a dialog needs an
			// activity window.
			dialog = new ProgressDialog(SplashScreenActivity.this);
			String message = ctx.getResources().getString(
					R.string.downloadmessage);
			dialog.setMessage(message);
			// Not cancelable, so the user can't dismiss it while the download runs.
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostConfigsDownload(ResUpdateStatus status) {
		if (status.equals(ResUpdateStatus.OK)) {
			PelrolinResourceConfigsUtils
					.unSubscribeFromResourceUpdateService(this);
			MainActivity.justLoaded = true;

			// Each container is initialised in its own try, so a failure in one still lets the
			// other initialise and the splash finish.
			try {
				HomeActionContainer.getInstance().init(ctx);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				BannersContainer.getInstance().init(ctx);

			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (dialog != null)
				dialog.dismiss();
			MainActivity.isSplash = true;
			MainActivity.configsLoaded = true;
			finish();
		} else {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(this, "downloading failed!", Toast.LENGTH_LONG)
					.show();
		}
	}


}
