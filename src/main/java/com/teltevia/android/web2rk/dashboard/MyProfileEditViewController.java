/*
 * Lists the profile surveys from the dashboard's profile JSON and lets the user edit one in
 * JsonFormActivity. onCreate parses the JSON into surveysList, and onCreateView binds that list to
 * a ListView and takes over the activity's toolbar back controls. Tapping an item runs
 * createSurvey, which reads the saved answers for that survey from the content provider, writes
 * them into the survey's questions and starts the form for a result. onActivityResult saves the
 * returned answers, updates the list of unfilled survey ids kept in SharedPrefMemory and requests
 * a sync. onResume, onStop and onClick show, hide and relabel the shared toolbar controls.
 */
package com.teltevia.android.web2rk.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.survey.CheckDatatype;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.sync.RKSyncAdapter;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileEditViewController extends Fragment implements View.OnClickListener{
    static final String TAG = "MyProfileEdit";
    /**
     * Request code passed to startActivityForResult in createSurvey and checked in
     * onActivityResult.
     */
    final int REQUEST_CODE = 1;
    String survey_json;
    /**
     * The fields from here through surveyName describe the survey last opened by createSurvey.
     * onActivityResult reads survey_id and SurveyType from them, so they must still describe that
     * survey when the form returns.
     */
    JSONObject surveyObjects;
    String SurveyType;
    int survey_id;
    boolean is_profile_survey;
    String surveyName;
    ListView profileListView;
    private SharedPrefMemory spm;
    SurveyAdapter surveyAdapter;
    ArrayList<Survey> surveysList = new ArrayList<Survey>();
    JSONArray questions = null;
    ImageView backButton;
    TextView backButtonLabel;
    TextView toolbarLabel;
    /**
     * Gson JSON text of unfilled survey ids, its parsed array and the working list. The list
     * starts empty in onCreate and is replaced whenever non-empty stored text exists.
     */
    String unfilledSurveyIDs;
    String[] unfilledSurveys;
    ArrayList<String> unfilledIDList;

    /**
     * Columns read from the survey answer table; the INDEX constants below give each column's
     * position in this array, so the two must change together.
     */
    private static final String[] SURVEY_PROJECTION = {
            "question_survey",
            "str_value",
            "survey_id",
            "is_synced",
            "double_value",
            "int_value"
    };

    private static final int INDEX_COLUMN_QUESTION_SURVEY = 0;
    private static final int INDEX_COLUMN_STRING_VALUE = 1;
    private static final int INDEX_COLUMN_SURVEY_ID = 2;
    private static final int INDEX_COLUMN_IS_SYNC = 3;
    private static final int INDEX_COLUMN_DOUBLE_VALUE = 4;
    private static final int INDEX_COLUMN_INTEGER_VALUE = 5;

    public MyProfileEditViewController() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String profileSurveyJSON = DashboardControllerActivity.getProfileJson();
        is_profile_survey = DashboardControllerActivity.isProfileSurveyAvailable();

        // A JSON parse failure is only printed, leaving surveysList with whatever entries were
        // added before it.
        try {
            populateSurveysList(profileSurveyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These preferences are used only in onActivityResult, to read and write the
        // unfilled-survey list.
        spm = new SharedPrefMemory(getContext(),Context.MODE_MULTI_PROCESS,true);
        unfilledIDList = new ArrayList<String>();
    }

    /**
     * Expects an object whose data object holds a surveys array. Each entry needs title, id,
     * questions and type; a missing key throws JSONException and stops the loop at that entry.
     */
    private void populateSurveysList(String profileSurveyJSON) throws JSONException {
        // Creating JSONObject from String
        JSONObject jsonObjMain = new JSONObject(profileSurveyJSON);
        // Creating JSONArray from JSONObject
        JSONObject jsonArray = jsonObjMain.optJSONObject("data");
        JSONArray surveyArray = jsonArray.getJSONArray("surveys");
        for(int i=0; i<surveyArray.length();i++){
            JSONObject surveyObject = surveyArray.getJSONObject(i);
            String title = surveyObject.getString("title");
            int id = surveyObject.getInt("id");
            JSONArray questions = surveyObject.getJSONArray("questions");
            String type = surveyObject.getString("type");
            Survey survey = new Survey(title,type,id,questions,0);
            surveysList.add(survey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile_edit_view_controller, container, false);
        profileListView = (ListView) view.findViewById(R.id.profileListView);
        // The adapter is given the same surveysList instance, so click positions index straight
        // into it.
        surveyAdapter = new SurveyAdapter(getContext(), surveysList, "Profile");
        profileListView.setAdapter(surveyAdapter);
        TextView no_surveys_label = (TextView) view.findViewById(R.id.label_nosurveys);
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Survey tempSurvey = surveysList.get(position);
                createSurvey(tempSurvey);
            }
        });
        // With no profile survey the list is hidden and a label is shown in its place, though the
        // list is still filled.
        if(!is_profile_survey){
            no_surveys_label.setVisibility(View.VISIBLE);
            profileListView.setVisibility(View.GONE);
        }
        surveyAdapter.notifyDataSetChanged();

        // These views belong to the host activity's toolbar, not this fragment's layout. The
        // fragment relabels them and takes their clicks, and onClick and onStop hand them back.
        backButton = (ImageView) getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = (TextView) getActivity().findViewById(R.id.back_button_label);
        toolbarLabel = (TextView) getActivity().findViewById(R.id.top_label_title);
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);
        backButtonLabel.setText(getResources().getString(R.string.settings_text));
        toolbarLabel.setText(getResources().getString(R.string.profile_txt));
        return view;
    }

    public void createSurvey(Survey item){
        Uri coordinated_survey_qu = SurveyContract.SurveyEntry.CONTENT_URI;
        Cursor profileQuesCursor1;
        surveyObjects = item.getSurveyObject();
        survey_id = item.getId();
        SurveyType = item.getType();
        questions = item.getQuestions();
        surveyName = item.getTitle();

        // Selects every stored answer row for the chosen survey, with survey_id concatenated into
        // the selection string.
        profileQuesCursor1 = getContext().getContentResolver().query(coordinated_survey_qu,SURVEY_PROJECTION,"survey_id=" + survey_id,null,null);

        String columnQuestionSurvey;
        String columnStringValue;
        String columnIntegerValue;
        String columnDoubleValue;

        JSONObject surveyAnswersJson = new JSONObject();
        try {
            while(profileQuesCursor1.moveToNext()){
                // The question id becomes the JSON key. The integer and double texts are formed
                // even for null columns, so isNull is checked before either is used.
                columnQuestionSurvey = String.valueOf(profileQuesCursor1.getInt(INDEX_COLUMN_QUESTION_SURVEY));
                columnStringValue = profileQuesCursor1.getString(INDEX_COLUMN_STRING_VALUE);
                columnIntegerValue = String.valueOf(profileQuesCursor1.getInt(INDEX_COLUMN_INTEGER_VALUE));
                columnDoubleValue = String.valueOf(profileQuesCursor1.getDouble(INDEX_COLUMN_DOUBLE_VALUE));
                CheckDatatype cd = new CheckDatatype();

                // Store the answer by question id, preferring the string value, then integer, then double
                if(columnStringValue != null){
                    surveyAnswersJson.put(columnQuestionSurvey,columnStringValue);
                }else if(!profileQuesCursor1.isNull(INDEX_COLUMN_INTEGER_VALUE) && cd.isInteger(columnIntegerValue)){
                    surveyAnswersJson.put(columnQuestionSurvey,Integer.parseInt(columnIntegerValue));
                }else if (!profileQuesCursor1.isNull(INDEX_COLUMN_DOUBLE_VALUE) && cd.isDouble(columnDoubleValue)){
                    surveyAnswersJson.put(columnQuestionSurvey,Double.parseDouble(columnDoubleValue));
                }else{
                    // Reached only when str_value is null and neither number is usable. For
                    // example, a row for question 12 with str_value null and int_value 5 stores
                    // {"12":5}, but with all three null this put passes a null value, which leaves
                    // no entry for that question.
                    surveyAnswersJson.put(columnQuestionSurvey,columnStringValue);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            profileQuesCursor1.close();

        }

        Log.i(TAG, String.valueOf(surveyAnswersJson));
        // Assigning old values to fields in the Surveyobject
        try {
            // Rebuilds the question list. Instruction items are dropped, each other question gets
            // its stored answer as a string value, and all of them go under one wrapper with
            // display_type single. For example, [{id 4, instruction}, {id 9}] with answers {"9":2}
            // becomes [{display_type single, questions [{id 9, value "2"}]}].
            if(questions != null){
                JSONArray otherFields = new JSONArray();
                for(int par = 0; par < questions.length(); par++){
                    JSONObject obj = questions.getJSONObject(par);
                    int obj_id = obj.getInt("id");
                    String displayType = obj.optString("display_type");
                    if(!displayType.equals("instruction")){
                        // optString returns an empty string for a missing key, so both an empty
                        // answer and no answer leave the question without a value.
                        String value_str = surveyAnswersJson.optString(String.valueOf(obj_id));
                        if(!value_str.equals("")){
                            obj.put("value",value_str);
                        }
                        otherFields.put(obj);
                    }
                }

                JSONObject otherQuestionsObj = new JSONObject();
                otherQuestionsObj.put("display_type","single");
                otherQuestionsObj.put("questions",otherFields);
                JSONArray topLevelQuestionsObj = new JSONArray();
                topLevelQuestionsObj.put(otherQuestionsObj);
                surveyObjects.put("questions",topLevelQuestionsObj);

                Log.i("MyProfileEdit", String.valueOf(surveyObjects));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        Intent intent = new Intent(getContext(),JsonFormActivity.class);

        // The form is started only when the survey has an object, with its JSON text passed as the
        // survey_json extra.
        if(surveyObjects != null){
            intent.putExtra("survey_json",String.valueOf(surveyObjects));
            startActivityForResult(intent, REQUEST_CODE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result only logs a message. If reading the status throws, status stays empty
        // and the cancel is logged as a back press.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                String status = "";
                try {
                    status = data.getStringExtra("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (status.equals("NO_QUESTIONS")) {
                    Log.i("Web2rk","No Questions found in Profile Survey");
                } else {
                    Log.i("Web2rk","Back button clicked");
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                Gson gson = new Gson();
                // A successful result is saved only if the form returned json_data. The save is
                // marked as an update and uses the survey id and type recorded by createSurvey.
                if(data.getStringExtra("json_data") != null){
                    String json_data = data.getStringExtra("json_data");
                    SurveyUtils surveyUtils = new SurveyUtils(getContext());
                    surveyUtils.SaveSurveyData(survey_id,json_data,SurveyType,"Update");

                    // The unfilled list is stored as a Gson array of id strings, e.g. ["3","7"].
                    // Once the profile survey is loaded, a saved survey is removed from it.
                    // Otherwise its id is appended if it is not already present.
                    if(spm.getIsProfileSurveyLoaded()){
                        try{
                            unfilledSurveyIDs = spm.getUnFilledSurveys();
                            if(unfilledSurveyIDs != null && !unfilledSurveyIDs.equals("")){
                                unfilledSurveys = gson.fromJson(unfilledSurveyIDs,String[].class);
                                unfilledIDList = new ArrayList<String>(Arrays.asList(unfilledSurveys));
                            }
                            // The store is rewritten only when the id was present. For example,
                            // stored ["3","7"] with survey 7 saved gives ["3"]. If the stored text
                            // is null or empty, the list already in memory is used.
                            if(unfilledIDList.contains(String.valueOf(survey_id))){
                                unfilledIDList.remove(String.valueOf(survey_id));
                                String unfilledIds = gson.toJson(unfilledIDList);
                                spm.setUnFilledSurveys(unfilledIds);
                                spm.commit();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        try{
                            unfilledSurveyIDs = spm.getUnFilledSurveys();
                            if(unfilledSurveyIDs != null && !unfilledSurveyIDs.equals("")){
                                unfilledSurveys = gson.fromJson(unfilledSurveyIDs,String[].class);
                                unfilledIDList = new ArrayList<String>(Arrays.asList(unfilledSurveys));
                            }
                            // For example, stored ["3","7"] with survey 5 saved gives
                            // ["3","7","5"]; an id already present is not added twice.
                            if(!unfilledIDList.contains(String.valueOf(survey_id))){
                                unfilledIDList.add(String.valueOf(survey_id));
                            }
                            // In this branch the list is written back every time, even when
                            // unchanged.
                            String unfilledIds = gson.toJson(unfilledIDList);
                            spm.setUnFilledSurveys(unfilledIds);
                            spm.commit();
                        }catch (Exception e){
                            // If parsing or saving throws, the id is appended to the list in
                            // memory without the contains check, and the list is written again.
                            e.printStackTrace();
                            unfilledIDList.add(String.valueOf(survey_id));
                            String unfilledIds = gson.toJson(unfilledIDList);
                            spm.setUnFilledSurveys(unfilledIds);
                            spm.commit();
                        }
                    }

                    // A sync is requested for this survey, then the adapter is set again and
                    // notified so the list redraws.
                    RKSyncAdapter.syncImmediately(getActivity(), survey_id,"survey");
                    profileListView.setAdapter(surveyAdapter);
                    surveyAdapter.notifyDataSetChanged();
                }
            }
        }
        // The superclass call runs for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Undoes the toolbar setup from onCreateView before popping this fragment: it hides the
        // back controls, detaches the label's listener and restores the previous labels.
        if (id == R.id.back_button_label || id == R.id.activity_back_button) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            backButton.setVisibility(View.GONE);
            backButtonLabel.setVisibility(View.GONE);
            backButtonLabel.setOnClickListener(null);
            backButtonLabel.setText(getResources().getString(R.string.visits_txt));
            toolbarLabel.setText(getResources().getString(R.string.settings_text));
            fm.popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the toolbar back controls again each time the fragment resumes, since onStop hides
        // them; the back icon keeps the listener it got in onCreateView.
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setText(getResources().getString(R.string.settings_text));
        backButtonLabel.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Returns the shared label to its default text and stops it calling this fragment while
        // the fragment is stopped.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setText(getResources().getString(R.string.visits_txt));
        backButtonLabel.setOnClickListener(null);
    }
}
