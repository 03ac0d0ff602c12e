/*
 * Exercises the background collectors against a local StudyServer, with a participant signed up
 * before each test so uploads have an owner. The first test wraps one Location in a LocationResult
 * inside an ACTION_PROCESS_UPDATES intent and passes it to LocationUpdatesBroadcastReceiver. It
 * then waits until the server holds exactly one observation with those coordinates and the
 * GPS-called flag is set. The second test stores the collector flags, sends the boot broadcast and
 * checks that an alarm is scheduled, location updates are requested and GpsService and
 * StepCounterService are started in that order. It then checks that BackgroundStep starts
 * StepCounterService and SHealthService.
 */
package com.teltevia.android.web2rk.NetworkCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.teltevia.android.web2rk.SamsungSHealth.SHealthService;
import com.teltevia.android.web2rk.ShadowFusedClient;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.Connect.StepCounterService;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import studyserver.StudyServer;

/**
 * The background collectors: location batches posted as the study's location survey, the reboot
 * and hourly broadcasts restarting what the participant turned on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {

    private Application context;
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        // Uploads need a signed-up participant; participant.serverData() later reads what the
        // server holds for this account.
        participant.signUp("gps@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void aLocationBatchReachesTheServer() throws Exception {
        Location here = new Location("fused");
        here.setLatitude(40.7411);
        here.setLongitude(-73.9897);
        Intent update = new Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // The batch travels as a LocationResult extra, the way fused location updates reach the
        // receiver through a PendingIntent.
        update.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(here)));
        new LocationUpdatesBroadcastReceiver().onReceive(context, update);

        // The upload is asynchronous, so the test waits for it; expecting exactly one observation
        // also catches a duplicate post.
        StandIn.await(() -> participant.serverData().getJSONArray("observations").length() == 1);
        JSONObject observation = participant.serverData().getJSONArray("observations").getJSONObject(0);
        // Coordinates are compared as strings, so the stored value must keep these exact digits.
        assertEquals("40.7411", observation.getString("location_lat"));
        assertEquals("-73.9897", observation.getString("location_lng"));
        // The GPS-called flag is checked after the upload, in a separate wait, so the test does
        // not depend on when it is written.
        StandIn.await(() -> new SharedPrefMemory(context, 0, false).isGPSCalled());
    }

    @Test
    public void rebootAndTheHourlyAlarmRestartTheCollectors() {
        // Grants fine location so the boot path can register for location updates, which is
        // checked through ShadowFusedClient.updates.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        spm.setIsAlarmSet(true);
        spm.setIsGpsAlarmSet(true);
        spm.setGoogleFitConnected(true);
        spm.setIsSHealthConnected(true);
        // Commits before the broadcast, so the receivers read the flags just set.
        spm.commit();

        new BootCompleteReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // A non-null PendingIntent shows the boot path requested fused location updates.
        assertNotNull(ShadowFusedClient.updates);
        // getNextStartedService removes entries in start order, so GpsService must start before
        // StepCounterService.
        assertEquals(GpsService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        Intent steps = shadowOf(context).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), steps.getComponent().getClassName());
        assertEquals("test.action.start", steps.getAction());

        // The hourly broadcast restarts only the step collectors, with StepCounterService started
        // before SHealthService.
        new BackgroundStep().onReceive(context, new Intent());
        assertEquals(StepCounterService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(SHealthService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
