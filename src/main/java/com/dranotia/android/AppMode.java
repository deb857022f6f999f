package com.dranotia.android;

/**
 * Whether the host app is in the foreground or the background.
 */
public enum AppMode {
    FOREGROUND,
    BACKGROUND
}
