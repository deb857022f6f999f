/*
 * Downloads an image over HTTP on a background thread, decodes it into a Bitmap and, back on the
 * main thread, writes it as a PNG into the app's private storage under the map name; the static
 * loadBitmap reads that file back. The constructor stores the URL and name, executeTask passes the
 * stored URL as the single task parameter, doInBackground fetches it and onPostExecute saves only
 * a non-null result. Failures are logged and give null rather than throwing.
 */
package com.dranotia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MapImageDownloader extends AsyncTask<String, Void, Bitmap> {
	
	public final static String TAG = MapImageDownloader.class.getSimpleName();
	
	private Context mContext;
	private String mUrl;
	private String mMapName;
	public MapImageDownloader(Context context, String url, String mapName){
		this.mContext= context;
		this.mUrl = url;
		this.mMapName = mapName;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is read; executeTask supplies the stored URL here.
		return DownloadImageBitmap(params[0]);
	}
	@Override
	protected void onPostExecute(Bitmap bitmap){
		// A failed download or undecodable image gives null, so nothing is written and any earlier
		// file under that name is left as it was.
		if (bitmap != null){
			saveFile(mContext, bitmap, mMapName);
		}
	}
	private Bitmap DownloadImageBitmap(String sUrl) {
	    Bitmap bitmap = null;
	    InputStream in = null;
	    HttpURLConnection urlConnection = null;
	    try {
	        URL url = new URL(sUrl); 
	        urlConnection = (HttpURLConnection)url.openConnection();
	        urlConnection.connect();
	        in = new BufferedInputStream(urlConnection.getInputStream());
	        // decodeStream returns null when the bytes are not a decodable image, and that null is
	        // returned.
	        bitmap = BitmapFactory.decodeStream(in);
	    } catch (MalformedURLException e) {
	    	Log.e(TAG, "MalformedURLException while downloading image");
	    } catch (IOException e) {
	    	Log.e(TAG, "IOException while downloading image");
	    } finally{
	        if (urlConnection != null)
	            urlConnection.disconnect();
	        if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException while downloading image");
				}
	    }

	    return bitmap;
	}
	/**
	 * Returns null when no file of that name exists or it can't be decoded; the stream is closed
	 * in every case.
	 */
	public static Bitmap loadBitmap(Context context, String mapName) {
	    Bitmap b = null;
	    FileInputStream fis = null;
	    try {
	    	fis = context.openFileInput(mapName);
	        b = BitmapFactory.decodeStream(fis);
	    } catch (FileNotFoundException e) {
	        Log.e(TAG, mapName + " file not found");
	    } finally{
	    	if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException while loading file");
				}
	    }
	    return b;
	}
	public void saveFile(Context context, Bitmap b, String mapName) {
	    FileOutputStream fos = null;
	    try {
	        // MODE_PRIVATE replaces any existing file of the same name.
	        fos = context.openFileOutput(mapName, Context.MODE_PRIVATE);
	        // The quality value 100 has no effect for PNG, which is lossless.
	        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    } catch (FileNotFoundException e) {
	        Log.e(TAG, "file not found");
	    } finally{
	    	if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException while saving file");
				}
	    }
	}	
	
	/**
	 * An AsyncTask instance can run only once, so a second call on the same object throws
	 * IllegalStateException.
	 */
	public void executeTask(){
		this.execute(mUrl);
	}
	
}
