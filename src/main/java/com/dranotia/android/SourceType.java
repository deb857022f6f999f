package com.dranotia.android;

/**
 * Where a location given to onLocationUpdated comes from: the OS, or the Mist cloud answering in
 * time, late, or with an unknown lag.
 */
public enum SourceType {
    OS,
    MIST,
    MISTLAGGY,
    MISTUNKNOWNLAG
}
