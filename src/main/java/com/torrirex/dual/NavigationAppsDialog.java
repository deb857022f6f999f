/*
 * Shows a message over a list of apps, one row per ResolveInfo, and opens the chosen app at a
 * fixed point. newInstance writes the data both to fields and to the arguments. onViewCreated
 * reloads the data from the arguments, builds a NavigationAppsListAdapter on the list and sets a
 * click handler. That handler builds a geo view intent aimed at the tapped app's activity. Cancel
 * calls the listener's cancelButtonClick, and each dismissal, whether by cancel or by picking an
 * app, then calls its onDismiss.
 */
package com.torrirex.dual;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrirex.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists apps that can open a map location and launches the chosen one at lat/lon. The app list and
 * coordinates are kept in the arguments too, so a recreated fragment still has them; the listener
 * is a plain field and is not kept.
 */
public class NavigationAppsDialog extends DialogFragment {

    Context context;

    private CustomTextView message;
    private CustomTextView cancel;
    private ListView appsList;

    /**
     * Replaced in onViewCreated by the list read back from the arguments, so the adapter is given
     * the stored copy.
     */
    private List<ResolveInfo> resInfos;
    private NavigationAppsListAdapter adapter;
    /**
     * Also reloaded from the arguments in onViewCreated. The click handler reads these fields when
     * it builds the URI.
     */
    private double lat, lon;
    private Listener listener;

    public interface Listener {
        void onDismiss();
        void cancelButtonClick();
    }

    /**
     * The message, apps and point go into the arguments; onViewCreated reads the apps and point
     * back from them.
     */
    public static NavigationAppsDialog newInstance(Context ctx, String message, List<ResolveInfo> resInfo, double lat, double lon) {
        NavigationAppsDialog d = new NavigationAppsDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        // putParcelableArrayList takes an ArrayList, so the list is copied into one. ResolveInfo
        // is Parcelable.
        args.putParcelableArrayList("resInfos", new ArrayList<>(resInfo));
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        d.setArguments(args);
        d.setContext(ctx);
        d.setResInfos(resInfo);
        d.setLat(lat);
        d.setLon(lon);
        return d;
    }

    public NavigationAppsDialog() {
        setStyle(STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_apps_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        appsList = (ListView) view.findViewById(R.id.nav_apps_d_list);
        message = (CustomTextView) view.findViewById(R.id.nav_apps_d_message);
        cancel = (CustomTextView) view.findViewById(R.id.nav_apps_d_cancel);
        message.setText(getArguments().getString("message"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelButtonClick();
                }
                dismiss();
            }
        });

        // The activity and the arguments, which a dialog recreated after rotation still has.
        setResInfos(getArguments().<ResolveInfo>getParcelableArrayList("resInfos"));
        // getDouble gives 0.0 for a missing key.
        setLat(getArguments().getDouble("lat"));
        setLon(getArguments().getDouble("lon"));
        // The activity serves as the adapter's context for inflating rows and loading labels, so
        // this needs the fragment to be attached.
        adapter = new NavigationAppsListAdapter(getActivity(), R.layout.nav_apps_list_item, resInfos);
        appsList.setAdapter(adapter);
        appsList.setOnItemClickListener(itemClickListener);
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setResInfos(List<ResolveInfo> info) {
        resInfos = info;
    }

    public void setLat(double l) {
        lat = l;
    }

    public void setLon(double l) {
        lon = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }
        fragmentTransaction.addToBackStack(null);
        show(fragmentTransaction, tag);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
            // The adapter's getItem returns the ResolveInfo at that index of the same list.
            ResolveInfo item = (ResolveInfo) parentAdapter.getItemAtPosition(position);
            // Builds a geo URI whose query is the point. For lat 48.85 and lon 2.35 the string is
            // geo:0,0?q=48.85,2.35.
            String url = "geo:0,0?q=" + lat + "," + lon;
            String packageName = item.activityInfo.packageName;
            Intent smartNavWayfindingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Setting the component sends the intent straight to the tapped activity instead of
            // letting the system pick a handler.
            smartNavWayfindingIntent.setComponent(new ComponentName(packageName, item.activityInfo.name));
            startActivity(smartNavWayfindingIntent);

            // Dismissing after the launch also reaches the listener's onDismiss.
            dismiss();
        }
    };
}
