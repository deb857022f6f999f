package com.torrirex.interfaces;

/** Told on the main thread when the user's sign-in answer has arrived. */
public interface OnUserDataDownloadedCallBack {
	void OnUserDataDownloaded(String res);
}
