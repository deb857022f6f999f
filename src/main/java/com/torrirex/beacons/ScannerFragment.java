/*
 * Lists the scanned beacons, sorted by signal level from highest to lowest. onCreateView binds an
 * adapter to the fragment's beacons list and subscribes to BlipsScanner. Each onRecieve call turns
 * the scanner's blips into Beacon objects, fills them in from BeaconsManager's map when the ID is
 * known, sorts them and hands them to the UI thread. There the backing list is replaced and the
 * adapter is notified. onDestroy unsubscribes.
 */
package com.torrirex.beacons;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrirex.dual.R;
import com.torrirex.scanners.BlipsScanner;
import com.torrirex.wireless.IResultReceiver;
import com.torrirex.wireless.WlBlip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ScannerFragment extends Fragment implements IResultReceiver{

    View rootView;

    private ListView list;

    private BeaconsListAdapter adapter;

    private List<Beacon> beacons = new ArrayList<Beacon>();


    @Override
    public View onCreateView ( LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fargment_scanner, container, false);

        // Called for its side effect: the first call builds the manager and loads the beacon
        // files, so the map is ready before results arrive.
        BeaconsManager.getInstance();

        list = (ListView) rootView.findViewById(R.id.bleListView);

        // A view made again (back from the back stack) gets an adapter of its own.
        adapter = null;
        setList();

        BlipsScanner.getInstance().subscribeForResults( this);

        return rootView;

    }

    /**
     * The first call creates and attaches the adapter, and later calls only notify it. Nothing
     * happens while the fragment has no activity.
     */
    private void setList(){

        Activity activity = getActivity();

        if(activity!=null){

            if(adapter ==null){
                adapter = new BeaconsListAdapter(activity,
                        R.layout.beacons_list_item, beacons);
                list.setAdapter(adapter);
            }
            else
                adapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onRecieve(List<WlBlip> result) {

        try {

            // Blips are taken from the scanner's own list, not from the result argument.
            List<WlBlip> blips = BlipsScanner.getInstance().getBlips();

            // The list is built here, off the UI thread; the adapter's backing list is refilled
            // from it on the UI thread, where the adapter is notified in setList.
            final List<Beacon> found = new ArrayList<Beacon>();

            String id;
            int level;

            for (WlBlip bl : blips) {

                id = bl.BSSID;
                level = bl.level;

                // The beacon's ID is the blip's BSSID. Unknown IDs keep only the ID and level.
                Beacon beacon = new Beacon(id, level);

                HashMap<String, Beacon> beaconsMap = BeaconsManager.getInstance().getBeaconsMap();

                // For a known ID, Z, floor and facility are copied from the loaded record.
                if (beaconsMap.containsKey(id)) {

                    Beacon  recognizedBcn= beaconsMap.get(id);

                    if (recognizedBcn != null) {

                        beacon.setZ(recognizedBcn.getZ());
                        beacon.setFloor(recognizedBcn.getFloor());
                        beacon.setFacility(recognizedBcn.getFacility());

                    }
                }

                found.add(beacon);


            }

            levelComparator comparator = new levelComparator();

            // Orders by level in descending order, so levels -80, -55, -70 become -55, -70, -80.
            Collections.sort(found, comparator);

            Activity activity = getActivity();

            // Results arriving while the fragment is detached are dropped.
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is refilled in place because the adapter holds this same
                        // instance.
                        beacons.clear();
                        beacons.addAll(found);
                        setList();
                    }
                });
            }



        } catch (Throwable e) {
            // Any failure while handling a result is printed, and that result is lost.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Stops the scanner from calling back into this fragment once it is destroyed.
        BlipsScanner.getInstance().unsubscibeForResults(this);

        super.onDestroy();


    }

    private class levelComparator implements Comparator<Beacon> {

        @Override
        public int compare(Beacon b0, Beacon b1) {

            Integer l0  = b0.getLevel();
            Integer l1  = b1.getLevel();


            // Arguments are swapped so a higher level sorts first: for b0 = -55 and b1 = -70, the
            // result is negative and b0 comes first.
            return (l1.compareTo(l0));
        }
    }
}
