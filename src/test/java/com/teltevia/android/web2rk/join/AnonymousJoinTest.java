/*
 * Covers joining an anonymous study when the first registration call fails. CreateAnonymousUser is
 * started while the study server is down, and the test waits for its error panel. The server is
 * then started and the retry button is pressed. That should hide the panel, register the
 * participant without a form and open the demographic survey. Finally the test checks the stored
 * flow state and the participant record held on the server.
 */
package com.teltevia.android.web2rk.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studyserver.StudyServer;

/**
 * An anonymous study: CreateAnonymousUser registers without a form; a failed call shows the retry
 * panel, and retry goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousJoinTest {

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void failedCallShowsRetryAndRetryRegisters() throws Exception {
        // the server is not up yet
        CreateAnonymousUser activity = Robolectric.buildActivity(CreateAnonymousUser.class).setup().get();
        View error = activity.findViewById(R.id.error);
        // The failure comes from an asynchronous call to a server that is not listening, so the
        // panel's visibility is polled.
        StandIn.await(() -> error.getVisibility() == View.VISIBLE);

        StudyServer.start(StudyServer.PORT);
        activity.findViewById(R.id.retrybutton).performClick();
        // The panel is hidden at once on retry, before the new call completes.
        assertEquals(View.GONE, error.getVisibility());
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demographic", next.getStringExtra("survey_type"));

        SharedPrefMemory spm = new SharedPrefMemory(activity, Context.MODE_PRIVATE, false);
        // Checkpoint 2 is the value stored after anonymous registration, before the demographic
        // survey is done.
        assertEquals(2, (int) spm.getFlowCheckpoint());
        assertTrue(spm.getIsAnonymousUserCreated());
        // Reads the participant back from the server with the stored token, to check the name and
        // consent date sent on the participant's behalf.
        JSONObject held = new JSONObject(new String(StandIn.get("/participants/data/", spm.getParticipantToken()))).getJSONObject("participant");
        assertEquals("Anonymous", held.getString("first_name"));
        assertTrue(held.has("consent_date"));
    }
}
