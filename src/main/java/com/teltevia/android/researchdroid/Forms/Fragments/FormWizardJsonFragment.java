/*
 * Shows one step of a form that is defined in JSON and run by a host activity, which the fragment
 * reaches through JsonApi and by casting to JsonFormActivity. Each instance gets its step index,
 * module title and step-number flag as arguments. When the options menu is created, it fetches
 * that step, builds its field views through SurveyJSONInteractor, sets the toolbar, and enables
 * Next or Submit after a validation pass that does not move the index. Next, Submit, skip, consent
 * and cancel all go through writeValuesAndValidate, which saves every field's value and picks the
 * next index. They then either push a new instance onto the back stack or finish the activity with
 * a status extra. The fragment also drives audio recording and playback, image and video pickers,
 * place autocomplete and permission callbacks, and shares static state with AudioField and
 * LocationField that several paths reset to empty strings.
 */
package com.teltevia.android.researchdroid.Forms.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Consent.SignatureView;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FilePath;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.fields.AudioField;
import com.teltevia.android.researchdroid.Forms.fields.GridField;
import com.teltevia.android.researchdroid.Forms.fields.ImageCheckboxField;
import com.teltevia.android.researchdroid.Forms.fields.ImageField;
import com.teltevia.android.researchdroid.Forms.fields.InputField;
import com.teltevia.android.researchdroid.Forms.fields.LocationField;
import com.teltevia.android.researchdroid.Forms.fields.MultipleValuesField;
import com.teltevia.android.researchdroid.Forms.fields.NumberPickerField;
import com.teltevia.android.researchdroid.Forms.fields.SeekbarField;
import com.teltevia.android.researchdroid.Forms.fields.SignatureField;
import com.teltevia.android.researchdroid.Forms.fields.SpinnerField;
import com.teltevia.android.researchdroid.Forms.fields.VideoField;
import com.teltevia.android.researchdroid.Forms.interactors.SurveyJSONInteractor;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.JsonApi;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.Forms.widget.CheckBox;
import com.teltevia.android.researchdroid.Forms.widget.CustomCardView;
import com.teltevia.android.researchdroid.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.rengwuxian.materialedittext.MaterialEditText;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormWizardJsonFragment extends Fragment implements CommonListener, JsonApi, OnValueChangeListener, PermissionResultInterface {
    private static final String TAG = "ResearchDroid";
    /**
     * Toolbar text chosen by setUpToolBar. It is also the step name that writeValuesAndValidate
     * passes to writeSaveddata, so it must be set before any value is saved.
     */
    private String mStepName;

    /**
     * Path of the current audio file. Because the field is static, every fragment of the wizard
     * sees the same path. startRecording and startPlaying set it, the audio branch of
     * writeValuesAndValidate reads it, and submit, skip and cancel clear it to an empty string.
     */
    private static String mFileName;
    private Menu mMenu;
    private LinearLayout mMainView;
    /**
     * The host activity, set in onAttach and cleared in onDetach. Every JsonApi method of this
     * class delegates to it.
     */
    private JsonApi mJsonApi;
    /**
     * These are buttons in the activity layout, not in this fragment's view. Each new fragment
     * finds them again in onCreateView and replaces the previous fragment's click listeners.
     */
    View Next = null;
    View Submit = null;
    Uri fileUri;
    /**
     * Step shown by this fragment. A writeValuesAndValidate pass with validate set to true
     * overwrites it with the step that should come next. old_index keeps the starting value so
     * that callers can put it back.
     */
    int index;
    int old_index;
    TextView skipOption;
    /**
     * Id of the last clicked view. It is kept so that the permission callback for request 1 can
     * restyle the same record button once recording is allowed.
     */
    int buttonId;
    String title = "";
    JSONObject stepObject = null;
    private String displayType;
    Boolean show_step = false;
    /**
     * Set to true when the home button deletes this step's saved data. setUpToolBar then skips
     * validateFields, which would otherwise write the values again.
     */
    boolean onbackpressed;
    CircularProgressView progress_view;
    boolean isRecording = false;
    boolean isPlaying = false;
    /**
     * Set when the user stops playback by hand. The playback timer's onFinish reads it so that it
     * does not release the player a second time.
     */
    boolean isStopPlayingButtonPressed = false;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    LocationManager locationManager;

    /**
     * Puts the step index and a JSON string into the arguments bundle.
     */
    public static FormWizardJsonFragment newSurveyJSONInstance(String json, int index) {
        FormWizardJsonFragment formWizardJsonFragment = new FormWizardJsonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("json", json);
        formWizardJsonFragment.setArguments(bundle);
        return formWizardJsonFragment;
    }

    /**
     * Factory used by every navigation path in this class. The index, title and flag are stored in
     * the arguments so that they survive re-creation of the fragment and can be read back by
     * onCreate, addsurveyJSONFormElements and the home button.
     */
    public static FormWizardJsonFragment newSurveyJSONInstance(int index, boolean show_step, String moduleTitle) {
        FormWizardJsonFragment formWizardJsonFragment = new FormWizardJsonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("title", moduleTitle);
        bundle.putBoolean("show_step", show_step);
        formWizardJsonFragment.setArguments(bundle);
        return formWizardJsonFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast fails with ClassCastException if the host activity does not implement JsonApi.
        // Every delegating method below depends on it.
        mJsonApi = (JsonApi) activity;
        super.onAttach(activity);
    }

    /**
     * Reads the arguments, then ends the whole form if it has no steps. A missing bundle is only
     * logged, so index keeps its default of 0.
     */
    public void onCreate(Bundle savedInstanceState) {

        try {
            index = getArguments().getInt("index");
            show_step = getArguments().getBoolean("show_step");
            title = getArguments().getString("title");
            // Snapshot of the starting step. Later code restores index from it after a validation
            // pass has moved index forward.
            old_index = index;
            Log.i(TAG, String.valueOf(index));
            Log.i(TAG, String.valueOf(getCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        onbackpressed = false;
        super.onCreate(savedInstanceState);

        // getCount returns text, so a non-numeric count throws NumberFormatException here. A count
        // of zero or less finishes the activity with RESULT_CANCELED and status NO_QUESTIONS.
        if (Integer.parseInt(getCount()) <= 0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", "NO_QUESTIONS");
            finishWithResult(returnIntent,Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Asking for an options menu causes onCreateOptionsMenu to run, and that is where the
        // step's fields are actually built.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view;
        // Consent and instruction modules get the layout without a card. In that layout,
        // writeValuesAndValidate finds the fields as direct children instead of inside a
        // CustomCardView.
        if (title.equalsIgnoreCase("consent") || title.equalsIgnoreCase("instruction"))
            view = inflater.inflate(R.layout.form_wizard_fragment_withoutcard, null);
        else
            view = inflater.inflate(R.layout.form_wizard_fragment, null);

        mMainView = view.findViewById(R.id.main_layout);
        // These views are looked up in the activity, not in the inflated view, so they are the
        // same objects for this fragment and for the one that replaces it.
        progress_view = (CircularProgressView) getActivity().findViewById(R.id.progress_view);
        Next = getActivity().findViewById(R.id.form_next);
        Submit = getActivity().findViewById(R.id.form_submit);
        View agreeButton = getActivity().findViewById(R.id.agree);
        View disagreeButton = getActivity().findViewById(R.id.disagree);
        skipOption = (TextView) getActivity().findViewById(R.id.skipButton);

        // Agree and disagree both go to this class's onClick, which dispatches on the view id.
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick(mMainView);
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSaveClick may already have finished the activity. The static audio and
                // location fields are still reset afterwards so that the next form does not start
                // with them filled.
                onSaveClick(mMainView);
                AudioField.filePath = "";
                mFileName = "";
                LocationField.lat = "";
                LocationField.lon = "";
                LocationField.placename = "";
            }
        });
        skipOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip first puts index back to old_index, because an earlier validation pass may
                // have moved it, and then deletes the values stored for this step. If Next is
                // visible, the following step opens with no validation. On the last step, the form
                // finishes with success and the saved data, the same as Submit but with no
                // validation.
                index = old_index;
                resetFieldValues(stepObject);
                if (Next.getVisibility() == View.VISIBLE) {
                    FormWizardJsonFragment fragment = FormWizardJsonFragment.newSurveyJSONInstance(index + 1, show_step, title);
                    hideSoftKeyboard();
                    transactThis(fragment);
                } else {
                    AudioField.filePath = "";
                    mFileName = "";
                    LocationField.lat = "";
                    LocationField.lon = "";
                    LocationField.placename = "";
                    String json_Data = ((JsonFormActivity) getActivity()).getSavedDataAsJson();
                    Log.i("SavedDataJsonForSkip", "Json Saved data is\n" + json_Data);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("status", "STATUS_SUCCESS");
                    returnIntent.putExtra("data", getSavedData());
                    returnIntent.putExtra("json_data", json_Data);
                    returnIntent.putExtra("json_saved", currentJsonState());
                    finishWithResult(returnIntent, Activity.RESULT_OK);
                }
            }
        });

        return view;
    }

    /**
     * Deletes what was stored for the current index. The step counts as single only when
     * display_type is exactly "single", compared with case. A failure in deleteValue is only
     * logged. This method also overwrites the displayType field that setUpToolBar reads.
     */
    private void resetFieldValues(JSONObject stepObject) {
        displayType = stepObject.optString("display_type", "");
        boolean isSingle = false;
        if (displayType.equals("single")) {
            isSingle = true;
        }

        try {
            ((JsonFormActivity) getActivity()).deleteValue(index, isSingle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items added by an earlier fragment are not added
        // twice. The fields must be added before validateFields, because validation walks the
        // added views. An exception in either step is only logged, and the toolbar is still set
        // up.
        super.onCreateOptionsMenu(menu, inflater);
        this.mMenu = menu;
        mMenu.clear();
        inflater.inflate(R.menu.menu_form_activity, menu);
        try {
            addsurveyJSONFormElements();
            validateFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpToolBar();
    }

    /**
     * Runs writeValuesAndValidate with validate set to false. Values are written but index is not
     * moved. Only one button is styled: Next if it is visible, otherwise Submit if it is visible.
     * Example: on a last step with an empty required field, Submit is disabled and greyed.
     */
    private void validateFields() {
        if (writeValuesAndValidate(mMainView, false).isValid()) {
            if (Next.getVisibility() == View.VISIBLE) {
                Next.setEnabled(true);
                Next.setBackgroundResource(R.drawable.button_enabled);
                ((Button) Next).setTextColor(getResources().getColor(R.color.white));
            } else if (Submit.getVisibility() == View.VISIBLE) {
                Submit.setEnabled(true);
                Submit.setBackgroundResource(R.drawable.button_enabled);
                ((Button) Submit).setTextColor(getResources().getColor(R.color.white));
            }

        } else {
            if (Next.getVisibility() == View.VISIBLE) {
                Next.setEnabled(false);
                Next.setBackgroundResource(R.drawable.button_disabled);
                ((Button) Next).setTextColor(getResources().getColor(R.color.dark_grey_color));
            } else if (Submit.getVisibility() == View.VISIBLE) {
                Submit.setEnabled(false);
                Submit.setBackgroundResource(R.drawable.button_disabled);
                ((Button) Submit).setTextColor(getResources().getColor(R.color.dark_grey_color));
            }
        }
    }

    /**
     * index is read again from the arguments so that fields are always built for this fragment's
     * own step. Views are added only while index is below the step count. If fetching the step
     * throws, stepObject keeps its earlier value.
     */
    public void addsurveyJSONFormElements() {

        try {
            index = getArguments().getInt("index");
            stepObject = getStep(String.valueOf(index));
            checkSkip(stepObject);// skip option for optional steps
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index < Integer.parseInt(getCount())) {
            addFieldToForm(SurveyJSONInteractor.getViews(stepObject, getContext(), getCommonListener(), index, onValueChange()));
        }
    }

    /**
     * A step that is not required (is_required defaults to false) and is not an instruction shows
     * the skip option. The container then gets a bottom margin of 100 passed through
     * FormUtils.dpToPixel, which leaves room for the option. Required steps and instructions hide
     * it.
     */
    private void checkSkip(JSONObject stepObject) {
        boolean isRequired = stepObject.optBoolean("is_required", false);
        displayType = stepObject.optString("display_type", "");
        FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.container);
        if (!isRequired) {
            if (displayType.equalsIgnoreCase("instruction")) {// no skip for instructions
                skipOption.setVisibility(View.GONE);
            } else {
                skipOption.setVisibility(View.VISIBLE);

                ((RelativeLayout.LayoutParams) container.getLayoutParams()).setMargins(0, 0, 0, FormUtils.dpToPixel(getContext(), 100.0F));
            }

        } else {
            skipOption.setVisibility(View.GONE);
        }
    }

    /**
     * Views are added in list order. writeValuesAndValidate walks them in the same order, so when
     * several fields set index, the last one wins.
     */
    public void addFieldToForm(List<View> views) {
        for (View v : views) {
            mMainView.addView(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "OptionsItemSelected: " + item.toString());

        // index is restored from the arguments, because a validation pass may have moved it. Then
        // the saved data for the step's "id" is deleted, with "0" when the id is absent. A
        // non-numeric id is only logged, and in that case onbackpressed stays false.
        if (item.getItemId() == android.R.id.home) {
            stepObject = getStep(String.valueOf(index = getArguments().getInt("index")));

            if (stepObject != null) {
                try {
                    ((JsonFormActivity) getContext()).deleteSaveData(Integer.parseInt(stepObject.optString("id", "0")));
                    onbackpressed = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            setUpToolBar();
            onBackClick();
            return true;

        } else if (item.getItemId() == R.id.action_cancel) {
            onCancelClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation. Yes finishes with RESULT_CANCELED and STATUS_UNSUCCESS and clears the
     * audio path. No only closes the dialog.
     */
    private void onCancelClick() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.exit_label));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("status", "STATUS_UNSUCCESS");
                finishWithResult(returnIntent, Activity.RESULT_CANCELED);
                AudioField.filePath = "";
                mFileName = "";
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The dialog's buttons exist only once it has been shown, so the text size and case are
        // changed after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }

    @Override
    public void onDetach() {
        // Drops the activity reference. JsonApi calls made after this point have no activity to
        // reach.
        mJsonApi = null;
        super.onDetach();
    }

    /**
     * Works only when the host is a JsonFormActivity.
     */
    public ActionBar getSupportActionBar() {
        return ((JsonFormActivity) getActivity()).getSupportActionBar();
    }

    public void setToolBarTitle(String title) {
        JsonFormActivity.setToolbarTitle(title);
    }

    /**
     * The keyboard is hidden before the back press so that it does not stay open over the previous
     * step.
     */
    public void onBackClick() {
        hideSoftKeyboard();
        backClick();
    }

    /**
     * With validate set to true, the pass moves index to the next step. The new fragment is built
     * with that index, and then this fragment's index goes back to old_index so that it shows its
     * own step when the back stack returns to it. Example: index 2 and a field whose nextStep() is
     * 5 opens step 5, while this fragment keeps 2.
     */
    public void onNextClick(LinearLayout linearLayout) {
        ValidationStatus validationStatus = writeValuesAndValidate(linearLayout, true);
        if (validationStatus.isValid()) {
            FormWizardJsonFragment fragment = FormWizardJsonFragment.newSurveyJSONInstance(index, show_step, title);
            index = old_index;
            hideSoftKeyboard();
            transactThis(fragment);
        }else if(validationStatus.getErrorMessage() != "EXPECTED_VALUE_NOT_MATCHED"){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", "STATUS_DIDNT_GET_REQ_VAL");
            finishWithResult(returnIntent, Activity.RESULT_CANCELED);

        }
    }

    /**
     * When the map holds at least one true entry, the form ends as a wrong answer before any
     * validation. A MultipleValueContainer whose answer did not match stores true for its step id.
     * Each pass of the loop asks the same question, so an empty map, or one with no true value,
     * moves straight on to validation.
     */
    public void onSaveClick(LinearLayout linearLayout) {
        for (int i = 0; i < JsonFormActivity.isexpectedvaluesMap.size(); i++) {
            if (!JsonFormActivity.isexpectedvaluesMap.values().contains(true)) {
                continue;
            } else {
                Log.i(TAG, "Wrong Answer");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("status", "STATUS_DIDNT_GET_REQ_VAL");
                finishWithResult(returnIntent, Activity.RESULT_CANCELED);
                return;
            }
        }
        ValidationStatus validationStatus = writeValuesAndValidate(linearLayout, true);
        // The JSON is read after the validation pass, because that pass writes this last step's
        // values and they must be included.
        String json_Data = ((JsonFormActivity) getActivity()).getSavedDataAsJson();
        Log.i("SavedDataJson", "Json Saved data is\n" + json_Data);
        // Success returns the status, the saved-data map, the saved data as JSON and the
        // activity's current JSON state, all with RESULT_OK.
        if (validationStatus.isValid()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", "STATUS_SUCCESS");
            returnIntent.putExtra("data", getSavedData());
            returnIntent.putExtra("json_data", json_Data);
            returnIntent.putExtra("json_saved", currentJsonState());
            finishWithResult(returnIntent, Activity.RESULT_OK);
        }else if(validationStatus.getErrorMessage() != "EXPECTED_VALUE_NOT_MATCHED"){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", "STATUS_DIDNT_GET_REQ_VAL");
            finishWithResult(returnIntent, Activity.RESULT_CANCELED);
        }
    }

    /**
     * Restores the normal button panel, hides the consent buttons and releases the player. It
     * re-enables Next, which recording or playback may have disabled, and then lets the activity's
     * back press pop the back stack to the previous step.
     */
    public void backClick() {
        if (progress_view.getVisibility() == View.VISIBLE) {
            progress_view.setVisibility(View.GONE);
        }
        JsonFormActivity.getButtonPanel().setVisibility(View.VISIBLE);
        JsonFormActivity.getAgreeButtonPanel().setVisibility(View.GONE);
        stopPlaying();
        Next.setEnabled(true);
        Next.setAlpha(1);
        getActivity().onBackPressed();
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the keyboard is closed through the focused
        // view's window token.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets up the back arrow, the title and the Next or Submit button for the current index.
     * Validation is skipped after a home-button back press.
     */
    public void setUpToolBar() {
        stepObject = getStep(String.valueOf(index));
        String displaytype = "";
        if (stepObject != null) {
            displaytype = stepObject.optString("display_type", "");
        }
        boolean showStepNumber = show_step;
        // The first step (index 0) has no back arrow. Any later step shows one.
        if (index > 0) {
            setUpBackButton();
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        try {
            String displayName = "";

            // A consent screen shows its own title from the step JSON, or an empty string if it
            // has none.
            if (displaytype.equalsIgnoreCase("consent_screen")) {
                displayName = stepObject.optString("title", "");
            } else if (showStepNumber && (Integer.parseInt(mJsonApi.getCount())) != 1) {// means there are multiple steps
                // Example: index 2 with a count of 5 gives the Step and of resource strings around
                // 3 and 5, as in "Step 3 of 5".
                displayName = getResources().getString(R.string.Step) + " " + (index + 1) + " " + getResources().getString(R.string.of) + " " + mJsonApi.getCount();
            } else {
                displayName = title;
            }
            mStepName = displayName;
            System.out.println(displayName);

            getSupportActionBar().setTitle(null);
            setToolBarTitle(displayName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every step before the last shows Next, and the last one shows Submit. Example: with a
        // count of 5, indices 0 to 3 get Next and index 4 gets Submit.
        if (index < Integer.parseInt(getCount()) - 1) {

            // This reads the displayType field, which checkSkip last set from this step, and not
            // the local displaytype.
            if (displayType.equalsIgnoreCase("instruction")) {
                ((Button) Next).setText(getResources().getString(R.string.getstartedbutton));
            } else {
                ((Button) Next).setText(getResources().getString(R.string.next_button));
            }
            updateVisibilityFormNextAndSubmit(true, false);
            if (!onbackpressed)
                validateFields();

        } else {
            updateVisibilityFormNextAndSubmit(false, true);
            if (!onbackpressed)
                validateFields();
        }
    }


    /**
     * Shows the button panel again and hides skip. The new fragment's checkSkip shows skip again
     * if its step allows it. The replacement is added to the back stack under the class's simple
     * name, so back returns to this step.
     */
    public void transactThis(FormWizardJsonFragment formWizardJsonFragment) {
        JsonFormActivity.getButtonPanel().setVisibility(View.VISIBLE);
        JsonFormActivity.getAgreeButtonPanel().setVisibility(View.GONE);
        skipOption.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, formWizardJsonFragment).addToBackStack(formWizardJsonFragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void writeValue(String stepName, String key, String value) {
        try {
            // A JSONException from the activity is only logged, so the caller goes on as if the
            // value was written.
            mJsonApi.writeValue(stepName, key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeValue(String stepName, String key, String value, String openMrsEntity, String openMrsEntityId) {
        try {
            // Same delegation as above, with two extra strings passed through unchanged. A
            // JSONException is only logged.
            mJsonApi.writeValue(stepName, key, value, openMrsEntity, openMrsEntityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String currentJsonState() {
        // These three methods pass straight to the host activity and need onAttach to have run.
        return mJsonApi.currentJsonState();
    }

    @Override
    public JSONObject getStep(String stepName) {
        return mJsonApi.getStep(stepName);
    }

    @Override
    public String getCount() {
        return mJsonApi.getCount();
    }

    public void setUpBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The int is used as the activity's result code, for example RESULT_OK or RESULT_CANCELED, and
     * the intent carries the status extras.
     */
    public void finishWithResult(Intent returnIntent, int midnightRequestCode) {

        getActivity().setResult(midnightRequestCode, returnIntent);
        getActivity().finish();
    }

    /**
     * Looks the buttons up again by id. The two flags are independent, so both buttons can be
     * shown or both hidden.
     */
    public void updateVisibilityFormNextAndSubmit(boolean showNext, boolean showSubmit) {
        View buttonNext = getActivity().findViewById(R.id.form_next);
        View buttonSubmit = getActivity().findViewById(R.id.form_submit);

        if (showNext)
            buttonNext.setVisibility(View.VISIBLE);
        else buttonNext.setVisibility(View.GONE);
        if (showSubmit)
            buttonSubmit.setVisibility(View.VISIBLE);
        else buttonSubmit.setVisibility(View.GONE);

    }

    public HashMap<String, String> getSavedData() {
       // Works only when the host is a JsonFormActivity.
       return ((JsonFormActivity) getActivity()).getSavedData();
    }

    /**
     * Walks every field view under the step layout, saves each value and checks it, and returns
     * the first failure. With validate set to true it also moves index to the step that should
     * come next. With validate false, index is not moved by nextStep(), by the +1 for media
     * containers or by the display-single rule at the end, but values are still written. Each
     * top-level CustomCardView is searched through its first child. For any other top-level
     * child, the inner loop walks the top-level children themselves.
     */
    public ValidationStatus writeValuesAndValidate(LinearLayout linearLayout, boolean validate) {
        View childAt;
        String key;
        // checkCount keeps, for each checkbox key, how many ticked rows this pass has seen, as a
        // string. valuesCheck keeps the child position of each key's first row.
        HashMap<String, String> checkCount = new HashMap();
        HashMap<String, Integer> valuesCheck = new HashMap();
        Log.i(TAG, "errror kjjghghjhg");
        Log.i(TAG, valuesCheck.toString());
        // Only the RelativeLayout-based fields set this, and only when validate is true. It adds
        // one step at the end.
        boolean nextButtonPressed = false;
        LinearLayout childLayout = linearLayout;
        for (int k = 0; k < linearLayout.getChildCount(); k++) {
            // fields inside a card are held by the card's first child
            if (linearLayout.getChildAt(k) instanceof CustomCardView) {
                // A card changes childLayout for this outer pass only. The line after the inner
                // loop sets it back to the outer layout.
                childLayout = (LinearLayout) ((CustomCardView) linearLayout.getChildAt(k)).getChildAt(0);
            }
            for (int i = 0; i < childLayout.getChildCount(); i++) {
                childAt = childLayout.getChildAt(i);

                try {
                    // This key from the outer tag is what the audio and location branches pass to
                    // writeSaveddata. The other writes use the container's own tag.
                    key = (String) childAt.getTag(R.id.key);

                    Log.i(TAG, "-----" + childAt.toString());

                    // This check stands alone, outside the else-if chain that follows. A spinner
                    // is handled here and can then also match a later branch that accepts its
                    // type. An invalid SpinnerField returns a failure with an empty message.
                    if(childAt instanceof MaterialSpinner) {
                        Log.i(TAG, "(childAt instanceof RadioButton)");
                        Object obj1 = childAt.getTag(R.id.obj);
                        Log.i("kkk",String.valueOf(obj1));
                        if (obj1 instanceof SpinnerField) {
                            SpinnerField SpinnerField = (SpinnerField) obj1;

                            if (SpinnerField.isValid()) {
                                SpinnerField.save();
                                Log.i("kkk99",String.valueOf(SpinnerField));
                                if (validate)
                                    index = SpinnerField.nextStep();
                            } else {
                                return new ValidationStatus(false, "");
                            }
                        }
                    }

                    if (childAt instanceof MaterialEditText) {
                        MaterialEditText editTextArg = (MaterialEditText) childAt;
                        Object obj = childAt.getTag(R.id.obj);

                        // Child inputs are saved elsewhere and never move index. Required and
                        // optional inputs both take nextStep() when validate is true.
                        if (obj instanceof InputField) {
                            InputField inputField = (InputField) obj;
                            boolean isChild = inputField.isChild();
                            boolean isRequired = inputField.is_required();
                            ValidationStatus validationStatus = inputField.validate(editTextArg);

                            if (validationStatus.isValid()) {
                                if (isChild) {
                                    Log.i(TAG, "MaterialEditText *********" + editTextArg.getText().toString());
                                } else if (isRequired) {
                                    if (validate)
                                        index = inputField.nextStep();
                                    Log.i(TAG, "MaterialEditText *********" + editTextArg.getText().toString());
                                } else {
                                    if (validate)
                                        index = inputField.nextStep();
                                }
                            } else {
                                // The validator's own status is returned, so its message reaches
                                // onNextClick and onSaveClick.
                                return validationStatus;
                            }
                        }

                    } else if (childAt instanceof RelativeLayout) {

                        // A signature is stored three ways from the same Base64 image. writeValue
                        // stores it with the single flag, writeSaveddata under the step name, and
                        // saveDataAsJson with the type "String".
                        if (childAt.getId() == R.id.signature_container) {
                            SignatureView signatureView = (SignatureView) ((RelativeLayout) childAt).findViewById(R.id.signature_view);
                            String key2 = (String) signatureView.getTag(R.id.key);
                            // The single tag is unboxed. If it is missing, the exception goes to
                            // the catch below, which logs it, and the signature is neither saved
                            // nor failed.
                            boolean single = (Boolean) signatureView.getTag(R.id.single);
                            ValidationStatus validationStatus = SignatureField.validate(signatureView);


                            if (validationStatus.isValid()) {
                                writeValue(String.valueOf(index), key2, SignatureField.getBase64Image(signatureView), single);
                                ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key2, SignatureField.getBase64Image(signatureView));
                                ((JsonFormActivity) getActivity()).saveDataAsJson(key2, SignatureField.getBase64Image(signatureView), "String");
                                if (validate)
                                    nextButtonPressed = true;
                            } else {
                                return validationStatus;
                            }
                        } else if (childAt.getId() == R.id.image_container) {

                            // The image's value in writeValue and in the saved data is the text of
                            // the view. The JSON entry instead uses ImageField.getImagePath() with
                            // the type "file".
                            TextView textImage = (TextView) ((RelativeLayout) childAt).findViewById(R.id.editTextImage);
                            String key2 = (String) textImage.getTag(R.id.key);
                            boolean single = (Boolean) textImage.getTag(R.id.single);
                            ValidationStatus validationStatus = ImageField.validate(textImage);
                            Log.i(TAG, String.valueOf(validationStatus.isValid()));
                            if (validationStatus.isValid()) {
                                ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key2, textImage.getText().toString());


                                Log.i(TAG, "Image Path in fragment: " + ImageField.getImagePath());
                                writeValue(String.valueOf(index), key2, textImage.getText().toString(), single);
                                ((JsonFormActivity) getActivity()).saveDataAsJson(key2, ImageField.getImagePath(), "file");
                                if (validate)
                                    nextButtonPressed = true;
                            } else {
                                return validationStatus;
                            }
                        } else if (childAt.getId() == R.id.audio_container) {
                            // Audio is checked on the shared mFileName and not on any view. The
                            // saved data gets the file as Base64, while writeValue and the JSON
                            // get the path.
                            RelativeLayout relativeLayout = ((RelativeLayout) childAt);
                            String key2 = (String) relativeLayout.getTag(R.id.key);
                            boolean single = (Boolean) relativeLayout.getTag(R.id.single);
                            ValidationStatus validationStatus = AudioField.validate(mFileName);
                            Log.i(TAG, String.valueOf(validationStatus.isValid()));
                            if (validationStatus.isValid()) {
                                ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key, (AudioField.base64Conversion(mFileName)));
                                writeValue(String.valueOf(index), key2, mFileName, single);
                                ((JsonFormActivity) getActivity()).saveDataAsJson(key2, mFileName, "file");
                                if (validate)
                                    nextButtonPressed = true;
                            } else {
                                return validationStatus;
                            }
                        } else if (childAt.getId() == R.id.video_container) {
                            // Video has no single tag and uses the plain writeValue. The saved
                            // data gets the view's text, and the JSON and writeValue get
                            // VideoField.getVideoPath().
                            TextView textVideo = (TextView) ((RelativeLayout) childAt).findViewById(R.id.textVideo);
                            String key3 = (String) textVideo.getTag(R.id.key);
                            ValidationStatus validationStatus = VideoField.validate(textVideo);
                            Log.i(TAG, String.valueOf(validationStatus.isValid()));
                            if (validationStatus.isValid()) {
                                ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key3, textVideo.getText().toString());
                                ((JsonFormActivity) getActivity()).saveDataAsJson(key3, VideoField.getVideoPath(), "file");
                                writeValue(String.valueOf(index), key3, VideoField.getVideoPath());
                                if (validate)
                                    nextButtonPressed = true;
                            } else {
                                return validationStatus;
                            }
                        } else if (childAt.getId() == R.id.location_container) {
                            // Location is checked on the latitude and longitude views. The stored
                            // value comes from LocationField.getLocationData(), which
                            // onActivityResult fills from the chosen place.
                            RelativeLayout relativeLayout = ((RelativeLayout) childAt);
                            TextView latitude = relativeLayout.findViewById(R.id.latitude);
                            TextView longitude = relativeLayout.findViewById(R.id.longitude);
                            String key3 = (String) relativeLayout.getTag(R.id.key);
                            ValidationStatus validationStatus = LocationField.validate(latitude.getText().toString(), longitude.getText().toString());
                            Log.i(TAG, String.valueOf(validationStatus.isValid()));
                            if (validationStatus.isValid()) {
                                ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key, LocationField.getLocationData());
                                ((JsonFormActivity) getActivity()).saveDataAsJson(key3, LocationField.getLocationData(), "String");
                                writeValue(String.valueOf(index), key3, LocationField.getLocationData());
                                if (validate)
                                    nextButtonPressed = true;
                            } else {
                                return validationStatus;
                            }
                        } else if (childAt.getId() == R.id.seekbar_container) {
                            Log.i(TAG, "Reached the Seekbar Validator");
                            RelativeLayout relativeLayout = ((RelativeLayout) childAt);
                            // The seekbar is never validated. Its count text is written first, and
                            // then saveData() runs. A tag that is not a SeekbarField throws, and
                            // the catch logs it and skips the field.
                            String key5 = (String) relativeLayout.getTag(R.id.key);
                            // The seekbar value comes from this container's own SeekbarField.
                            String value = ((SeekbarField) childAt.getTag(R.id.obj)).getCountText();
                            ((JsonFormActivity) getActivity()).writeSaveddata(mStepName, key5, value);
                            writeValue(String.valueOf(index), key5, value);

                            Object obj9 = childAt.getTag(R.id.obj);
                            if(obj9 instanceof SeekbarField){
                                SeekbarField seekbarField = (SeekbarField)obj9;
                                seekbarField.saveData();
                                boolean isChild = seekbarField.isChild();
                                boolean isRequired = seekbarField.is_required();
                                // A child seekbar does not add a step. Required and optional
                                // seekbars both do when validate is true.
                                if (isChild) {
                                } else if (isRequired) {
                                    if (validate)
                                        nextButtonPressed = true;
                                } else {
                                    if (validate)
                                        nextButtonPressed = true;
                                }
                            }

                        } else {
                            // Any other RelativeLayout, such as a label container, counts as a
                            // field that moves one step.
                            if (validate)
                                nextButtonPressed = true;
                        }

                    } else if (childAt instanceof LinearLayout) {


                         // Each row holds an edit text at position 0 and a checkbox at position 1,
                         // and all rows share one key. Example: three rows with key "k", two of
                         // them ticked. checkCount ends at "2", valuesCheck holds the first row's
                         // position, both ticked texts go through the Check variants, and all
                         // three rows go to writeValue with "options" and "true" or "false".
                         if (childAt.getId() == R.id.EditTextCheckBox) {
                            LinearLayout childat1 = (LinearLayout) childAt;
                            String key1 = (String) childat1.getTag(R.id.key);
                            String cntr = checkCount.get(key1);
                            MaterialEditText materialEditText = (MaterialEditText) childat1.getChildAt(0);
                            CheckBox checkBox = (CheckBox) childat1.getChildAt(1);
                            Integer check_value = valuesCheck.get(key1);
                            boolean ischecked = checkBox.isChecked();
                            Log.i(TAG, "qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq  qqqqqqqqqqqq" + checkCount);
                            if(cntr == null) {
                                checkCount.put(key1, String.valueOf(0));
                            }


                            if(check_value==null) {
                                valuesCheck.put(key1, i);
                            }
                            if (ischecked) {
                                checkCount.put(key1, String.valueOf(Integer.parseInt(checkCount.get(key1)) + 1));
                                ((JsonFormActivity) getActivity()).writeSavedDataCheck(mStepName, key1, String.valueOf(materialEditText.getText()));
                                ((JsonFormActivity) getActivity()).saveDataAsJsonCheckbox(key1, String.valueOf(materialEditText.getText()), "String");
                            }
                            Log.i(TAG, "qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq  qqqqqqqqqqqq  !!!!!!!!!!" + checkCount);
                            writeValue(String.valueOf(index), key1, "options", String.valueOf(materialEditText.getText()), String.valueOf(ischecked));
                        }

                        if (childAt.getId() == R.id.MultipleValueContainer) {
                            // The step is looked up by old_index, not index, because an earlier
                            // field in this pass may already have moved index. Its numeric id,
                            // such as "7", becomes the key in isexpectedvaluesMap.
                            JSONObject step = getStep(String.valueOf(old_index));
                            stepObject = step;
                            String expectedStepValue = String.valueOf(stepObject.optInt("id"));
                            Object obj = childAt.getTag(R.id.obj);
                            if (obj instanceof MultipleValuesField) {
                                MultipleValuesField multipleValuesField = (MultipleValuesField) obj;
                                if (multipleValuesField.isValid()) {
                                    // While the user is still on the step, a valid field that
                                    // holds the VALUE_NOT_ADDED literal ends the pass at once and
                                    // returns success. The fields after it are not saved, and the
                                    // rules at the end do not run.
                                    boolean valueNotAdded = multipleValuesField.getError() == "VALUE_NOT_ADDED";
                                    if (valueNotAdded && !validate) {
                                        return new ValidationStatus(true, "");
                                    }
                                    // A correct answer clears the wrong-answer mark only if the
                                    // step already has an entry. Steps with no entry stay absent.
                                    if (JsonFormActivity.isexpectedvaluesMap.containsKey(expectedStepValue)) {
                                        JsonFormActivity.isexpectedvaluesMap.put(expectedStepValue, false);
                                    }
                                    multipleValuesField.save();
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                }else if(multipleValuesField.getError() == "EXPECTED_VALUE_NOT_MATCHED"){
                                    // A mismatched answer is still saved and can still move index,
                                    // but it marks the step so that onSaveClick later ends the
                                    // form.
                                    JsonFormActivity.isexpectedvaluesMap.put(expectedStepValue, true);
                                    multipleValuesField.save();
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                }
                                else {
                                    return new ValidationStatus(false, "");
                                }
                            }
                        }

                        if (childAt.getId() == R.id.number_picker_container) {
                            Object obj = childAt.getTag(R.id.obj);
                            if (obj instanceof NumberPickerField) {
                                NumberPickerField numberPickerField = (NumberPickerField) obj;
                                if (numberPickerField.isValid()) {
                                    numberPickerField.save();
                                    if (validate)
                                        index = numberPickerField.nextStep();

                                } else {
                                    return new ValidationStatus(false, "");
                                }
                            }
                        }

                        // The grid container is only checked and moves index. Nothing is saved in
                        // this branch.
                        if (childAt.getId() == R.id.GridValueContainer) {
                            Object obj = childAt.getTag(R.id.obj);
                            Log.i(TAG, "(childAt instance of gridView )");
                            Log.i(TAG, "(childAt instance of gridView )");
                            if (obj instanceof MultipleValuesField) {
                                MultipleValuesField multipleValuesField = (MultipleValuesField) obj;
                                if (multipleValuesField.isValid()) {
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                } else {
                                    return new ValidationStatus(false, "");
                                }
                            }
                        }

                    } else if (childAt instanceof RecyclerView) {
                        Log.i(TAG, "Recycler view instance called");
                        Object obj = childAt.getTag(R.id.obj);
                        if (obj instanceof GridField) {
                            GridField gridField = (GridField) obj;
                            if (gridField.isValid()) {
                                // Here index moves before save(). An invalid GridField returns its
                                // own error message, while the other failures in this method
                                // return an empty one.
                                if (validate)
                                    index = gridField.nextStep();
                                gridField.save();
                            } else {
                                return new ValidationStatus(false, gridField.getError());
                            }
                        } else if (obj instanceof ImageCheckboxField) {
                            ImageCheckboxField imageCheckboxField = (ImageCheckboxField) obj;
                            if (imageCheckboxField.isValid()) {
                                if (validate)
                                    index = imageCheckboxField.nextStep();
                                imageCheckboxField.save();
                            } else {
                                return new ValidationStatus(false, "");
                            }
                        }
                    }
                    else if (childAt instanceof HorizontalScrollView) {
                        Object obj5 = childAt.getTag(R.id.obj);
                        Log.i(TAG, "(childAt instance of scroll )");
                        Log.i(TAG, "(childAt instance of scroll )");
                        if (obj5 instanceof MultipleValuesField) {
                            MultipleValuesField multipleValuesField = (MultipleValuesField) obj5;
                            Log.i(TAG, "(childAt instance of scroll )");
                            if (multipleValuesField.isValid()) {
                                multipleValuesField.save();
                                if (validate)
                                    index = multipleValuesField.nextStep();
                            } else {
                                return new ValidationStatus(false, "");
                            }
                        }
                    } else if (childAt instanceof Spinner) {
                        Object obj6 = childAt.getTag(R.id.obj);
                        Log.i(TAG, "(childAt instance of scroll )");
                        Log.i(TAG, "(childAt instance of scroll )");
                        if (obj6 instanceof MultipleValuesField) {
                            MultipleValuesField multipleValuesField = (MultipleValuesField) obj6;
                            Log.i(TAG, "(childAt instance of scroll )");
                            boolean isChild = multipleValuesField.isChild();
                            boolean isRequired = multipleValuesField.is_required();
                            // Child, required and optional fields all do the same thing here:
                            // save, and then take nextStep() when validate is true.
                            if (multipleValuesField.isValid()) {
                                multipleValuesField.save();
                                if (isChild) {
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                } else if (isRequired) {
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                } else {
                                    if (validate)
                                        index = multipleValuesField.nextStep();
                                }

                            } else {
                                return new ValidationStatus(false, "");
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading one field is logged and that field is skipped.
                    // The walk goes on and can still end valid.
                    Log.w(TAG, e.toString());
                }
            }
            // Sets childLayout back to the outer layout, so the next child that is not a card is
            // looked for among the top-level children.
            childLayout = linearLayout;
        }
        // Signature, image, audio, video, location, seekbar and any other RelativeLayout field
        // advance by exactly one step, as does a step that no field moved (a label only). For
        // example, index 3 with a valid signature becomes 4.
        if (nextButtonPressed || (validate && index == old_index)) {
            // The extra step is added on top of any index a field set. Example: a valid signature
            // and a field whose nextStep() returned 5 leave index at 6.
            index += 1;
        }
        // Display-single forms ignore what the fields chose and always go one step on. Example:
        // old_index 3 with a field that says 7 gives 4.
        if (validate && SurveyJSONInteractor.isDisplaySingle())
            index = old_index + 1;
        // A null message marks success. The callers read only isValid() in that case.
        return new ValidationStatus(true, null);
    }

    /**
     * Plays the file whose path AudioField reports. With an empty path nothing plays, but onClick
     * still switches the buttons to the playing state.
     */
    private void startPlaying() {
        mFileName = AudioField.getAudioFilepath();
        if (!mFileName.isEmpty()) {
                // The player comes from the activity, and stopPlaying releases it and drops this
                // reference.
                mPlayer = JsonFormActivity.getMediaPlayer();
            try {
                mPlayer.setDataSource(mFileName);
                mPlayer.prepare();
                mPlayer.start();
                int duration = mPlayer.getDuration();
                // The countdown runs for the clip's length in milliseconds and ticks every second
                // with no work. When it ends, it restores the record and play buttons and
                // re-enables Next, as if the user had pressed stop.
                new CountDownTimer(duration, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            // When the user already pressed stop, stopPlaying has run and only the
                            // buttons are reset here.
                            if (!isStopPlayingButtonPressed)
                                stopPlaying();
                            Next.setEnabled(true);
                            Next.setAlpha(1);
                            isPlaying = false;
                            AudioField.setButtonBackground(R.id.startRecording, getResources().getColor(R.color.green), mMainView);
                            AudioField.enableButton(R.id.startRecording, true, mMainView);
                            AudioField.setButtonText(R.id.startPlaying, getResources().getString(R.string.start_playing), mMainView);
                            AudioField.setButtonBackground(R.id.startPlaying, getResources().getColor(R.color.green), mMainView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
            }
        }

    }

    /**
     * Releases the player and drops it. A second call finds null and does nothing.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;

    }

    /**
     * Records from the microphone into a new file from AudioField as 3GP with AMR narrowband, and
     * stops on its own after 120000 ms, which is two minutes. A prepare failure is only logged,
     * and start is still tried.
     */
    private void startRecording() {
        mFileName = AudioField.createAudioFile();

        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setMaxDuration(120000);
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }

        // When the two-minute limit is hit, the recorder stops and the buttons end up as they
        // would after a manual stop, with play enabled and Next active again.
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                    Next.setEnabled(true);
                    Next.setAlpha(1);
                    AudioField.setButtonText(R.id.startRecording, getResources().getString(R.string.start_recording), mMainView);
                    AudioField.setButtonBackground(R.id.startRecording, getResources().getColor(R.color.green), mMainView);
                    AudioField.setButtonBackground(R.id.startPlaying, getResources().getColor(R.color.green), mMainView);
                    AudioField.enableButton(R.id.startPlaying, true, mMainView);
                    isRecording = false;
                }

            }
        });
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            // On failure, the recorder is released and the exception is thrown again. onClick
            // catches it and asks for the audio permissions with request 1.
            mRecorder.release();
            mRecorder = null;
            throw e;
        }
    }

    private void stopRecording() {
        // mRecorder must be non-null, so this runs only after startRecording has succeeded.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * Dispatches on the clicked view's id. The checks are separate ifs, but distinct ids mean only
     * one of them applies.
     */
    @Override
    public void onClick(View view) {

        String key = (String) view.getTag(R.id.key);
        String openMrsEntityParent = (String) view.getTag(R.id.type);
        buttonId = view.getId();
        Log.i(TAG, "ID: " + view.getId());
        Log.i(TAG, "KEY: " + key);

        if (buttonId == R.id.getlocation) {
            // Starts Places autocomplete with an API key from a string resource, asking for the
            // place's id, name and coordinates. The answer comes back to onActivityResult as
            // request 20.
            String apiKey = getContext().getResources().getString(R.string.api_key);
            // Initialize the SDK
            Places.initialize(getContext(), apiKey);
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(getContext());
            startActivityForResult(intent, 20);
        }


        if (buttonId == R.id.btnSelect || buttonId == R.id.imageview_container) {
            openImageChooser();
        }

        if (buttonId == R.id.startRecording) {

            // The record button toggles on its own label. When the label is the start text,
            // recording starts. Any other label stops recording. Recording is refused with a toast
            // while a clip is playing.
            if (AudioField.getButtonText(buttonId, mMainView).equals(getResources().getString(R.string.start_recording))) {
                if (!isPlaying) {
                    try {
                        startRecording();
                        Next.setEnabled(false);
                        Next.setAlpha(0.5f);
                        AudioField.setButtonBackground(R.id.startPlaying, getResources().getColor(R.color.gray), mMainView);
                        AudioField.enableButton(R.id.startPlaying, false, mMainView);
                        AudioField.setButtonText(buttonId, getResources().getString(R.string.stop_recording), mMainView);
                        AudioField.setButtonBackground(buttonId, getResources().getColor(R.color.red), mMainView);
                        isRecording = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When startRecording throws, for example without microphone or storage
                        // access, permissions are requested under code 1. isPermissionGranted case
                        // 1 then repeats the start steps.
                        JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 1, AudioField.getAudioPermissions(), this);

                    }

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.audio_status), Toast.LENGTH_SHORT).show();

                }
            } else {
                stopRecording();
                // Revalidating after the file is written lets Next turn on once the audio field
                // has a recording.
                validateFields();
                Next.setAlpha(1);
                AudioField.setButtonText(buttonId, getResources().getString(R.string.start_recording), mMainView);
                AudioField.setButtonBackground(buttonId, getResources().getColor(R.color.green), mMainView);
                AudioField.setButtonBackground(R.id.startPlaying, getResources().getColor(R.color.green), mMainView);
                AudioField.enableButton(R.id.startPlaying, true, mMainView);
                isRecording = false;
            }

        }
        if (buttonId == R.id.startPlaying) {

            // Playback toggles the same way, on the play button's label, and is refused while
            // recording.
            if (AudioField.getButtonText(buttonId, mMainView).equals(getResources().getString(R.string.start_playing))) {
                if (!isRecording) {
                    isStopPlayingButtonPressed = false;
                    startPlaying();
                    Next.setEnabled(false);
                    Next.setAlpha(0.5f);
                    AudioField.setButtonBackground(R.id.startRecording, getResources().getColor(R.color.gray), mMainView);
                    AudioField.enableButton(R.id.startRecording, false, mMainView);
                    AudioField.setButtonText(buttonId, getResources().getString(R.string.stop_playing), mMainView);
                    AudioField.setButtonBackground(buttonId, getResources().getColor(R.color.red), mMainView);
                    isPlaying = true;
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.recording_status), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Marks the stop as manual so that the playback timer does not release the player
                // again.
                isStopPlayingButtonPressed = true;
                stopPlaying();
                Next.setEnabled(true);
                Next.setAlpha(1);
                AudioField.setButtonBackground(R.id.startRecording, getResources().getColor(R.color.green), mMainView);
                AudioField.enableButton(R.id.startRecording, true, mMainView);
                AudioField.setButtonText(buttonId, getResources().getString(R.string.start_playing), mMainView);
                AudioField.setButtonBackground(buttonId, getResources().getColor(R.color.green), mMainView);
                isPlaying = false;
            }
        }
        if (buttonId == R.id.btnSelect_video || buttonId == R.id.videoView_container) {
            openVideoChooser();
        }
        if (buttonId == R.id.agree) {
            // Agree and disagree only open confirmation dialogs, and the form ends or continues
            // from their buttons.
            onAgreePressed();
        }
        if (buttonId == R.id.disagree) {
            onDisagreePressed();
        }

    }

    /**
     * Confirming ends the form with RESULT_CANCELED and status CONSENT_DISAGREE. Cancel only
     * closes the dialog.
     */
    public void onDisagreePressed() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getResources().getString(R.string.disagree_button));
        alertDialogBuilder.setMessage(getResources().getString(R.string.disagree_label));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("status", "CONSENT_DISAGREE");
                        finishWithResult(returnIntent, Activity.RESULT_CANCELED);
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onAgreePressed() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getResources().getString(R.string.review_text));
        alertDialogBuilder.setMessage(getResources().getString(R.string.agree_label));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.agree_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Consent modules, matched on their title without case, end with RESULT_OK
                        // and CONSENT_AGREE. Any other module treats agree as Next.
                        if (title.equalsIgnoreCase("consent") || title.equalsIgnoreCase("Participant Consent")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("status", "CONSENT_AGREE");
                            finishWithResult(returnIntent, Activity.RESULT_OK);
                        } else {
                            onNextClick(mMainView);
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Offers camera, gallery or cancel. Camera, write-storage and read-storage access must all be
     * granted. Otherwise they are requested under code 2, and isPermissionGranted opens this
     * chooser again.
     */
    public void openImageChooser() {

        final CharSequence[] items = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_gallery),
                getResources().getString(R.string.cancel_button)};

        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.select_picture));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Items are matched on their displayed text, so the three resource strings
                        // must differ.
                        if (items[item].equals(getResources().getString(R.string.cancel_button))) {
                            dialog.dismiss();
                        } else if (items[item].equals(getResources().getString(R.string.take_photo))) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                // The photo gets a MediaStore entry titled image_ followed by the
                                // current milliseconds and .png. Its URI is kept in fileUri
                                // because the result handler for request 15 reads the photo from
                                // there, not from the returned intent.
                                String timeStamp = new Date().getTime() + ".png";
                                String imageFileName = "image" + "_" + timeStamp;

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, imageFileName);

                                fileUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivityForResult(cameraIntent, 15);
                            }
                        } else if (items[item].equals(getResources().getString(R.string.choose_from_gallery))) {

                            // A gallery pick returns to onActivityResult as request 17, which
                            // reads the URI from the result intent.
                            Intent intentGet = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intentGet.setType("image/*");
                            intentGet.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentGet.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(intentGet, "Select File"), 17);
                        }
                    }
                });
                builder.show();

            } catch (SecurityException e) {
                e.printStackTrace();
                JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 2, ImageField.getImagePermissions(), this);

            }
        } else {
            JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 2, ImageField.getImagePermissions(), this);

        }

    }

    /**
     * Same flow as the image chooser, for video, with permission request code 4.
     */
    public void openVideoChooser() {
        final CharSequence[] videoAlertItems = {getResources().getString(R.string.record_video),
                getResources().getString(R.string.choose_from_gallery), getResources().getString(R.string.cancel_button)};

        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.select_video));
                builder.setItems(videoAlertItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (videoAlertItems[item].equals(getResources().getString(R.string.cancel_button))) {
                            dialog.dismiss();
                        } else if (videoAlertItems[item].equals(getResources().getString(R.string.record_video))) {

                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Recording is capped at 120 seconds and at the given size in bytes.
                            // It starts only when a camera app can handle the intent, and returns
                            // as request 18.
                            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 567772160);
                            takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(takeVideoIntent, 18);
                            }

                        } else if (videoAlertItems[item].equals(getResources().getString(R.string.choose_from_gallery))) {

                            // A gallery pick returns as request 19 and is handled together with
                            // request 18.
                            Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            videoIntent.setType("video/*");
                            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            videoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(Intent.createChooser(videoIntent, "Select File"), 19);

                        }
                    }

                });


                builder.show();

            } catch (SecurityException e) {
                e.printStackTrace();
                JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 4, VideoField.getVideoPermissions(), this);
            }
        } else {
            JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 4, VideoField.getVideoPermissions(), this);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // place search result
        if (requestCode == 20) {
            // A chosen place fills the shared LocationField statics: the displayed name, name with
            // coordinates, latitude and longitude, and the map preview. The location branch of
            // writeValuesAndValidate later reads these.
            if (getActivity().RESULT_OK == resultCode) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                LocationField.mEnterlocation.setText(place.getName());
                LocationField.mEnterlocation.setTextColor(getResources().getColor(R.color.textview_textcolor));
                LocationField.setLocationData(place.getName(),String.valueOf(place.getLatLng().latitude),String.valueOf(place.getLatLng().longitude));
                LocationField.setLatLon(String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
                LocationField.showlocationonmap(String.valueOf(place.getLatLng().latitude),String.valueOf(place.getLatLng().longitude));
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getLatLng());
            } else if (resultCode == 2) {
                // autocomplete error
                Status status = Autocomplete.getStatusFromIntent(intent);
                // On an autocomplete error, only the status message is logged.
                Log.i(TAG, status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                Log.i(TAG, "result cancelled");
            }
        }
        // This block runs for any successful result, including request 20. Request 20 matches none
        // of the media codes but still reaches validateFields.
        if (getActivity().RESULT_OK == resultCode) {
            // image picked from gallery
            if (requestCode == 17) {

                // Turns the gallery URI into a file path and hands it to the image field inside
                // this fragment's layout.
                String filePath = FilePath.getPath(getContext(), intent.getData());
                ImageField.onImageSelected(mMainView, filePath);
            }

            // photo taken with the camera
            if (requestCode == 15) {

                // The camera photo is read from the MediaStore URI made before the camera started,
                // not from the result intent.
                String filePath = FilePath.getPath(getContext(), fileUri);
                ImageField.onImageSelected(mMainView, filePath);
                Log.i(TAG, "image path " + filePath);
            }

            // video recorded or picked from gallery
            if (requestCode == 18 || requestCode == 19) {
                // Recorded and picked videos are both read from the result intent. The field is
                // updated only when a URI came back.
                Uri videoPath = intent.getData();
                String realPath = FilePath.getPath(getContext(), intent.getData());
                if (videoPath != null) {
                    VideoField.onVideoSelected(mMainView, realPath);
                }
            }
            // Revalidating after new media lets Next or Submit turn on once the field is filled.
            validateFields();
        }
    }

    @Override
    public void onButtonClick(String action, Intent navigationIntent, int requestCode) {
        // Actions sent by field views. "finish" ends with the given intent and uses the int as the
        // result code. "next" acts as Next. "save" and "submit" act as Submit but clear only the
        // audio path. Any other action is ignored.
        switch (action) {
            case "finish":
                finishWithResult(navigationIntent, requestCode);
                break;
            case "next":
                onNextClick(mMainView);
                break;
            case "save":
            case "submit":
                onSaveClick(mMainView);
                AudioField.filePath = "";
                mFileName = "";
                break;
        }

    }

    @Override
    public void writeValue(String stepName, String key, String value, boolean popup, boolean multiSelect, int maxSelection) throws JSONException {

    }

    @Override
    public void writeValue(String stepName, String key, String value, boolean popup) throws JSONException {
        // Any exception from the activity is only logged.
        try {
            mJsonApi.writeValue(stepName, key, value, popup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isPermissionGranted(int requestcode, boolean isPermissionGranted) {
        // Codes match the requests made in this class: 1 for recording, 2 for images and 4 for
        // video. A denied permission does nothing. Case 1 starts recording without checking
        // isPlaying and restyles the button saved in buttonId.
        switch (requestcode) {
            case 1:
                if (isPermissionGranted) {
                    startRecording();
                    Next.setEnabled(false);
                    Next.setAlpha(0.5f);
                    AudioField.setButtonBackground(R.id.startPlaying, getResources().getColor(R.color.gray), mMainView);
                    AudioField.enableButton(R.id.startPlaying, false, mMainView);
                    AudioField.setButtonText(buttonId, getResources().getString(R.string.stop_recording), mMainView);
                    AudioField.setButtonBackground(buttonId, getResources().getColor(R.color.red), mMainView);
                    isRecording = true;
                }
                break;
            case 2:
                if (isPermissionGranted)
                    openImageChooser();
                break;

            case 4:
                if (isPermissionGranted)
                    openVideoChooser();
        }
    }

    @Override
    public void OnChange(boolean isInvalid) {
        // Every value change revalidates the step. This also writes the current values, because
        // validateFields goes through writeValuesAndValidate.
        validateFields();
    }

    /**
     * Both getters return this fragment. They are passed to SurveyJSONInteractor.getViews so that
     * the built fields report clicks and value changes back here.
     */
    public CommonListener getCommonListener() {
        return this;
    }

    public OnValueChangeListener onValueChange() {
        return this;
    }


}
