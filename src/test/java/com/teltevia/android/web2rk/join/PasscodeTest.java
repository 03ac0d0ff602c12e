package com.teltevia.android.web2rk.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import studyserver.StudyServer;

/**
 * The passcode screen: the stand-in checks the passcode; a right one goes on to the pre-screen, a
 * wrong one shows the error; forgot passcode mails it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Rebuilt for each test in setUp, after the server is started, so the screen can reach the
     * server from the start.
     */
    StudyPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        activity = Robolectric.buildActivity(StudyPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Waits until any alert dialog has been shown and returns the most recent one; the server
     * checks are asynchronous, so the dialog appears only after the reply.
     */
    private AlertDialog awaitDialog() throws Exception {
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rightPasscodeOpensPreScreenWrongOneShowsError() throws Exception {
        EditText passcode = activity.findViewById(R.id.passcodeTxt);
        passcode.setText("111111");
        activity.findViewById(R.id.submitPasscode).performClick();
        // "111111" is rejected by the server, which surfaces as the invalid-passcode message.
        assertEquals(activity.getString(R.string.invalid_passcode_message),
                shadowOf(awaitDialog()).getMessage().toString());

        // "246810" is accepted by the server, so the same button now leads on instead of to a
        // dialog.
        passcode.setText("246810");
        activity.findViewById(R.id.submitPasscode).performClick();
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pre_screen", next.getStringExtra("survey_type"));
        SharedPrefMemory spm = new SharedPrefMemory(activity, Context.MODE_PRIVATE, false);
        assertTrue(spm.getHasPasscode());
        // The email is not typed on this screen, so it must come from the server's reply to the
        // passcode check.
        assertEquals("pat.lee@example.org", spm.getEmail());
    }

    @Test
    public void forgotPasscodeMailsItAndReturns() throws Exception {
        activity.findViewById(R.id.forgetPasscodeLink).performClick();
        // The email field is on a view shown only after the link is pressed, so the test waits for
        // it to be findable.
        StandIn.await(() -> activity.findViewById(R.id.numberEmailTxt) != null);
        ((EditText) activity.findViewById(R.id.numberEmailTxt)).setText("pat.lee@example.org");
        activity.findViewById(R.id.emailButton).performClick();
        AlertDialog dialog = awaitDialog();
        // The first message in the server's outbox must contain the passcode that was accepted
        // above.
        assertTrue(StudyServer.outbox().get(0).toString().contains("246810"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK switches back to the passcode view, found again by its field.
        StandIn.await(() -> activity.findViewById(R.id.passcodeTxt) != null);
    }
}
