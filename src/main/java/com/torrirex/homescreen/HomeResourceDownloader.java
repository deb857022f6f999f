/*
 * Downloads a list of resource urls on a background thread and saves each body as a file in the
 * facility's homeactions_res folder. It records in mFileNames which file name belongs to which url
 * or key. Readers later turn a url back into bytes with getLocalCopy, or into a Bitmap with
 * getLocalBitmap, which can keep the last decoded image. One shared instance comes from
 * getInstance, and a listener registered before a download learns when the whole list is done.
 */
package com.torrirex.homescreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ResListener;
import com.torrirex.utils.ResourceDownloader;
import com.torrirex.utils.ServerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeResourceDownloader {

    List<String> inLine = new ArrayList<String>();
    String[] mUrls;
    protected File mDir;


    // Shared with the download threads.
    Map<String,String> mFileNames = Collections.synchronizedMap(new HashMap<String, String>());

    private ResListener mListener;
    /**
     * Set by onPostExecute once every url has been tried, whether or not each download worked;
     * nothing in this class sets it back to false.
     */
    private boolean mFinished = false;
    static HomeResourceDownloader instance;


    /**
     * Single-entry cache for getLocalBitmap(String, boolean): the last key asked for with caching
     * on, and its decoded result, which may be null.
     */
    protected Bitmap cashedBmp = null;
    protected String cashedUrl = null;

    protected HashMap<String, String> md5LookUpTable = new HashMap<String, String>();

    protected HashMap<String, String> localmd5Table = new HashMap<String, String>();


    public HomeResourceDownloader() {
        if (PropertyHolder.getInstance().getFacilityDir()!=null )  mDir = new File(PropertyHolder.getInstance().getFacilityDir()+"/homeactions_res");


    }


    /**
     * Creates the instance on first call; after releaseInstance, the next call builds a new one.
     */
    public static HomeResourceDownloader getInstance() {
        if (instance == null) instance = new HomeResourceDownloader();
        return instance;
    }



    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }



    /**
     * Writes each byte as two lowercase hex digits, padding values below 16 with a zero, e.g.
     * {0x0A, 0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xff;
            if (value < 16) sb.append("0" + Integer.toHexString(value));
            else sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }




    /**
     * Returns at once; the urls are fetched in order on a new thread, and onPostExecute runs after
     * the last one even if some failed, so callers wait on the listener or isFinished.
     */
    public void onDemandDownload(final String[] urls) {

        try {

            // the facility directory of now: the instance may have been made before one was set
            mDir = new File(getdirName());
            if (!mDir.exists()) mDir.mkdirs();
            mUrls = urls;
            new Thread(new Runnable() {
                public void run() {

                    for (int i = 0; i < urls.length; i++) {
                        getUrl(urls[i]);
                    }
                    onPostExecute(urls);
                }
            }).start();


        }catch (Exception e)
        {
        }

    }


    public void registerListener(ResListener listener) {
        mListener = listener;
    }


    public boolean isFinished() {
        return mFinished;
    }


    protected void onPostExecute(String[] result) {

        mFinished = true;
        if (mListener != null) mListener.downloadFinished();
    }



    public String getdirName() {
        return new File(PropertyHolder.getInstance().getFacilityDir() + "/homeactions_res").toString();
    }




    /**
     * Downloads the resource at the given url and stores a local copy
     * in the home actions resource directory.
     *
     * @param url
     */
    public byte[] getUrl(String url) {

        byte[] c = null;


        c = ServerConnection.getInstance().getResourceBytes(url);


        // A null or empty body, or a missing facility directory, skips the save, but the bytes are
        // still returned.
        if ((c != null) && (c.length > 0) && (PropertyHolder.getInstance().getFacilityDir() != null)) {

            // The file name is the text after the last slash, e.g. .../img/logo.png gives
            // logo.png, so two urls ending in the same name share one file and the later one
            // overwrites it.
            String fileName = (url.substring(url.lastIndexOf("/") + 1, url.length()));

            File dirName = new File(getdirName());
            if (!dirName.exists()) dirName.mkdirs();
            File file = new File(dirName, fileName);
            boolean result = writeLocalCopy(file, c);
            if (result) mFileNames.put(url, file.getName());

        }

        return c;
    }




    public boolean writeLocalCopy(String key, byte[] data) {
        if (data != null) {
            if (data.length > 0) {
                File dirName = new File(getdirName());
                if (!dirName.exists()) dirName.mkdirs();
                // The file name is the hex of the key's bytes plus .bin, e.g. key "ab" gives
                // 6162.bin.
                String newName = (bytesToHex(key.getBytes()) + ".bin");
                File file = new File(dirName, newName);

                boolean result = writeLocalCopy(file, data);
                if (result) mFileNames.put(key, file.getName());

                return result;
            } else return false;
        } else return false;
    }




    /**
     * Overwrites f and returns true only when the whole array was written; a failure on close is
     * printed but leaves the result unchanged.
     */
    public boolean writeLocalCopy(File f, byte[] c) {

        boolean result = false;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);



            fos.write(c);

            result = true;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return result;

    }

    public byte[] getLocalCopy(String url) {

        if (url == null) return new byte[0];
        // The translated url is the key used for the mFileNames lookup.
        url = ServerConnection.getInstance().translateUrl(url);

        String path = ResourceDownloader.getInstance().getRelativeResDataPath();
        String fileName = mFileNames.get(url);
        if (fileName == null) return new byte[0];
        // The stored name is appended straight to ResourceDownloader's resource data path, so that
        // path must end with a separator.
        path += fileName;
        if (path == null) return null;

        int byteBufferSize = 1024 * 8;
        File file = new File(path);
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream(byteBufferSize);
        try {
            in = new FileInputStream(file);

            byte[] buffer = new byte[byteBufferSize];
            int count = -1;
            // Copies in 8 KB chunks; if reading fails partway, the bytes read so far are returned.
            while ((count = in.read(buffer)) != -1) {
                if (count > 0) out.write(buffer, 0, count);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    out.close();
                } catch (IOException ioe) {

                    ioe.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }



    public Bitmap getLocalBitmap(String key, boolean cashed) {


        Bitmap result = null;

        if (cashed) {

            // A hit needs the key to equal the last cached key: A, A decodes once, but A, B, A
            // decodes three times.
            if ((cashedUrl != null) && (key.equals(cashedUrl))) {
                result = cashedBmp;
            } else {
                result = getLocalBitmap(key);
                cashedUrl = key;
                cashedBmp = result;
            }
        } else {
            result = getLocalBitmap(key);
        }
        return result;
    }




    public Bitmap getLocalBitmap(String key) {
        Bitmap result = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[64 * 1024];

        byte[] data = getLocalCopy(key);

        // An unknown key gives an empty array, for which decodeByteArray returns null.
        if (data != null) result = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return result;
    }


    public HashMap<String, String> getLocalmd5Table() {
        return localmd5Table;
    }
}
