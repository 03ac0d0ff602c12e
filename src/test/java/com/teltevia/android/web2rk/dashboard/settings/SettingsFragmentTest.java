package com.teltevia.android.web2rk.dashboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.teltevia.android.researchdroid.passcode.PasscodeMainActivity;
import com.teltevia.android.web2rk.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Application context;
    private Participant participant;
    private DashboardControllerActivity activity;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        participant.signUp("settings@example.org");
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        activity.findViewById(R.id.settings_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    private SharedPrefMemory prefs() {
        return new SharedPrefMemory(context, 0, false);
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheDataAndSwitchesRemindersAndTheLock() throws Exception {
        activity.findViewById(R.id.txtDownload).performClick();
        Participant.await(() -> !prefs().getDataFilePath().isEmpty());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(prefs().getDataFilePath()).toPath())));
        assertEquals("settings@example.org", data.getJSONObject("participant").getString("email"));
        assertFalse(prefs().getDataDownloadedDate().isEmpty());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SwitchCompat reminders = activity.findViewById(R.id.notification_switch);
        reminders.setChecked(true);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(prefs().getIsNotificationButtonChecked());
        reminders.setChecked(false);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(prefs().getIsAlarmSet());

        ((SwitchCompat) activity.findViewById(R.id.passcode_switch)).setChecked(true);
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeMainActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void optingOutStopsTheStudyAtTheServerAndResetForgetsTheParticipant() throws Exception {
        activity.findViewById(R.id.optOutLink).performClick();
        confirm();
        Participant.await(() -> prefs().getIsOptedout());
        assertFalse(prefs().getOptoutDate().isEmpty());
        assertEquals("participant_opted_out", participant.serverData().getString("error"));

        activity.findViewById(R.id.txtReset).performClick();
        confirm();
        assertEquals("", prefs().getPaticipantId());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
