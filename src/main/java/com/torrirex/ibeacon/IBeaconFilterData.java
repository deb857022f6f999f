/*
 * Smooths one beacon's signal levels with a moving average over its last five readings.
 */
package com.torrirex.ibeacon;

import java.util.ArrayList;
import java.util.List;

public class IBeaconFilterData {

    private String id="";
    private List<Integer> lastLevels = new ArrayList<Integer>();

    public IBeaconFilterData(String id) {
        this.setId(id);

    }


    /**
     * Adds the reading, drops the oldest past five, and returns the integer mean, truncated toward
     * zero: -70 then -71 gives -141/2 = -70.
     */
    public int getFilteredLevel(int newLevel)
    {
        int result =0;
        lastLevels.add(newLevel);
        if (lastLevels.size() > filterSize)  lastLevels.remove(0) ;
        int sum = 0;



        if (lastLevels.size() > 0)
        {
            for (Integer levels:lastLevels) sum+=levels;
            result = sum/(lastLevels.size());

        }
        else result = newLevel;
        return result;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private static int filterSize =  5;

}
