package com.teltevia.android.web2rk;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's fused location service (Google Play services), which Robolectric lacks:
 * keeps the app's location request and the PendingIntent that locations are sent to, and hands out
 * the last location set here. Registered for every run in robolectric.properties.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedClient {
    public static LocationRequest request;
    public static PendingIntent updates;
    public static Location last;

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest r, PendingIntent p) {
        request = r;
        updates = p;
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(PendingIntent p) {
        if (p.equals(updates)) {
            updates = null;
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(last);
    }

    @Resetter
    public static void reset() {
        request = null;
        updates = null;
        last = null;
    }
}
