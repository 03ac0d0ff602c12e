package com.teltevia.android.researchdroid.Forms.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.teltevia.android.researchdroid.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the form as the app's screens do (extra "survey_json"), answers it through its views and
 * reads the result intent.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonFormActivityTest {

    JsonFormActivity activity;

    /** A survey from question JSONs written with ' for ". */
    static String survey(String... questions) {
        return ("{'title':'Health','questions':[" + String.join(",", questions) + "]}").replace('\'', '"');
    }

    void start(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonFormActivity.class).putExtra("survey_json", json);
        activity = Robolectric.buildActivity(JsonFormActivity.class, intent).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of a type in the step on screen. */
    <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView(), type, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    <T extends View> T first(Class<T> type) {
        return find(type).get(0);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void type(String text) {
        first(MaterialEditText.class).setText(text);
        idle();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    View next() {
        return activity.findViewById(R.id.form_next);
    }

    /** Next, once it is on (as a tap would need). */
    void goNext() {
        assertTrue(next().isEnabled());
        click(next());
    }

    void submit() {
        View submit = activity.findViewById(R.id.form_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertTrue(submit.isEnabled());
        click(submit);
    }

    Intent result() {
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    JSONObject answers() throws Exception {
        return new JSONObject(result().getStringExtra("json_data"));
    }

    @Test
    public void stepsGoNextBackSkipAndSubmit() throws Exception {
        start(survey("{'id':'1','display_type':'text','title':'Name','is_required':true,'show_question':true}",
                "{'id':'2','display_type':'text','title':'City','is_required':false,'show_question':true}",
                "{'id':'3','display_type':'integer','title':'Age','is_required':true,'show_question':true}"));
        assertEquals("Step 1 of 3", title());
        assertFalse(next().isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.skipButton).getVisibility());
        type("Ann");
        goNext();
        assertEquals("Step 2 of 3", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipButton).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals("Step 1 of 3", title());
        assertEquals("Ann", first(EditText.class).getText().toString());
        goNext();

        click(activity.findViewById(R.id.skipButton));
        assertEquals("Step 3 of 3", title());
        assertEquals(View.GONE, next().getVisibility());
        type("42");
        submit();

        Intent result = result();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("STATUS_SUCCESS", result.getStringExtra("status"));
        assertEquals("Ann", ((java.util.HashMap<?, ?>) result.getSerializableExtra("data")).get("1"));
        assertEquals("42", answers().getJSONObject("3").getString("value"));
        assertEquals("int", answers().getJSONObject("3").getString("type"));
        assertFalse(answers().has("2"));
        JSONObject saved = new JSONObject(result.getStringExtra("json_saved"));
        assertEquals("Ann", saved.getJSONArray("questions").getJSONObject(0).getString("value"));
    }

    @Test
    public void cancelFromTheMenu() {
        start(survey("{'id':'1','display_type':'text','title':'Name','is_required':true,'show_question':true}"));
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_UNSUCCESS", result().getStringExtra("status"));
    }

    static String text(String id) {
        return "{'id':'" + id + "','display_type':'text','title':'" + id + "','is_required':true,'show_question':true}";
    }

    static String radio(String id, String more) {
        return "{'id':'" + id + "','display_type':'radio','title':'Well?','is_required':true," + more
                + "'options':[{'display_name':'Yes','value':'yes','is_expected_value':true},{'display_name':'No','value':'no'}]}";
    }

    void choose(String label) {
        for (RadioButton button : find(RadioButton.class)) {
            if (button.getText().toString().equals(label)) click(button);
        }
    }

    @Test
    public void badEmailShowsItsErrorAndKeepsNextOff() {
        start(survey("{'id':'mail','display_type':'email','title':'Email','is_required':true,'show_question':true}", text("x")));
        type("ann@");
        assertFalse(next().isEnabled());
        assertEquals(activity.getString(R.string.validemail), first(EditText.class).getError().toString());
        type("ann@example.com");
        assertTrue(next().isEnabled());
    }

    @Test
    public void skipRulesJumpToTheirQuestion() {
        String skip = "'can_skip':true,'skip_options':[{'skip_values':['%s'],'skip_to_question_id':'%s'}],";
        start(survey(text("0").replace("'is_required'", String.format(skip, "none", "2") + "'is_required'"),
                text("1"), radio("2", String.format(skip, "no", "4")), text("3"), text("4")));
        type("none");
        goNext();
        assertEquals("Step 3 of 5", title());
        choose("No");
        goNext();
        assertEquals("Step 5 of 5", title());
    }

    @Test
    public void answerAgainstTheExpectedValueEndsWithDidntGetRequiredValue() {
        start(survey(radio("1", ""), text("2")));
        choose("No");
        goNext();
        type("done");
        submit();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_DIDNT_GET_REQ_VAL", result().getStringExtra("status"));
    }
}
