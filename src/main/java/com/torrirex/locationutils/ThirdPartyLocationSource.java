package com.torrirex.locationutils;

/** A location source outside the app (a positioning vendor's) that LocationFinder can hand out. */
public interface ThirdPartyLocationSource {
}
