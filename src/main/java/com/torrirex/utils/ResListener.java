package com.torrirex.utils;

/** Told when a resource downloader has finished its files. */
public interface ResListener {
	void downloadFinished();
}
