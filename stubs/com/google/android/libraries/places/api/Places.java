// Stand-in for the Google Places SDK (com.google.android.libraries.places:places, not served): search through the platform Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }
}
