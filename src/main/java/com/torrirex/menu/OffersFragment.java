/*
 * Shows promotional banners in a list with two tabs, one for every campaign and one for favorites.
 * When its view is created it loads campaigns and copies the app's bundled "banners" assets into a
 * folder under the facility directory, skipping files already there. It then fills the list
 * through setBannersList. Both tab listeners set favoritesState and call setBannersList again,
 * which builds a new adapter from the chosen source each time.
 */
package com.torrirex.menu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.torrirex.banners.PromsListAdapter;
import com.torrirex.campaign.BannerObject;
import com.torrirex.campaign.BannersHolder;
import com.torrirex.campaign.IBanner;
import com.torrirex.dual.R;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.sdk.campaign.CampaignUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends Fragment {

    /**
     * Replaced with a new list on each setBannersList call rather than edited in place.
     */
    List<BannerObject> banners = new ArrayList<>();
    View rootView;
    private boolean favoritesState = false;
    private PromsListAdapter adapter;
    ListView bannersList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned first, because both loadDataFromAsset and setBannersList take
        // their Context from it.
        rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        // Campaigns are loaded before setBannersList reads them through
        // CampaignUtils.getAllCampaigns.
        CampaignUtils.loadCampaigns();
        loadDataFromAsset();
        bannersList = (ListView) rootView.findViewById(R.id.bannersListView);
        setBannersList();

        Button allButton = (Button) rootView.findViewById(R.id.allBanners);
        Button favoritesButton = (Button) rootView.findViewById(R.id.favoritesBanners);

        allButton.setOnClickListener(alltablistener);
        favoritesButton.setOnClickListener(favtablistener);
        return rootView;
    }

    /**
     * Makes the target folder if needed and swallows any error from doing so. Then, for each asset
     * name, writes a file of the same name in that folder only when one does not exist yet. An
     * existing file is never overwritten, so a changed asset keeps its old on-disk copy.
     */
    public void loadDataFromAsset() {

        String realPath = PropertyHolder.getInstance().getFacilityDir() + "/banners";
        try{
            File realFile = new File(realPath);
            if (!realFile.exists()) {
                realFile.mkdirs();
            }
        }
        catch(Exception x) {}

        String[] fL=null;
        try {
            fL=rootView.getContext().getAssets().list("banners");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        File path = new File(realPath);

        // Declared outside the loop so the finally block can close whichever streams were opened
        // for the current file, even when the copy fails halfway.
        OutputStream myOutput = null;
        InputStream myInput = null;
        for (String name:fL){
            File tf = new File(path,name);
            // Existing files are left untouched.
            if (!tf.exists()){
                try {
                    myInput = rootView.getContext().getAssets().open("banners/" + name);
                    // Only the bytes each read returns are written; the buffer never has length 0.
                    byte[] buffer = new byte[1024];
                    int size;
                    myOutput = new FileOutputStream(realPath + "/"+name);
                    while ((size = myInput.read(buffer)) != -1) myOutput.write(buffer, 0 , size);
                    // Closed on success here; the finally block closes it again, and a second
                    // close of a FileOutputStream has no effect.
                    myOutput.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                } finally {
                    if (myInput != null) {
                        try {
                            myInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (myOutput != null) {
                        try {
                            myOutput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


    }

    /**
     * "All" tab: switches back to every campaign and rebuilds the list.
     */
    private View.OnClickListener alltablistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            favoritesState = false;
            setBannersList();
        }
    };

    /**
     * "Favorites" tab: switches to the favorites held by BannersHolder and rebuilds the list.
     */
    private View.OnClickListener favtablistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            favoritesState = true;
            setBannersList();
        }
    };

    /**
     * Picks the source by favoritesState. In the "all" case, null campaigns are skipped and each
     * remaining IBanner is cast to BannerObject, which throws ClassCastException for any other
     * implementation. A fresh adapter is then set on the list view.
     */
    private void setBannersList() {

        if (favoritesState){
            banners = BannersHolder.getInstance().getFavoritesBanners();
        }
        else {
            banners = new ArrayList<>();
            for(IBanner b : CampaignUtils.getAllCampaigns()){
                if(b != null){
                    banners.add((BannerObject) b);
                }
            }
        }
        adapter = new PromsListAdapter(rootView.getContext(), R.layout.promoslist_item, banners);

        bannersList.setAdapter(adapter);

        final int n = bannersList.getCount();
        if (n > 0) {
            for (int pos = 0; pos < n; pos++) {

            }
        }

    }

}
