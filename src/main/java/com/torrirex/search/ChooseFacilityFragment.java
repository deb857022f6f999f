/*
 * Lists the facilities of the selected campus and loads the chosen one through the SDK's resource
 * load service before opening the home screen. The flow mirrors campus selection: one facility
 * loads at once, several are shown for a tap, and each load subscribes the fragment to get the
 * pre- and post-load callbacks. Unlike the campus screen, completion only dismisses the dialog,
 * unsubscribes and navigates, with no extra service setup.
 */
package com.torrirex.search;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import apputils.SmartFragmentManager;

import com.torrirex.dual.R;
import com.torrirex.menu.HomeFragment;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.enums.LoadStatus;
import com.pelrolin.interfaces.ConfigsLoadListener;
import com.pelrolin.sdk.data.PelrolinResourceConfigsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * a fragment for choose facility
 */
public class ChooseFacilityFragment extends Fragment implements ConfigsLoadListener {

    private View rootView;
    private ListView list;
    /**
     * Facility ids, filled from the campus configuration each time init runs.
     */
    private List<String> facilities = new ArrayList<>();
    private Activity ctx = null;
    /**
     * Progress dialog shared by the two load callbacks; null until onPreConfigsLoad succeeds.
     */
    private ProgressDialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // override this method to inflate view and create elements
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_choose_facility, container, false);

        ctx = getActivity();

        // The title is set on the activity directly, since this fragment extends the plain
        // Fragment.
        getActivity().setTitle(this.getResources().getString(R.string.choosefacilitytitle));
        // The SearchDataHolder instance is released before any facility load begins.
        SearchDataHolder.releaseInstance();
        init();
        return rootView;
    }

    private void init() {
        Map<String, FacilityConf> fcs = ProjectConf.getInstance().getSelectedCampus().getFacilitiesConfMap();
        // Cleared so repeated init calls do not duplicate ids; order follows the map's key
        // iteration.
        facilities.clear();
        for (String key : fcs.keySet()) {
            facilities.add(key);
        }

        //if only one facility exists - we just continue automatically
        if (facilities.size() == 1) {
            String fid = facilities.get(0);

            // Subscription precedes the load so the callbacks reach this fragment; the campus id
            // comes from PropertyHolder, not from ProjectConf.
            PelrolinResourceConfigsUtils.subscribeToResourceLoadService(this);
            PelrolinResourceConfigsUtils.loadFacility(PropertyHolder.getInstance().getCampusId(), fid);

        } else {//else - we open list of facilities to choose from
            list = (ListView) rootView.findViewById(R.id.facilitieslist);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(),
                    android.R.layout.simple_list_item_1, facilities);
            list.setAdapter(adapter);
            list.setOnItemClickListener(selectlistener);
        }

    }

    //=================== LISTENERS =======================================
    private AdapterView.OnItemClickListener selectlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A null id from the adapter starts no load.
            String fid = (String) parent.getItemAtPosition(position);
            if (fid != null) {
                PelrolinResourceConfigsUtils.subscribeToResourceLoadService(ChooseFacilityFragment.this);
                PelrolinResourceConfigsUtils.loadFacility(PropertyHolder.getInstance().getCampusId(), fid);
            }
        }
    };
    //	================== Load services delegation =============================

    @Override
    public void onPreConfigsLoad(LoadStatus status) {
        // A failure to build or show the dialog is printed and ignored so loading continues.
        try {
            dialog = new ProgressDialog(ctx);
            dialog.setMessage("loading facility");
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPostConfigsLoad(LoadStatus status) {
        // The status is not read; every completion dismisses the dialog, unsubscribes and moves to
        // the home screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        //unsubscribe from resources load service
        PelrolinResourceConfigsUtils.unSubscribeFromResourceLoadService(this);

        //create home fragment
        HomeFragment fragment = new HomeFragment();
        //replace to home fragment
        SmartFragmentManager.getInstance().ReplaceToFragment(fragment);

    }


}
