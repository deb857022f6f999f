/*
 * Plain data holder for one virtual beacon: its iBeacon UUID, major and minor, its position on its
 * map, and its payload strings.
 */
package com.dranotia.android;

import java.util.UUID;

/**
 * A virtual beacon placed on a map.
 */
public class MSTVirtualBeacon {
    public String vbid;
    public String name;
    public String power;
    public String message;
    public String url;
    public int major;
    public int minor;
    public int x;
    public int y;
    public UUID uuid;
    public MSTMap map;

    @Override
    public String toString() {
        // Prints as name(uuid,major,minor)@(x,y), for example Lobby(null,1,2)@(10,20) when no UUID
        // is set.
        return name + "(" + uuid + "," + major + "," + minor + ")@(" + x + "," + y + ")";
    }
}
