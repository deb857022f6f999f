package com.dranotia.android;

import java.util.UUID;

/**
 * A region to range virtual beacons in: a UUID, and optionally a major and minor (null matches any).
 */
public class MSTBeaconRegion {
    public final UUID uuid;
    public final Integer major;
    public final Integer minor;

    public MSTBeaconRegion(UUID uuid, Integer major, Integer minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    boolean matches(MSTVirtualBeacon beacon) {
        return (uuid == null || uuid.equals(beacon.uuid)) && (major == null || major == beacon.major)
                && (minor == null || minor == beacon.minor);
    }
}
