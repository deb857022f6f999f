/*
 * Handles one kind of socket message: it matches messages by exact name and converts their data on
 * the calling thread. It then runs onSocketEvent or onSocketClosedEvent on the Handler's thread.
 */
package com.torrirex.locsharing.model;

import android.os.Handler;

import apputils.Lookup;

import com.torrirex.locsharing.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;

abstract class SocketMessageListener<T>{

	private final String message;
	/**
	 * new Handler() binds to the Looper of the thread that constructs it, so a listener must be
	 * built on a thread that has a Looper.
	 */
	private Handler uiHandler = new Handler();
	private Runnable uiCallBack;
	
	SocketMessageListener(String message){
		this.message=message;
	}

	boolean acceptsMessage(String message){
		return this.message.equals(message);
	}

	void onSocketMessage(JSONArray data) {
		try{
		final T convertedData = convertMessage(data);
		// Cancels an earlier post that has not run yet, so only the newest data reaches
		// onSocketEvent when messages arrive faster than the handler runs.
		removeUICallbacks();
		uiCallBack = new Runnable() {	
			@Override
			public void run() {
				onSocketEvent(convertedData);			
			}
		};
		uiHandler.post(uiCallBack);
		}catch(JSONException e){
			Lookup.getInstance().lookup(ExceptionHandler.class).handleImpossibleException(e);
		}
	}

	protected void onSocketCloseMessage() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				onSocketClosedEvent();
			}
		});
	}

	void removeUICallbacks(){
		if (uiCallBack!=null)
			uiHandler.removeCallbacks(uiCallBack);
	}

	abstract T convertMessage(JSONArray data) throws JSONException;
	
	protected abstract void onSocketEvent(T data);

	protected abstract void onSocketClosedEvent();

}
