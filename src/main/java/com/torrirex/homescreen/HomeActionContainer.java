/*
 * Holds the home-screen setup for the current campus as a process-wide singleton. init downloads
 * one JSON document from the server and parses it into public fields: reservation categories, home
 * actions, about-screen texts and theme colors. It then fetches two images. Each network step runs
 * on a new worker thread while the caller blocks on that thread's monitor until a done flag is
 * set, so every loader is synchronous from the caller's view. The JSON fetch stores projid and
 * campusid, which downloadhomeicons and the campus check in init read later. Parsing sets
 * logoimage and aboutimage, which the image loaders append to their URLs, so the order of steps in
 * init matters.
 */
package com.torrirex.homescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.torrirex.utils.PropertyHolder;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out the one instance. releaseInstance drops it, so the next getInstance builds
 * a fresh object with loaded false and empty fields.
 */
public class HomeActionContainer {


	private static HomeActionContainer instance;
	/**
	 * Rebuilt by parseHomeConfigs from the actions array in the JSON. When the text parses as an
	 * object, that method ends with at least one entry by adding a default search action if none
	 * was built.
	 */
	public List<IHomeItem> actions = new ArrayList<IHomeItem>();
	/**
	 * Non-empty strings from reservations.cat, exposed by getReservations.
	 */
	private List<String> reservations = new ArrayList<String>();
	/**
	 * After init, facilitylogo and logo both hold the bitmap from loadLogoFromServer, and
	 * aboutlogo holds the one from loadaboutLogoFromServer.
	 */
	public Bitmap facilitylogo = null;
	public Bitmap aboutlogo = null;
	public Bitmap logo = null;

	View rootView;

	/**
	 * downloadhomeicons builds one download URL per entry. Within this class only setIconslist
	 * replaces it.
	 */
	public List<String> iconslist = new ArrayList<String>();
	public String campuslat = "";
	public String campuslong = "";
	public String backgroundcolor = "";
	public String abouthourstxt = "";
	public String gradientstartcolor = "";
	public String gradientendcolor = "";
	public String pathcolor = "";
	public  String abouttext = "";
	public String facilityname = "";
	/**
	 * File name under homeicons/ taken from homescreeninfos.facimage. loadLogoFromServer appends
	 * it to its URL, so parseHomeConfigs must run first.
	 */
	public String logoimage ="";
 	/**
 	 * projid and campusid are written by the JSON fetch worker. init compares campusid with the
 	 * provider's current campus to detect a change, and downloadhomeicons builds its URLs from
 	 * both.
 	 */
 	public String projid = "";
	public String campusid = "";
	public String seacrchcolor = "";
	public String searchactivecolor = "";
	public String screenbackgroundcolor = "";
	public String lowermenubarcolor = "";
	public String aboutphonetxt = "";
	public String aboutaddresstxt = "";
	/**
	 * Image name taken from facaboutupperiamge. loadaboutLogoFromServer appends it to its URL.
	 */
	public String aboutimage = "";
	/**
	 * Locale key matched against the keys of the localized objects (facheaders, abouthours,
	 * aboutaddress, abouttext). init sets it before any parse step.
	 */
	public String lang = "";
	private boolean loaded = false;
	/**
	 * Each loader keeps its worker in a field because the worker locks and notifies that same
	 * object. The field is assigned before start, so the worker always finds it.
	 */
	Thread jsonThread;
	/**
	 * Filled by the worker. A failed fetch leaves the previous value, so loadJSONFromServer can
	 * return an older document, or null if no fetch has succeeded.
	 */
	public String strjson;
	Thread logoThread;
	public Bitmap loadedlogo;
	Thread aboutLogoThread;
	public Bitmap abtlogo;



	private HomeActionContainer() {

	}

	/**
	 * Creates the instance on first call, with no synchronization.
	 */
	public static HomeActionContainer getInstance() {
		if (null == instance) {
			instance = new HomeActionContainer();
		}
		return instance;
	}

	public static void releaseInstance() {
		if (null != instance) {
			instance = null;
		}
	}

	/**
	 * Reads the stream line by line and appends a newline after each line. A last line without one
	 * gains one, and CRLF endings become LF. An IOException mid-read returns the text read so far,
	 * and the stream is closed either way.
	 */
	private static String convertStreamToString(java.io.InputStream is) {
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (java.io.IOException e) {
		} finally {
			try {
				is.close();
			} catch (java.io.IOException e) {
			}
		}
		return sb.toString();
	}

