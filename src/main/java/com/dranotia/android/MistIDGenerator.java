package com.dranotia.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's Mist id: a random UUID made once per install and kept in the app's preferences.
 */
public class MistIDGenerator {
    private static String mistUUID;

    public static synchronized String getMistUUID(Context context) {
        if (mistUUID == null) {
            if (context == null) {
                return UUID.randomUUID().toString();
            }
            SharedPreferences preferences = context.getSharedPreferences("mist_sdk", Context.MODE_PRIVATE);
            mistUUID = preferences.getString("mist_uuid", null);
            if (mistUUID == null) {
                mistUUID = UUID.randomUUID().toString();
                preferences.edit().putString("mist_uuid", mistUUID).apply();
            }
        }
        return mistUUID;
    }
}
