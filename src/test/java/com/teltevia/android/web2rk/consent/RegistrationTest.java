/*
 * Each test starts the study server, stores the screens.json consent data through SharedPrefMemory
 * and writes the signature file to storage before opening ConsentConfirmationActivity. submitForm
 * takes the form the confirmation starts for result and answers it with the given fields plus the
 * signature. The confirmation then registers and starts the next screen, which awaitStarted
 * returns. Tests check the checkpoint and participant fields in SharedPrefMemory, the participant
 * record the server holds, the PDF creation and upload services, and the passcode and known-email
 * paths. The server is stopped after each test.
 */
package com.teltevia.android.web2rk.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.teltevia.android.researchdroid.Consent.ConsentUtils;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.gcm.UpdateParticipantService;
import com.teltevia.android.web2rk.join.AlreadyRegistered;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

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
 * After the consent slides: the confirmation form, then registration with the study server
 * (participant, token, signature), checkpoint 2, the demographic survey and the consent PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    // a 1×1 PNG, as the signature field stores it
    static final String SIGNATURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    Application app;
    SharedPrefMemory spm;
    /**
     * submitForm replaces this on every call, and awaitStarted reads only this activity's started
     * intents, so it sees what the latest confirmation opened.
     */
    ConsentConfirmationActivity confirmation;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        app = RuntimeEnvironment.getApplication();
        spm = new SharedPrefMemory(app, Context.MODE_PRIVATE, true);
        spm.setConsentData(SurveyUtils.loadJSONFromAsset(app, "screens.json"));
        spm.commit();
        // The same signature string is later put into the form answers, so the stored file and the
        // submitted answer hold the same image.
        ConsentUtils.writeFileToStorage(app, SIGNATURE, "signature.txt");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Opens the confirmation and answers its form as JsonFormActivity would.
     */
    private JSONObject submitForm(HashMap<String, Object> answers) throws Exception {
        confirmation = Robolectric.buildActivity(ConsentConfirmationActivity.class).setup().get();
        // The form is started for result. getNextStartedActivity then also removes its entry from
        // the plain started-activity queue, so awaitStarted returns the screen opened after
        // registration rather than the form.
        ShadowActivity.IntentForResult form = shadowOf(confirmation).getNextStartedActivityForResult();
        shadowOf(confirmation).getNextStartedActivity();
        // The form's definition is returned so a test can check which questions it asks.
        JSONObject survey = new JSONObject(form.intent.getStringExtra("survey_json"));
        answers.put("signature", SIGNATURE);
        // STATUS_SUCCESS together with the answers map under data is the result a finished form
        // gives back to the confirmation.
        shadowOf(confirmation).receiveResult(form.intent, Activity.RESULT_OK,
                new Intent().putExtra("status", "STATUS_SUCCESS").putExtra("data", answers));
        return survey;
    }

    private Intent awaitStarted() throws Exception {
        // The next screen is not necessarily queued by the time the form result returns. The test
        // waits until one is queued, then takes it off the queue so a later call sees a fresh one.
        StandIn.await(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        return shadowOf(confirmation).getNextStartedActivity();
    }

    private static HashMap<String, Object> person(String email) {
        HashMap<String, Object> answers = new HashMap<>();
        answers.put("first_name", "Sam");
        answers.put("last_name", "Rivera");
        answers.put("email", email);
        return answers;
    }

    @Test
    public void registersSignsAndMakesTheConsentPdf() throws Exception {
        submitForm(person("sam@example.org"));
        Intent demographic = awaitStarted();
        assertEquals(SurveyControllerActivity.class.getName(), demographic.getComponent().getClassName());
        assertEquals("demographic", demographic.getStringExtra("survey_type"));

        // Checkpoint 2 is expected once consent and registration are done. The participant id is 1
        // because this is the first sign-up on a newly started server.
        assertEquals(2, (int) spm.getFlowCheckpoint());
        assertEquals("1", spm.getPaticipantId());
        assertFalse(spm.getUuid().isEmpty());
        assertFalse(spm.getParticipantToken().isEmpty());
        assertEquals("Sam", spm.getFirstName());
        // The start date is today's date in MM-dd-yyyy form.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date()), spm.getStartDate());
        // The server's record is fetched with the stored participant token; it must hold the
        // submitted email and a consent date.
        JSONObject held = new JSONObject(new String(StandIn.get("/participants/data/", spm.getParticipantToken()))).getJSONObject("participant");
        assertEquals("sam@example.org", held.getString("email"));
        assertTrue(held.has("consent_date"));

        // the PDF is made once, then uploaded
        Intent create = shadowOf(app).getNextStartedService();
        assertEquals(CreatePdfService.class.getName(), create.getComponent().getClassName());
        Robolectric.buildService(CreatePdfService.class, create).create().startCommand(0, 1);
        // The upload service is expected only after the PDF has been created and the created flag
        // set.
        StandIn.await(() -> spm.getIsPdfCreated() && shadowOf(app).peekNextStartedService() != null);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadPdfService.class.getName(), upload.getComponent().getClassName());
        // Nothing may follow the upload in the queue, so the PDF is created once and uploaded
        // once.
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(UploadPdfService.class, upload).create().startCommand(0, 2);
        StandIn.await(() -> spm.getIsPdfUploaded());

        // The uploaded bytes are parsed with PdfReader. Page 1 must hold the consent text, and the
        // last page the signature block with the participant's and the investigator's names.
        PdfReader pdf = new PdfReader(StandIn.get("/participants/consent/pdf/", spm.getParticipantToken()));
        PdfTextExtractor text = new PdfTextExtractor(pdf);
        assertTrue(text.getTextFromPage(1).contains("Data gathering"));
        String signed = text.getTextFromPage(pdf.getNumberOfPages());
        assertTrue(signed.contains("Sam Rivera"));
        assertTrue(signed.contains("Dr. Ana Ruiz"));
        // The file path given to the creation service is the one stored in preferences, which is
        // also the path the upload service reads.
        assertEquals(spm.getPdfFilePath(), ((HashMap<?, ?>) create.getSerializableExtra("user_details")).get("file_path"));
    }

    @Test
    public void aConsentPdfMissingFromTheDeviceIsNotMarkedUploaded() throws Exception {
        // The stored path names consent.pdf in the app's files directory, but nothing is ever
        // written there.
        spm.setPdfFilePath(new File(app.getFilesDir(), "consent.pdf").getPath());
        spm.commit();
        // handleIntent runs the IntentService's work directly, without an intent built by the app.
        Robolectric.buildIntentService(UploadPdfService.class).create().handleIntent();
        // The raw IsPdfUploaded key appearing in the web2rk preferences shows that the service has
        // recorded its outcome, and that outcome must be false.
        StandIn.await(() -> app.getSharedPreferences("web2rk", Context.MODE_PRIVATE).contains("IsPdfUploaded"));
        assertFalse(spm.getIsPdfUploaded());
    }

    @Test
    public void passcodeUserIsNotCreatedAgain() throws Exception {
        // The server's passcode check returns the identity a passcode user starts with, and it is
        // stored along with hasPasscode before the confirmation opens.
        JSONObject passcode = new JSONObject(new String(StandIn.get("/checkpasscode/?passcode=246810&is_test=true", "")));
        spm.setUuid(passcode.getString("uuid"));
        spm.setFirstName(passcode.getString("first_name"));
        spm.setLastName(passcode.getString("last_name"));
        spm.setEmail(passcode.getString("email"));
        spm.setHasPasscode(true);
        spm.commit();

        // No personal fields are answered here; submitForm adds only the signature.
        JSONObject survey = submitForm(new HashMap<>());
        // the details question is left out for a passcode user
        assertEquals("signature", survey.getJSONArray("questions").getJSONObject(0).getString("id"));
        assertEquals(SurveyControllerActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(2, (int) spm.getFlowCheckpoint());

        // For a passcode user an update service is queued instead of a new sign-up, with
        // has_passcode carried as the string "true".
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateParticipantService.class.getName(), update.getComponent().getClassName());
        assertEquals("true", ((HashMap<?, ?>) update.getSerializableExtra("participant_details")).get("has_passcode"));
        JSONObject held = new JSONObject(new String(StandIn.get("/participants/data/", spm.getParticipantToken()))).getJSONObject("participant");
        // The record keeps id 1 and gains a consent date, so no second participant was created.
        assertEquals("1", held.getString("id"));
        assertTrue(held.has("consent_date"));

        // the update's reply gives the participant the ids a sign-up would, and the visits are theirs
        Robolectric.buildService(UpdateParticipantService.class, update).create().startCommand(0, 1);
        StandIn.await(() -> spm.getPaticipantId().equals("1"));
        assertEquals(held.getString("gethealth_user_access_token"), spm.getGHUserAccessToken());
        assertEquals(held.getJSONObject("iconnect_info").getInt("iconnect_participant_id"), spm.getIConnectParticipantId());
        assertEquals("Dr. Ana Ruiz", spm.getInvestigatorName());
        DashboardControllerActivity dashboard = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        // The visit icon opens the visits view. After idling, the upcoming-visits button loads the
        // list, which must request the visits of participant 1.
        dashboard.findViewById(R.id.visit_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.buttonUpcomingVisits).performClick();
        RecyclerView visits = dashboard.findViewById(R.id.recyclerView);
        StandIn.await(() -> visits.getAdapter() != null && visits.getAdapter().getItemCount() >= 2);
        assertTrue(StudyServer.requests().contains("GET /api/study/participant_visits/1"));
    }

    @Test
    public void theDetailsStepCannotBeSkipped() {
        // The form activity is built from the exact intent the confirmation started, so it shows
        // that form's first step.
        confirmation = Robolectric.buildActivity(ConsentConfirmationActivity.class).setup().get();
        Intent form = shadowOf(confirmation).getNextStartedActivityForResult().intent;
        JsonFormActivity details = Robolectric.buildActivity(JsonFormActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, details.findViewById(R.id.skipButton).getVisibility());
    }

    @Test
    public void knownEmailOpensAlreadyRegistered() throws Exception {
        submitForm(person("sam@example.org"));
        awaitStarted();
        // The second submission uses the same address in different letter case and must still
        // count as already registered.
        submitForm(person("SAM@example.org"));
        assertEquals(AlreadyRegistered.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
