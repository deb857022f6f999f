package com.torrirex.wireless;

import java.util.List;

/**
 * Receives each radio scan.
 */
public interface IResultReceiver {

	void onRecieve(List<WlBlip> result);
}
