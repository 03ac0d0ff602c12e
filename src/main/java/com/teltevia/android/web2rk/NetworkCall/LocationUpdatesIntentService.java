/*
 * Processes location-update intents on the IntentService worker thread. It drops any intent that
 * is null or carries another action, extracts the LocationResult, saves its locations through
 * LocationResultClass, shows a notification and logs the saved text. Unlike the broadcast
 * receiver, it uploads nothing and applies no interval or distance checks.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationUpdatesIntentService extends IntentService {
    private static final String TAG = "LocationUpdatesService";
    /**
     * Same string as the receiver's ACTION_PROCESS_UPDATES, so either component accepts the same
     * request.
     */
    static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action" +
                    ".PROCESS_UPDATES";

    public LocationUpdatesIntentService() {
        // Name the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intentDoesntMatch(intent)) {
            return;
        }

        // Extract results from the Intent
        LocationResult result = LocationResult.extractResult(intent);

        // extractResult gives null when the intent holds no location result.
        if (result == null) {
            return;
        }

        List<Location> locations = result.getLocations();
        LocationResultClass locationResults = new LocationResultClass(this, locations);

        locationResults.saveResults();
        locationResults.showNotification();


        Log.i(TAG, LocationResultClass.getSavedLocationResult(this));
    }

    private boolean intentDoesntMatch(Intent intent) {
        return intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction());
    }
}
