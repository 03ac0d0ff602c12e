/*
 * On a broadcast, sets up the app's scheduled work again from stored flags: the server sync
 * through Notifications, the GPS controller, and the step counter when Google Fit is connected.
 * onReceive fills the fields that setNotifications reads, so setNotifications can only run after
 * it.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.teltevia.android.web2rk.dashboard.Connect.DeviceListViewController;
import com.teltevia.android.web2rk.dashboard.Connect.GpsController;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class BootCompleteReceiver extends BroadcastReceiver {

    int distFilter;
    int priority;
    LocationManager locationManager;
    Context contt;
    SharedPrefMemory sharedPrefMemory;
    private LocationRequest mLocationRequest;
    FusedLocationProviderClient fusedLocationClient;
    @Override
    public void onReceive(Context context, Intent intent) {
        contt=context;
        Log.i("Web2rk","Boot complete receiver triggered");
        // locationManager and sharedPrefMemory are both read in setNotifications; calling that
        // method before onReceive has set them throws NullPointerException.
        locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        mLocationRequest=new LocationRequest();
        fusedLocationClient= LocationServices.getFusedLocationProviderClient(context);
        sharedPrefMemory=new SharedPrefMemory(contt,4,false);
        setNotifications();
    }

    public void setNotifications(){
        Notifications noti=new Notifications(contt);
        if(sharedPrefMemory.getIsAlarmSet()) {
            noti.setServerSync();
        }

        // Read before the GPS check so the current GPS provider state is the value passed to
        // Notifications.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(sharedPrefMemory.getIsGpsAlarmSet()){
            Log.i("Web2rk","Gps is Enabled");
            GpsController gps=new GpsController(contt);
            gps.OnGps();
            noti=new Notifications(contt,gps_enabled);
        }
        // Independent of the two checks above; any combination of the three flags may be set, and
        // each acts separately.
        if(sharedPrefMemory.getGoogleFitConnected()){
            DeviceListViewController.stepCounter("Start",contt);
        }
    }
}
