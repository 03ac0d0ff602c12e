/*
 * Schedules the hourly BackgroundStep broadcast alarm and starts or stops GpsService. The
 * one-argument constructor schedules the alarm only if the IsAlarmSet preference is unset, then
 * records it. The two-argument constructor immediately sends GpsService a START or STOP action.
 * disableSteps cancels the alarm by rebuilding a PendingIntent that matches the one used in
 * setServerSync.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.teltevia.android.web2rk.utils.SharedPrefMemory;

public class Notifications {
    Context context;
    private Intent gpsIntent;
    SharedPrefMemory sharedPrefMemory;
    boolean allow_gps;
    public Notifications(Context _context){
        Log.i("Web2rk","Inside Notifications Class....");
        context=_context;
        sharedPrefMemory = new SharedPrefMemory(context,4,true);
        isServerSet();
    }
    public Notifications(Context _context, boolean gps_status){
        Log.i("Web2rk","Inside Notifications Class for setting gps calls....");
        context=_context;
        sharedPrefMemory = new SharedPrefMemory(context,4,true);
        allow_gps = gps_status;
        setServerSyncGps();
    }

    private void isServerSet(){

        // The persisted flag keeps repeated constructions from rescheduling; it is set only after
        // the alarm call returns.
        if(!sharedPrefMemory.getIsAlarmSet()){
            setServerSync();
            sharedPrefMemory.setIsAlarmSet(true);
            sharedPrefMemory.commit();
        }
    }

    private void isServerSetForGps(){

        if(!sharedPrefMemory.getIsGpsAlarmSet()){
            setServerSyncGps();
            sharedPrefMemory.setIsGpsAlarmSet(true);
            sharedPrefMemory.commit();
        }
    }

    public void setServerSync() {
        Log.i("Web2rk","Inside Notifications Class and setting Alarm service....");
        AlarmManager AlarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, BackgroundStep.class);
        //broadcast sent to BackgroundStep each time the alarm goes off
        PendingIntent pintent = PendingIntent.getBroadcast(context, 1, intentAlarm, 0);

        // repeats every hour
        AlarmService.setRepeating(AlarmManager.RTC_WAKEUP, 5000, 3600000L, pintent);
    }

    public void setServerSyncGps(){
        //Calling start and stop service
        gpsIntent = new Intent(context, GpsService.class);
        // The action comes from the stored IsGpsAlarmSet flag: unset sends STOP and set sends
        // START.
        if(!sharedPrefMemory.getIsGpsAlarmSet()){
            gpsIntent.setAction("STOP");
        }
        else{
            gpsIntent.setAction("START");
        }
        Log.i("Web2rk","Inside Notifications Class and setting GPS Alarm service....");
        // From Android O, a background start must use startForegroundService, and the started
        // service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(gpsIntent);
        } else {
            context.startService(gpsIntent);
        }
    }

    public void disableSteps(){
        Intent intent = new Intent(context, BackgroundStep.class);
        // The same component and request code 1 as in setServerSync make this PendingIntent match
        // the scheduled one, so cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

}
