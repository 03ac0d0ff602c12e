/*
 * Drives one stage of joining by fetching that stage's surveys, showing them one at a time in
 * JsonFormActivity, and reacting to each result. The survey list, the index of the open survey and
 * the skipped profile survey ids are kept in instance state. This lets a recreated activity carry
 * on without fetching again. Fetch failures show an error panel whose retry button repeats the
 * fetch. When the index runs past the list, the stage ends in consent (pre-screen) or in saving
 * the profile results and opening the dashboard.
 */
package com.teltevia.android.web2rk.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.consent.ConsentControllerActivity;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.join.JoinNowActivity;
import com.teltevia.android.web2rk.sync.RKSyncAdapter;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the study's surveys of one step of joining, by extra survey_type:
 * "pre_screen" – the eligibility form; eligible answers go on to consent, ineligible ones back to
 * the join screen's ineligible panel;
 * "demographic" – the profile surveys after consent; the answers are saved and synced, then the
 * flow checkpoint becomes 3 and the dashboard opens;
 * "consent_screen" – consent again.
 * The surveys come from the study server: GET /surveys/?type=pre_screen|Profile, replying
 * {"data":{"surveys":[{id, title, type, questions, ...}]}}.
 */
public class SurveyControllerActivity extends AppCompatActivity implements NetworkInterface {

