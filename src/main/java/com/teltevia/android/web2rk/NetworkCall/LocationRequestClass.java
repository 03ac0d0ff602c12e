/*
 * Persists and reads one flag in the default SharedPreferences that records whether location
 * updates are being requested.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;
import android.preference.PreferenceManager;

public class LocationRequestClass {
    public final static String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so
     * getRequesting sees the new value immediately.
     */
    public static void setRequest(Context context,boolean requesting){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_LOCATION_UPDATES_REQUESTED,requesting)
                .apply();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean getRequesting(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_REQUESTED,false);
    }
}
