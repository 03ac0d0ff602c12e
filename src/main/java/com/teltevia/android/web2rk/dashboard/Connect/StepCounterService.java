/*
 * Runs a foreground service that counts steps from the hardware step-counter sensor. A
 * "test.action.start" intent posts the notification and registers for sensor events. A
 * "test.action.stop" intent clears the saved sensor baseline and stops the service. Each sensor
 * event turns the sensor's cumulative reading into a delta from the last saved reading, adds it to
 * the total stored in SharedPrefMemory and mirrored in the static numofSteps, and reposts the
 * notification. It also enqueues a SyncStepData work request when today's date differs from the
 * date returned by TimeStamps.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.teltevia.android.web2rk.GoogleFitModule.TimeStamps;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StepCounterService extends Service implements SensorEventListener {

    /**
     * Static, so the value outlives the service instance. onSensorChanged reloads it from
     * SharedPrefMemory on every event.
     */
    public static int numofSteps;

    private SensorManager sensorManager;
    private Sensor accel;

    private NotificationManager mNotificationManager;

    private SharedPrefMemory sharedPrefMemory;

    SimpleDateFormat formatterDate;

    public static int prevstep;

    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPrefMemory = new SharedPrefMemory(getApplicationContext(), 4, true);

        // Only a positive stored total overwrites the static value, so a stored 0 keeps whatever
        // the static already held.
        if (sharedPrefMemory.getSteps() > 0)
            numofSteps = sharedPrefMemory.getSteps();

        formatterDate = new SimpleDateFormat("yyyy-MM-dd");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        Log.i("Web2rk", "Creating Step service No of Steps " + numofSteps);
        Log.i("Web2rk", "Getting Past Steps No of Steps " + sharedPrefMemory.getlastcountSteps());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Any action other than the two below does nothing beyond returning.
        switch (intent.getAction()) {

            case "test.action.start":
                connect();
                break;
            case "test.action.stop":
                stopForeground(true);
                // Zeroing the baseline makes the first event after the next start use its own
                // reading as the baseline, so steps taken while stopped are not added.
                sharedPrefMemory.setlastrebootSteps(0);
                sharedPrefMemory.commit();
                stopSelf();
                break;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so sensor events stop once the service is gone.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private void connect() {

        // Fixed id 123 makes every later call replace this one notification. It is shown first,
        // as a service started with startForegroundService must be, and the service stops
        // again when there is no sensor.
        startForeground(123, prepareNotification());
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            // Step counter are present
            accel = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // SENSOR_DELAY_FASTEST delivers events as often as the sensor allows, and each event
            // writes to SharedPrefMemory.
            sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);

            sharedPrefMemory.setGoogleFitConnected(true);
            sharedPrefMemory.commit();

        } else {
            Toast.makeText(this.getApplicationContext(), "Required Sensor not found", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        int pastsavedSteps;

        Sensor mSensor = event.sensor;
        if (mSensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The step counter reports a cumulative float count since the device booted, truncated
            // here to int.
            int countstep = (int) event.values[0];

            // The running total is reread from storage on every event, so storage is the source of
            // truth.
            numofSteps = sharedPrefMemory.getSteps();

            if (numofSteps < 0)
                numofSteps = 0;

            pastsavedSteps = sharedPrefMemory.getlastrebootSteps();

            // A reading of 0 means the sensor count has reset, so the old baseline is dropped.
            if (countstep == 0)
                pastsavedSteps = 0;

            // With no baseline, this event yields a delta of 0 and only establishes the baseline.
            if (pastsavedSteps == 0) {
                pastsavedSteps = countstep;
            }

            int stepsBetweenLastCall;

            // For example, a baseline of 1500 and a reading of 1520 add 20. A reading below the
            // baseline, such as 30 against 1520, gives a negative delta and adds nothing.
            stepsBetweenLastCall = countstep - pastsavedSteps;

            if (stepsBetweenLastCall > 0)
                numofSteps = numofSteps + stepsBetweenLastCall;
            else
                numofSteps = numofSteps + 0;


            sharedPrefMemory.setSteps(numofSteps);

            // The baseline always moves to the current reading, so a later reading of 45 after
            // that 30 adds 15.
            sharedPrefMemory.setlastrebootSteps(countstep);
            sharedPrefMemory.commit();


            Date date = new Date();
            String pastdate = new TimeStamps(this).start();
            Date pastSyndate = null;
            Date currentSyncdate;

            try {
                // Both dates go through the yyyy-MM-dd pattern, so the comparison is by calendar
                // day only. An unparsable date is caught and no sync is queued.
                pastSyndate = formatterDate.parse(pastdate);
                currentSyncdate = formatterDate.parse(formatterDate.format(date));

                // Every event that arrives while the dates differ enqueues another one-time
                // request.
                if (!currentSyncdate.equals(pastSyndate)) {
                    OneTimeWorkRequest uploadWorkRequest =
                            new OneTimeWorkRequest.Builder(SyncStepData.class)
                                    .build();
                    WorkManager.getInstance().enqueue(uploadWorkRequest);
                    Log.d("Web2rk", "Different Time in Service");

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reposting with the same id 123 replaces the existing notification with the new
            // total.
            startForeground(123, prepareNotification());
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private Notification prepareNotification() {
        //Notification channel id for Oreo and beyond mobile devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only on the first call; later calls find it already
            // registered.
            if (mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                        "Notification Name",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }

        }

        // Tapping the notification opens DashboardControllerActivity in a fresh task, with the
        // DashboardStatus extra set to "Connect".
        Intent stopSelf = new Intent(this, DashboardControllerActivity.class);

        stopSelf.putExtra("DashboardStatus", "Connect");

        stopSelf.setAction("test.action.main");
        stopSelf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pStopSelf = PendingIntent.getActivity(
                this,
                0,
                stopSelf,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.steps_notification);
        // The text is the label, a space, then the total, for example the label followed by "
        // 250".
        remoteViews.setTextViewText(R.id.notify_text, getResources().getString(R.string.totalnofsteps) + ' ' + numofSteps);

        NotificationCompat.Builder notificationBuilder;

        // From Android O onward the builder needs the channel id, and older versions use the
        // constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // setOnlyAlertOnce keeps the frequent reposts from sounding or vibrating after the first
        // one.
        notificationBuilder
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.web2rk_launcher)
                .setCategory("service")
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pStopSelf)
                .setContentText("" + numofSteps);

        // Public visibility shows the full content on the lock screen on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        return notificationBuilder.build();


    }
}
