/*
 * Runs JsonFormActivity end to end under Robolectric. Each test builds a survey JSON, starts the
 * activity with it, answers each step through the views of the fragment in the container, and
 * moves with Next, Skip or the home item. It then reads the result intent the activity finished
 * with. Every helper works on the `activity` field that start sets, so start must run first. After
 * each user action the main looper is idled so posted work runs before the next assertion.
 */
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

    /**
     * Set by start and read by every helper, so it is null until start runs.
     */
    JsonFormActivity activity;

    /** A survey from question JSONs written with ' for ". */
    static String survey(String... questions) {
        // Every single quote becomes a double quote, so question text here cannot hold an
        // apostrophe; survey("{'id':'1'}") gives {"title":"Health","questions":[{"id":"1"}]}.
        return ("{'title':'Health','questions':[" + String.join(",", questions) + "]}").replace('\'', '"');
    }

    void start(String json) {
        // The activity reads its survey from the "survey_json" extra; setup() takes it through
        // create, start and resume so the first step's fragment view exists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonFormActivity.class).putExtra("survey_json", json);
        activity = Robolectric.buildActivity(JsonFormActivity.class, intent).setup().get();
        // Work posted during setup, such as fragment transactions and view updates, runs only once
        // the looper is idled.
        idle();
    }

    static void idle() {
        // Tasks posted to the main looper wait until this call, so an assertion made without it
        // would see the state from before the last action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of a type in the step on screen. */
    <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only the view of the fragment in R.id.container is searched, so toolbar buttons and
        // dialogs are not found; the order is depth-first, which the tests' list indices rely on.
        collect(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView(), type, found);
        return found;
    }

    public static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The view is checked before its children, so a match that holds another match comes first
        // in the list.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    <T extends View> T first(Class<T> type) {
        // Throws if the step has no view of that type.
        return find(type).get(0);
    }

    void click(View view) {
        // performClick runs the listener at once; idling afterwards lets work the listener posted
        // take effect.
        view.performClick();
        idle();
    }

    void type(String text) {
        // Always writes into the first MaterialEditText of the step; tests with several text
        // fields set the one they want directly.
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
        // performClick would run Next's listener even while the button is disabled, so this
        // assertion is what ties a step change to the button being on.
        assertTrue(next().isEnabled());
        click(next());
    }

    void submit() {
        View submit = activity.findViewById(R.id.form_submit);
        // Submit must be visible and enabled, which the tests expect only on the last step.
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertTrue(submit.isEnabled());
        click(submit);
    }

    Intent result() {
        // A result is read only after the activity has called finish.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    JSONObject answers() throws Exception {
        // Parses "json_data" afresh on each call, and checks through result() that the activity is
        // finishing.
        return new JSONObject(result().getStringExtra("json_data"));
    }

    @Test
    public void stepsGoNextBackSkipAndSubmit() throws Exception {
        // Three steps: questions 1 and 3 are required, question 2 is optional.
        start(survey("{'id':'1','display_type':'text','title':'Name','is_required':true,'show_question':true}",
                "{'id':'2','display_type':'text','title':'City','is_required':false,'show_question':true}",
                "{'id':'3','display_type':'integer','title':'Age','is_required':true,'show_question':true}"));
        assertEquals("Step 1 of 3", title());
        // Next stays off until the required question has an answer.
        assertFalse(next().isEnabled());
        // The skip button is hidden on required steps and shown on the optional step 2.
        assertEquals(View.GONE, activity.findViewById(R.id.skipButton).getVisibility());
        type("Ann");
        goNext();
        assertEquals("Step 2 of 3", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipButton).getVisibility());

        // The home item acts as Back; returning to step 1 must show the text typed there before.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals("Step 1 of 3", title());
        assertEquals("Ann", first(EditText.class).getText().toString());
        goNext();

        // Skipping step 2 leaves no entry for id 2 in "json_data", as checked below.
        click(activity.findViewById(R.id.skipButton));
        assertEquals("Step 3 of 3", title());
        // On the last step Next is gone and Submit takes its place.
        assertEquals(View.GONE, next().getVisibility());
        type("42");
        submit();

        Intent result = result();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("STATUS_SUCCESS", result.getStringExtra("status"));
        // "data" is a HashMap of question id to the plain answer value.
        assertEquals("Ann", ((java.util.HashMap<?, ?>) result.getSerializableExtra("data")).get("1"));
        assertEquals("42", answers().getJSONObject("3").getString("value"));
        // An integer question is saved with type "int" beside its value.
        assertEquals("int", answers().getJSONObject("3").getString("type"));
        assertFalse(answers().has("2"));
        JSONObject saved = new JSONObject(result.getStringExtra("json_saved"));
        // "json_saved" is the survey itself with each answer written into its question's "value".
        assertEquals("Ann", saved.getJSONArray("questions").getJSONObject(0).getString("value"));
    }

    @Test
    public void cancelFromTheMenu() {
        start(survey("{'id':'1','display_type':'text','title':'Name','is_required':true,'show_question':true}"));
        // The cancel menu item asks first; the dialog's positive button confirms the cancel.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A confirmed cancel finishes with RESULT_CANCELED and status "STATUS_UNSUCCESS".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_UNSUCCESS", result().getStringExtra("status"));
    }

    static String text(String id) {
        // A required text question whose id doubles as its title.
        return "{'id':'" + id + "','display_type':'text','title':'" + id + "','is_required':true,'show_question':true}";
    }

    static String radio(String id, String more) {
        // `more` is spliced in before "options", so it must be empty or end with a comma; "Yes" is
        // marked as the expected value.
        return "{'id':'" + id + "','display_type':'radio','title':'Well?','is_required':true," + more
                + "'options':[{'display_name':'Yes','value':'yes','is_expected_value':true},{'display_name':'No','value':'no'}]}";
    }

    void choose(String label) {
        for (RadioButton button : find(RadioButton.class)) {
            // Clicks every radio button whose label matches, not just the first.
            if (button.getText().toString().equals(label)) click(button);
        }
    }

    @Test
    public void badEmailShowsItsErrorAndKeepsNextOff() {
        start(survey("{'id':'mail','display_type':'email','title':'Email','is_required':true,'show_question':true}", text("x")));
        type("ann@");
        assertFalse(next().isEnabled());
        // An invalid address puts the app's validemail message on the field as its error.
        assertEquals(activity.getString(R.string.validemail), first(EditText.class).getError().toString());
        type("ann@example.com");
        assertTrue(next().isEnabled());
    }

    @Test
    public void skipRulesJumpToTheirQuestion() {
        // Two placeholders, the answer that triggers the skip and the id to jump to; for question
        // 0 the rule is spliced in just ahead of 'is_required'.
        String skip = "'can_skip':true,'skip_options':[{'skip_values':['%s'],'skip_to_question_id':'%s'}],";
        // Questions 0 to 4 are steps 1 to 5: answering "none" on step 1 jumps to id 2, step 3, and
        // choosing "No" (value "no") there jumps to id 4, step 5.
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
        // Question 1 marks "Yes" as its expected value.
        start(survey(radio("1", ""), text("2")));
        choose("No");
        goNext();
        type("done");
        submit();
        // Choosing "No" still lets the survey run to Submit, but it then finishes with
        // RESULT_CANCELED and "STATUS_DIDNT_GET_REQ_VAL".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_DIDNT_GET_REQ_VAL", result().getStringExtra("status"));
    }

    static String question(String id, String type, String more) {
        // `more` goes after a comma and before the closing brace, so it must start and end with
        // neither.
        return "{'id':'" + id + "','display_type':'" + type + "','title':'" + type + "','is_required':true,'show_question':true," + more + "}";
    }

    /**
     * Three options A, B and C with values a, b and c, so each grid row built from them has three
     * radio buttons.
     */
    static final String AB = "'options':[{'display_name':'A','value':'a'},{'display_name':'B','value':'b'},{'display_name':'C','value':'c'}]";

    /**
     * Clicks every check box whose label matches.
     */
    void check(String label) {
        for (CheckBox box : find(CheckBox.class)) {
            if (box.getText().toString().equals(label)) click(box);
        }
    }

    <T extends Dialog> T dialog() {
        // Unchecked cast to whatever type the caller assigns to; a ClassCastException surfaces in
        // the caller if the latest dialog is of another type.
        return (T) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachChoiceTypeSavesItsAnswer() throws Exception {
        // Seven questions, one per step, answered in order below.
        start(survey(question("1", "checkbox", AB), question("2", "radio", AB), question("3", "dropdown", AB),
                question("4", "text_checkbox", "'options':[{'display_name':'Red','value':'red','identifier':'choices'},"
                        + "{'display_name':'Other','value':'other','identifier':'text'},{'display_name':'Else','value':'else','identifier':'text'}]"),
                question("5", "text_radio", "'options':[{'display_name':'Yes','value':'yes'},{'display_name':'Other','value':'other','identifier':'text'}]"),
                question("6", "date", "'value':''"), question("7", "time", "'value':''")));
        // Several ticked boxes are saved as their values joined with ";;", here "a;;c".
        check("A");
        check("C");
        goNext();
        choose("B");
        goNext();
        // Index 3 gives the third option, C, as the expected "c" shows, so the spinner holds one
        // entry ahead of the options.
        first(android.widget.Spinner.class).setSelection(3);
        idle();
        goNext();
        check("Red");
        List<CheckBox> boxes = find(CheckBox.class);
        // The last box and the last text field belong to the last text option; the typed "Blue" is
        // saved after the ticked "red" as "red;;Blue".
        click(boxes.get(boxes.size() - 1));
        List<MaterialEditText> texts = find(MaterialEditText.class);
        texts.get(texts.size() - 1).setText("Blue");
        idle();
        goNext();
        List<RadioButton> radios = find(RadioButton.class);
        // The last radio is the text option, so the typed "Maybe" is saved as the answer instead
        // of "other".
        click(radios.get(radios.size() - 1));
        type("Maybe");
        goNext();
        // Tapping the field opens a DatePickerDialog, the dialog returned next.
        click(first(EditText.class));
        android.app.DatePickerDialog date = dialog();
        // DatePicker months count from zero, so the month argument shows one higher in the saved
        // value, written month-day-year.
        date.updateDate(2020, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        goNext();
        click(first(EditText.class));
        android.app.TimePickerDialog time = dialog();
        // 13:05 on the picker is saved in 12-hour form as "1:05 PM".
        time.updateTime(13, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        submit();

        JSONObject answers = answers();
        // expected[i] is the answer of question id i + 1.
        String[] expected = {"a;;c", "b", "c", "red;;Blue", "Maybe", "3-5-2020", "1:05 PM"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], answers.getJSONObject(String.valueOf(i + 1)).getString("value"));
        }
    }

    @Test
    public void eachGridTypeSavesItsAnswer() throws Exception {
        // The replace puts the selected and default image names ahead of each option's "id".
        String images = "'options':[{'label':'A','value':'a','id':1},{'label':'B','value':'b','id':2}]".replace("'id'", "'sel_img_res_id':'grid_tick.png','def_img_res_id':'grid_tick.png','id'");
        start(survey(question("1", "image_radio_grid", images + ",'number_of_column':2,'show_label':true"),
                question("2", "grid_radio", AB + ",'row_options':[{'display_name':'Row1','value':1},{'display_name':'Row2','value':2},{'display_name':'Row3','value':3}]"),
                question("3", "radio_grid-matrix", AB + ",'row_options':[{'display_name':'Row1','value':1},{'display_name':'Row2','value':2}]")
                        .replace("'is_required':true", "'is_required':false"),
                question("4", "image_checkbox", images + ",'is_multi':true"),
                question("5", "image_option_single", images),
                question("6", "image_option_multiple", images),
                question("7", "number_picker", "'number_of_pickers':2,'min_value_of_picker':0,'max_value_of_picker':9"),
                question("8", "scale", "'scale_options':{'min_value':0,'max_value':10,'step':1,'scale_type':'Horizontal'}")));
        // Position 1 is option B, saved as "b".
        RecyclerViewClick.item(first(androidx.recyclerview.widget.RecyclerView.class), 1);
        goNext();
        List<RadioButton> grid = find(RadioButton.class);
        // Each row holds three radios, so index row * 3 + row % 3 picks column 0 in row 0 (index
        // 0), column 1 in row 1 (index 4) and column 2 in row 2 (index 8), saved as "a;;b;;c;;".
        for (int row = 0; row < 3; row++) click(grid.get(row * 3 + row % 3));
        goNext();
        grid = find(RadioButton.class);
        // Question 3 has two rows of three: index 1 is row 0 column B and index 3 is row 1 column
        // A, saved as "b;;a;;".
        click(grid.get(1));
        click(grid.get(3));
        goNext();
        // Going back to the matrix step and on again checks that its answer survives the round
        // trip.
        back();
        goNext();
        // Steps 4 to 6 are the image questions; step 5 takes one item only, giving "a;;b", "a" and
        // "a;;b".
        for (int step = 0; step < 3; step++) {
            androidx.recyclerview.widget.RecyclerView list = first(androidx.recyclerview.widget.RecyclerView.class);
            RecyclerViewClick.item(list, 0);
            if (step != 1) RecyclerViewClick.item(list, 1);
            goNext();
        }
        // Each picker's own EditText gets "5" with focus gained then lost, as the picker takes a
        // typed value when its text field loses focus; two pickers give "55".
        for (android.widget.NumberPicker picker : find(android.widget.NumberPicker.class)) {
            List<EditText> digit = new ArrayList<>();
            collect(picker, EditText.class, digit);
            digit.get(0).requestFocus();
            digit.get(0).setText("5");
            digit.get(0).clearFocus();
        }
        idle();
        goNext();
        // With minimum 0 and step 1, progress 7 is saved as "7".
        first(android.widget.SeekBar.class).setProgress(7);
        idle();
        submit();

        JSONObject answers = answers(); System.out.println("ANS " + answers + "\nSAVED " + result().getStringExtra("json_saved"));
        String[] expected = {"b", "a;;b;;c;;", "b;;a;;", "a;;b", "a", "a;;b", "55", "7"};
        for (int i = 0; i < expected.length; i++) {
            // The question id is the failure message, so a failing assertion names the step.
            assertEquals(String.valueOf(i + 1), expected[i], answers.getJSONObject(String.valueOf(i + 1)).getString("value"));
        }
    }

    /** Taps a laid-out item of a list. */
    static class RecyclerViewClick {
        static void item(androidx.recyclerview.widget.RecyclerView list, int position) {
            // Measuring at a fixed size and laying out binds the view holders; without it
            // findViewHolderForAdapterPosition returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 4000, list.getMeasuredHeight());
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
    }

    /** The platform geocoder answering every search with one place (no geocoding service here). */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * While a test names this class in its shadows, every name search returns one Address
         * whose feature name is the query, with fixed coordinates; `max` is ignored.
         */
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max) {
            android.location.Address address = new android.location.Address(java.util.Locale.US);
            address.setFeatureName(name);
            address.setLatitude(48.85);
            address.setLongitude(2.35);
            return java.util.Collections.singletonList(address);
        }
    }

    /** Picks the second entry of the chooser dialog and hands back a file, as the gallery does. */
    void pickFromGallery(View button, java.io.File file) {
        click(button);
        AlertDialog chooser = dialog();
        // Item 1 of the chooser list is the gallery entry, which starts an activity for a result.
        chooser.getListView().performItemClick(null, 1, 1);
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started request is answered with RESULT_OK and the file's Uri as its data, as a
        // gallery would reply.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = OnePlaceGeocoder.class)
    public void eachMediaTypeSavesItsAnswer() throws Exception {
        start(survey(question("1", "signature", "'value':''"), question("2", "picture", "'value':''"),
                question("3", "video", "'value':''"), question("4", "audio", "'value':''"), question("5", "location", "'value':''")));
        // Granted up front so picking pictures and video does not stop at a permission request.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View pad = activity.findViewById(R.id.signature_view);
        assertFalse(next().isEnabled());
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // x = 10 + action * 20, so DOWN (0), MOVE (2) and UP (1) touch at x 10, 50 and 30,
            // drawing a stroke that turns Next on.
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10 + action * 20, 20, 0));
        }
        idle();
        goNext();

        java.io.File picture = new java.io.File(activity.getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // An 8 by 6 PNG is written so the file holds a decodable image.
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromGallery(activity.findViewById(R.id.btnSelect), picture);
        goNext();

        java.io.File video = new java.io.File(activity.getCacheDir(), "video.mp4");
        // Sixteen zero bytes suffice, since only the saved path is checked.
        java.nio.file.Files.write(video.toPath(), new byte[16]);
        pickFromGallery(activity.findViewById(R.id.btnSelect_video), video);
        goNext();

        Button record = activity.findViewById(R.id.startRecording);
        click(record);
        // The first click starts recording and relabels the button with the stop_recording text.
        assertEquals(activity.getString(R.string.stop_recording), record.getText().toString());
        // what the microphone would have written
        String recording = com.teltevia.android.researchdroid.Forms.fields.AudioField.filePath;
        // 4096 bytes are written at the path the field records to, so the file exists before the
        // second click stops recording.
        java.nio.file.Files.write(new java.io.File(recording).toPath(), new byte[4096]);
        click(record);
        goNext();

        // The progress view inside the location container shows while a location is being looked
        // up.
        View looking = activity.findViewById(R.id.location_container).findViewById(R.id.progress_view);
        click(activity.findViewById(R.id.currentLocation));
        assertEquals(View.VISIBLE, looking.getVisibility());
        click(activity.findViewById(R.id.getlocation));
        // getlocation starts a search activity for a result; the test builds that activity from
        // the same intent and later hands its result back.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity places = Robolectric.buildActivity(activityClass(search), search).setup().get();
        List<EditText> box = new ArrayList<>();
        collect(places.getWindow().getDecorView(), EditText.class, box);
        box.get(0).setText("Paris");
        // The search action runs the geocoder, answered by the shadow, and its single place is
        // item 0 of the list.
        box.get(0).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        List<android.widget.ListView> list = new ArrayList<>();
        collect(places.getWindow().getDecorView(), android.widget.ListView.class, list);
        list.get(0).performItemClick(null, 0, 0);
        // The search activity's own result code and intent are relayed to the form as its answer.
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        idle();
        // The progress view is hidden once a place comes back.
        assertEquals(View.GONE, looking.getVisibility());
        submit();

        JSONObject answers = answers();
        // A drawn signature is saved as a long string, well over 100 characters.
        assertTrue(answers.getJSONObject("1").getString("value").length() > 100);
        assertEquals(picture.getPath(), answers.getJSONObject("2").getString("value"));
        assertEquals(video.getPath(), answers.getJSONObject("3").getString("value"));
        assertEquals(video.getPath(), ((java.util.HashMap<?, ?>) result().getSerializableExtra("data")).get("3"));
        assertEquals(recording, answers.getJSONObject("4").getString("value"));
        // The location answer is itself a JSON string whose location_lat and location_lng match
        // the shadow's coordinates.
        JSONObject place = new JSONObject(answers.getJSONObject("5").getString("value"));
        assertEquals("48.85", place.getString("location_lat"));
        assertEquals("2.35", place.getString("location_lng"));
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the class named in the intent's component; fails the test if it cannot be
            // loaded.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void consentStepsEndWithAgree() {
        // An instruction step, a consent overview and a consent review, with the survey title
        // changed to "Consent".
        start(survey("{'id':'1','display_type':'instruction','title':'Welcome','description':'Read on','image':false,'is_required':true}",
                "{'id':'2','display_type':'consent_screen','title':'Purpose','short_description':'Why we ask',"
                        + "'long_description':'<b>All about it</b>','consent_type':'consent_overview','is_required':true}",
                "{'id':'3','display_type':'consent_review','options':[],'is_required':true}").replace("Health", "Consent"));
        // On the instruction step Next carries the getstartedbutton label.
        assertEquals(activity.getString(R.string.getstartedbutton), ((Button) next()).getText().toString());
        goNext();
        assertEquals("Purpose", title());
        // Learn more shows the long description and hides the step buttons until consent_done is
        // clicked.
        click(activity.findViewById(R.id.learn_more_link));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_long_description).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonform).getVisibility());
        click(activity.findViewById(R.id.consent_done));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonform).getVisibility());
        goNext();
        // The review step shows the agree panel and fills review_layout with content.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agree_button_panel).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.review_layout)).getChildCount() > 0);
        click(activity.findViewById(R.id.agree));
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming agreement on the framework AlertDialog, not the AppCompat one, ends the form.
        idle();
        // Agreeing finishes with RESULT_OK and status "CONSENT_AGREE".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("CONSENT_AGREE", result().getStringExtra("status"));
    }

    @Test
    public void answersInsideASingleStepReachTheSavedSurvey() throws Exception {
        // One step holds a label, an empty multipart and text question 5, shown as three
        // CustomCardViews.
        start(survey("{'id':'1','display_type':'single','is_required':true,'questions':[{'id':'l','display_type':'label','text':'About you'},"
                + "{'id':'m','display_type':'multipart','title':'Parts','sub_questions':[]}," + text("5") + "]}", text("6")));
        assertEquals(3, find(com.teltevia.android.researchdroid.Forms.widget.CustomCardView.class).size());
        type("Ann");
        goNext();
        back();
        assertEquals("Step 1 of 2", title());
        assertEquals(View.VISIBLE, next().getVisibility());
        goNext();
        assertEquals("Step 2 of 2", title());
        type("Bo");
        submit();
        JSONObject saved = new JSONObject(result().getStringExtra("json_saved"));
        // In "json_saved" the answer sits in the nested questions array of the single step, at
        // index 2 for question 5.
        assertEquals("Ann", saved.getJSONArray("questions").getJSONObject(0).getJSONArray("questions").getJSONObject(2).getString("value"));
        // In "json_data" nested answers are keyed by their own id like any other.
        assertEquals("Ann", answers().getJSONObject("5").getString("value"));
    }


    @Test
    public void aStepHoldingOnlyALabelGoesOn() {
        // A step holding only a label needs no answer, so Next is already on.
        start(survey("{'id':'1','display_type':'label','text':'Thanks','is_required':true}", text("2")));
        goNext();
        assertEquals("Step 2 of 2", title());
    }

    void back() {
        // Same Back as the home item click in the first test.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    @Test
    public void backBringsTheAnswersBack() throws Exception {
        // Five steps: text radio, signature, audio, text checkbox and a closing text question.
        start(survey(question("1", "text_radio", "'options':[{'display_name':'Yes','value':'yes'},{'display_name':'Other','value':'other','identifier':'text'}]"),
                question("2", "signature", "'value':''"), question("3", "audio", "'value':''"),
                question("4", "text_checkbox", "'options':[{'display_name':'Red','value':'red','identifier':'choices'},{'display_name':'Other','value':'other','identifier':'text'},"
                        + "{'display_name':'Else','value':'else','identifier':'text'}]"), text("5")));
        List<RadioButton> radios = find(RadioButton.class);
        click(radios.get(radios.size() - 1));
        type("Maybe");
        goNext();
        View pad = activity.findViewById(R.id.signature_view);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10 + action * 20, 20, 0));
        }
        idle();
        goNext();
        Button record = activity.findViewById(R.id.startRecording);
        click(record);
        String recording = com.teltevia.android.researchdroid.Forms.fields.AudioField.filePath;
        java.nio.file.Files.write(new java.io.File(recording).toPath(), new byte[4096]);
        click(record);
        goNext();
        check("Red");
        List<CheckBox> boxes = find(CheckBox.class);
        click(boxes.get(boxes.size() - 1));
        List<MaterialEditText> texts = find(MaterialEditText.class);
        texts.get(texts.size() - 1).setText("Blue");
        idle();
        goNext();

        back();
        assertEquals("Step 4 of 5", title());
        back();
        assertEquals("Step 3 of 5", title());
        // Returning to the audio and signature steps keeps their answers, so Next stays on.
        assertTrue(next().isEnabled());
        back();
        assertEquals("Step 2 of 5", title());
        assertTrue(next().isEnabled());
        back();
        assertEquals("Maybe", first(MaterialEditText.class).getText().toString());
        // Four moves take the form from step 1 to step 5.
        for (int step = 1; step < 5; step++) goNext();
        type("end");
        submit();
        JSONObject answers = answers();
        assertEquals("Maybe", answers.getJSONObject("1").getString("value"));
        assertTrue(answers.getJSONObject("2").getString("value").length() > 100);
        assertEquals(recording, answers.getJSONObject("3").getString("value"));
        assertEquals("red;;Blue", answers.getJSONObject("4").getString("value"));
    }

    @Test
    public void aPermittedLocationStepLooksUpAtOnce() {
        // Permissions must be granted before start so the location step begins a lookup as soon as
        // it shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        start(survey(question("1", "location", "'value':''")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_container).findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aSingleStepAfterAnAnsweredOptionalFieldStillChecksAndSavesTheRest() throws Exception {
        // as the profile editor sends it: every question in one single step, stored answers as values
        start(("{'title':'Profile','questions':[{'display_type':'single','questions':[{'id':'7','display_type':'text','title':'Nickname',"
                + "'is_required':false,'show_question':true,'value':'Al'}," + radio("8", "'show_question':true,") + "]}]}").replace('\'', '"'));
        // Submit is off because required radio 8 is still unanswered, even though optional field 7
        // already holds a value.
        View submit = activity.findViewById(R.id.form_submit);
        assertFalse(submit.isEnabled());
        choose("Yes");
        submit();
        // Choosing "Yes" enables Submit, and radio 8 is saved with value "yes".
        assertEquals("yes", answers().getJSONObject("8").getString("value"));
    }

    @Test
    public void aTypedAnswerWithAHyphenAndADecimalScaleAreSavedAsShown() throws Exception {
        start(survey(question("1", "text_radio", "'options':[{'display_name':'Yes','value':'yes'},{'display_name':'Other','value':'other','identifier':'text'}]"),
                question("2", "scale", "'scale_options':{'min_value':0,'max_value':1,'step':0.1,'scale_type':'Horizontal'}")));
        List<RadioButton> radios = find(RadioButton.class);
        click(radios.get(radios.size() - 1));
        // The hyphen must come through unchanged in the saved answer.
        type("well-known");
        goNext();
        // Progress counts steps from the minimum, so progress 3 with step 0.1 and minimum 0 is
        // saved as "0.3".
        first(android.widget.SeekBar.class).setProgress(3);
        idle();
        submit();
        assertEquals("well-known", answers().getJSONObject("1").getString("value"));
        assertEquals("0.3", answers().getJSONObject("2").getString("value"));
    }

    @Test
    public void aGridStepKeepsEveryRowAfterBack() throws Exception {
        start(survey(question("1", "grid_radio", AB + ",'row_options':[{'display_name':'Row1','value':1},{'display_name':'Row2','value':2},{'display_name':'Row3','value':3}]"),
                text("2")));
        List<RadioButton> grid = find(RadioButton.class);
        // Same picks as the grid step above: one column per row, giving a, b and c.
        for (int row = 0; row < 3; row++) click(grid.get(row * 3 + row % 3));
        goNext();
        back();
        goNext();
        type("end");
        submit();
        // All three rows are still saved after going back and on again.
        assertEquals("a;;b;;c;;", answers().getJSONObject("1").getString("value"));
    }

    @Test
    public void aRadioGridAnswerStaysInItsRowAfterBack() throws Exception {
        start(survey(question("1", "radio_grid-matrix", AB + ",'row_options':[{'display_name':'Row1','value':1},{'display_name':'Row2','value':2}]"),
                text("2")));
        // Index 4 is row 1, column B, in two rows of three radios.
        click(find(RadioButton.class).get(4));
        goNext();
        back();
        List<RadioButton> grid = find(RadioButton.class);
        // After Back the choice must stay in row 1 and not show up in row 0 at index 1.
        assertFalse(grid.get(1).isChecked());
        assertTrue(grid.get(4).isChecked());
    }

}
