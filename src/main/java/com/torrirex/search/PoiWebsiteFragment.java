package com.torrirex.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrirex.menu.BaseFragment;

/**
 * Shows the web page at the "url" argument (a POI's page, a banner's, the maker's); links open
 * in the same view.
 */
public class PoiWebsiteFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	@Override
	protected String getTitle() {
		return getArguments().getString("url");
	}
}
