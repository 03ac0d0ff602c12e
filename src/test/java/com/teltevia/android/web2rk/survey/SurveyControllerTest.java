package com.teltevia.android.web2rk.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivityTest;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.consent.ConsentControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.join.JoinNowActivity;
import com.teltevia.android.web2rk.sync.RKSyncAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import studyserver.StudyServer;

/**
 * The pre-screen, its survey from the stand-in: eligible → consent, ineligible → the join screen's
 * panel, which OK closes. The demographic surveys: a multipart and a grid answered through the form
 * reach SurveyProvider and the stand-in (the whole join: JoinFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyControllerTest {

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * The controller picks which survey to fetch from the survey_type extra.
     */
    private SurveyControllerActivity start(String type) {
        return Robolectric.buildActivity(SurveyControllerActivity.class,
                new Intent().putExtra("survey_type", type)).setup().get();
    }

    /**
     * Waits for the form the controller starts for result once the survey arrives, then drains the
     * plain started list so later checks see only new starts.
     */
    private ShadowActivity.IntentForResult awaitForm(SurveyControllerActivity activity) throws Exception {
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the form is also among the started activities
        }
        return form;
    }

    @Test
    public void eligibleAnswersLeadToConsent() throws Exception {
        SurveyControllerActivity eligible = start("pre_screen");
        ShadowActivity.IntentForResult form = awaitForm(eligible);
        // The survey JSON is passed to the form as a string extra; its title shows the server's
        // pre-screen was loaded.
        assertEquals("Eligibility", new JSONObject(form.intent.getStringExtra("survey_json")).getString("title"));
        shadowOf(eligible).receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("status", "STATUS_SUCCESS"));
        assertEquals(ConsentControllerActivity.class.getName(), shadowOf(eligible).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ineligibleAnswersLeadToTheIneligiblePanel() throws Exception {
        SurveyControllerActivity ineligible = start("pre_screen");
        ShadowActivity.IntentForResult form = awaitForm(ineligible);
        // A cancelled result with STATUS_DIDNT_GET_REQ_VAL is how the form reports a failed
        // eligibility check.
        shadowOf(ineligible).receiveResult(form.intent, Activity.RESULT_CANCELED, new Intent().putExtra("status", "STATUS_DIDNT_GET_REQ_VAL"));
        Intent join = shadowOf(ineligible).getNextStartedActivity();
        assertEquals(JoinNowActivity.class.getName(), join.getComponent().getClassName());
        JoinNowActivity joinScreen = Robolectric.buildActivity(JoinNowActivity.class, join).setup().get();
        View panel = joinScreen.findViewById(R.id.Layout_ineligible);
        // The join screen opened with this intent must show the ineligible panel; OK hides it.
        assertEquals(View.VISIBLE, panel.getVisibility());
        joinScreen.findViewById(R.id.IdOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static void idle() {
        // Runs the main looper's pending tasks, which the form uses to redraw after each answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers every view of the given type under the form's container, in the order the shared
     * test helper visits them.
     */
    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        JsonFormActivityTest.collect(activity.findViewById(R.id.container), type, found);
        return found;
    }

    @Test
    public void multipartAndGridAnswersAreKeptAndSynced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Participant participant = new Participant(app);
        // A signed-up participant is needed so the sync at the end has an account to post under.
        participant.signUp("work@example.org");
        SurveyControllerActivity demographic = start("demographic");
        // The first demographic form is cancelled so that the controller moves on to the second,
        // the work survey, which is then run for real.
        shadowOf(demographic).receiveResult(awaitForm(demographic).intent, Activity.RESULT_CANCELED, new Intent());
        ShadowActivity.IntentForResult work = awaitForm(demographic);
        JsonFormActivity form = Robolectric.buildActivity(JsonFormActivity.class, work.intent).setup().get();
        idle();
        // the job's text and dropdown parts are drawn and both needed
        views(form, EditText.class).get(0).setText("Nurse");
        idle();
        // Only the text part is filled, so Next stays disabled; the dropdown answer is needed too.
        assertFalse(form.findViewById(R.id.form_next).isEnabled());
        // Selecting the spinner's fourth entry (index 3) is what ends up stored as over_40 for
        // question 712.
        views(form, Spinner.class).get(0).setSelection(3);
        idle();
        form.findViewById(R.id.form_next).performClick();
        idle();
        // the grid's rows (Walk, Cycle) and columns (Never, Sometimes, Often) are the survey's
        List<RadioButton> grid = views(form, RadioButton.class);
        // Two rows times three columns gives 6 buttons; index 0 is Walk/Never and index 5 is
        // Cycle/Often, read row by row.
        assertEquals(6, grid.size());
        grid.get(0).performClick();
        grid.get(5).performClick();
        idle();
        form.findViewById(R.id.form_submit).performClick();
        idle();
        // The result JsonFormActivity set on submit is handed to the controller, which stores the
        // answers.
        shadowOf(demographic).receiveResult(work.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        // A TreeMap sorts the keys, so the string compared below is fixed; as strings "711" <
        // "712" < "72".
        Map<String, String> kept = new TreeMap<>();
        try (Cursor row = app.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI,
                new String[]{"question_survey", "str_value"}, "survey_id=6", null, null)) {
            while (row.moveToNext()) kept.put(row.getString(0), row.getString(1));
        }
        // The grid answer joins each row's choice with ";;", giving "never;;often;;" for
        // Walk=Never, Cycle=Often.
        assertEquals("{711=Nurse, 712=over_40, 72=never;;often;;}", kept.toString());
        // Runs one sync directly with the app's sync account, with no extras or provider client,
        // so the three stored rows are posted now.
        new RKSyncAdapter(app, true).onPerformSync(RKSyncAdapter.getSyncAccount(app), new Bundle(), SurveyContract.AUTHORITY, null, new SyncResult());
        // The upload is asynchronous, so the test polls the server until all three observations
        // are there.
        StandIn.await(() -> participant.serverData().getJSONArray("observations").length() == 3);
    }
}
