package com.pelrolin.enums;

/** Stand-in for the SDK's result of a project configuration update. */
public enum ResUpdateStatus {
    OK, FAILED
}
