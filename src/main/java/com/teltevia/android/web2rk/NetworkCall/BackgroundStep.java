/*
 * Broadcast receiver that, on each broadcast, starts the step-collection services whose connection
 * flags are set in SharedPrefMemory.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.teltevia.android.web2rk.SamsungSHealth.SHealthService;
import com.teltevia.android.web2rk.dashboard.Connect.StepCounterService;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

public class BackgroundStep extends BroadcastReceiver {

    Context context;
    @Override
    public void onReceive(Context contt, Intent intent) {
        Log.i("Web2rk","Background  server service being called..");
        // Stored so checkConnectedServices can reach it; it is replaced on every broadcast.
        context=contt;
        checkConnectedServices();
    }

    /**
     * Each source is checked on its own, so one broadcast may start both services, or neither if
     * no flag is set.
     */
    private void checkConnectedServices() {
        SharedPrefMemory memory=new SharedPrefMemory(context,4,true);
        if(memory.getGoogleFitConnected()) {
            Intent stepCounterService = new Intent(context, StepCounterService.class);
            stepCounterService.setAction("test.action.start");
            // From Android O the service must be launched with startForegroundService, and the
            // started service must then call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(stepCounterService);
            }
            else {
                context.startService(stepCounterService);
            }
        }

        if(memory.getIsSHealthConnected()){
            Intent intent=new Intent(context,SHealthService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else{
                context.startService(intent);
            }
        }
    }
}
