package com.pelrolin.nav.interfaces;

/** Stand-in for the SDK's map label; its place id matches the url of a POI. */
public interface ILabel {
    String getPlaceId();
}
