/*
 * Keeps app-wide settings in one lazily created instance and stores the sign-in dialog flag as
 * JSON in a file inside the app directory given by PropertyHolder. The first getInstance call
 * reads that file through load and parseSettings, and save writes the current flag back through
 * toJson. The two navigation POIs live only in memory and are never written to the file.
 * Server-name calls pass straight through to PropertyHolder, so the chosen server is kept there
 * and not here.
 */
package apputils;

import android.util.Log;

import com.torrirex.locsharing.model.Navigable;
import com.torrirex.utils.PropertyHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppSettingsHolder {

    /**
     * Created on the first getInstance call and cleared by releaseInstance, after which the next
     * getInstance builds and loads a new one.
     */
    private static AppSettingsHolder instance = null;

    private final String PELROLIN_APP_SETTING_FILE_NAME = "pelrolin_app_settings.json";

    private boolean displayLoginDialog = true;
    private Navigable poiForNavigation = null;
    private Navigable poiForStartNavigation = null;

    private String defaultServerName = "https://developer.server.example/middle/ios/";
    private String sandboxServerName = "https://sandbox.server.example/middle/ios/";

    /**
     * Loading happens only when the instance is created, so edits made to the file afterwards are
     * not picked up until releaseInstance has been called.
     */
    public static AppSettingsHolder getInstance() {
        if (instance == null) {
            instance = new AppSettingsHolder();
            instance.load();
        }

        return instance;
    }

    public static void releaseInstance() {

        if (instance != null) { // already exists
            instance.clean();
            instance = null;
        }
    }

    public AppSettingsHolder() {
    }

    /**
     * When the file is missing nothing is parsed and the field defaults stay, with the dialog flag
     * true.
     */
    public void load() {

        StringBuffer settingsBuffer = new StringBuffer();

        File appDir = PropertyHolder.getInstance().getAppDir();
        File settingsFile = new File(appDir, PELROLIN_APP_SETTING_FILE_NAME);
        if (settingsFile.exists()) {

            try {
                // Lines are joined with no separator, which leaves JSON structure intact because
                // line breaks between tokens carry no meaning. A read failure is printed and
                // whatever was read so far is still parsed.
                BufferedReader br = new BufferedReader(new FileReader(settingsFile));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    settingsBuffer.append(strLine);
                }
                br.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //create file content from buffer
            String settingsContent = settingsBuffer.toString();
            parseSettings(settingsContent);
        }
    }

    /**
     * Empty or null input leaves every field unchanged. A top-level value that is not an object
     * fails the cast and falls into the outer catch, so that case is also a no-op.
     */
    private void parseSettings(String jsonStringContent) {

        if (jsonStringContent == null || jsonStringContent.equals("")) {
            return;
        }

        JSONObject settingsJson;
        try {

            Object json = new JSONTokener(jsonStringContent).nextValue();
            settingsJson = (JSONObject) json;

            // Each key gets its own try, so a missing or mistyped display_sign_in key does not
            // stop the next key from being read.
            try {
                setDisplayLoginDialog(settingsJson.getBoolean("display_sign_in"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                settingsJson.getInt("location_avg_pts_count");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only display_sign_in is written. The compact string is the fallback in case indenting by two
     * spaces throws.
     */
    private String toJson() {

        JSONObject json = new JSONObject();

        try {
            json.put("display_sign_in", isDisplayLoginDialog());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = json.toString();
        try {
            result = json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The old file is deleted and created again before writing, so although FileWriter opens in
     * append mode, the file ends up holding only the new JSON.
     */
    public void save() {

        File file = null;
        File pathFile = PropertyHolder.getInstance().getAppDir();
        // mkdirs runs before the file is created so that a first save works even when the app
        // directory does not exist yet.
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        file = new File(pathFile, PELROLIN_APP_SETTING_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, true));

            bw.write(this.toJson());
            bw.flush();

        } catch (IOException e) {

            e.toString();
        } finally {

            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isDisplayLoginDialog() {
        return displayLoginDialog;
    }

    public void setDisplayLoginDialog(boolean displayLoginDialog) {
        this.displayLoginDialog = displayLoginDialog;
    }

    public void setPoiForNavigation(Navigable poiForNavigation) {
        this.poiForNavigation = poiForNavigation;
    }

    public Navigable getPoiForNavigation() {
        return poiForNavigation;
    }

    public void setPoiForStartNavigation(Navigable poiForStartNavigation) {
        this.poiForStartNavigation = poiForStartNavigation;
    }

    public Navigable getPoiForStartNavigation() {
        return poiForStartNavigation;
    }

    /**
     * Both the destination and the start POI are cleared together, so callers never see one of
     * them set without the other.
     */
    public void removeNavigationsPois() {
        this.poiForStartNavigation = null;
        this.poiForNavigation = null;
    }

    public String getServerName() {
        return PropertyHolder.getInstance().getServerName();
    }

    /**
     * Overwrites the server name held in PropertyHolder, and getServerName then returns that
     * value.
     */
    public void setDefaultServerName() {
        PropertyHolder.getInstance().setServerName(defaultServerName);
    }

    public void setSandboxServerName() {
        PropertyHolder.getInstance().setServerName(sandboxServerName);
    }

    private void clean() {

    }
}
