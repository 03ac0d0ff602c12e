package com.teltevia.android.web2rk.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.consent.ConsentControllerActivity;
import com.teltevia.android.web2rk.join.JoinNowActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import studyserver.StudyServer;

/**
 * The pre-screen, its survey from the stand-in: eligible → consent, ineligible → the join screen's
 * panel, which OK closes. (The demographic survey: JoinFromStartTest.)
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

    private SurveyControllerActivity start(String type) {
        return Robolectric.buildActivity(SurveyControllerActivity.class,
                new Intent().putExtra("survey_type", type)).setup().get();
    }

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
        assertEquals("Eligibility", new JSONObject(form.intent.getStringExtra("survey_json")).getString("title"));
        shadowOf(eligible).receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("status", "STATUS_SUCCESS"));
        assertEquals(ConsentControllerActivity.class.getName(), shadowOf(eligible).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ineligibleAnswersLeadToTheIneligiblePanel() throws Exception {
        SurveyControllerActivity ineligible = start("pre_screen");
        ShadowActivity.IntentForResult form = awaitForm(ineligible);
        shadowOf(ineligible).receiveResult(form.intent, Activity.RESULT_CANCELED, new Intent().putExtra("status", "STATUS_DIDNT_GET_REQ_VAL"));
        Intent join = shadowOf(ineligible).getNextStartedActivity();
        assertEquals(JoinNowActivity.class.getName(), join.getComponent().getClassName());
        JoinNowActivity joinScreen = Robolectric.buildActivity(JoinNowActivity.class, join).setup().get();
        View panel = joinScreen.findViewById(R.id.Layout_ineligible);
        assertEquals(View.VISIBLE, panel.getVisibility());
        joinScreen.findViewById(R.id.IdOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
