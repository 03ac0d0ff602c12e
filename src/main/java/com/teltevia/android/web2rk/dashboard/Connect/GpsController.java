/*
 * Starts and stops background location updates from the fused location provider, which are
 * delivered as broadcasts to LocationUpdatesBroadcastReceiver, and records the on/off state in
 * SharedPrefMemory. OnGps runs only when fine location permission is granted. It marks GPS as
 * connected, builds the request from the stored accuracy, distance filter and refresh interval,
 * and registers it. OffGps clears the GPS flags, resets the previous latitude and longitude to "0"
 * and removes the updates. Both paths use getPendingIntent, which builds an equal intent each
 * time, so removal matches the earlier registration.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.teltevia.android.web2rk.NetworkCall.LocationRequestClass;
import com.teltevia.android.web2rk.NetworkCall.LocationUpdatesBroadcastReceiver;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GpsController {
    FusedLocationProviderClient fusedLocationClient;
    LocationRequest mLocationRequest;
    Context mContext;
    SharedPrefMemory sharedPrefMemory;
    /**
     * Both values are set by createLocationRequest. If the stored accuracy is none of the three
     * known strings, priority keeps its previous value.
     */
    int priority,
            distFilter;

    LocationManager locationManager;

    public GpsController(Context mContext) {
        this.mContext = mContext;
        sharedPrefMemory = new SharedPrefMemory(mContext, 4, true);
        // One LocationRequest object is reused, and each createLocationRequest call mutates it in
        // place.
        mLocationRequest = new LocationRequest();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }


    public void OnGps() {

        // Without the permission, OnGps changes no stored state and requests nothing.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setupGPs();
        }
    }

    private void setupGPs() {
        sharedPrefMemory.setGPSConnected(true);
        sharedPrefMemory.setStartGPSTime(System.currentTimeMillis());
        sharedPrefMemory.setIsGpsAlarmSet(true);
        sharedPrefMemory.setRefreshPage(true);

        // The flags are committed before updates are requested, so they persist even if the
        // request fails.
        sharedPrefMemory.commit();

        // This order is required: requestLocationUpdates passes mLocationRequest as it stands, so
        // the request must be built first.
        createLocationRequest();
        requestLocationUpdates();
    }


    public void OffGps() {
        sharedPrefMemory.setGPSConnected(false);
        sharedPrefMemory.setIsAlarmSet(false);
        sharedPrefMemory.setIsGpsAlarmSet(false);
        sharedPrefMemory.setGPSCalled(false);
        sharedPrefMemory.setRefreshPage(true);
        sharedPrefMemory.setPrevLat("0");
        sharedPrefMemory.setPrevLon("0");
        sharedPrefMemory.commit();

        removeLocationUpdates();
    }


    public void removeLocationUpdates() {
        Log.i("Web2rk", "Removing location updates");
        LocationRequestClass.setRequest(mContext, false);
        // Removal finds the registration because getPendingIntent yields an equal PendingIntent
        // (same receiver, action and request code 0).
        fusedLocationClient.removeLocationUpdates(getPendingIntent());
        sharedPrefMemory.setLocationUpdate(false);

        sharedPrefMemory.commit();
    }

    public void createLocationRequest() {
        String distancefilter = sharedPrefMemory.getDistanceFilter();
        String desiredaccuracy = sharedPrefMemory.getDesiredAccuracy();

        // Maps "best", "medium" and "low" to high, balanced and low-power priority.
        if (desiredaccuracy.equals("best"))
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        else if (desiredaccuracy.equals("medium"))
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        else if (desiredaccuracy.equals("low"))
            priority = LocationRequest.PRIORITY_LOW_POWER;

        mLocationRequest.setPriority(priority);


        // Converts the stored filter name to metres, and any unknown name falls back to 10.
        switch (distancefilter) {
            case "nearest_ten_meters":
                distFilter = 10;
                break;
            case "hunderedMeters":
                distFilter = 100;
                break;
            case "mile":
                distFilter = 1609; //one mile to metres
                break;
            case "twoMiles":
                // Two miles is 2 × 1609 metres.
                distFilter = 3218;
                break;
            default:
                distFilter = 10;
                break;
        }

        // The refresh interval is stored as a string of seconds, so "60" becomes 60000 ms; a
        // non-numeric value throws NumberFormatException.
        mLocationRequest.setInterval(Long.parseLong(sharedPrefMemory.getRefreshInterval()) * 1000);
        // The distance filter is applied only on API 26 and later, so older devices are limited
        // only by the interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLocationRequest.setSmallestDisplacement(distFilter);
        }
    }


    public void requestLocationUpdates() {

        try {
            Log.i("Web2rk", "Starting location updates");

            LocationRequestClass.setRequest(mContext, true);
            fusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
            sharedPrefMemory.setLocationUpdate(true);

        } catch (SecurityException e) {
            LocationRequestClass.setRequest(mContext, false);
            sharedPrefMemory.setLocationUpdate(false);
            e.printStackTrace();
        }
        // The commit runs on both the success path and the exception path.
        sharedPrefMemory.commit();

    }

    public PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES");
        // With FLAG_UPDATE_CURRENT and request code 0, repeated calls return the same
        // PendingIntent rather than creating new ones.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
