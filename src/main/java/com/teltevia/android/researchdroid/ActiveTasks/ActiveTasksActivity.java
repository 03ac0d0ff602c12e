/*
 * Runs a multi-screen active task whose screens come from the JSON in the "taskJSON" extra,
 * showing one screen at a time as a fragment chosen by that screen's "screenType". A zero-based
 * index walks the "screens" array. Next and fragment callbacks move it forward, while back and the
 * toolbar up arrow move it back, and each move re-runs jsonInteractor to redraw the step title,
 * buttons and fragment. Fragments report results through onNextClick, which stores each one as a
 * JSON object under its step ID. The submit button, or finishing the last step, returns that
 * collected object with RESULT_OK, while the cancel dialog or back on the first screen ends with
 * RESULT_CANCELED. One TextToSpeech engine is created at start, lent to the fragments that speak,
 * and shut down when the activity is destroyed.
 */
package com.teltevia.android.researchdroid.ActiveTasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltevia.android.researchdroid.ActiveTasks.FingerTapping.FragmentFingerTapping;
import com.teltevia.android.researchdroid.ActiveTasks.FitnessTest.FitnessTestFragment;
import com.teltevia.android.researchdroid.ActiveTasks.GaitBalance.GaitBalanceFragment;
import com.teltevia.android.researchdroid.ActiveTasks.KneeMotionTest.KneeRotation;
import com.teltevia.android.researchdroid.ActiveTasks.PVSTest.PacedVisualFragment;
import com.teltevia.android.researchdroid.ActiveTasks.PegTest.PegTestFragment;
import com.teltevia.android.researchdroid.ActiveTasks.ReactionTime.ReactionTimeFragment;
import com.teltevia.android.researchdroid.ActiveTasks.ShoulderMotionTest.ShoulderRotation;
import com.teltevia.android.researchdroid.ActiveTasks.SpatialMemory.SpatialMemoryFragment;
import com.teltevia.android.researchdroid.ActiveTasks.StroopTest.FragmentStroopTest;
import com.teltevia.android.researchdroid.ActiveTasks.SustainedPhonation.SustainedPhonationFragment;
import com.teltevia.android.researchdroid.ActiveTasks.TimedWalk.TimedWalkFragment;
import com.teltevia.android.researchdroid.ActiveTasks.ToneAudio.ToneAudiometryFragment;
import com.teltevia.android.researchdroid.ActiveTasks.TowerOfHanoi.TowerOfHanoi;
import com.teltevia.android.researchdroid.ActiveTasks.TrailTest.FragmentTrailTest;
import com.teltevia.android.researchdroid.ActiveTasks.WorkoutTest.WorkOutFragment;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.SpeakText;
import com.teltevia.android.researchdroid.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActiveTaskListener so the hosted task fragments can hand back their results and move
 * the flow on through onNextClick.
 */
public class ActiveTasksActivity extends AppCompatActivity implements ActiveTaskListener {

    private Toolbar mToolBar;
    private Button mNextBtn;
    private RelativeLayout earButtons;
    private Button mSubmitBtn;
    private TextView toolBarTitleView;
    /**
     * The "screens" array from the task JSON; each element is one step, looked up by index.
     */
    private JSONArray screensJsonArray;
    /**
     * Set once in init from the screens array length, so it matches getCount(); a boxed Integer,
     * it stays null until init has run.
     */
    private Integer totalNumberOfQuestions;
    /**
     * Zero-based position of the current screen; only init, formNext, onNextClick, onBackPressed
     * and onOptionsItemSelected read or change it.
     */
    private int index = 0;
    private FragmentManager fragmentManager;
     /**
      * Created in onCreate, passed to the fragments built with it, and stopped and shut down in
      * onDestroy and on cancel.
      */
     TextToSpeech textToSpeech;
    /**
     * Sent as the "result" extra when back is pressed on the first screen.
     */
    private HashMap<String, String> resultMap = new HashMap<>();


