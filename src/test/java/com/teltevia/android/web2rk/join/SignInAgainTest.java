package com.teltevia.android.web2rk.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.gcm.UpdateParticipantService;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.HashMap;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import studyserver.StudyServer;

/**
 * An email already registered: AlreadyRegistered has a sign-in code mailed, ReauthActivity takes
 * the code, and the dashboard opens signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAgainTest {

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        // Seeds the participant straight on the server so the email counts as already registered.
        StandIn.post("/participants/", "{\"email\":\"sam@example.org\",\"first_name\":\"Sam\",\"last_name\":\"Rivera\"}");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void emailedCodeSignsInAndOpensDashboard() throws Exception {
        AlreadyRegistered registered = Robolectric.buildActivity(AlreadyRegistered.class).setup().get();
        ((EditText) registered.findViewById(R.id.email_edittext)).setText("sam@example.org");
        registered.findViewById(R.id.get_code_link).performClick();
        StandIn.await(() -> shadowOf(registered).peekNextStartedActivity() != null);
        Intent reauthStart = shadowOf(registered).getNextStartedActivity();
        assertEquals(ReauthActivity.class.getName(), reauthStart.getComponent().getClassName());

        ReauthActivity reauth = Robolectric.buildActivity(ReauthActivity.class, reauthStart).setup().get();
        // ReauthActivity opened this way must show the code entry layout from the start.
        assertEquals(View.VISIBLE, reauth.findViewById(R.id.layout_verifycode).getVisibility());
        EditText code = reauth.findViewById(R.id.code_text);
        code.setText("wrong");
        reauth.findViewById(R.id.verify_code_link).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        // The androidx AlertDialog type is checked, because that is the class the wrong-code error
        // is shown with.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The code is taken as the last six characters of the mail body, so the body must end with
        // the code.
        String mail = StudyServer.outbox().get(0).getString("body");
        code.setText(mail.substring(mail.length() - 6));
        reauth.findViewById(R.id.verify_code_link).performClick();
        StandIn.await(() -> shadowOf(reauth).peekNextStartedActivity() != null);
        assertEquals(DashboardControllerActivity.class.getName(),
                shadowOf(reauth).getNextStartedActivity().getComponent().getClassName());

        SharedPrefMemory spm = new SharedPrefMemory(reauth, Context.MODE_PRIVATE, false);
        assertEquals(3, (int) spm.getFlowCheckpoint());
        assertFalse(spm.getParticipantToken().isEmpty());
        // Id "1" is expected because the participant seeded in setUp is the server's only one.
        assertEquals("1", spm.getPaticipantId());
        assertTrue(spm.getIsAlreadyRegistered());
        // the push token goes to the server twice, both times as gcm_token
        Application app = RuntimeEnvironment.getApplication();
        Intent update = null;
        // Pops the next two queued service starts; each must target UpdateParticipantService and
        // carry a gcm_token entry, and the second is kept to be run.
        for (int i = 0; i < 2; i++) {
            update = shadowOf(app).getNextStartedService();
            assertEquals(UpdateParticipantService.class.getName(), update.getComponent().getClassName());
            assertTrue(((HashMap<?, ?>) update.getSerializableExtra("participant_details")).containsKey("gcm_token"));
        }
        // Robolectric queues started services without running them, so the service is created and
        // given one start command here.
        Robolectric.buildService(UpdateParticipantService.class, update).create().startCommand(0, 1);
        String token = spm.getParticipantToken();
        // The token is read once into a local so the polled lambda asks the server with the token
        // saved at sign-in.
        StandIn.await(() -> held(token).has("gcm_token"));
    }

    /**
     * Fetches the participant record for a token and turns any failure into an AssertionError
     * carrying the cause, so a failed fetch fails the test with that cause.
     */
    private static JSONObject held(String token) {
        try {
            return new JSONObject(new String(StandIn.get("/participants/data/", token))).getJSONObject("participant");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
