/*
 * Drives each action of the settings screen against a StudyServer started fresh for every test.
 * setUp signs a participant up, builds the dashboard and opens its settings. The tests then
 * download the data, toggle reminders and the passcode lock, opt out and reset, view and re-fetch
 * the consent PDF, edit and sync the profile, dial the research team and check days left against
 * the end of the study. Results are read back through prefs(), through intents and alarms captured
 * by Robolectric shadows, and through participant.serverData().
 */
package com.teltevia.android.web2rk.dashboard.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.passcode.PasscodeMainActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.consent.UploadPdfService;
import com.teltevia.android.web2rk.consent.ViewConsent;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.survey.SurveyUtils;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Application context;
    /**
     * Kept so tests can ask the server what it holds for this same participant after the app has
     * acted.
     */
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

    /**
     * Builds a reader with the (0, false) arguments on each call, as opposed to the (4, true)
     * writer form used when storing.
     */
    private SharedPrefMemory prefs() {
        return new SharedPrefMemory(context, 0, false);
    }

    /**
     * The first idle lets the dialog appear, and the second lets the work started by the positive
     * button run. The cast means the latest dialog must be an androidx AlertDialog; any other
     * dialog type throws ClassCastException here.
     */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheDataAndSwitchesRemindersAndTheLock() throws Exception {
        activity.findViewById(R.id.txtDownload).performClick();
        // The download runs asynchronously, so the test waits until a file path is stored. The
        // file holds the server's data as JSON with a participant object.
        StandIn.await(() -> !prefs().getDataFilePath().isEmpty());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(prefs().getDataFilePath()).toPath())));
        assertEquals("settings@example.org", data.getJSONObject("participant").getString("email"));
        assertFalse(prefs().getDataDownloadedDate().isEmpty());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SwitchCompat reminders = activity.findViewById(R.id.notification_switch);
        // Each setChecked call fires the switch's listener. Turning it on leaves a scheduled alarm
        // and the checked flag; turning it off removes the alarm and clears the alarm flag.
        reminders.setChecked(true);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(prefs().getIsNotificationButtonChecked());
        reminders.setChecked(false);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(prefs().getIsAlarmSet());

        ((SwitchCompat) activity.findViewById(R.id.passcode_switch)).setChecked(true);
        // Turning the lock on starts PasscodeMainActivity, captured here as the next started
        // intent.
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeMainActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void optingOutStopsTheStudyAtTheServerAndResetForgetsTheParticipant() throws Exception {
        activity.findViewById(R.id.optOutLink).performClick();
        confirm();
        // Opt-out completes asynchronously, so the test waits for the flag. Afterwards the server
        // answers the data request with the error "participant_opted_out" instead of the data.
        StandIn.await(() -> prefs().getIsOptedout());
        assertFalse(prefs().getOptoutDate().isEmpty());
        assertEquals("participant_opted_out", participant.serverData().getString("error"));

        activity.findViewById(R.id.txtReset).performClick();
        confirm();
        // Reset stores an empty participant id and restarts with FLAG_ACTIVITY_CLEAR_TASK, so the
        // old screens are not kept.
        assertEquals("", prefs().getPaticipantId());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void viewConsentListsTheScreensAndFetchesThePdfWhenNotOnTheDevice() throws Exception {
        // the PDF made at consent, uploaded by the app's service, then lost from the device
        File made = new File(context.getFilesDir(), "made.pdf");
        // A minimal PDF whose bytes are compared at the end, proving the fetched file equals the
        // uploaded one byte for byte.
        byte[] pdf = "%PDF-1.4\n1 0 obj<<>>endobj\n%%EOF\n".getBytes();
        Files.write(made.toPath(), pdf);
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        spm.setPdfFilePath(made.getPath());
        spm.commit();
        // Runs the upload service's handler directly and waits for the uploaded flag. Only then is
        // the local file deleted, so ViewConsent has to fetch it from the server.
        Robolectric.buildIntentService(UploadPdfService.class).create().handleIntent();
        StandIn.await(() -> prefs().getIsPdfUploaded());
        made.delete();

        activity.findViewById(R.id.viewConsentLink).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewConsent.class.getName(), open.getComponent().getClassName());
        ViewConsent consent = Robolectric.buildActivity(ViewConsent.class, open).setup().get();
        LinearLayout screens = consent.findViewById(R.id.consent_layout);
        // Eight children means four consent screens, each shown as a header and a text view.
        assertEquals(8, screens.getChildCount()); // a header and a text for each of the four consent screens
        assertEquals("Welcome", ((TextView) screens.getChildAt(0)).getText().toString());

        consent.findViewById(R.id.fab).performClick();
        // The fetch is asynchronous; the test waits until ViewConsent has started an activity
        // before taking it.
        StandIn.await(() -> shadowOf(consent).peekNextStartedActivity() != null);
        Intent view = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.teltevia.android.web2rk.myhypot40.file_provider", view.getData().getAuthority());
        // After the fetch, the stored path points to a new file ending in "_informed_consent.pdf"
        // instead of the deleted one.
        assertTrue(prefs().getPdfFilePath().endsWith("_informed_consent.pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(new File(prefs().getPdfFilePath()).toPath()));
    }

    @Test
    public void profileReopensFilledInSavesTheChangeAndSyncsIt() throws Exception {
        // Answers for survey 3 are saved only after the profile survey is available. Question 31
        // holds the year 1980 and question 32 holds "Female".
        StandIn.await(DashboardControllerActivity::isProfileSurveyAvailable);
        new SurveyUtils(context).SaveSurveyData(3, "{\"31\":{\"type\":\"int\",\"value\":1980},"
                + "\"32\":{\"type\":\"String\",\"value\":\"Female\"}}", "Profile", "Insert");

        activity.findViewById(R.id.gotoProfileLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.profileListView);
        Participant.layout(list);
        assertEquals("About you", ((TextView) list.getChildAt(0).findViewById(R.id.survey_list_title)).getText().toString());

        // Clicking row 0 opens JsonFormActivity for the profile survey.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsonFormActivity.class.getName(), form.getComponent().getClassName());
        // the form opens filled in; the participant changes the year and submits
        JsonFormActivity filling = Robolectric.buildActivity(JsonFormActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first EditText in the form is the year field, which must open prefilled with the
        // saved 1980.
        EditText year = firstEditText(filling.findViewById(R.id.container));
        assertEquals("1980", year.getText().toString());
        year.setText("1985");
        filling.findViewById(R.id.form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes the form's result back to the dashboard as startActivityForResult would. The
        // dashboard then requests a sync whose extras carry survey_id 3.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, shadowOf(filling).getResultIntent());
        Account account = RKSyncAdapter.getSyncAccount(context);
        Bundle extras = ShadowContentResolver.getStatus(account, SurveyContract.AUTHORITY).syncExtras;
        assertEquals(3, extras.getInt("survey_id"));
        Participant.layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tick_icon).getVisibility());
        // Runs the sync adapter with the requested extras, then waits until the server holds both
        // answers. The answer to question 31 is picked whatever the order, and it must now be
        // 1985.
        new RKSyncAdapter(context, true).onPerformSync(account, extras, SurveyContract.AUTHORITY, null, new SyncResult());
        StandIn.await(() -> participant.serverData().getJSONArray("observations").length() == 2);
        JSONArray held = participant.serverData().getJSONArray("observations");
        JSONObject saved = held.getJSONObject(0).getInt("question_survey") == 31 ? held.getJSONObject(0) : held.getJSONObject(1);
        assertEquals(1985, saved.getInt("int_value"));
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     * The loop condition re-checks ViewGroup, so a leaf view ends the search at once.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void contactTheResearchTeamDialsTheInvestigator() {
        activity.findViewById(R.id.contactResearchTeamLink).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getData().toString());
    }

    /**
     * Clicking the settings icon again rebuilds the settings views, so they show the values stored
     * since the screen was first opened.
     */
    private View reopened(int id) {
        activity.findViewById(R.id.settings_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    @Test
    public void daysLeftCountFromTheStartDateAndTheEndMessageShowsOnceTheStudyIsOver() throws Exception {
        // the stand-in's study lasts 90 days from the start date (today, at sign-up)
        StandIn.await(() -> !prefs().getEndOfStudyDate().isEmpty());
        assertEquals("90", ((TextView) reopened(R.id.DaysLeftText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.finalMessageLayout).getVisibility());

        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        // Moves the start date 100 days back, past the 90-day end. The 100L keeps the product
        // long: 100 * 86400000 is 8,640,000,000, beyond int range. A new dashboard is then built
        // so it recomputes, and days left show "0" rather than a negative count.
        spm.setStartDate(new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() - 100L * 86400000)));
        spm.commit();
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        StandIn.await(() -> prefs().getIsEndOfStudy());
        assertEquals(View.VISIBLE, reopened(R.id.finalMessageLayout).getVisibility());
        assertEquals("0", ((TextView) activity.findViewById(R.id.DaysLeftText)).getText().toString());
    }
}
