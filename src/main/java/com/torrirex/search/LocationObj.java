package com.torrirex.search;

/** A place the media player follows. */
public class LocationObj extends BaseLocationObj {
}
