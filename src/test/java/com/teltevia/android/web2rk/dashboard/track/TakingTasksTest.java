/*
 * Runs the Track tab's task flow against a StudyServer started fresh for each test. setUp signs a
 * participant up and builds the dashboard. It waits for the three server surveys and a 0% progress
 * ring, stores two medications and opens the task screen. Each test takes one due item (a survey
 * form, the tapping task or the medication log) or backs out of one. It then runs the requested
 * sync directly and checks the observations the server holds and the Track timeline. The helpers
 * chain: open returns the intent a row started, sync checks and runs the requested sync, and
 * syncAndReturn goes back and checks the timeline.
 */
package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTasksActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationModel;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationSurveyFragment;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.sync.RKSyncAdapter;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import studyserver.StudyServer;

/** From the Track tab: Go to tasks, take what is due, send it to the stand-in, see it done on the timeline. */
@RunWith(RobolectricTestRunner.class)
public class TakingTasksTest {
    /**
     * Kept so a test can recreate the activity and then take the new instance from it.
     */
    private ActivityController<DashboardControllerActivity> controller;
    private DashboardControllerActivity activity;
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        participant = new Participant(RuntimeEnvironment.getApplication());
        participant.signUp("tasks@example.org");
        controller = Robolectric.buildActivity(DashboardControllerActivity.class).setup();
        activity = controller.get();
        // the stand-in's surveys: the daily check-in (4), the medication survey (1540) and the weekly tapping task (5)
        StandIn.await(() -> DashboardControllerActivity.surveyactiveList.size() == 3 && ring().equals("0%"));
        // two medications added (as in MedicationAddFragmentTest)
        ArrayList<MedicationModel> medications = new ArrayList<>();
        for (String name : new String[]{"Aspirin", "Metformin"}) {
            medications.add(new MedicationModel(name, "1 tablet,Daily", "01-01-2026"));
            medications.get(medications.size() - 1).setId("61", "62,63");
        }
        SharedPrefMemory prefs = new SharedPrefMemory(RuntimeEnvironment.getApplication(), 4, true);
        // The medications are written as Gson JSON to SharedPrefMemory before the task screen is
        // opened.
        prefs.setMedicationList(new Gson().toJson(medications));
        prefs.commit();
        activity.findViewById(R.id.gotoTaskScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    private String ring() {
        View ring = activity.findViewById(R.id.progress_textnumber);
        // Returns an empty string while the ring view is absent or the progress bar is visible, so
        // a wait for a percentage cannot match the loading state.
        return ring == null || activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE
                ? "" : ((TextView) ring).getText().toString();
    }

    /**
     * Lays the list out so its rows exist, clicks one row and returns the activity it started for
     * a result. The result is null if the row started none.
     */
    private ShadowActivity.IntentForResult open(int list, int row) {
        RecyclerView rows = activity.findViewById(list);
        Participant.layout(rows);
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Fragment shown() {
        // The fragment currently shown in container_frame, which changes as the tests move between
        // screens.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    /** The sync the app asked for, run as the system runs it: what the stand-in then holds. */
    private JSONArray sync(int surveyId, int observations) throws Exception {
        Account account = RKSyncAdapter.getSyncAccount(activity);
        // Checks that the app asked for a sync for this survey before running the adapter itself.
        // The adapter then gets an empty Bundle and the wait polls the content provider until no
        // row has is_synced "0".
        assertEquals(surveyId, ShadowContentResolver.getStatus(account, SurveyContract.AUTHORITY).syncExtras.getInt("survey_id"));
        new RKSyncAdapter(activity, true).onPerformSync(account, new Bundle(), SurveyContract.AUTHORITY, null, new SyncResult());
        StandIn.await(() -> {
            Cursor c = activity.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI, null, "is_synced=?", new String[]{"0"}, null);
            boolean synced = c.getCount() == 0;
            c.close();
            return synced;
        });
        JSONArray sent = participant.serverData().getJSONArray("observations");
        // The server must then hold exactly this many observations, with the first one belonging
        // to the survey.
        assertEquals(observations, sent.length());
        assertEquals(surveyId, sent.getJSONObject(0).getInt("survey_id"));
        return sent;
    }

    /** Sent, then back on the Track tab the timeline shows it done. */
    private void syncAndReturn(int surveyId, int observations) throws Exception {
        sync(surveyId, observations);
        // Back returns to the Track tab. The ring must reach 50% before the timeline is read.
        activity.onBackPressed();
        StandIn.await(() -> ring().equals("50%"));
        DataDetailFragment track = (DataDetailFragment) shown();
        // The first timeline day must show the taken item, read from its survey list, or from its
        // active task list when no survey is listed.
        assertEquals(surveyId, track.getMainListofItems().get(0).getSurveyList().isEmpty()
                ? track.getMainListofItems().get(0).getActiveTaskList().get(0).getId()
                : track.getMainListofItems().get(0).getSurveyList().get(0).getId());
    }

    @Test
    public void takingTheDueSurveySendsItAndTheTimelineShowsItDone() throws Exception {
        ShadowActivity.IntentForResult form = open(R.id.survey_list_view, 0);
        // A form result with answers to questions 41 and 42, which is why survey 4 expects two
        // observations.
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("json_data",
                "{\"41\":{\"type\":\"int\",\"value\":7},\"42\":{\"type\":\"String\",\"value\":\"Well\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        syncAndReturn(4, 2);
    }

    @Test
    public void takingTheDueTaskSendsItsResultAndTheTimelineShowsItDone() throws Exception {
        ShadowActivity.IntentForResult started = open(R.id.activetask_list_view, 0);
        ActiveTasksActivity task = Robolectric.buildActivity(ActiveTasksActivity.class, started.intent).setup().get();
        // Three taps, then six seconds of main-looper time, let the task finish and set its
        // result. The task's own result code and intent are handed back to the dashboard.
        for (int i = 0; i < 3; i++) task.findViewById(com.teltevia.android.researchdroid.R.id.push_button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(activity).receiveResult(started.intent, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        syncAndReturn(5, 1);
    }

    @Test
    public void backingOutOfATaskLeavesItDue() throws Exception {
        // a second step, so back on the first one leaves the task (back on the last step is ignored)
        ((TrackScreen) shown()).activeTaskList.get(0).getQuestions().put(new JSONObject("{\"screenType\":\"at_instruction\",\"title\":\"Done\"}"));
        ShadowActivity.IntentForResult started = open(R.id.activetask_list_view, 0);
        ActiveTasksActivity task = Robolectric.buildActivity(ActiveTasksActivity.class, started.intent).setup().get();
        task.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.activetask_list_view);
        Participant.layout(rows);
        // The row stays enabled, meaning the task is still due after backing out.
        assertTrue(rows.getChildAt(0).isEnabled());
    }

    @Test
    public void theMedicationLogSendsTheMedicationsTaken() throws Exception {
        // Row 1 of the survey list opens the medication log in the container instead of starting
        // an activity, so the returned intent is not used.
        open(R.id.survey_list_view, 1);
        RecyclerView list = shown().requireView().findViewById(R.id.list_medication);
        Participant.layout(list);
        list.getChildAt(0).findViewById(R.id.ch_medication).performClick();
        list.getChildAt(1).findViewById(R.id.ch_medication).performClick();
        shown().requireView().findViewById(R.id.form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof TrackScreen);
        // Submitting both ticked medications returns to TrackScreen and sends two observations for
        // survey 1540. Their str_value fields hold the names in list order.
        JSONArray sent = sync(1540, 2);
        assertEquals("Aspirin", sent.getJSONObject(0).getString("str_value"));
        assertEquals("Metformin", sent.getJSONObject(1).getString("str_value"));
    }

    @Test
    public void theMedicationLogSurvivesTheActivityBeingRecreated() {
        open(R.id.survey_list_view, 1);
        // After recreate the old activity is gone, so the new one is fetched from the controller
        // before checking that the medication log is still shown.
        controller.recreate();
        activity = controller.get();
        assertTrue(shown() instanceof MedicationSurveyFragment);
    }
}
