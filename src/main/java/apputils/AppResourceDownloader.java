/*
 * Downloads resources by URL into a per-project app_res directory and keeps a tab-separated
 * res_list index that maps each URL to its local file name and a recorded md5 value. The
 * constructor loads mFileNames and localmd5Table from res_list, and saveResFile writes them back.
 * isChanged compares the recorded value with the one registered through addMd5 to decide whether a
 * cached file is fetched again. Each fetch runs on a NetworkRequestThread while the caller blocks.
 * execute wraps a batch of downloads in a further thread that saves the index and notifies the
 * registered ResListener. Cached files are read back as bytes or decoded into bitmaps.
 */
package apputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ResListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppResourceDownloader {

	/**
	 * Lazily created by getInstance and dropped by releaseInstance; the public constructor does
	 * not set it.
	 */
	static AppResourceDownloader instance = null;
	
	/**
	 * Single-entry bitmap cache used by getLocalBitmap(url, true): cashedBmp is the decoded image
	 * for cashedUrl.
	 */
	protected Bitmap cashedBmp = null;
	protected String cashedUrl = null;
	
	// The maps are shared with the download threads, so they are synchronized.
	protected Map<String,String> md5LookUpTable = Collections.synchronizedMap(new HashMap<String,String>());
	/**
	 * Value recorded when each URL's file was stored, written as the third res_list column;
	 * md5LookUpTable above holds the expected value set through addMd5.
	 */
	protected Map<String,String> localmd5Table = Collections.synchronizedMap(new HashMap<String,String>());
	
	/**
	 * Raw res_list lines as read by loadResFile; they accumulate on each load and are not used
	 * when saving.
	 */
	List<String> inLine = new ArrayList<String>();
	
	String[] mUrls;
	
	private File resListFile;
	protected File mDir;
	
	/**
	 * Maps each URL to its file name inside app_res, which getLocalCopy resolves against
	 * getRelativeResDataPath; an entry's presence is what marks a URL as downloaded.
	 */
	Map<String,String> mFileNames = Collections.synchronizedMap(new HashMap<String,String>()); 
	
	private ResListener mListener;
	
	/**
	 * Cleared when a background batch starts and set after the index save in onPostExecute, so
	 * isFinished reads true only after res_list is written.
	 */
	private boolean mFinished = false;
	
	
	/**
	 * Creates the shared instance on first call; because the constructor loads res_list, that
	 * first call reads from disk.
	 */
	public static AppResourceDownloader getInstance()
	{
		if(instance == null)
			instance = new AppResourceDownloader();
		return instance;
	}
	
	/**
	 * Saves the index before dropping the instance, so the next getInstance reloads the same
	 * mapping from res_list.
	 */
	public static void releaseInstance()
	{
		if(instance != null)
		{
			instance.saveResFile();
			instance = null;
		}
		
	}
	
	/**
	 * Concatenates getBaseUrl, "res/", the project id and "/"; translateUrl prefixes relative
	 * resource names with this.
	 */
	public static String getResourcesUrl()
	{
		return getBaseUrl() + "res/"+ PropertyHolder.getInstance().getProjectId() + "/";

	}
	
	public static String getBaseUrl()
	{
		String serverName = PropertyHolder.getInstance().getServerName();

		
		return serverName;
	}
	
	/**
	 * Appends Integer.toHexString of each byte in order, prefixing "0" when the byte value is
	 * below 16, so bytes {10, 32} give "0a20".
	 */
	public static String bytesToHex(byte[] bytes) {
	      StringBuffer result = new StringBuffer();
	      for (int i=0; i<bytes.length; i++) {
	      if(bytes[i]<16)
	       result.append("0"+ Integer.toHexString(bytes[i]));
	      else
	        result.append(Integer.toHexString(bytes[i]));
	     }
	     return result.toString();
	   }
	
	
	/**
	 * mDir and the index are set up only when the project dir is known at construction; otherwise
	 * mDir stays null and saveResFile writes nothing.
	 */
	public AppResourceDownloader() {
		super();
		
		if(PropertyHolder.getInstance().getProjectDir() != null)
		{
			mDir = new File(PropertyHolder.getInstance().getProjectDir() + "/" + "app_res");
			loadResFile();
		}
	}
	
	/**
	 * Runs doInBackground then onPostExecute on a new thread and returns at once, so the listener
	 * callback arrives on that thread and isFinished can be polled meanwhile.
	 */
	public void execute(final String[] urls)
	{
		mUrls = urls;
		new Thread(
				new Runnable() 
				{
					public void run() 
					{
						AppResourceDownloader.this.doInBackground(urls);
						AppResourceDownloader.this.onPostExecute(urls);
					}
				}
				).start();
	}
	
	/**
	 * Synchronous variant of execute on the caller's thread; URLs already in mFileNames are
	 * skipped without an isChanged check, and the index is saved at the end.
	 */
	public void onDemandDownload(String[] urls)
	{
		if(!mDir.exists())
			mDir.mkdirs();
		
		for(int i=0;i<urls.length;i++)
		{
			if(!mFileNames.containsKey(urls[i]))
			{
				downloadToLocalStorage(urls[i]);
			}
			
		}
		saveResFile();
	}
	
	public void registerListener(ResListener r)
	{
		mListener = r;
	}
	
	public boolean isFinished()
	{
		return mFinished;
	}
	
	/**
	 * Downloads each URL not yet in mFileNames; per-URL fetch and write failures are absorbed
	 * inside downloadToLocalStorage, so one failed URL does not stop the rest.
	 */
	protected String[] doInBackground(String... params) {
		mFinished = false;
		
		if(!mDir.exists())
			mDir.mkdirs();
		
		String[] result = new String[params.length];
		for(int i=0;i<params.length;i++)
		{
			if(!mFileNames.containsKey(params[i]))
			{
				downloadToLocalStorage(params[i]);
			}
			
		}
		
		

		return result;
		
	}
	
	/**
	 * Each line holds the url, file name and recorded md5 separated by tabs, the format
	 * saveResFile writes; an absent res_list is created empty.
	 */
	public void loadResFile()
	{
		resListFile = new File(mDir,"res_list");
		if(!mDir.exists())
			mDir.mkdirs();
		
		if(resListFile.exists())
		{
			BufferedReader reader = null;
			try {
				reader =
						new BufferedReader(new FileReader(resListFile));
				String line;
				while ((line = reader.readLine()) != null) {

					inLine.add(line);
					String[] l = line.split("\t");
					mFileNames.put(l[0], l[1]);
					localmd5Table.put(l[0], l[2]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
		else
		{
			try {
				    resListFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Saves the index before setting mFinished and calling the listener, so both observe the new
	 * mapping already persisted.
	 */
	protected void onPostExecute(String[] result) {
		saveResFile();
		mFinished = true;
		if(mListener != null)
		{
			mListener.downloadFinished();
		}
	}
	
	/**
	 * Rewrites res_list from scratch with one url, file name, md5 line per entry; synchronized so
	 * a background batch and releaseInstance cannot interleave writes. A URL with no recorded md5
	 * is written as the text null by string concatenation.
	 */
	public synchronized void saveResFile()
	{
		if(mDir != null)
		{
			File listFile = new File(mDir, "res_list");
			BufferedWriter writer = null;
	
			try {
	
				writer = new BufferedWriter(
				new FileWriter(listFile, false));
	
				// Iterates over a copy, taken under the map's lock.
				Iterator<String> iter = new ArrayList<String>(mFileNames.keySet()).iterator();
				while(iter.hasNext())
				{
					String key = iter.next();
					
					String s = key+"\t"+mFileNames.get(key)+"\t"+getLocalMd5(key);
					writer.write(s+"\n");
				}
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
	
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Builds the same app_res path as mDir, but from the current project dir on each call.
	 */
	public String getdirName() {

		File d = new File(PropertyHolder.getInstance().getProjectDir()
				+ "/app_res");
		return d.toString();
	}
	
	public void addMd5(String url, String md5)
	{
		if(url!=null && url.startsWith("http"))
		{
			
		}
		// This is the value isChanged compares against, and the value stored as the local md5
		// after the next successful download of this URL.
		md5LookUpTable.put(url, md5);
	}
	
	/**
	 * A URL with no recorded value counts as changed; otherwise it is unchanged only when the
	 * recorded and expected strings are equal, so an unregistered expected value (null) also
	 * counts as changed.
	 */
	protected boolean isChanged(String key)
	{
		if(!localmd5Table.containsKey(key))
			return true;

		String local = localmd5Table.get(key);

		String remote = md5LookUpTable.get(key);
		
		
		if (local.equals(remote))
			return false;
		else
			return true;

	}
	
	
	/**
	 * Reads the whole file into an array sized by its length and returns its MD5 hex via checksum;
	 * any exception yields null.
	 */
	public String getMD5ofFile(String path) {

		String res = null;
		try {
			File f = new File(path);
			byte[] fb = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				new DataInputStream(in).readFully(fb);
			} finally {
				in.close();
			}
			res = checksum(fb);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	
	/**
	 * Returns getRelativeResDataPath plus the mapped file name, or null when url is null or has no
	 * mapping.
	 */
	public String getLocalCopyFilePath(String url)
	{
		String res = null;
		if(url!=null&&mFileNames.containsKey(url))
		{
			url = translateUrl(url);
			String fileName = getRelativeResDataPath() + mFileNames.get(url);
			res = fileName;
		}
		else
		{
			return res;
		}
		
		return res;
	}
	
	public byte[] getUrl(String url)
	{
		


		// Cache hit: the URL is indexed and isChanged reports no change, so no network access
		// happens.
		if(url!=null && mFileNames.containsKey(url)&&!isChanged(url))
			{
				return getLocalCopy(url);
			}
			// An empty array here means the fetch failed, and nothing is stored; the bytes are
			// returned either way, even if storing fails below.
			byte[] downloaded = getResourceBytes(url);
			
			if(downloaded!=null&&downloaded.length>0)
			{
				if(PropertyHolder.getInstance().getProjectDir()!=null)
				{
					// The file name is the MD5 hex of the URL text plus ".bin", so the same URL
					// always reuses and overwrites one file.
					String resName = checksum(url.getBytes())+".bin";
	
					File dir = new File(getdirName());
					if(!dir.exists())
						dir.mkdirs();
					
					File resFile = new File(dir,resName);

					
					if(writeLocalCopy(resFile,downloaded))
					{
						mFileNames.put(url, resFile.getName());
						String md5 = md5LookUpTable.get(url);
						// The text "null" is recorded when no expected md5 was registered, and it
						// then matches nothing in isChanged.
						if(md5 == null)
							md5 = "null";
						
						localmd5Table.put(url, md5);
					}
				}
			}
			

		return downloaded;
	
	}
	
	// Blocks until the request thread has fetched the data.
	public byte[] getResourceBytes(String url)
	{
		byte[] result = null;
		
		NetworkRequest n = new NetworkRequest(url);
		NetworkRequestThread nwt = new NetworkRequestThread(n);
		try 
		{

			// The thread is started while holding n's monitor, so its notifyAll, which needs that
			// monitor, can only run after wait has released it; starting it earlier could lose the
			// notification and leave the caller waiting forever.
			synchronized (n) 
			{
			    nwt.start();
			    n.wait();
			}
			
			
		} catch (InterruptedException e) 
		{

			e.printStackTrace();
		}
		
		// After wait returns, result holds the fetched bytes or an empty array; after an
		// interruption it may still be null.
		result = n.result;		
		
		return result;
	}
	
	/**
	 * Same fetch-and-store path as getUrl without returning data; returns false only for an
	 * indexed, unchanged URL, and true otherwise, even when the fetch or write failed.
	 */
	public boolean downloadToLocalStorage(String url)
	{
		


		if((url!=null) && mFileNames.containsKey(url)&&!isChanged(url))
			{
				return false;
			}
			byte[] downloaded = getResourceBytes(url);
			
			if((downloaded!=null)&&(downloaded.length>0))
			{
				if(PropertyHolder.getInstance().getProjectDir()!=null)
				{
					String resName = checksum(url.getBytes())+".bin";

					File dir = new File(getdirName());
					if(!dir.exists())
						dir.mkdirs();
					
					File resFile = new File(dir,resName);

					
					if(writeLocalCopy(resFile,downloaded))
					{
						mFileNames.put(url, resFile.getName());
						String md5 = md5LookUpTable.get(url);
						if(md5 == null)

							md5 = "null";
						
						localmd5Table.put(url, md5);
					}
				}
			}
			

		return true;
	}
	
	
	/**
	 * Stores caller-supplied data under the URL's hashed name and indexes it, leaving
	 * localmd5Table untouched, so isChanged answers from any value recorded before, or true if
	 * none.
	 */
	public boolean writeLocalCopy(String url, byte[] data)
	{
		if(data!=null&&data.length>0){
			String resName = checksum(url.getBytes())+".bin";
			File dir = new File(getdirName());
			if(!dir.exists())
				dir.mkdirs();
			File resFile = new File(dir,resName);
			if(writeLocalCopy(resFile,data)){
				mFileNames.put(url, resFile.getName());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Overwrites destFile; returns false when it cannot be opened or written, while a failed close
	 * is only logged and still returns true.
	 */
	public boolean writeLocalCopy(File destFile, byte[] data)
	{
		FileOutputStream fileout = null;
		
		try
		{
			fileout = new FileOutputStream(destFile);
			fileout.write(data);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(fileout != null)
			{
				try 
				{
					fileout.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		
		return true;
	}
	
	public String getRelativeResDataPath()
	{
		return  PropertyHolder.getInstance().getProjectDir() + "/" + "app_res"+File.separator ;
	}

	/**
	 * Any URL starting with "http", https included, passes unchanged; other strings are treated as
	 * resource names under getResourcesUrl.
	 */
	public String translateUrl(String url)
	{
		
		if(url.startsWith("http"))
			return url;
		return getResourcesUrl()+url;
	}
	
	/**
	 * Returns an empty array for a null or unindexed URL; the lookup uses the translated URL, so a
	 * relative name finds an entry stored under its full resource URL.
	 */
	public byte[] getLocalCopy(String url)
	{
		if(url == null)
			return new byte[0];
		url = translateUrl(url);
		final String relativeResDataPath =  getRelativeResDataPath();
		final String localPath = mFileNames.get(url);
		if(localPath == null)
			return new byte[0];		
		final String fileName = relativeResDataPath + localPath;
		
		File f = new File(fileName);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		InputStream inputStream = null;
		try 
		{
			inputStream = new FileInputStream(f);
			int length;
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks; on an IOException the bytes read so far are returned.
			while ((length = inputStream.read(buffer)) != -1) {
				if(length>0)
				{
			        // write buffer to stream 
					baos.write(buffer, 0, length);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			if(inputStream!=null)
			{
				try 
				{
					inputStream.close();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return baos.toByteArray();
	}
	
	/**
	 * With caching on, only the last URL's bitmap is kept: a repeated URL returns the same Bitmap
	 * object, while a new URL decodes and replaces it.
	 */
	public Bitmap getLocalBitmap(String url, boolean enableCashing)
	{
		Bitmap bm;
		if(enableCashing)
		{
			if(cashedUrl == null||!url.equals(cashedUrl))
			{
				cashedBmp = getLocalBitmap(url);
				cashedUrl = url;
			}
			bm = cashedBmp;
		}
		else
		{
			bm = getLocalBitmap(url);
		}
		
		return bm;
	}
	
	/**
	 * getLocalCopy returns an empty array rather than null, and BitmapFactory returns null for
	 * empty or undecodable data, so a missing file yields null.
	 */
	public Bitmap getLocalBitmap(String url) 
	{
		
		Bitmap bmp = null;
		byte[] data = getLocalCopy(url);
		if(data!=null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[64 * 1024];
		
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
	   return bmp;
	}
	
	/**
	 * MD5 digest as hex via bytesToHex; returns null only if MD5 is unavailable.
	 */
	public String checksum(byte[] b) {
		String res = null;
			try {
				 MessageDigest digester = MessageDigest.getInstance("MD5");
				 res = bytesToHex(digester.digest(b));
				 
			}
			catch (NoSuchAlgorithmException e)
			{
					e.printStackTrace();
			}
	  
	    return res;
	}
	
	/**
	 * Returns the live map itself; setLocalmd5Table replaces it wholesale.
	 */
	public Map<String, String> getLocalmd5Table() {
		return localmd5Table;
	}

	public void setLocalmd5Table(Map<String, String> localmd5Table) {
		this.localmd5Table = localmd5Table;
	}
	
	public String getLocalMd5(String key)
	{
		return localmd5Table.get(key);
	}
	
	/**
	 * Registers, as each URL's expected md5, the hex of its own characters, the same value stored
	 * after its download, so isChanged later reports that URL as unchanged. The batch is then
	 * downloaded in the background via execute; a null or empty list starts nothing.
	 */
	public void downloadMediaFiles(List<String> mediaUrls)
	{
		if(mediaUrls!=null&&mediaUrls.size()!=0)
		{
			String[] mediaFiles = new String[mediaUrls.size()];
			
			mediaUrls.toArray(mediaFiles);		
			for(String m:mediaFiles)
			{
				if(m!=null)
				{
					addMd5(m,bytesToHex(m.getBytes()));
					
				}
			}
			execute(mediaFiles);
		}

	}

	

	/**
	 * Fetches netRequest's URL with 10-second connect and read timeouts and then wakes the
	 * getResourceBytes caller waiting on netRequest.
	 */
	public class NetworkRequestThread extends Thread
	{

		NetworkRequest netRequest;
		
		public NetworkRequestThread(NetworkRequest n)
		{
			this.netRequest = n;
		}

		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream inputStream = null;
			try {
				URL url = new URL(netRequest.getUrl());
				
			    URLConnection ucon = url.openConnection();
			    ucon.setConnectTimeout(10000);
			    ucon.setReadTimeout(10000);
				inputStream = ucon.getInputStream();
				int length;
				byte[] buffer = new byte[4096];
				while ((length = inputStream.read(buffer)) != -1) {
					if(length>0)
						baos.write(buffer, 0, length);
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
				baos.reset();
			}
			finally
			{
				if(inputStream!=null)
				{
					try {
						inputStream.close();
						baos.close();
					} catch (Throwable e) {
						
					}
					
				}
			}
			// Set and notified even after a failure, so the waiting caller always wakes; a failed
			// fetch, even one broken off midway, yields an empty array.
			netRequest.result = baos.toByteArray();
			synchronized (netRequest) 
			{
				netRequest.notifyAll();
			}
		}
		
	}
	
	/**
	 * Hand-off object between getResourceBytes and NetworkRequestThread: the thread writes result
	 * and notifies on this object's monitor.
	 */
	public class NetworkRequest
	{
		String url;
		public byte[] result = null;
		
		Object lock; 
		
		public NetworkRequest(String u){url = u;}
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Object getLock() {
			return lock;
		}
		public void setLock(Object lock) {
			this.lock = lock;
		}
		
	}
}