    /**
     * Collected results keyed by step ID; its JSON text is what formSubmit returns to the caller.
     */
    private JSONObject resultJsonFile = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop on, hence the version check; the bar
            // gets a darker shade of the accent color.
            getWindow().setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), 0.7f));
        }
        setContentView(R.layout.activity_forms);
        textToSpeech =   SpeakText.instantiateTextToSpeech(this);

        fragmentManager = getSupportFragmentManager();
        toolBarTitleView = (TextView) findViewById(R.id.toolbar_title);
        mToolBar = (Toolbar) findViewById(R.id.tb_top);
        mNextBtn = (Button) findViewById(R.id.form_next);
        earButtons = (RelativeLayout) findViewById(R.id.earButtons);
        mSubmitBtn = (Button) findViewById(R.id.form_submit);
        mSubmitBtn.setText(getResources().getString(R.string.done_button));
        mNextBtn.setOnClickListener(this::formNext);
        mSubmitBtn.setOnClickListener(this::formSubmit);
        setSupportActionBar(mToolBar);

        // With the built-in title cleared, only the toolbar_title view shows the "Step N of M"
        // text.
        getSupportActionBar().setTitle(null);
        // Index is still 0 here, so this hides the up arrow on the first screen.
        setUpBackButton();

        Intent data = this.getIntent();
        // A JSONException while parsing is only printed, so no step fragment is shown.
        String json = data.getStringExtra("taskJSON");
        try {
            init(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void init(String json) throws JSONException {
        JSONObject jsonDocument = new JSONObject(json);
        // optJSONArray gives null when "screens" is missing or is not an array.
        screensJsonArray = jsonDocument.optJSONArray("screens");
        // The count is captured before the first step is drawn, because jsonInteractor compares
        // index against it.
        totalNumberOfQuestions = screensJsonArray.length();
        JSONObject step = getStep(index);
        jsonInteractor(step);
    }

    public JSONObject getStep(int position) {
        // Reads and length checks lock on the same array instance.
        synchronized (screensJsonArray) {
            // optJSONObject gives null when position is out of range or the element is not an
            // object.
            return screensJsonArray.optJSONObject(position);
        }
    }

    public int getCount() {
        synchronized (screensJsonArray) {
            return screensJsonArray.length();
        }
    }

    /**
     * Inter active the json file and generate the exact type of the JSON file Fragment to populate the screen.
     */
    private void jsonInteractor(JSONObject step) {
        // Runs on every step change, so the up arrow shows exactly when index is above 0.
        setUpBackButton();

        Fragment fragment = null;

        try {

            // optString gives an empty string when "screenType" is missing, which matches no case
            // below and leaves fragment null.
            String screenType = step.optString("screenType");

            // With 4 screens and index 1 this shows the Step and of strings around 2 and 4.
            toolBarTitleView.setText(getResources().getString(R.string.Step) + " " + (index + 1) + " " + getResources().getString(R.string.of) + " " + (getCount()));

            if (index + 1 == totalNumberOfQuestions) {
                // The menu is inflated only after onCreate; onCreateOptionsMenu hides it then.
                MenuItem cancelItem = mToolBar.getMenu().findItem(R.id.action_cancel);
                if (cancelItem != null) cancelItem.setVisible(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            switch (screenType) {


                case "at_instruction":
                    // Instruction screens keep the bottom button bar so the user advances with
                    // Next; the task fragments hide it and advance by calling onNextClick
                    // themselves.
                    fragment = ATInstructionFragment.newInstance(step.toString());
                    setButtonFormVisibility(true);
                    break;

                case "finger_tapping":
                    fragment = FragmentFingerTapping.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    // On screens that hide the up arrow, the user cannot step back from the
                    // toolbar while the task runs.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                    break;
                case "stroop_test":
                    fragment = FragmentStroopTest.newInstance(step.toString());
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    setButtonFormVisibility(false);
                    break;

                case "spatial_memory":
                    fragment = SpatialMemoryFragment.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    break;
                case "trail_test":
                    fragment = FragmentTrailTest.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    break;
                case "peg_test":
                    // The shared speech engine is passed to the fragments that read text aloud.
                    fragment = PegTestFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    break;
                case "tone_audiometry":
                    fragment = ToneAudiometryFragment.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    break;
                case "pvst_test":
                    fragment = PacedVisualFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "tower_of_hanoi":
                    fragment = TowerOfHanoi.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "reaction_test":
                    fragment = ReactionTimeFragment.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "fitness_test":
                    fragment = FitnessTestFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "timed_walk":
                    fragment = TimedWalkFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "knee_rotation":
                    fragment = KneeRotation.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "at_starting_inst":
                    fragment = ATStartingInstructionFrag.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "gait_balance":
                    fragment = GaitBalanceFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
                case "sustained_phonation":
                    fragment = SustainedPhonationFragment.newInstance(step.toString());
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;

                case "shoulder_rotation":
                    fragment = ShoulderRotation.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;

                case "work_out":
                    fragment = WorkOutFragment.newInstance(step.toString(),textToSpeech);
                    setButtonFormVisibility(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    break;
            }

            // On the last step the submit button replaces Next. On earlier steps the ear buttons
            // are also hidden; on the last step they keep whatever visibility they had.
            if (index + 1 == getCount()) {
                mNextBtn.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
            } else {
                mNextBtn.setVisibility(View.VISIBLE);
                mSubmitBtn.setVisibility(View.GONE);
                earButtons.setVisibility(View.GONE);
            }
            // Fragments are not added to the back stack, so stepping back works by re-rendering
            // from a decremented index.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .disallowAddToBackStack()
                    .commit();

        } catch (Exception e) {
            // Any failure in this block, such as a null step from an out-of-range index, is only
            // logged, and the previous fragment stays on screen.
            e.printStackTrace();
            Log.i("exception", "error");
        }
    }

    public void formNext(View v) {
        // The index is pre-incremented before the lookup. Next is hidden on the last step, so the
        // button cannot push the index past the end.
        JSONObject step = getStep(++index);
        jsonInteractor(step);
    }


    public void setButtonFormVisibility(boolean showButtonForm) {
        // Shows or hides the bottom button bar and changes the container's bottom margin to match,
        // by changing the container's existing layout params.
        RelativeLayout buttonForm = (RelativeLayout) findViewById(R.id.buttonform);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (showButtonForm) {
            buttonForm.setVisibility(View.VISIBLE);
            // A 60dp margin keeps the fragment content above the visible bar; a 10dp margin is
            // used when the bar is gone.
            layoutParams.setMargins(0, 0, 0, FormUtils.dpToPixel(this, 60));
        } else {
            buttonForm.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, FormUtils.dpToPixel(this, 10));
        }
    }


    @Override
    public void onNextClick(String ID, String activeTaskResult) {
        // A null ID still advances to the next step but records no result. After the last step
        // the results go back to the caller, as submit does.
        if (ID != null) {
            // The result must be JSON object text; writeValue stores nothing when it fails to
            // parse.
            writeValue(ID, activeTaskResult);

        }
        // With 3 screens at index 2, 2 + 1 >= 3, so the results are submitted instead of looking
        // up a step 3 that does not exist.
        if (index + 1 >= getCount()) {
            formSubmit(null);
            return;
        }
        JSONObject step = getStep(++index);
        jsonInteractor(step);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_form_activity, menu);
        // Cancel is hidden only on the last step; a one-screen task (total 1, index 0) never shows
        // it.
        menu.findItem(R.id.action_cancel).setVisible(index + 1 != totalNumberOfQuestions);
        return true;
    }

    @Override
    public void onBackPressed() {

        // On the last step back only keeps cancel and the up arrow hidden and stays put, so the
        // final screen is left only by submitting.
        if (index + 1 == totalNumberOfQuestions) {
            mToolBar.getMenu().findItem(R.id.action_cancel).setVisible(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            return;
        }
        fragmentManager.popBackStackImmediate();
        // Back on the first step ends the activity with RESULT_CANCELED, so the task stays due;
        // later steps step back one screen.
        if (index == 0) {
            Intent intent = new Intent();
            intent.putExtra("result", String.valueOf(resultMap));
            finishWithResult(intent, Activity.RESULT_CANCELED);
        } else {
            // Index is above 0 here, so the decrement always lands on an existing earlier step.
            jsonInteractor(screensJsonArray.optJSONObject(--index));
        }
    }

    /**
     * The view argument is not read; onNextClick calls this with null after the last step.
     */
    public void formSubmit(View view) {
        Intent intent = new Intent();
        // The result extra is the JSON text of every stored step result; steps with no recorded
        // result are absent from it.
        intent.putExtra("result", String.valueOf(resultJsonFile));
        Log.i("activeTaskResult", String.valueOf(resultJsonFile));
        finishWithResult(intent, Activity.RESULT_OK);
    }

    public void finishWithResult(Intent intent, int resultCode) {
        // The result is set before finish() so the calling activity receives it with this code.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopped and shut down before super.onDestroy, after which the engine cannot be used
        // again.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }


    public void setUpBackButton() {
        // The up arrow is enabled only past the first step, which keeps the up handler's decrement
        // from going below 0.
        if (index == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Back button pressed
        if (item.getItemId() == android.R.id.home) {
            // Goes back one screen like onBackPressed, but without its first-step and last-step
            // checks; it relies on the up arrow being hidden in those cases.
            jsonInteractor(screensJsonArray.optJSONObject(--index));
            return true;
        } else if (item.getItemId() == R.id.action_cancel) {
            onCancelClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onCancelClick() {

        // Asks before leaving; only the positive button ends the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(Html.fromHtml(getResources().getString(R.string.exit_label)));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cuts off any speech in progress at once; the engine itself is shut down later in
                // onDestroy.
                textToSpeech.stop();
                Intent intent = new Intent();
                // This path reports the "status" extra rather than "result", so the caller gets no
                // collected results.
                intent.putExtra("status", "STATUS_UNSUCCESS");
                finishWithResult(intent, Activity.RESULT_CANCELED);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog buttons are available only after show(), so they are styled afterwards.
        Button okBT = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okBT.setTextSize(20);
        okBT.setAllCaps(false);
        Button cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setTextSize(20);
        cancel.setAllCaps(false);
    }

    public void writeValue(String stepID, String resultF) {
        // Locks on the result object so writes made while it is locked are not interleaved.
        synchronized (resultJsonFile) {
            try {
                // resultF must parse as a JSON object; a parse failure is printed and nothing is
                // stored for that step.
                JSONObject activeTaskObject = new JSONObject(resultF);
                // put replaces any earlier result under the same step ID, so redoing a step keeps
                // only its latest result.
                resultJsonFile.put(stepID, activeTaskObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
