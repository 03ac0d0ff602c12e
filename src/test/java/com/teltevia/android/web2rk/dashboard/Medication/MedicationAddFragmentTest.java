/*
 * Exercises the medication list reached from the dashboard's Settings screen, against a local
 * StudyServer. setUp signs up, waits until the medication survey is loaded, then opens Settings
 * and the medication screen. answer plays out the survey form the fragment starts: it builds that
 * JsonFormActivity, fills the fields, picks a frequency, submits, and hands the form's result back
 * to the dashboard. The test adds, edits and deletes one entry, checking both the list and the
 * stored medication list.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class MedicationAddFragmentTest {

    private DashboardControllerActivity activity;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        new Participant(RuntimeEnvironment.getApplication()).signUp("meds@example.org");
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        // the stand-in's medication survey: a name (61) with dosage (62) and frequency (63) as children
        StandIn.await(() -> DashboardControllerActivity.surveyList.stream().anyMatch(s -> s.getId() == 1540));
        activity.findViewById(R.id.settings_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.txtMedication).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Walks depth-first in child order, so found lists matching views in their on-screen order.
     * answer relies on this to take the first field as the name and the second as the dosage.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Fills the medication form the fragment starts (the stand-in's survey 1540) and hands its result back. */
    private void answer(String name, String dosage, String frequency) {
        // The preceding click must have started the form for a result; its intent carries the
        // survey JSON.
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(form.intent.getStringExtra("survey_json").contains("\"id\":1540"));
        // The form activity runs with that same intent, so it renders the survey being answered.
        JsonFormActivity filling = Robolectric.buildActivity(JsonFormActivity.class, form.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View step = filling.getSupportFragmentManager().findFragmentById(com.teltevia.android.researchdroid.R.id.container).getView();
        List<EditText> fields = new ArrayList<>();
        collect(step, EditText.class, fields);
        fields.get(0).setText(name);
        fields.get(1).setText(dosage);
        // Idles so the typed input is processed before the choices are gathered.
        shadowOf(Looper.getMainLooper()).idle();
        List<RadioButton> choices = new ArrayList<>();
        collect(step, RadioButton.class, choices);
        // findFirst().get() throws when no radio button carries the frequency text, which fails
        // the test.
        choices.stream().filter(c -> c.getText().toString().equals(frequency)).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        filling.findViewById(com.teltevia.android.researchdroid.R.id.form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The finished form's result code and data are delivered to the dashboard as the answer to
        // its request.
        shadowOf(activity).receiveResult(form.intent, shadowOf(filling).getResultCode(), shadowOf(filling).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView creates its rows only during layout, so the list is laid out before its first
     * row is read.
     */
    private View row(RecyclerView list) {
        Participant.layout(list);
        return list.getChildAt(0);
    }

    @Test
    public void addsEditsAndRemovesAMedication() {
        activity.findViewById(R.id.bt_addmedic).performClick();
        answer("Aspirin", "100 mg", "Daily");
        RecyclerView list = activity.findViewById(R.id.medic_list);
        // Adding one medication yields one row and stores its name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(new SharedPrefMemory(activity, 0, false).getMedicationList().contains("Aspirin"));

        row(list).findViewById(R.id.edit_medication).performClick();
        // Editing the same entry keeps a single row and changes its dosage and frequency in place.
        answer("Aspirin", "50 mg", "Weekly");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((TextView) row(list).findViewById(R.id.txt_dosage)).getText().toString().contains("50 mg"));
        assertEquals("Weekly", ((TextView) row(list).findViewById(R.id.txt_frequency)).getText().toString());

        row(list).findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", new SharedPrefMemory(activity, 0, false).getMedicationList());
    }
}