	public void init(Context context)
	{

		// loaded is set only after every step returns. Any Throwable is swallowed and leaves it
		// false, so the next init call fetches everything again; so does another campus.
		if(!loaded || !campusid.equals(PelrolinDataProvider.getCampusId())) {
			try {
				// Runs first because it stores projid and campusid, and every parse step below
				// needs its text.
				String json = loadJSONFromServer();

				// Must come before parsing, since the localized lookups compare keys with lang.
				lang = PropertyHolder.getInstance().getUserLaguagePreference();

				parseReservationsConfig(json);
				parseHomeConfigs(json);
				parseAboutConfig(json);
				parseThemeConfigs(json);
				// The image steps follow parsing because they read logoimage and aboutimage, which
				// parseHomeConfigs and parseAboutConfig set.
				logo = loadLogoFromServer();
				aboutlogo = loadaboutLogoFromServer();

				loaded = true;
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Starts a worker that sends a GET for res/<projid>/<campusid>/homeactions.json on the
	 * configured server, then blocks until the worker signals. It returns strjson as it stands at
	 * that moment.
	 */
	public String loadJSONFromServer() {

		// A one-element array lets the anonymous Runnable set a flag the caller can see. The flag
		// is only read or written while holding the jsonThread monitor.
		final boolean[] done = new boolean[1];
		jsonThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Thread.sleep(100);
         			projid = PropertyHolder.getInstance().getProjectId();
					 campusid = PelrolinDataProvider.getCampusId();
					String server = PropertyHolder.getInstance().getServerName();
					URL url = new URL(server + "res/" + projid + "/" +campusid + "/homeactions.json");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					java.io.InputStream in = urlConnection.getInputStream();

					strjson = convertStreamToString(in);


				} catch (Exception e) {

				}
				 // Reached after success or any caught Exception, so the waiting caller is
				 // released even when the request fails.
				 synchronized (jsonThread) {
					done[0] = true;
					jsonThread.notifyAll();
			 }


			}
		});

		jsonThread.start();
		// Checking done under the same lock before each wait covers both cases: a worker that
		// finished before the wait began loses no notify, and spurious wakeups loop back. An
		// interrupt ends the wait early with whatever strjson holds.
		synchronized (jsonThread) {
			try {
				while (!done[0])
					jsonThread.wait();
			} catch (InterruptedException e) {

			}
		}

