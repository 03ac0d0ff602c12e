/*
 * Runs a survey form built from a JSON document passed in the launching intent, and keeps that
 * document as shared, mutable state that fragments read and write through the JsonApi methods.
 * onCreate stores the toolbar and button panels in static fields. When the intent carries
 * "survey_json", call_surveyJSONFragment parses it through init, which also maps question ids to
 * their positions, and adds the first wizard fragment. Answers are kept in three places: written
 * back into the question objects of the survey document, in the flat DataSaved map, and in
 * dataSavedAsJson keyed by question id or parent index. Each store is locked by synchronizing on
 * the object itself, so it must exist before any read or write. Permission results go to a
 * statically held callback, and a denial shows a dialog that can open the app's settings page.
 */
package com.teltevia.android.researchdroid.Forms.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.teltevia.android.researchdroid.Forms.Fragments.FormWizardJsonFragment;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.fields.LocationField;
import com.teltevia.android.researchdroid.Forms.interfaces.JsonApi;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormActivity extends AppCompatActivity implements JsonApi {

    private static final String TAG = "JsonFormActivity";
    /**
     * Set in onCreate to the most recently created instance and read through getInstance; null
     * until the first onCreate.
     */
    private static JsonFormActivity mInstance;
    /**
     * These static view handles are shared by all instances and are replaced on each onCreate.
     */
    private static Toolbar mToolbar;
    /**
     * Recreated empty in every onCreate, so entries do not survive the activity being created
     * again.
     */
    public static HashMap<String, Boolean> isexpectedvaluesMap;
    /**
     * Parsed survey document; null until init parses valid JSON. It also serves as the lock for
     * every read and write of the questions.
     */
    private JSONObject surveyJSONObject;
    /**
     * Maps each question's "question_id", or its "id" when that is empty, to its index in
     * "questions"; for duplicate ids the later index wins.
     */
    HashMap<String, Integer> IdIndexMap;
    HashMap<String, String> DataSaved;
    /**
     * Read once from the default locale when the instance is created, and used to pick the
     * localized step title.
     */
    String language = Locale.getDefault().getLanguage();
    String surveyJSON = null;
    boolean isSuspended = false;
    String retrieveJson;
    static TextView toolbar_title;
    static RelativeLayout buttonPanel;
    static LinearLayout agree_button_panel;
    /**
     * Answers keyed by question id or by the string form of a parent index, each holding "type",
     * "value" and sometimes "children"; recreated in call_surveyJSONFragment.
     */
    JSONObject dataSavedAsJson;
    /**
     * Created by getMediaPlayer and released in onBackPressed.
     */
    static MediaPlayer mPlayer;

    public HashMap<String, Integer> getIdIndexMap() {
        return IdIndexMap;
    }

    /**
     * On invalid JSON this only logs, so surveyJSONObject and IdIndexMap keep their previous
     * values, which are null on a first call. A missing "questions" array makes CreateMapper throw
     * after surveyJSONObject is already replaced.
     */
    public void init(String surveyJson) {
        try {
            this.surveyJSONObject = new JSONObject(surveyJson);
            IdIndexMap = new HashMap<String, Integer>();
            CreateMapper();

        } catch (JSONException j_e) {
            Log.d(TAG, "Initialization error. Json passed is invalid : " + j_e.getMessage());
        }

    }

    /**
     * Walks "questions" in order and also rewrites each title in place. Example: a question at
     * index 3 with an empty "question_id" and id "q7" maps "q7" to 3. A question with neither id
     * is mapped under the empty-string key.
     */
    public void CreateMapper() throws JSONException {
        synchronized (surveyJSONObject) {
            JSONArray questions = surveyJSONObject.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject survey_question = questions.getJSONObject(i);
                String question_id = survey_question.optString("question_id", "");
                String title = survey_question.optString("title", "");
                // Turns "<ins>" and "</ins>" into "<u>" and "</u>", so Html.fromHtml can later
                // render the text underlined.
                title = title.replace("ins>","u>");
                survey_question.put("title",title);
                if (question_id.isEmpty()) {
                    question_id = survey_question.optString("id", "");
                }
                this.IdIndexMap.put(question_id, i);
            }
        }
    }

    public static JsonFormActivity getInstance(){
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isexpectedvaluesMap = new HashMap<>();
        // Status bar colouring needs API 21 or later; the accent colour is darkened by a factor of
        // 0.4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent),0.4f));
        }
        setContentView(R.layout.activity_forms);
        // Published before the fragment is added, so fragment code that calls getInstance finds
        // this activity.
        mInstance = this;
        surveyJSON = this.getIntent().getStringExtra("survey_json");
        mToolbar = (Toolbar)findViewById(R.id.tb_top);
        View view = mToolbar.findViewById(R.id.toolbar_title);
        toolbar_title = (TextView) view;
        buttonPanel = (RelativeLayout) findViewById(R.id.buttonform);
        agree_button_panel = (LinearLayout) findViewById(R.id.agree_button_panel);
        setSupportActionBar(mToolbar);
        // Without the extra, nothing is loaded and surveyJSONObject stays null; getCount then
        // reports "2".
        if (surveyJSON != null) {
            call_surveyJSONFragment(savedInstanceState,surveyJSON);
        }

    }
    /**
     * Replaced by each verifyStoragePermissions call, so only the latest caller receives the
     * result.
     */
    static PermissionResultInterface permissionResultInterface;
    /**
     * Checks the permissions in order. At the first one not granted it requests the whole array at
     * once and stops. When all are already granted, no request is made and the callback is never
     * invoked.
     */
    public  static void verifyStoragePermissions(Activity activity,int requestCode,String[] permissions,PermissionResultInterface permissionResultInterface1) {

        permissionResultInterface = permissionResultInterface1;
        for(int s=0;s<permissions.length;s++) {
            int permission = ActivityCompat.checkSelfPermission(activity, permissions[s]);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        permissions,
                        requestCode);
                break;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
          boolean permission_granted = false;
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1 :
                    boolean READ_EXTERNAL_STORAGE = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WRITE_EXTERNAL_STORAGE = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if(READ_EXTERNAL_STORAGE && WRITE_EXTERNAL_STORAGE){
                        permission_granted = true;
                    }else {
                        permission_granted = false;
                        showAlertandExit(1);
                    }
                    break;
                case 2 :
                   permission_granted = checkstaus(grantResults);

                    break;
                case 3 :
                    boolean RECORD_AUDIO = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if(RECORD_AUDIO){
                        permission_granted = true;
                    }else {
                        permission_granted = false;
                        showAlertandExit(3);
                    }
                    break;
                case 4 :
                   permission_granted = checkstaus(grantResults);
                    break;
            }

            // Called after any denial dialog has been shown; the callback must already be set by
            // verifyStoragePermissions.
            permissionResultInterface.isPermissionGranted(requestCode, permission_granted);
        }
    }

    /**
     * Returns true only when the first three results are all granted; otherwise it shows the
     * dialog with code 2, even when the request was code 4.
     */
    private boolean checkstaus(int[] grantResults) {
        boolean ACCESS_FINE_LOCATION1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean READ_EXTERNAL_STORAGE11 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
        boolean WRITE_EXTERNAL_STORAGE11 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
        if(ACCESS_FINE_LOCATION1 && READ_EXTERNAL_STORAGE11 && WRITE_EXTERNAL_STORAGE11){
            return true;
        }else {
           showAlertandExit(2);
            return false;
        }
    }
    /**
     * The positive button opens this app's settings page and the negative button only dismisses
     * the dialog; the activity is not finished either way.
     */
    public void showAlertandExit(int req_code) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(getResources().getString(R.string.permisionErrtitle));
        dlgAlert.setMessage(getResources().getString(R.string.permissionErrbody));
        dlgAlert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoSettings();
                new Intent().putExtra("status","CONSENT_DISAGREE");
            }
        });
        dlgAlert.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dlgAlert.show();
    }
    /**
     * Request code for the settings screen. onActivityResult only acts on code 0, so a return from
     * settings is passed straight to super.
     */
    int REQUEST_PERMISSION_SETTING = 1000;

    private void gotoSettings() {
        // Builds a "package:" URI for this app so the settings screen opens on its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }
    /**
     * Both answer stores are reset on every call. On a fresh start it shows step 0 with the
     * localized title, and "show_question_step" defaults to true. On a restore it re-parses the
     * "jsonState" saved in onSaveInstanceState and adds no fragment, because the fragment manager
     * restores existing fragments itself. Answers kept only in DataSaved or dataSavedAsJson
     * therefore start empty after a restore.
     */
    public void call_surveyJSONFragment(@Nullable Bundle savedInstanceState,String surveyJson){
        Log.i(TAG, "************survey json method***************");
        DataSaved = new HashMap<>();
        dataSavedAsJson = new JSONObject();
        if (savedInstanceState == null) {

            this.init(surveyJson);
            String stepTitle = ChangeLanguage.setTextLanguage(surveyJSONObject, "title", language);
            boolean showQuestionsOnStepsOfFourOrMore = surveyJSONObject.optBoolean("show_question_step", true);
            FormWizardJsonFragment surveyJSONFragment = FormWizardJsonFragment.newSurveyJSONInstance(0, showQuestionsOnStepsOfFourOrMore, stepTitle);
            this.getSupportFragmentManager().beginTransaction().add(R.id.container, surveyJSONFragment).commit();
        } else {
            String jsonState = savedInstanceState.getString("jsonState");
            this.init(jsonState);

        }
    }


    public static Toolbar getToolbar() {
        return mToolbar;
    }

    public static RelativeLayout getButtonPanel() {
        return buttonPanel;
    }
    public static LinearLayout getAgreeButtonPanel() {
        return agree_button_panel;
    }
    /**
     * Applies the same "<ins>"-to-"<u>" rewrite as CreateMapper, then renders the text as HTML.
     * Requires onCreate to have set toolbar_title first.
     */
    public static void setToolbarTitle(String title){
        title = title.replace("ins>","u>");
        toolbar_title.setText(Html.fromHtml(title));
    }
    @Override
    public synchronized JSONObject getStep(String stepName) {
        JSONObject jsonObject = null;
        synchronized (this.surveyJSONObject) {
            try {
                jsonObject = this.surveyJSONObject.getJSONArray("questions").getJSONObject(
                        Integer.parseInt(stepName));
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
            return jsonObject;
        }

    }

    @Override
    public void writeValue(String stepName, String key, String value) throws JSONException {
        synchronized (this.surveyJSONObject) {
            JSONObject jsonObject = this.surveyJSONObject.getJSONArray("questions").getJSONObject(Integer.parseInt(stepName));
            String object_id = jsonObject.getString("id");
            if (key.equals(object_id)) {
                Log.i(TAG, "Writing value in json: \nParent key:" + object_id + "Value Inserted: " + value);
                jsonObject.put("value", value);
                Log.i("Saved JSOn", String.valueOf(jsonObject));

            }
        }
    }


    @Override
    public void writeValue(String stepName, String key, String key1, String key2, String checked) throws JSONException {
        synchronized (this.surveyJSONObject) {

            JSONArray array = this.surveyJSONObject.getJSONArray("questions");

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String object_id = jsonObject.getString("id");
                if (key.equals(object_id)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(key1);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject_options = jsonArray.getJSONObject(j);
                        if (key2.equals(jsonObject_options.getString("value"))) {
                            jsonObject_options.put("checked", checked);
                            jsonObject.put("value", key2);
                            return;
                        }
                    }
                }
            }
        }

    }

    @Override
    public String currentJsonState() {
        synchronized (this.surveyJSONObject) {
            return this.surveyJSONObject.toString();
        }
    }

    @Override
    public String getCount() {

        try {
            if (this.surveyJSONObject == null) {
                String count;
                count = String.valueOf(2);
                return count;
            }
            synchronized (this.surveyJSONObject) {
                String s = null;
                try {
                    s = String.valueOf(this.surveyJSONObject.getJSONArray("questions").length());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return null;
                }
                return s;
            }
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
        return null;
    }

    // Activity events
    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then restores the normal navigation state: the
        // player is released, Next is re-enabled at full opacity, and the agree panel is swapped
        // for the regular buttons.
        super.onBackPressed();
        View next_button = findViewById(R.id.form_next);
        if(mPlayer!=null)
            mPlayer.release();
        mPlayer = null;
        next_button.setEnabled(true);
        next_button.setAlpha(1);
        getAgreeButtonPanel().setVisibility(View.GONE);
        getButtonPanel().setVisibility(View.VISIBLE);
        getToolbar().setVisibility(View.VISIBLE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.surveyJSONObject != null) {
            outState.putString("jsonState", this.surveyJSONObject.toString());
        }
    }

    public HashMap<String, String> getSavedData() {
        return DataSaved;
    }

    /**
     * Appends to an existing value with a comma: writing "a" and then "b" gives "a,b", and
     * duplicates are kept.
     */
    public void writeSavedDataCheck(String stepName, String key, String value) {
        synchronized (DataSaved) {
            String valueexists = DataSaved.get(key);
            if (valueexists == null) {
                DataSaved.put(key, value);
            } else {
                valueexists = valueexists + "," + value;
                DataSaved.put(key, valueexists);
            }
        }
    }

    /**
     * Unlike writeSavedDataCheck, this replaces any earlier value for the key.
     */
    public void writeSaveddata(String stepName, String key, String value) {
        synchronized (DataSaved) {
            DataSaved.put(key, value);
            Log.i("saved_data", String.valueOf(DataSaved));
        }
    }


    /**
     * Replaces the whole entry under key, so any "children" it held are dropped.
     */
    public void saveDataAsJson(String key, String value, String type) {
        synchronized (dataSavedAsJson) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);

                jsonObject.put("value", value);
                dataSavedAsJson.put(key, jsonObject);
                Log.i("Key", "" + dataSavedAsJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When isParent is true and an entry exists under the string form of parentindex, it appends
     * {type, value, id: key} to that entry's "children". Otherwise it creates a new entry under
     * key with an empty "children" array. Example: ("4","x","text",false,0) creates "4", then
     * ("q9","y","radio",true,4) adds child q9 to it. An entry without "children" drops the child,
     * because the exception is caught and ignored.
     */
    public void saveDataAsJson(String key, String value, String type, boolean isParent, int parentindex) {
        synchronized (dataSavedAsJson) {
            JSONObject jsonobject = dataSavedAsJson.optJSONObject(String.valueOf(parentindex));
            JSONObject jsonObject = null;
            try {
                if (jsonobject != null && isParent) {
                    JSONObject jsonObject1 = dataSavedAsJson.optJSONObject(String.valueOf(parentindex));
                    JSONObject jsonChild_child = new JSONObject();
                    jsonChild_child.put("type", type);
                    jsonChild_child.put("value", value);
                    jsonChild_child.put("id", key);
                    JSONArray jsonArray = jsonObject1.optJSONArray("children");
                    jsonArray.put(jsonChild_child);
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("type", type);
                    jsonObject.put("value", value);
                    jsonObject.put("children", new JSONArray());
                    dataSavedAsJson.put(key, jsonObject);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Each call creates a new player and makes it the one onBackPressed releases.
     */
    public static MediaPlayer getMediaPlayer(){
        mPlayer = new MediaPlayer();
        return mPlayer;
    }

    /**
     * Removes the entry stored under the index string together with its children; a missing entry
     * is ignored.
     */
    public void deleteSaveData(int index) {
        synchronized (dataSavedAsJson) {
            JSONObject jsonObject = dataSavedAsJson.optJSONObject(String.valueOf(index));
            if (jsonObject != null) {
                jsonObject = dataSavedAsJson.optJSONObject(String.valueOf(index));
                dataSavedAsJson.remove(String.valueOf(index));
            }
        }
    }




    /**
     * Accumulates values with ";;": saving "A" and then "B" gives "A;;B". The type becomes the
     * latest one passed, and any "children" are dropped.
     */
    public void saveDataAsJsonCheckbox(String key, String value, String type) {
        synchronized (dataSavedAsJson) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                JSONObject jsonObjectvalue = dataSavedAsJson.optJSONObject(key);
                if (jsonObjectvalue == null) {
                    jsonObject.put("value", value);
                } else {
                    String val = jsonObjectvalue.getString("value");
                    val = val + ";;" + value;
                    jsonObject.put("value", val);
                }
                dataSavedAsJson.put(key, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void FormNext(View view){

    }
    /**
     * Returns the answer store serialized as JSON text.
     */
    public String getSavedDataAsJson() {
        return String.valueOf(dataSavedAsJson);
    }

    @Override
    public void writeValue(String stepName, String key, String value, boolean hasLevel) throws JSONException {
         synchronized (surveyJSONObject){
            JSONObject jsonObject = this.surveyJSONObject.getJSONArray("questions").getJSONObject(Integer.parseInt(stepName));
            String object = jsonObject.getString("id");

            if(hasLevel){
                JSONArray jsonArray = jsonObject.optJSONArray("questions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (key.equals(jsonObject1.getString("id"))) {
                        Log.i(TAG, "Writing value in json: \nParent key:" + object + "Value Inserted: " + value);
                        jsonObject1.put("value",value);
                        Log.i("Saved JSOn", String.valueOf(jsonObject));
                        break;
                    }
                }
            }else {
                if (key.equals(object)) {
                    Log.i(TAG, "Writing value in json: \nParent key:" + object + "Value Inserted: " + value);
                    jsonObject.put("value", value);
                    Log.i("Saved JSOn", String.valueOf(jsonObject));
                }
            }
        }

    }

    @Override
    public void writeValue(String stepName, String key, String value, boolean parent, boolean isChild, int child_index) throws JSONException {
        if (parent) {
            writeValue(stepName, key, value, true);
            return;
        }
        synchronized (surveyJSONObject){
            JSONObject jsonObject = this.surveyJSONObject.getJSONArray("questions").getJSONObject(Integer.parseInt(stepName));
            String object = jsonObject.getString("id");
            if(isChild){
                JSONArray jsonChildArray = jsonObject.optJSONArray("children");
                for (int i = 0; i < jsonChildArray.length(); i++) {
                    JSONObject jsonObject1 = jsonChildArray.getJSONObject(i);
                    String child_key = jsonObject1.getString("id");
                    if (key.equals(child_key)) {
                        Log.i(TAG, "Writing value in json: \nParent key:" + object + "Value Inserted: " + value);
                        jsonObject1.put("value",value);
                        Log.i("Saved JSOn", String.valueOf(jsonObject));
                        break;
                    }
                }
            }else {
                if (key.equals(object)) {
                    Log.i(TAG, "Writing value in json: \nParent key:" + object + "Value Inserted: " + value);
                    jsonObject.put("value", value);
                    Log.i("Saved JSOn", String.valueOf(jsonObject));
                }
            }
        }
    }

    /**
     * Removes a top-level entry only; a key stored as a child inside another entry is not reached.
     */
    public void deleteDataFromJson(String key) {
        synchronized (dataSavedAsJson) {
            try{
                dataSavedAsJson.remove(key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears answers both in the survey document and in dataSavedAsJson. It takes the
     * surveyJSONObject lock and then the dataSavedAsJson lock. For a nested step, each nested
     * question loses its value and its own entry, but the step's entry stays.
     */
    public void deleteValue(int index,boolean isNested) throws Exception {
        synchronized (surveyJSONObject) {
            JSONArray jsonArray = surveyJSONObject.optJSONArray("questions");
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            String id = jsonObject.optString("id");
            if (isNested) {
                JSONArray questions_level = jsonObject.optJSONArray("questions");
                for (int j = 0; j < questions_level.length(); j++) {
                    JSONObject nested_json = questions_level.optJSONObject(j);
                    String level_id = nested_json.optString("id", "");
                    nested_json.remove("value");
                    deleteDataFromJson(level_id);
                }
            } else {
                deleteDataFromJson(id);
                jsonObject.remove("value");
            }
        }

            }


    /**
     * Returns the container the wizard fragment is added to.
     */
    public FrameLayout getActivityFrame () {
            FrameLayout fl = findViewById(R.id.container);
            return fl;
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                LocationField.btLocation.performClick();
            } else {
                Toast.makeText(getApplicationContext(),"Enable GPS to fetch location",Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
