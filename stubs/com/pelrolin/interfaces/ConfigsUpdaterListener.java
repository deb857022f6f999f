package com.pelrolin.interfaces;

import com.pelrolin.enums.ResUpdateStatus;

/** Stand-in for the SDK's listener of the project configuration update (called on the main thread). */
public interface ConfigsUpdaterListener {
    void onPreConfigsInit();

    void onPostConfigsInit(ResUpdateStatus status);

    void onPreConfigsDownload();

    void onPostConfigsDownload(ResUpdateStatus status);
}