    /**
     * REQUEST_SURVEYS tags the fetch and REQUEST_CODE_SURVEY tags each form launch;
     * onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_SURVEYS = 8001;
    public static final int REQUEST_CODE_SURVEY = 8002;
    String surveyType;
    JSONArray surveys = new JSONArray();
    /**
     * Position in surveys of the form now open; onActivityResult reads the survey at this index
     * before advancing it.
     */
    int surveyIndex = 0;
    /**
     * Ids, as strings, of profile surveys that were not completed; they are stored as JSON when
     * the stage ends.
     */
    ArrayList<String> unfilledSurveys = new ArrayList<>();
    SharedPrefMemory spm;
    APIRequests apiRequests;
    LinearLayout progressLayout;
    ConstraintLayout mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), 0.7f));
        }
        setContentView(R.layout.activity_main);
        progressLayout = findViewById(R.id.progressLayout);
        mErrorLayout = findViewById(R.id.error);
        spm = new SharedPrefMemory(this, MODE_PRIVATE, true);
        apiRequests = new APIRequests(this, this);

        surveyType = getIntent().getStringExtra("survey_type");
        // The consent_screen type fetches nothing: it clears the task, opens consent and closes
        // itself.
        if ("consent_screen".equals(surveyType)) {
            Intent intent = new Intent(this, ConsentControllerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("surveys")) {
            try {
                surveys = new JSONArray(savedInstanceState.getString("surveys"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            surveyIndex = savedInstanceState.getInt("survey_index");
            unfilledSurveys = savedInstanceState.getStringArrayList("unfilled_surveys");
            progressLayout.setVisibility(View.GONE);
        } else {
            getSurveys();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once a list has arrived, so recreation before the reply comes
        // fetches again.
        if (surveys.length() > 0) {
            outState.putString("surveys", surveys.toString());
            outState.putInt("survey_index", surveyIndex);
            outState.putStringArrayList("unfilled_surveys", unfilledSurveys);
        }
    }

    /**
     * Before registration only the study token is sent.
     */
    private void getSurveys() {
        mErrorLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // Pre-screen runs before registration, so it uses the study token; the profile surveys use
        // the participant header.
        boolean preScreen = "pre_screen".equals(surveyType);
        String url = new URLS(this).getAppBakeryBaseUrl() + "/surveys/?type=" + (preScreen ? "pre_screen" : "Profile");
        Security security = new Security(this);
        apiRequests.callServer(url, preScreen ? security.getStudyToken() : security.getParticipantHeader(), REQUEST_SURVEYS);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        progressLayout.setVisibility(View.GONE);
        try {
            // A reply without data.surveys is treated as a failed fetch. Because the wrapped error
            // is neither NoConnectionError nor TimeoutError, the generic error texts are shown.
            surveys = new JSONObject(response).getJSONObject("data").getJSONArray("surveys");
        } catch (JSONException e) {
            e.printStackTrace();
            getNetworkError(new VolleyError(e), requestCode);
            return;
        }
        // Starting at 0 with an empty list goes straight to the end of the stage.
        surveyIndex = 0;
        startNextSurvey();
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        progressLayout.setVisibility(View.GONE);
        Log.i("Web2rk", "Survey list error: " + error);
        mErrorLayout.setVisibility(View.VISIBLE);
        // Only no-connection and timeout errors get the network wording; every other error gets
        // the generic one.
        boolean network = error instanceof NoConnectionError || error instanceof TimeoutError;
        ((TextView) findViewById(R.id.error_messagetitle)).setText(network ? R.string.networkerrormessageTitle : R.string.errormessageTitle);
        ((TextView) findViewById(R.id.error_message)).setText(network ? R.string.networkerrormessagebody : R.string.errormessagebody);
        findViewById(R.id.retrybutton).setOnClickListener(v -> getSurveys());
    }

    /**
     * Opens the next survey of the list, or ends the step when none is left.
     */
    private void startNextSurvey() {
        if (surveyIndex < surveys.length()) {
            Intent intent = new Intent(this, JsonFormActivity.class);
            intent.putExtra("survey_json", String.valueOf(surveys.optJSONObject(surveyIndex)));
            // Only one form is open at a time; the next one starts from onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_SURVEY);
        } else if ("pre_screen".equals(surveyType)) {
            startConsent();
        } else {
            finishDemographic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SURVEY) {
            return;
        }
        // A null intent or a missing status becomes "", so the comparisons below need no null
        // checks.
        String status = data == null || data.getStringExtra("status") == null ? "" : data.getStringExtra("status");
        JSONObject survey = surveys.optJSONObject(surveyIndex);
        if ("pre_screen".equals(surveyType)) {
            // A pre-screen form that returns OK advances to the next survey. A form that returns
            // the required-value status sends the participant to the ineligible panel. Any other
            // outcome, such as backing out, only closes this screen.
            if (resultCode == Activity.RESULT_OK) {
                surveyIndex++;
                startNextSurvey();
            } else if (status.equals("STATUS_DIDNT_GET_REQ_VAL")) {
                // an answer not among the expected ones: not eligible
                Intent intent = new Intent(this, JoinNowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(JoinNowActivity.EXTRA_INELIGIBLE, true);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return;
        }
        int surveyId = survey.optInt("id");
        // A completed profile survey is saved as a "Profile" insert and a sync is requested for
        // it. A cancelled or empty one is recorded as unfilled. Either way the stage moves on.
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("json_data") != null) {
            new SurveyUtils(this).SaveSurveyData(surveyId, data.getStringExtra("json_data"), "Profile", "Insert");
            RKSyncAdapter.syncImmediately(this, surveyId, "survey");
        } else {
            unfilledSurveys.add(String.valueOf(surveyId));
        }
        surveyIndex++;
        startNextSurvey();
    }

    private void startConsent() {
        // No task flags are set, so the join screen stays below consent.
        Intent intent = new Intent(this, ConsentControllerActivity.class);
        startActivity(intent);
        finish();
    }

    private void finishDemographic() {
        // All preferences are committed before the dashboard opens, so the next launch sees
        // checkpoint 3 and the unfilled list.
        spm.isProfileSurveyLoaded(true);
        spm.setUnFilledSurveys(new Gson().toJson(unfilledSurveys));
        spm.setFlowCheckpoint(3);
        spm.commit();
        Intent intent = new Intent(this, DashboardControllerActivity.class);
        intent.putExtra("DashboardStatus", "");
        // Clearing the task leaves the dashboard as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
