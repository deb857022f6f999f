package com.pelrolin.interfaces;

import android.view.View;

/** Stand-in for the SDK's listener of the app's own markers on the map (taps and bubbles). */
public interface PelrolinCustomMarkersListener {
    void onCustomMarkerClick(ICustomMarker customMarker);

    void onCustomMarkerBubbleClick(ICustomMarker customMarker);

    View aboutToOpenCustomMarkerBubble(ICustomMarker customMarker);
}
