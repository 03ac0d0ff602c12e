/*
 * Signs up a participant on the study server before each test, then opens the dashboard on its
 * Connect tab and waits for the three device rows. Each test turns one source on with its row's
 * switch and checks the service that starts. It then runs that service by hand and feeds it
 * readings: step counter events, fused locations, or readings stored for the health data store.
 * Finally it checks the participant's server data or the request log. Two tests switch the source
 * off again and check the stop action and the cleared connected flag in SharedPrefMemory.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.ShadowFusedClient;
import com.teltevia.android.web2rk.NetworkCall.GpsService;
import com.teltevia.android.web2rk.NetworkCall.StepSensorService;
import com.teltevia.android.web2rk.SamsungSHealth.SHealthRegisterActivity;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListViewControllerTest {

    private Application context;
    /**
     * Signed up in setUp; its serverData is where the tests look for uploaded steps and
     * observations.
     */
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        participant.signUp("steps@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Rows are searched only among the list's child views after Participant.layout(list) and
     * matched by their device name text. If no child has that name, the test fails with an
     * AssertionError.
     */
    private SwitchCompat rowSwitch(RecyclerView list, String name) {
        Participant.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.devicename)).getText().toString().equals(name)) {
                return row.findViewById(R.id.device_switch);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void stepCounterCountsStepsUploadsThemAndStops() throws Exception {
        // what the app's WorkManagerInitializer does on a device
        WorkManager.initialize(context, new Configuration.Builder().build());
        Intent open = new Intent(context, DashboardControllerActivity.class).putExtra("DashboardStatus", "Connect");
        DashboardControllerActivity activity = Robolectric.buildActivity(DashboardControllerActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_list);
        // The switches are used only after the adapter exists and holds all three device rows.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        rowSwitch(list, "Step counter").performClick();
        Intent start = shadowOf(context).getNextStartedService();
        // Turning the step counter on starts a service with the action test.action.start.
        assertEquals("test.action.start", start.getAction());

        // The step counter feature and sensor are added before the service is created, so the
        // sensor manager has a step counter to offer it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        StepCounterService service = Robolectric.buildService(StepCounterService.class, start).create().startCommand(0, 1).get();
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        // Starting the service marks the step source as connected in preferences.
        assertTrue(spm.getGoogleFitConnected());
        // tapping the step counter's notification opens the dashboard's Connect tab
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        assertEquals("Connect", shadowOf(context).getNextStartedActivity().getStringExtra("DashboardStatus"));
        // the first reading sets the counter's baseline on the day of the last upload (now): nothing is sent
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // This first reading of 1000 becomes the baseline.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        // once the last upload lies on another day, the next reading sends the steps counted since
        spm.setStepsLastSyncTime("2026-01-01T08:00:00");
        spm.commit();
        // 1250 minus the 1000 baseline gives the 250 steps expected on the server.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1250}).build());

        StandIn.await(() -> participant.serverData().getJSONArray("steps_counts").length() == 1);
        assertEquals(250, participant.serverData().getJSONArray("steps_counts").getJSONObject(0).getInt("steps"));
        // After the upload, the locally kept step count goes back to 0.
        StandIn.await(() -> new SharedPrefMemory(context, 0, false).getSteps() == 0);

        rowSwitch(list, "Step counter").performClick();
        // Switching the row again sends test.action.stop and clears the connected flag.
        assertEquals("test.action.stop", shadowOf(context).getNextStartedService().getAction());
        assertFalse(new SharedPrefMemory(context, 0, false).getGoogleFitConnected());
    }

    /**
     * Builds a fused-provider Location with only its latitude and longitude set.
     */
    private static Location at(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void gpsRequestsTheStudysSettingsPostsLocationsAndStops() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent(context, DashboardControllerActivity.class).putExtra("DashboardStatus", "Connect");
        DashboardControllerActivity activity = Robolectric.buildActivity(DashboardControllerActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_list);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        rowSwitch(list, "Location").performClick();
        // study.json: best accuracy, 100 m, every 300 s
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, ShadowFusedClient.request.getPriority());
        assertEquals(100f, ShadowFusedClient.request.getSmallestDisplacement(), 0);
        // The study's 300 s interval arrives as 300000 ms.
        assertEquals(300000, ShadowFusedClient.request.getInterval());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals("START", start.getAction());
        // ShadowFusedClient.last is set before the service starts, so the first observation it
        // posts carries latitude 40.7411.
        ShadowFusedClient.last = at(40.7411, -73.9897);
        GpsService gps = Robolectric.buildService(GpsService.class, start).create().startCommand(0, 1).get();
        // the system refuses a foreground notification without a small icon
        assertNotNull(shadowOf(gps).getLastForegroundNotification().getSmallIcon());
        StandIn.await(() -> participant.serverData().getJSONArray("observations").length() == 1);
        assertEquals(40.7411, participant.serverData().getJSONArray("observations").getJSONObject(0).getDouble("location_lat"), 0);

        // Sending the stored PendingIntent with a location-result extra delivers an update the way
        // the fused provider would, and it must become a second observation.
        ShadowFusedClient.updates.send(context, 0, new Intent().putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(at(40.75, -73.98)))));
        StandIn.await(() -> participant.serverData().getJSONArray("observations").length() == 2);
        JSONObject update = participant.serverData().getJSONArray("observations").getJSONObject(1);
        // The updated latitude is read back as the string "40.75".
        assertEquals("40.75", update.getString("location_lat"));

        rowSwitch(list, "Location").performClick();
        // Switching off removes the update registration, which leaves ShadowFusedClient.updates
        // null.
        assertEquals(null, ShadowFusedClient.updates);
        assertEquals("STOP", shadowOf(context).getNextStartedService().getAction());
        assertFalse(new SharedPrefMemory(context, 0, false).getGPSConnected());
    }

    @Test
    public void samsungHealthRegistersReadsStepsAndHeartRateAndBothUploadersPostTheSteps() throws Exception {
        // The store is reset before the readings for this test are added.
        HealthDataStore.reset();
        Map<String, Object> steps = new HashMap<>();
        // One step reading: 700 steps starting a minute ago, with a UTC offset of zero.
        steps.put(HealthConstants.StepCount.START_TIME, System.currentTimeMillis() - 60000);
        steps.put(HealthConstants.StepCount.COUNT, 700);
        steps.put(HealthConstants.StepCount.TIME_OFFSET, "UTC+0000");
        HealthDataStore.addReading(HealthConstants.StepCount.HEALTH_DATA_TYPE, steps);
        // Two heart-rate readings, 70 and 80, each with a beat count of 1. Their mean, 75, is the
        // value the broadcast is expected to carry.
        for (int rate : new int[]{70, 80}) {
            Map<String, Object> heart = new HashMap<>();
            heart.put(HealthConstants.HeartRate.HEART_RATE, rate);
            heart.put(HealthConstants.HeartRate.HEART_BEAT_COUNT, 1);
            HealthDataStore.addReading(HealthConstants.HeartRate.HEALTH_DATA_TYPE, heart);
        }
        List<HashMap<String, String>> heartRates = new ArrayList<>();
        // Heart-rate maps arrive on the local SHEALTH_DATA_COUNT broadcast, and only intents with
        // a heart_rate extra are collected.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra("heart_rate")) heartRates.add((HashMap<String, String>) intent.getSerializableExtra("heart_rate"));
            }
        }, new IntentFilter("SHEALTH_DATA_COUNT"));
        Intent open = new Intent(context, DashboardControllerActivity.class).putExtra("DashboardStatus", "Connect");
        DashboardControllerActivity activity = Robolectric.buildActivity(DashboardControllerActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_list);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        rowSwitch(list, "Samsung Health").performClick();
        // The switch starts StepSensorService, which the test runs by hand. It also opens the
        // register screen, which is built next, and the looper is idled so its work completes.
        Robolectric.buildService(StepSensorService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        Intent register = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(SHealthRegisterActivity.class, register).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("75", heartRates.get(0).get("HeartRate"));
        // DataCountReporter posts the steps, and StepSensorService the list the reporter broadcasts
        StandIn.await(() -> Collections.frequency(StudyServer.requests(), "POST /gethealth/user/steps_counts/") == 2);
        // Both posts carry the same 700 steps, and the first stored entry is checked.
        assertEquals(700, participant.serverData().getJSONArray("steps_counts").getJSONObject(0).getInt("steps"));
    }
}
