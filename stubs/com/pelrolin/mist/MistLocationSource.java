package com.pelrolin.mist;

import android.content.Context;

import com.torrirex.locationutils.ThirdPartyLocationSource;

/**
 * Stand-in for the SDK's adapter to the location vendor's cloud: it keeps the send and rest
 * durations (minutes, foreground and background) and whether fixes snap to the route network.
 */
public class MistLocationSource implements ThirdPartyLocationSource {

    private static MistLocationSource instance;

    private double backgroundSendDuartion = 1, backgroundRestDuartion = 4, foregroundSendDuartion = 1, foregroundRestDuartion = 0;
    private boolean snapLocationToGis = false;
    private Context context;

    public static synchronized MistLocationSource getInstance() {
        if (instance == null) {
            instance = new MistLocationSource();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setSnapLocationToGis(boolean snap) {
        snapLocationToGis = snap;
    }

    public double getBackgroundSendDuartion() {
        return backgroundSendDuartion;
    }

    public void setBackgroundSendDuartion(double v) {
        backgroundSendDuartion = v;
    }

    public double getBackgroundRestDuartion() {
        return backgroundRestDuartion;
    }

    public void setBackgroundRestDuartion(double v) {
        backgroundRestDuartion = v;
    }

    public double getForegroundSendDuartion() {
        return foregroundSendDuartion;
    }

    public void setForegroundSendDuartion(double v) {
        foregroundSendDuartion = v;
    }

    public double getForegroundRestDuartion() {
        return foregroundRestDuartion;
    }

    public void setForegroundRestDuartion(double v) {
        foregroundRestDuartion = v;
    }
}
