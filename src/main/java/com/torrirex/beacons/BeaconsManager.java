/*
 * Loads the beacon records of the selected campus from JSON files on disk into a map keyed by
 * beacon ID, and shares one lazily created instance. The constructor runs loadBeacons at once, so
 * the map reflects the campus selected at that moment. releaseInstance drops the instance, and the
 * next getInstance loads again. For each facility, loadBeacons builds a file path, reads the file
 * through getBeaconsFromFile and parses its "beacons_location" array into Beacon objects. Any read
 * or parse failure is printed, and that facility or entry is skipped.
 */
package com.torrirex.beacons;

import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.PropertyHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconsManager {

    private static BeaconsManager instance;

    /**
     * A later beacon with the same ID replaces an earlier one, even across facilities.
     */
    private HashMap<String,Beacon> beaconsMap = new HashMap<String,Beacon>();

    private String beaconsFileName ="half_nav_settings.json";
    /**
     * Field initializers run before the constructor body, so appDir is set before loadBeacons uses
     * it.
     */
    private File    appDir        = PropertyHolder.getInstance().getZipAppdir();

    public BeaconsManager()
    {
        // Load Beacons
        loadBeacons();
    }

    public static BeaconsManager getInstance()
    {
        if(instance==null)
            instance = new BeaconsManager();

        return instance;
    }

    public static void releaseInstance(){

        if(instance!=null)
            instance = null;
    }


    public void loadBeacons() {

        String projectId = PropertyHolder.getInstance().getProjectId();
        Campus  currCampus= ProjectConf.getInstance().getSelectedCampus();
        Iterator<String> iterator = null;

        // With no selected campus the map stays empty.
        if (currCampus == null)
            return;

        String campusId = currCampus.getId();

            iterator = currCampus.getFacilitiesConfMap().keySet()
                    .iterator();

            while (iterator.hasNext()) {

                String facilityId = iterator.next();

                // For project p1, campus c1 and facility f2 this gives
                // <appDir>/p1/c1/facilities/f2/floors/half_nav_settings.json.
                String path = appDir + "/"+ projectId + "/" + campusId + "/"
                        + "facilities/" + facilityId  + "/" + "floors/" + (beaconsFileName);

                String beaconsString = getBeaconsFromFile(path);

                // A missing file gives null and an empty file gives "", and both skip this
                // facility.
                if (beaconsString == null || beaconsString.isEmpty())
                    continue;

                JSONObject allBeaconsObj = null;

                // The catch leaves allBeaconsObj null on bad JSON, so only this facility is
                // skipped and the loop goes on.
                try {

                    allBeaconsObj = new JSONObject(beaconsString);

                } catch (Throwable e) {

                    e.printStackTrace();
                }


                if (allBeaconsObj != null) {

                    JSONArray beaconsJsonArr = null;

                    try {

                        // A missing "beacons_location" key throws, leaving the array null and the
                        // facility skipped.
                        beaconsJsonArr = allBeaconsObj.getJSONArray("beacons_location");

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    if (beaconsJsonArr != null){
                        for (int i = 0; i < beaconsJsonArr.length(); i++) {

                            JSONObject beaconJsonObj = null;

                            try {

                                // An entry that is not an object is skipped, and the rest of the
                                // array is still read.
                                beaconJsonObj = beaconsJsonArr.getJSONObject(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(beaconJsonObj!=null){

                                Beacon beacon = new Beacon();

                                beacon.parse(beaconJsonObj);

                                // These setters run after parse, so their values win over anything
                                // parse may have set.
                                beacon.setFacility(facilityId);
                                beacon.setFloor(campusId, facilityId);

                                beaconsMap.put(beacon.getId(), beacon);

                            }
                        }
                    }
                }
            }
    }


    /**
     * Joins the file's lines with no separators between them. It returns null only when the file
     * does not exist. On a read error it returns whatever was read before the error, and finally
     * closes the scanner.
     */
    private String getBeaconsFromFile(String path) {

        File beaconsFile = new File(path);

        if(!beaconsFile.exists())
            return  null;

        StringBuffer stringBuffer = new StringBuffer();

        Scanner scanner = null;

        try {

            scanner = new Scanner(beaconsFile, "UTF-8");

            while (scanner.hasNext())
            {
                stringBuffer.append(scanner.nextLine());

            }

        } catch (Throwable e) {

            e.printStackTrace();

        }finally{
            if (scanner!=null)
            scanner.close();

        }

        return stringBuffer.toString();
    }

    /**
     * Returns the live map rather than a copy, so callers see later changes and can change it.
     */
    public HashMap<String, Beacon> getBeaconsMap() {
        return beaconsMap;
    }





}
