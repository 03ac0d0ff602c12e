/*
 * Walks a fresh install through the whole join flow, one activity at a time. Robolectric does not
 * start activities by itself. Each step therefore waits for the intent an activity launched,
 * builds the next activity from that intent, and hands back the results a form or the consent
 * slides would return. The two helpers pull intents off an activity's started queues and then
 * empty those queues, so leftover starts never confuse a later step. The end state is checked in
 * shared preferences and in the survey content provider.
 */
package com.teltevia.android.web2rk.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.teltevia.android.researchdroid.Consent.ConsentActivity;
import com.teltevia.android.researchdroid.Consent.ResearchKitBrain;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.consent.ConsentConfirmationActivity;
import com.teltevia.android.web2rk.consent.ConsentControllerActivity;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import studyserver.StudyServer;

/**
 * A fresh install joins from the launcher: join screen, pre-screen, consent slides, confirmation
 * and registration, demographic survey, dashboard. Forms are answered as JsonFormActivity would.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinFromStartTest {

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * The activity started last, once one is; the started list is cleared.
     */
    private static Intent started(Activity from, Class<?> expected) throws Exception {
        // Waits until a start is queued whose target is not JsonFormActivity, since form launches
        // also land in the plain started list.
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null
                && !shadowOf(from).peekNextStartedActivity().getComponent().getClassName().endsWith("JsonFormActivity"));
        Intent last = shadowOf(from).getNextStartedActivity();
        // The empty loop drains both the plain and the for-result queues of this activity, so
        // nothing started earlier is picked up by a later call.
        while (shadowOf(from).getNextStartedActivity() != null || shadowOf(from).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        assertEquals(expected.getName(), last.getComponent().getClassName());
        return last;
    }

    /**
     * Waits for the next for-result start, which is taken to be the form, and returns it with its
     * request details for receiveResult.
     */
    private static ShadowActivity.IntentForResult form(Activity from) throws Exception {
        StandIn.await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult form = shadowOf(from).getNextStartedActivityForResult();
        // The same form also sits in the plain started list, so that list is drained.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the form itself
        }
        return form;
    }

    @Test
    public void freshInstallJoinsThroughToTheDashboard() throws Exception {
        // On a fresh install MainActivity forwards to the join screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JoinNowActivity join = Robolectric.buildActivity(JoinNowActivity.class, started(main, JoinNowActivity.class)).setup().get();
        join.findViewById(R.id.IdJoinNow).performClick();

        SurveyControllerActivity preScreen = Robolectric.buildActivity(SurveyControllerActivity.class,
                started(join, SurveyControllerActivity.class)).setup().get();
        ShadowActivity.IntentForResult eligibility = form(preScreen);
        // STATUS_SUCCESS in the form result is how the controller is told the pre-screen passed.
        shadowOf(preScreen).receiveResult(eligibility.intent, Activity.RESULT_OK, new Intent().putExtra("status", "STATUS_SUCCESS"));

        ConsentControllerActivity consent = Robolectric.buildActivity(ConsentControllerActivity.class,
                started(preScreen, ConsentControllerActivity.class)).setup().get();
        // The consent controller starts the slides for result during setup, so no wait is needed
        // here.
        ShadowActivity.IntentForResult slidesStart = shadowOf(consent).getNextStartedActivityForResult();
        ConsentActivity slides = Robolectric.buildActivity(ConsentActivity.class, slidesStart.intent).setup().get();
        // Idles so the slides' pager and adapter are built before the test jumps to the last page
        // through the static ResearchKitBrain pager.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ResearchKitBrain.getPager().setCurrentItem(ResearchKitBrain.getPager().getAdapter().getCount() - 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        slides.findViewById(R.id.consent_agree).performClick();
        // Agreeing opens a confirmation dialog; its positive button finishes the slides with a
        // result, which is handed back to the consent controller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(consent).receiveResult(slidesStart.intent, Activity.RESULT_OK, shadowOf(slides).getResultIntent());

        ConsentConfirmationActivity confirmation = Robolectric.buildActivity(ConsentConfirmationActivity.class,
                started(consent, ConsentConfirmationActivity.class)).setup().get();
        ShadowActivity.IntentForResult details = form(confirmation);
        // The details form is answered with a map under "data", the shape this controller reads,
        // holding the name, email and signature fields.
        HashMap<String, Object> answers = new HashMap<>();
        answers.put("first_name", "Sam");
        answers.put("last_name", "Rivera");
        answers.put("email", "sam@example.org");
        answers.put("signature", "-");
        shadowOf(confirmation).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("data", answers));

        Intent demographicStart = started(confirmation, SurveyControllerActivity.class);
        assertEquals("demographic", demographicStart.getStringExtra("survey_type"));
        SurveyControllerActivity demographic = Robolectric.buildActivity(SurveyControllerActivity.class, demographicStart).setup().get();
        ShadowActivity.IntentForResult profile = form(demographic);
        // Demographic answers come as a JSON string keyed by question id, each entry with a type
        // and a value; here question 31 is the int 1990.
        shadowOf(demographic).receiveResult(profile.intent, Activity.RESULT_OK,
                new Intent().putExtra("json_data", "{\"31\":{\"type\":\"int\",\"value\":1990}}"));
        // the second profile survey is left for later
        shadowOf(demographic).receiveResult(form(demographic).intent, Activity.RESULT_CANCELED, new Intent());
        // Cancelling the remaining form still lets the flow move on to the dashboard.
        started(demographic, DashboardControllerActivity.class);

        SharedPrefMemory spm = new SharedPrefMemory(main, Context.MODE_PRIVATE, false);
        // Checkpoint 3 marks a finished join; the profile flag and first name come from the
        // earlier steps.
        assertEquals(3, (int) spm.getFlowCheckpoint());
        assertTrue(spm.getIsProfileSurveyLoaded());
        assertEquals("Sam", spm.getFirstName());
        // the demographic answers are kept for the sync
        try (Cursor row = main.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI,
                new String[]{"int_value", "survey_type"}, "survey_id=3", null, null)) {
            // One stored row for survey 3 must hold the 1990 answer and be typed "Profile", so the
            // sync can send it later.
            assertTrue(row.moveToFirst());
            assertEquals(1990, row.getInt(0));
            assertEquals("Profile", row.getString(1));
        }
    }
}
