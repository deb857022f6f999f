package com.pelrolin.sdk.campaign;

import com.torrirex.campaign.BannerObject;
import com.torrirex.campaign.IBanner;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.PropertyHolder;
import com.torrirex.utils.ServerConnection;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's campaigns: the "campaigns" list of the loaded project
 * ({"id","file","text"}), with each image fetched from the project's resources on the app's
 * server into the facility's banners folder.
 */
public class CampaignUtils {

    private static final List<IBanner> campaigns = new ArrayList<>();

    public static synchronized void loadCampaigns() {
        campaigns.clear();
        JSONArray a = ProjectConf.getInstance().getJson().optJSONArray("campaigns");
        File dir = PropertyHolder.getInstance().getFacilityDir() == null ? null : new File(PropertyHolder.getInstance().getFacilityDir(), "banners");
        for (int i = 0; a != null && i < a.length(); i++) {
            BannerObject b = BannerObject.parse(a.optJSONObject(i));
            campaigns.add(b);
            if (dir != null && (dir.isDirectory() || dir.mkdirs()) && !new File(dir, b.getFileName()).exists()) {
                byte[] image = ServerConnection.getInstance().getResourceBytes("banners/" + b.getFileName());
                if (image != null && image.length > 0) {
                    try (FileOutputStream out = new FileOutputStream(new File(dir, b.getFileName()))) {
                        out.write(image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static synchronized List<IBanner> getAllCampaigns() {
        return new ArrayList<>(campaigns);
    }
}
