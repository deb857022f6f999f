/*
 * Shows a web page in a WebView with JavaScript enabled and a progress dialog while pages load.
 * Instances come from createFor, which puts the address and an optional title in the arguments.
 * onCreateView reads the address and loads it, prefixing the server name when it has no scheme.
 * getTitle shows a fixed label when the address matches one of the social-network references,
 * otherwise the supplied title, otherwise the address itself.
 */
package com.torrirex.menu;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.utils.PropertyHolder;

public class WebFragment extends BaseFragment {
	/**
	 * Argument key for the optional title; set only when a non-empty title is given.
	 */
	private static final String WEB_TITLE = "web_title";
	/**
	 * Argument key for the address, set by both createFor methods.
	 */
	private static final String ADDRESS = "web";

	private ProgressDialog pd = null;
	Activity act = null;
	private boolean menuBtnpressed = false;
	/**
	 * Used only when the fragment has no arguments.
	 */
	private String url = "https://vendor.example/"; // default address

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		if (b != null) {
			// An address from the arguments replaces the default.
			url = getAddress();
			menuBtnpressed = b.getBoolean("menuBtnPressed");
		}
		
		View rootView = inflater.inflate(R.layout.fragment_web, container,
				false);

		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.enableTitlePadding(true);
		mainActivity.showToolbarBackButton(true);
		
		WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
		act = getActivity();
		// Shown before loading starts; the client below shows it again when a page starts and
		// dismisses it when a page finishes or fails.
		if (act!=null) pd = ProgressDialog.show(getActivity(), "", act
				.getResources().getString(R.string.loading), true);
		
		WebSettings webSettings = myWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
		myWebView.setWebViewClient(new WebViewClient() {

		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	// On a load error the dialog is closed and the error description is shown as a
		    	// toast, provided an activity was present at creation.
		    	if (act!=null) {
		    		if (pd!=null) pd.dismiss();
		    		Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
		    	}
		    }
		    
			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				if (pd!=null) pd.show();
			}


			public void onPageFinished(WebView view, String url) {				
				if (pd!=null) pd.dismiss();
			}
		} );
		// An address without a scheme is a page of the app's server.
		myWebView.loadUrl(url.contains("://") ? url : PropertyHolder.getInstance().getServerName() + url);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		// Hides the toolbar back button that onCreateView turned on.
		super.onDestroy();
		((MainActivity)getActivity()).showToolbarBackButton(false);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_back);
		item.setVisible(false).setEnabled(false);
	}

	/**
	 * Allocate a new instance of WebFragment
	 * @param c the current context to get resource from
	 * @param addressResId resource to get string address from
	 */
	public static Fragment createFor(Context c, int addressResId) {
		// Passes no title, so getTitle falls back to the social label or the address.
		String address = c.getResources().getString(addressResId);
		return createFor(address, null);
	}

	/**
	 * Allocate a new instance of WebFragment
	 * @param address web address
	 * @param title title for fragment
	 */
	public static Fragment createFor(String address, String title) {
		WebFragment fragment = new WebFragment();

		Bundle args = new Bundle();
		// A null or empty title is left out, so getWebTitle returns null later.
		if (title != null && !title.isEmpty()) {
			args.putString(WEB_TITLE, title);
		}
		args.putString(ADDRESS, address);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected String getTitle() {
		// Example: if the address equals the facebook_reference string, the title becomes
		// follow_us_on_facebook even when a web title was given. Social-network matches are
		// checked before the supplied title.
		String title = getAddress();
		String webTitle = getWebTitle();

		if (getResources().getString(R.string.facebook_reference).equals(title)) {
			title = getResources().getString(R.string.follow_us_on_facebook);
		} else if (getResources().getString(R.string.instagram_reference).equals(title)) {
			title = getResources().getString(R.string.follow_us_on_instagram);
		} else if (getResources().getString(R.string.twitter_reference).equals(title)) {
			title = getResources().getString(R.string.follow_us_on_twitter);
		} else if (getResources().getString(R.string.youtube_reference).equals(title)) {
			title = getResources().getString(R.string.view_us_on_youTube);
		} else if (webTitle != null && !webTitle.isEmpty()) {
			title = webTitle;
		}

		return title;
	}

	private String getAddress() {
		// Both helpers expect arguments to be set, as createFor always does.
		return getArguments().getString(ADDRESS);
	}

	private String getWebTitle() {
		return getArguments().getString(WEB_TITLE);
	}
}
