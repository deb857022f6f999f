package com.pelrolin.sdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrolin.enums.LoadStatus;
import com.pelrolin.enums.ResUpdateStatus;
import com.pelrolin.interfaces.ConfigsLoadListener;
import com.pelrolin.interfaces.ConfigsUpdaterListener;
import com.pelrolin.interfaces.LanguageLoadListener;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.utils.PropertyHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the SDK's project-resource service. The update hands on to the app's
 * ConfigsUpdater; loading a campus, facility or language selects it in PropertyHolder. Listeners
 * are called on the main thread, in the SDK's order (pre, then post).
 */
public class PelrolinResourceConfigsUtils {

    private static final List<ConfigsUpdaterListener> updateListeners = new CopyOnWriteArrayList<>();
    private static final List<ConfigsLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private static final List<LanguageLoadListener> languageListeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void subscribeToResourceUpdateService(ConfigsUpdaterListener l) {
        updateListeners.add(l);
    }

    public static void unSubscribeFromResourceUpdateService(ConfigsUpdaterListener l) {
        updateListeners.remove(l);
    }

    public static void subscribeToResourceLoadService(ConfigsLoadListener l) {
        if (!loadListeners.contains(l)) {
            loadListeners.add(l);
        }
    }

    public static void unSubscribeFromResourceLoadService(ConfigsLoadListener l) {
        loadListeners.remove(l);
    }

    public static void subscribeToLanguageLoadService(LanguageLoadListener l) {
        languageListeners.add(l);
    }

    public static void unSubscribeFromLanguageLoadService(LanguageLoadListener l) {
        languageListeners.remove(l);
    }

    /** Downloads the project configuration on a worker thread. */
    public static void update(Context ctx) {
        for (ConfigsUpdaterListener l : updateListeners) {
            l.onPreConfigsInit();
            l.onPostConfigsInit(ResUpdateStatus.OK);
            l.onPreConfigsDownload();
        }
        new Thread(() -> {
            ResUpdateStatus st = ConfigsUpdater.getInstance().update() ? ResUpdateStatus.OK : ResUpdateStatus.FAILED;
            if (st == ResUpdateStatus.OK && ProjectConf.getInstance().getSelectedCampus() == null
                    && !ProjectConf.getInstance().getCampusesMap().isEmpty()) {
                select(ProjectConf.getInstance().getCampusesMap().keySet().iterator().next());
            }
            main.post(() -> {
                for (ConfigsUpdaterListener l : updateListeners) {
                    l.onPostConfigsDownload(st);
                }
            });
        }).start();
    }

    /** Selects the campus and its first facility. */
    public static void loadCampus(String campusId) {
        load(() -> select(campusId));
    }

    public static void loadFacility(String campusId, String facilityId) {
        load(() -> {
            Campus c = ProjectConf.getInstance().getCampus(campusId);
            if (c == null || c.getFacilityConf(facilityId) == null) {
                return false;
            }
            PropertyHolder.getInstance().setCampusId(campusId);
            PropertyHolder.getInstance().setFacilityID(facilityId);
            return true;
        });
    }

    /** The downloaded project starts on its first campus, as after loadCampus. */
    private static boolean select(String campusId) {
        Campus c = ProjectConf.getInstance().getCampus(campusId);
        if (c != null) {
            PropertyHolder.getInstance().setCampusId(campusId);
            PropertyHolder.getInstance().setFacilityID(c.getFacilitiesConfMap().isEmpty() ? null : c.getFacilitiesConfMap().keySet().iterator().next());
        }
        return c != null;
    }

    private static void load(BooleanSupplier selection) {
        for (ConfigsLoadListener l : loadListeners) {
            l.onPreConfigsLoad(LoadStatus.OK);
        }
        boolean ok = selection.getAsBoolean();
        main.post(() -> {
            for (ConfigsLoadListener l : loadListeners) {
                l.onPostConfigsLoad(ok ? LoadStatus.OK : LoadStatus.FAILED);
            }
        });
    }

    /** The POI texts follow PropertyHolder's language. */
    public static void loadApplicationLanguage(String lang) {
        for (LanguageLoadListener l : languageListeners) {
            l.onPreLoadLanguage();
        }
        PropertyHolder.getInstance().setAppLanguage(lang);
        main.post(() -> {
            for (LanguageLoadListener l : languageListeners) {
                l.onPostLoadLanguage();
            }
        });
    }
}