		return strjson;
	}

	/**
	 * Same blocking worker pattern as loadJSONFromServer. The worker reads the URL
	 * res/<projid>/<campusid>/homeicons/<logoimage>, with the IDs read fresh from the providers
	 * rather than from the fields.
	 */
	public Bitmap loadLogoFromServer() {

		final boolean[] done = new boolean[1];
		logoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Thread.sleep(100);


					String projid = PropertyHolder.getInstance().getProjectId();
					String campusid = PelrolinDataProvider.getCampusId();
					String server = PropertyHolder.getInstance().getServerName();
					URL url = new URL(server + "res/" + projid + "/" +campusid + "/homeicons/" + logoimage);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					java.io.InputStream in = urlConnection.getInputStream();

					// BitmapFactory.decodeStream returns null for data it cannot decode. A failed
					// request leaves loadedlogo with its previous value.
					loadedlogo = BitmapFactory.decodeStream(in);


				} catch (Exception e) {

				}

				synchronized (logoThread) {
					done[0] = true;
					logoThread.notifyAll();
				}

			}
		});
		logoThread.start();
		synchronized (logoThread) {
			try {
				while (!done[0])
					logoThread.wait();
			} catch (InterruptedException e) {

			}
		}




		// Also stores the result as facilitylogo. init assigns the same bitmap to logo.
		setFacilitylogo(loadedlogo);


		return  loadedlogo;
	}





	/**
	 * Same pattern for the about image, using aboutimage as the file name. A failed request leaves
	 * abtlogo with its previous value.
	 */
	public Bitmap loadaboutLogoFromServer() {

		final boolean[] done = new boolean[1];
		aboutLogoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Thread.sleep(100);


					String projid = PropertyHolder.getInstance().getProjectId();
					String campusid = PelrolinDataProvider.getCampusId();
					String server = PropertyHolder.getInstance().getServerName();
					URL url = new URL(server + "res/" + projid + "/" +campusid + "/homeicons/" + aboutimage);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					java.io.InputStream in = urlConnection.getInputStream();

					abtlogo = BitmapFactory.decodeStream(in);


				} catch (Exception e) {

				}

				synchronized (aboutLogoThread) {
					done[0] = true;
					aboutLogoThread.notifyAll();
				}

			}
		});
		aboutLogoThread.start();
		synchronized (aboutLogoThread) {
			try {
				while (!done[0])
					aboutLogoThread.wait();
			} catch (InterruptedException e) {

			}
		}




		// Stores the result as aboutlogo as well as returning it. init assigns the return value to
		// the same field.
		setAboutlogo(abtlogo);


		return  abtlogo;
	}

	/**
	 * Walks the keys of homescreeninfos and handles three of them: actions, facimage and
	 * facheaders. It then triggers the icon downloads. Empty text skips parsing and adds only the
	 * default search action. Null text throws NullPointerException, which reaches init's catch.
	 */
	public void parseHomeConfigs(String json) {

		try {
			if(!json.isEmpty()){
				JSONObject jObj = new JSONObject(json);

				try{
					JSONObject homescreen = jObj.getJSONObject("homescreeninfos");
					Iterator iterator = homescreen.keys();
					String key;
					while (iterator.hasNext()) {
						key = (String) iterator.next();
						try {


							Object value = homescreen.get(key);

							// Each object in the array is dispatched on its type string.
							// categories and categories_page both build ActionObjectCategories.
							// search uses parseobjectcategory instead of parseActionObject. myinfo
							// adds nothing. Any unknown type becomes a default search action for
							// the current campus and facility.
							if (key.equals("actions")) {
								JSONArray actionsjson = homescreen.getJSONArray("actions");

								// Cleared only when the actions key is present, so a document
								// without it keeps the previous list.
								actions.clear();

								// An entry that is not an object, or has no type, throws
								// JSONException to the per-key catch. The remaining entries are
								// then skipped, while those already added stay.
								for (int i = 0; i < actionsjson.length(); i++) {
									JSONObject actionjsondata = actionsjson.getJSONObject(i);

									String actiontype = actionjsondata.getString("type");

									if (actiontype != null) {
										if (actiontype.equals("category")) {
											ActionObjectCategory actionobject = new ActionObjectCategory();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("search")) {
											ActionObjectSearch actionobject = new ActionObjectSearch();
											actionobject.parseobjectcategory(actionjsondata);
											actions.add(actionobject);

										} else if (actiontype.equals("categories")) {
											ActionObjectCategories actionobject = new ActionObjectCategories();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);

										} else if (actiontype.equals("web")) {
											ActionObjectWeb actionobject = new ActionObjectWeb();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("locations")) {
											ActionObjectLocations actionobject = new ActionObjectLocations();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("navigate")) {
											ActionObjectNavigate actionobject = new ActionObjectNavigate();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("favorites")) {
											ActionObjectFavorites actionobject = new ActionObjectFavorites();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("myinfo")) {
											// "myinfo" actions are ignored
										} else if (actiontype.equals("MyParking")) {
											ActionObjectMyParking actionobject = new ActionObjectMyParking();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("categories_page")) {
											ActionObjectCategories actionobject = new ActionObjectCategories();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else if (actiontype.equals("contact")) {
											ActionObjectContact actionobject = new ActionObjectContact();
											actionobject.parseActionObject(actionjsondata);
											actions.add(actionobject);
										} else {
											ActionObjectSearch actionobject = new ActionObjectSearch();
											actionobject.setActiontype("search");
											actionobject.setActionCampusID(PropertyHolder.getInstance().getCampusId());
											actionobject.setActionFacilityID(PropertyHolder.getInstance().getFacilityID());
											actionobject.setActionvalue("Find your deastination: " );
											actions.add(actionobject);
										}


									}
								}
							}


							if (key.equals("facimage")) {
								try {
									logoimage = homescreen.getString("facimage");
								} catch (Exception e) {

								}

							}
							// Takes the header whose key equals lang and stops. With no match, the
							// else branch sets facilityname to itself, so it keeps its current
							// value. Example: lang "en" and {"de":"X","en":"Y"} give "Y"; with
							// lang "fr" the name is unchanged.
							if (key.equals("facheaders")) {
								JSONObject headerList = homescreen.getJSONObject("facheaders");

								try {
									Iterator localeheader = headerList.keys();
									String localkey;

									while (localeheader.hasNext()) {
										localkey = (String) localeheader.next();
										try {


											Object localvalue = headerList.get(localkey);
											if(localkey.equals(lang))
											{
												setFacilityname(localvalue.toString());
												break;
											}
											else{
												setFacilityname(facilityname);
											}
										}
										catch(JSONException e)
										{

										}
									}
								}
								catch(Exception e)
								{

								}
							}





						} catch (JSONException jsone) {
						}
					}

				}

				catch(Exception e)
				{

				}






			}
			else
			{
				ActionObjectSearch actionobject = new ActionObjectSearch();
				actionobject.setActiontype("search");
				actionobject.setActionCampusID(PropertyHolder.getInstance().getCampusId());
				actionobject.setActionFacilityID(PropertyHolder.getInstance().getFacilityID());
				actionobject.setActionvalue("Find your deastination: ");
				actions.add(actionobject);
			}

			// Covers an actions array that produced nothing, such as one holding only myinfo
			// entries, which was cleared and left empty.
			if(actions.isEmpty())
			{
				ActionObjectSearch actionobject = new ActionObjectSearch();
				actionobject.setActiontype("search");
				actionobject.setActionCampusID(PropertyHolder.getInstance().getCampusId());
				actionobject.setActionFacilityID(PropertyHolder.getInstance().getFacilityID());
				actionobject.setActionvalue("Find your deastination: ");
				actions.add(actionobject);
			}






		} catch (JSONException e) {
		}
		// Runs after a JSONException too. It uses projid and campusid from the last fetch and the
		// current iconslist.
		downloadhomeicons();

	}

	/**
	 * Missing aboutscreeninfos or unparsable text leaves every about field unchanged. A failure on
	 * one key skips only that key.
	 */
	private void parseAboutConfig(String json) {

		JSONObject jObj;
		try {
			jObj = new JSONObject(json);
			JSONObject aboutscreeninfos = jObj.getJSONObject("aboutscreeninfos");
			Iterator iterator = aboutscreeninfos.keys();
			String key;
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				try {


					Object value = aboutscreeninfos.get(key);







					// For each locale key, a match with lang takes that value and stops. Any other
					// key first sets the def value. The result is therefore the lang entry if
					// present, else def. Example: lang "fr" and {"def":"9-5","en":"8-4"} give
					// "9-5". If neither exists, the text is unchanged.
					if (key.equals("abouthours")) {
						JSONObject abouthours = aboutscreeninfos.getJSONObject("abouthours");

						Iterator localeabout = abouthours.keys();
						String localkey;

						while (localeabout.hasNext()) {
							localkey = (String) localeabout.next();
							try {


								Object localvalue = abouthours.get(localkey);
								if(localkey.equals(lang))
								{
									setAbouthourstxt(localvalue.toString());
									break;
								}
								else{
									setAbouthourstxt(abouthours.get("def").toString());
								}
							}
							catch(JSONException e)
							{

							}
						}


					}




					// Same lang-then-def selection as abouthours.
					if (key.equals("aboutaddress")) {
						JSONObject aboutaddress = aboutscreeninfos.getJSONObject("aboutaddress");
						Iterator localeabout = aboutaddress.keys();
						String localkey;

						while (localeabout.hasNext()) {
							localkey = (String) localeabout.next();
							try {


								Object localvalue = aboutaddress.get(localkey);
								if(localkey.equals(lang))
								{
									setAboutaddresstxt(localvalue.toString());
									break;
								}
								else{
									setAboutaddresstxt(aboutaddress.get("def").toString());
								}
							}
							catch(JSONException e)
							{

							}
						}

					}
					// An empty phone string keeps the previous value.
					if (key.equals("aboutphone")) {
						String aboutphone = aboutscreeninfos.getString("aboutphone");
						if(!aboutphone.isEmpty()) {
							setAboutphonetxt(aboutphone);
						}

					}


					// Same lang-then-def selection, with its own catch so a non-object value only
					// skips this key.
					if (key.equals("abouttext")) {
						try {
							JSONObject abouttext = aboutscreeninfos.getJSONObject("abouttext");

							Iterator localeabout = abouttext.keys();
							String localkey;

							while (localeabout.hasNext()) {
								localkey = (String) localeabout.next();
								try {


									Object localvalue = abouttext.get(localkey);
									if(localkey.equals(lang))
									{
										setAbouttext(localvalue.toString());
										break;
									}
									else{
										setAbouttext(abouttext.get("def").toString());
									}
								}
								catch(JSONException e)
								{

								}
							}

						}catch (JSONException e)
						{

						}

					}

					// An empty value keeps the previous aboutimage, and loadaboutLogoFromServer
					// then fetches that older name.
					if (key.equals("facaboutupperiamge")) {
						if(!value.toString().equals(""))
						{
							String image = aboutscreeninfos.getString("facaboutupperiamge");

							aboutimage = image;

						}


					}





				} catch (JSONException jsone) {
				}
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * The list is cleared only after reservations.cat is found, so a missing section keeps the old
	 * list and logs the exception. A JSONException partway through the loop keeps the entries
	 * added so far.
	 */
	private void parseReservationsConfig(String json) {

		JSONObject jObj;
		JSONArray categories;
		try {
			jObj = new JSONObject(json);

			categories = jObj.getJSONObject("reservations").getJSONArray("cat");
			reservations.clear();
			for (int i = 0; i < categories.length(); ++i) {
				String cat = categories.getString(i);
				if ((cat == null) || (cat.isEmpty())) {
					continue;
				}
				reservations.add(cat);
			}
		} catch (JSONException e) {
			Log.e("reservations parser", "e = " + e);
		}
	}

	/**
	 * Not called within this class. parseThemeConfigs only overwrites colors the theme supplies,
	 * so these defaults must be applied before it to act as fallbacks.
	 */
	public void setThemeDefaults()
	{

		setBackgroundcolor("#2c90d4");
		setGradientstartcolor("#ffffff");
		setGradientendcolor("#2c90d4");
		setPathcolor("#218aca");
		setSeacrchcolor("#000000");
		setSearchactivecolor("#000000");
		setScreenbackgroundcolor("#f2f2f2");
		setLowermenubarcolor("#2c90d4");


	}
	/**
	 * Reads only the first object of the theme array. Each color has its own try, so a missing key
	 * leaves just that color unchanged. The exception is lowerhomebar: its failure exits the
	 * block, and since it is read last, no other color is lost.
	 */
	public void parseThemeConfigs(String json) {

		JSONObject jObj = null;
		JSONObject theme= null;

		if ((null == json)) {
			return;
		}


		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
		}
		try {
			theme = jObj.getJSONArray("theme").getJSONObject(0);
			try {
				setBackgroundcolor(theme.getString("basecolor"));
			}
			catch(JSONException e)
			{
			}
			try {
				setGradientstartcolor(theme.getString("splashgradientstartcolor"));
			}
			catch(JSONException e)
			{
			}

			try {
				setGradientendcolor(theme.getString("splashgradientendcolor"));
			}
			catch(JSONException e) {
			}

			try {
				setPathcolor(theme.getString("pathlinecolor"));
			}
			catch(JSONException e) {
			}
			try {
				setSeacrchcolor(theme.getString("searchboxcolor"));
			}
			catch(JSONException e) {
			}
			try {
				setSearchactivecolor(theme.getString("activesearchboxcolor"));
			}
			catch(JSONException e) {
			}

			try {
				setScreenbackgroundcolor(theme.getString("screenbackground"));
			}
			catch(JSONException e) {
			}

			setLowermenubarcolor(theme.getString("lowerhomebar"));


		} catch (JSONException e) {
		}


	}




	/**
	 * Builds one URL per icon and passes all of them to HomeResourceDownloader in one call.
	 * Example: server S, projid 7, campusid 12 and icon a.png give S + res/7/12/homeicons/a.png.
	 * An empty iconslist passes an empty array.
	 */
	private void downloadhomeicons()
	{
		List<String> urls = new ArrayList<String>();
		String resources_subdir = "homeicons/";
		String server = PropertyHolder.getInstance().getServerName();
		server = server + "res/" + projid + "/" +campusid + "/" + resources_subdir;

		for (String icon : iconslist) {
			urls.add(server + icon );
		}


		String[] downloadUrls = new String[urls.size()];
		for (int i = 0; i < downloadUrls.length; i++) {
			downloadUrls[i] = urls.get(i);
		}
		HomeResourceDownloader.getInstance().onDemandDownload(downloadUrls);

	}

	/**
	 * Returns the shared list itself, so callers see later rebuilds and any change a caller makes.
	 */
	public List<IHomeItem> getActions() {
		return actions;
	}

	/**
	 * Replaces the reference. parseHomeConfigs then clears and fills the list passed in.
	 */
	public void setActions(List<IHomeItem> actions) {
		this.actions = actions;
	}

	/**
	 * Keeps items whose campus and facility IDs both equal the arguments exactly, with
	 * case-sensitive equality. The result is a new list, and actions itself is not modified.
	 */
	List<IHomeItem> getActionsForFcility(String campus, String facility)
	{
		List<IHomeItem> facility_actions = new ArrayList<IHomeItem>();
		for (IHomeItem act : actions) {
			if (act.getActionCampusID().equals(campus) &&
					act.getActionFacilityID().equals(facility))
			{
				facility_actions.add(act);
			}
		}
		return facility_actions;
	}

	public String getFacilityname() {
		return facilityname;
	}

	public void setFacilityname(String facilityname) {
		this.facilityname = facilityname;
	}

	public Bitmap getFacilitylogo() {
		return facilitylogo;
	}

	public void setFacilitylogo(Bitmap facilitylogo) {
		this.facilitylogo = facilitylogo;
	}

	public List<String> getIconslist() {
		return iconslist;
	}

	public void setIconslist(List<String> iconslist) {
		this.iconslist = iconslist;
	}

	public String getAbouttext() {
		return abouttext;
	}

	public void setAbouttext(String abouttext) {
		this.abouttext = abouttext;
	}

	public String getBackgroundcolor() {
		return backgroundcolor;
	}

	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public String getCampuslat() {
		return campuslat;
	}

	public void setCampuslat(String campuslat) {
		this.campuslat = campuslat;
	}

	public String getCampuslong() {
		return campuslong;
	}

	public void setCampuslong(String campuslong) {
		this.campuslong = campuslong;
	}

	public String getAbouthourstxt() {
		return abouthourstxt;
	}

	public void setAbouthourstxt(String abouthourstxt) {
		this.abouthourstxt = abouthourstxt;
	}

	public String getGradientstartcolor() {
		return gradientstartcolor;
	}

	public void setGradientstartcolor(String gradientstartcolor) {
		this.gradientstartcolor = gradientstartcolor;
	}

	public String getGradientendcolor() {
		return gradientendcolor;
	}

	public void setGradientendcolor(String gradientendcolor) {
		this.gradientendcolor = gradientendcolor;
	}

	public String getPathcolor() {
		return pathcolor;
	}

	public void setPathcolor(String pathcolor) {
		this.pathcolor = pathcolor;
	}

	public String getSeacrchcolor() {
		return seacrchcolor;
	}

	public void setSeacrchcolor(String seacrchcolor) {
		this.seacrchcolor = seacrchcolor;
	}

	public String getSearchactivecolor() {
		return searchactivecolor;
	}

	public void setSearchactivecolor(String searchactivecolor) {
		this.searchactivecolor = searchactivecolor;
	}

	public String getScreenbackgroundcolor() {
		return screenbackgroundcolor;
	}

	public void setScreenbackgroundcolor(String screenbackgroundcolor) {
		this.screenbackgroundcolor = screenbackgroundcolor;
	}

	public String getLowermenubarcolor() {
		return lowermenubarcolor;
	}

	public void setLowermenubarcolor(String lowermenubarcolor) {
		this.lowermenubarcolor = lowermenubarcolor;
	}

	public String getAboutphonetxt() {
		return aboutphonetxt;
	}

	public void setAboutphonetxt(String aboutphonetxt) {
		this.aboutphonetxt = aboutphonetxt;
	}

	public String getAboutaddresstxt() {
		return aboutaddresstxt;
	}

	public void setAboutaddresstxt(String aboutaddresstxt) {
		this.aboutaddresstxt = aboutaddresstxt;
	}

	public Bitmap getAboutlogo() {
		return aboutlogo;
	}

	public void setAboutlogo(Bitmap aboutlogo) {
		this.aboutlogo = aboutlogo;
	}

	/**
	 * Returns the internal list, so a later parseReservationsConfig clears and refills what
	 * callers hold.
	 */
	public List<String> getReservations(){
		return reservations;
	}
}
