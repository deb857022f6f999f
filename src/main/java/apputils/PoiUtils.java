/*
 * Builds a list of media URLs for the POIs in ProjectConf that are marked to play multimedia.
 */
package apputils;

import com.torrirex.project.ProjectConf;
import com.pelrolin.nav.interfaces.IPoi;

import java.util.ArrayList;
import java.util.List;

public class PoiUtils {

    /**
     * Returns an empty list, never null, when there are no POIs. Null POIs and null or empty URLs
     * are skipped, while duplicate URLs are kept in list order.
     */
    public static List<String> getActiveMediaUrlsList() {

        List<String> urlsList = new ArrayList<String>();
        List<IPoi> poisList = ProjectConf.getInstance().getAllPoisList();

        if (poisList == null) {
            return urlsList;
        }

        for (IPoi poi : poisList) {
            if (poi != null && poi.isPoiPlayMultyMedia() && poi.getMediaurl() != null && !poi.getMediaurl().equals("")) {
                urlsList.add(poi.getMediaurl());
            }
        }

        return urlsList;
    }
}
