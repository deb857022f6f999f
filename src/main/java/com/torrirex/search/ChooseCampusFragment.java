/*
 * Lists the campus ids from ProjectConf and loads the chosen campus through the SDK's resource
 * load service. It then opens the home screen and registers app-wide services. With exactly one
 * campus the load starts at once and no list is set up; otherwise a tap on a list item starts it.
 * Each load subscribes the fragment as a ConfigsLoadListener first; onPreConfigsLoad shows a
 * progress dialog, and onPostConfigsLoad dismisses it, unsubscribes and runs the post-load setup.
 */
package com.torrirex.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import apputils.AppResourceDownloader;
import apputils.Lookup;
import apputils.PoiUtils;
import apputils.SmartFragmentManager;

import com.torrirex.AnalyticsSupport;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.locsharing.NotificationDialog;
import com.torrirex.locsharing.model.LocationProvider;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.locsharing.model.SocketCommunication;
import com.torrirex.menu.BaseFragment;
import com.torrirex.menu.HomeFragment;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.enums.LoadStatus;
import com.pelrolin.interfaces.ConfigsLoadListener;
import com.pelrolin.sdk.data.PelrolinResourceConfigsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * a fragment for choosing campus
 */
public class ChooseCampusFragment extends BaseFragment implements ConfigsLoadListener{

	private View rootView;
	private ListView list;
	/**
	 * Created in onPreConfigsLoad and dismissed in onPostConfigsLoad; null when no load has
	 * started.
	 */
	private ProgressDialog dialog=null;
	private List<String> campuses=new ArrayList<String>();
	/**
	 * Activity captured in onCreateView; the load callbacks use it for the dialog and for
	 * HomeActionContainer.
	 */
	private Activity ctx=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// override this method to inflate view and create elements 
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_choose_campus, container, false);
		ctx=getActivity();
		init();
	    return rootView;
	}

	private void init(){
		Map<String, Campus> cmp=ProjectConf.getInstance().getCampusesMap();
		// Cleared first so a second init does not duplicate entries; the order follows the map's
		// key iteration.
		campuses.clear();
		for (String key : cmp.keySet()) {
			campuses.add(key);
		}
		//if only one campus exists - we just continue automatically
		if(campuses.size()==1){
			String campusid=campuses.get(0);
			// Subscribing before loadCampus lets the pre- and post-load callbacks reach this
			// fragment.
			PelrolinResourceConfigsUtils.subscribeToResourceLoadService(this);
			PelrolinResourceConfigsUtils.loadCampus(campusid);	
						
		}
		else{//else - we open list of campuses to choose from
			list = (ListView) rootView.findViewById(R.id.campuseslist);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
			        android.R.layout.simple_list_item_1, campuses );
			list.setAdapter(adapter);
			list.setOnItemClickListener(selectlistener);
		}
		
	}
	//	================== Load services delegation =============================
	
	@Override
	public void onPreConfigsLoad(LoadStatus status) {
			// Any failure while building or showing the dialog is printed and swallowed, so the
			// load itself carries on.
			try{
				dialog=new ProgressDialog(ctx);
				dialog.setMessage("loading campus");
				dialog.setCancelable(false);
				dialog.show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	@Override
	public void onPostConfigsLoad(LoadStatus status) {
		// The status argument is never read: dismissal, unsubscribing, navigation and service
		// setup run the same way for every status.
		if(dialog!=null){
					dialog.dismiss();
				}
				//unsubscribe from resources load service
				PelrolinResourceConfigsUtils.unSubscribeFromResourceLoadService(this);
			
				// HomeActionContainer is initialised with the activity before the home screen
				// replaces this fragment.
				HomeActionContainer.getInstance().init(ctx);
				//create home fragment
				HomeFragment fragment =new HomeFragment();
				//replace to home fragment
				SmartFragmentManager.getInstance().ReplaceToFragment(fragment);
		
				//check if default location flag is activated
				final Lookup lookup = Lookup.getInstance();
				ApplicationSettings settings = lookup.lookup(ApplicationSettings.class);
				// When the project setting to simulate the default location is on, a
				// non-cancelable notice tells the user.
				boolean defLoc = settings.getProjectSettings().getSDKProjectSettings().simulateToDefaultLocationSetting.getValue();
				if (defLoc) {
					final NotificationDialog dialog = NotificationDialog
						.newInstance(getString(R.string.default_location_enabled), "", getString(R.string.okay));
					dialog.setCancelable(false);
					dialog.show(getFragmentManager(), "def_location");
				}
				
				// Analytics is enabled before the startup report is sent.
				PropertyHolder.getInstance().setAnalytic(true);
				AnalyticsSupport.reportAppStartup();

				// A single SocketCommunication is stored in Lookup and shared by the
				// LocationProvider created next, so both use the same connection object.
				SocketCommunication socketComm = new SocketCommunication(getActivity());
				lookup.put(socketComm);
				lookup.put(new LocationProvider(socketComm));
				lookup.put(new LocationSharingControl(getActivity()));

				// download the media files of the active media urls
				List<String> urlsList = PoiUtils.getActiveMediaUrlsList();
				AppResourceDownloader.getInstance().downloadMediaFiles(urlsList);
			
	}


	//=================== LISTENERS =======================================
	private AdapterView.OnItemClickListener  selectlistener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?>  parent, View view, int position,long id) {
			// Items are the campus ids from the list adapter; a null id starts no load.
			String campusid=(String) parent.getItemAtPosition(position);
			if(campusid!=null){
				PelrolinResourceConfigsUtils.subscribeToResourceLoadService(ChooseCampusFragment.this);
				PelrolinResourceConfigsUtils.loadCampus(campusid);	
			}
		}
	};
	
	@Override
	protected String getTitle() {
		return getResources().getString(R.string.choosecampustitle);
	}
	
}
