/*
 * Tests the Samsung Health step upload against a local StudyServer. Before each test the
 * HealthDataStore readings and connection error are reset and a participant is signed up. addSteps
 * stores one step-count reading with fixed calorie, distance, speed and offset values. In the
 * first test, registration uploads an earlier reading and records the last sync time. A later
 * reading is then picked up by SHealthService, which must upload only steps newer than that sync.
 * The second test makes the connection fail with PLATFORM_NOT_INSTALLED and checks that
 * registration is cancelled and the connected flag stays false.
 */
package com.teltevia.android.web2rk.SamsungSHealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class SHealthServiceTest {

    private Context context;
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        // Clears readings and any connection error set earlier, so each test starts with an empty
        // store that connects normally.
        HealthDataStore.reset();
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        participant.signUp("shealth@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * time is epoch milliseconds; each call adds a separate reading rather than replacing one.
     */
    private static void addSteps(long time, int count) {
        Map<String, Object> reading = new HashMap<>();
        reading.put(HealthConstants.StepCount.START_TIME, time);
        reading.put(HealthConstants.StepCount.COUNT, count);
        reading.put(HealthConstants.StepCount.CALORIE, 20);
        reading.put(HealthConstants.StepCount.DISTANCE, 300);
        reading.put(HealthConstants.StepCount.SPEED, 1);
        reading.put(HealthConstants.StepCount.TIME_OFFSET, "UTC+0000");
        HealthDataStore.addReading(HealthConstants.StepCount.HEALTH_DATA_TYPE, reading);
    }

    private JSONArray counts() throws Exception {
        return participant.serverData().getJSONArray("steps_counts");
    }

    @Test
    public void afterRegistrationTheServiceUploadsTheStepsSinceTheLastSync() throws Exception {
        // 60000 ms puts this reading one minute in the past, before the sync time that
        // registration records.
        addSteps(System.currentTimeMillis() - 60000, 500);
        // registered as the Connect tab does (DeviceListViewControllerTest): today's steps are uploaded once
        Robolectric.buildActivity(SHealthRegisterActivity.class).setup();
        // A non-empty last sync time marks the point where registration finished its upload.
        StandIn.await(() -> !new SharedPrefMemory(context, 0, false).getStepsLastSyncTimeSHealth().isEmpty());

        // the service reads (before it disconnects) and uploads the steps since that sync
        addSteps(System.currentTimeMillis(), 200);
        // Builds the service, creates it and runs its intent handling at once, instead of waiting
        // for a real service start.
        Robolectric.buildIntentService(SHealthService.class, new Intent(context, SHealthService.class)).create().handleIntent();
        StandIn.await(() -> counts().length() == 2);
        // The second count is 200, not 700, so the reading that was already uploaded was not sent
        // again.
        assertEquals(200, counts().getJSONObject(1).getInt("steps"));
    }

    @Test
    public void anUnavailablePlatformCancelsTheRegistration() {
        // Every connection attempt now fails as if the platform were not installed.
        HealthDataStore.setConnectionError(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED, true));
        Activity register = Robolectric.buildActivity(SHealthRegisterActivity.class).setup().get();
        // Runs the posted connection failure callback, which sets the activity's result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        // The connected flag stays false, so the collectors later skip SHealthService for this
        // participant.
        assertTrue(!new SharedPrefMemory(context, 0, false).getIsSHealthConnected());
    }
}
