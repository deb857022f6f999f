package com.pelrolin.interfaces;

import com.pelrolin.enums.LoadStatus;

/** Stand-in for the SDK's listener of a campus or facility load (called on the main thread). */
public interface ConfigsLoadListener {
    void onPreConfigsLoad(LoadStatus status);

    void onPostConfigsLoad(LoadStatus status);
}
