package com.pelrolin.enums;

/** Stand-in for the SDK's result of loading a campus or facility. */
public enum LoadStatus {
    OK, FAILED
}
