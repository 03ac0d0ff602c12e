/*
 * Registers an anonymous participant with the server in three chained requests and then opens the
 * demographic survey. onCreate fills surveyDataReceived with device fields, the test flag and a
 * generated email, then calls createParticipant. Each reply arrives in getNetworkResponse tagged
 * with its request code; that method stores the result in spm and starts the next step, so the
 * order is participant, then token, then consent. A failed step shows the error panel, and its
 * retry button re-runs only that step. The order is fixed because the token call needs the uuid
 * saved from the participant reply.
 */
package com.teltevia.android.web2rk.join;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAnonymousUser extends AppCompatActivity implements NetworkInterface {

    /**
     * Request codes tag each call to apiRequests, so the shared callbacks getNetworkResponse and
     * getNetworkError can tell which of the three steps answered.
     */
    final int REQ_CONSENT = 7003;
    public static final int REQ_CREATE_PARTICIPANT = 7001;
    public static final int REQ_CREATE_PARTICIPANT_TOKEN = 7002;
    /**
     * Headers from Security are captured in onCreate and used by the participant and token calls;
     * createConsent replaces them with a fresh set.
     */
    HashMap<String, String> securityHeader;
    LinearLayout progressLayout;
    SharedPrefMemory spm;
    APIRequests apiRequests;
    /**
     * Request body for the participant call, built once in onCreate. saveUserData later reads the
     * name, email and signature back from it, and a retry resends the same map unchanged.
     */
    HashMap<String, Object>surveyDataReceived = new HashMap<>();
    ConstraintLayout mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_anonymous_user);
        progressLayout = findViewById(R.id.progressLayout);

        spm=new SharedPrefMemory(this, 4,true);
        apiRequests=new APIRequests(this, this);
        Security security=new Security(this);
        securityHeader= security.getParticipantHeader();

        String gcmToken = FirebaseInstanceId.getInstance().getToken();
        surveyDataReceived.put("gcm_token", gcmToken);
        surveyDataReceived.put("timezone", TimeZone.getDefault().getID());
        surveyDataReceived.put("source", spm.getSource());
        surveyDataReceived.put("device_info", spm.getDevice());
        surveyDataReceived.put("first_name", "Anonymous");
        surveyDataReceived.put("last_name", "User");

        boolean testingMode = AppUtils.isAppInTesting(this);
        surveyDataReceived.put("is_test", testingMode);

        mErrorLayout = findViewById(R.id.error);

        String deviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        long timeNow = Calendar.getInstance().getTimeInMillis();
        String deviceIdEmail = deviceID+ timeNow;
        Log.i("Web2rk", "Device Email:  "+deviceIdEmail);
        surveyDataReceived.put("email", deviceIdEmail + "@users.example");
        // The chain starts at once. onCreate runs again whenever the activity is recreated, so a
        // recreation begins a new registration with a new email.
        createParticipant();
    }

    /**
     * Step one sends the map as JSON to the participants endpoint. It is also the retry target for
     * REQ_CREATE_PARTICIPANT, so it first hides the error panel and then shows the progress
     * overlay.
     */
    public void createParticipant(){
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            mErrorLayout.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject data=AppUtils.hashmapToJsonObject(surveyDataReceived);
        Log.i("Web2rk", "Create Participant call in anonymous user service");
        String URL=new URLS(this).getAppBakeryBaseUrl()+"/participants/";
        apiRequests.callServer(URL,1, String.valueOf(data),securityHeader,REQ_CREATE_PARTICIPANT);
    }


    @Override
    public void getNetworkResponse(String response, int request_code) {
        // Progress is hidden for every code before the switch, so each branch that sends another
        // request shows it again itself.
        progressLayout.setVisibility(View.GONE);
        Log.i("Web2rk","Request Code: "+request_code+"\n"+response);
        switch (request_code){
            case REQ_CREATE_PARTICIPANT:
                // Create uuid token
                try {
                    // saveUserData must run first, because it stores the server's uuid that is
                    // read back on the next line to build the hash. A JSON error shows the error
                    // panel with retry.
                    saveUserData(surveyDataReceived,response);
                    String uuid = spm.getUuid();
                    String hash = Security.generateHash(uuid, getString(R.string.client_secret));
                    createParticipantToken(uuid, hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage(getResources().getString(R.string.errormessageTitle),
                            getResources().getString(R.string.errormessagebody),REQ_CREATE_PARTICIPANT);
                }
                break;
            case REQ_CREATE_PARTICIPANT_TOKEN:
                try {
                    // getJSONObject throws when "data" is missing or is not an object, which sends
                    // this step to the error panel; a missing "token" key does not throw.
                    JSONObject dataJsonObject = new JSONObject(response).getJSONObject("data");
                    String token = dataJsonObject.optString("token");
                    spm.setParticipantToken(token);
                    // The token and the created flag are committed together before consent is
                    // requested, so they stay stored even if the consent call then fails.
                    spm.setIsAnonymousUserCreated(true);
                    spm.commit();
                    createConsent();
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage(getResources().getString(R.string.errormessageTitle),
                            getResources().getString(R.string.errormessagebody),REQ_CREATE_PARTICIPANT_TOKEN);
                }
                break;
            case REQ_CONSENT:
                // The consent reply body is not parsed; any success updates the stored checkpoint
                // and leaves for the survey.
                spm.setFlowCheckpoint(2);
                spm.commit();
                StartDemographicActivity();
                break;

        }

    }

    /**
     * Opens SurveyControllerActivity for the "demographic" survey. NEW_TASK combined with
     * CLEAR_TASK removes this activity and everything under it from the task, so Back cannot
     * return to registration.
     */
    public void StartDemographicActivity(){
        Intent intent = new Intent(this, SurveyControllerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String surveyType = "demographic";
        intent.putExtra("survey_type", surveyType);
        startActivity(intent);
    }



    @Override
    public void getNetworkError(VolleyError error,int code) {
        progressLayout.setVisibility(View.GONE);
        // Each of the three steps gets an error panel with retry. Any other code is only logged.
        if (code==REQ_CREATE_PARTICIPANT)
		{
			// Only connection and timeout failures get the network wording; any other VolleyError,
			// such as an error status from the server, gets the generic wording.
			if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                Log.i("Web2rk", "Cannot connect to Internet...Please check your connection!");
                errorMessage(getResources().getString(R.string.networkerrormessageTitle),
                        getResources().getString(R.string.networkerrormessagebody),REQ_CREATE_PARTICIPANT);
            }
            else {
                errorMessage(getResources().getString(R.string.errormessageTitle),
                        getResources().getString(R.string.errormessagebody),REQ_CREATE_PARTICIPANT);
            }
		}else if (code == REQ_CREATE_PARTICIPANT_TOKEN){
            progressLayout.setVisibility(View.GONE);
            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                Log.i("Web2rk", "Cannot connect to Internet...Please check your connection!");
                errorMessage(getResources().getString(R.string.networkerrormessageTitle),
                        getResources().getString(R.string.networkerrormessagebody),REQ_CREATE_PARTICIPANT_TOKEN);
            }
            else {
                errorMessage(getResources().getString(R.string.errormessageTitle),
                        getResources().getString(R.string.errormessagebody),REQ_CREATE_PARTICIPANT_TOKEN);
            }
        } else if (code == REQ_CONSENT) {
            // Consent failures always use the generic wording, with no check on the error type.
            errorMessage(getResources().getString(R.string.errormessageTitle),
                    getResources().getString(R.string.errormessagebody),REQ_CONSENT);
        }

        Log.i("Web2rk","Request Code: "+code+"\n"+error);
    }
	
	/**
	 * Step three posts a fixed signature value to the consent endpoint. It is called from the
	 * token reply and from retry; a JSONException from building the body propagates to the caller.
	 */
	public void createConsent() throws JSONException{
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            mErrorLayout.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        final String URL=new URLS(this).getAppBakeryBaseUrl()+"/participants/consent/";

        Security security =new Security(this);
        // The header is rebuilt here rather than reusing the one captured in onCreate, so it
        // reflects what Security returns after the token has been committed.
        securityHeader=security.getParticipantHeader();

        JSONObject surveyResponseObject = new JSONObject();
        surveyResponseObject.put("signature", "-------");
        apiRequests.callServer(URL,1, String.valueOf(surveyResponseObject),
                securityHeader,REQ_CONSENT);
    }

    /**
     * Step two sends the stored uuid and its hash. The retry path recomputes both from spm, so it
     * does not depend on the participant reply still being in memory.
     */
    public void createParticipantToken(String uuid, String hash) throws JSONException {
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            mErrorLayout.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        JSONObject data = new JSONObject();
        data.put("participant_id", uuid);
        data.put("hash", hash);

        Log.i("Web2rk", "Create Participant Token call");

        String URL=new URLS(this).getAppBakeryBaseUrl()+"/security/participant/";
        apiRequests.callServer(URL,1, String.valueOf(data),securityHeader,REQ_CREATE_PARTICIPANT_TOKEN);
    }

    /**
     * Fills in and shows the shared error panel. setOnClickListener replaces any earlier listener,
     * so the retry button re-runs only the step from the most recent failure. For the token step
     * it rebuilds uuid and hash from spm instead of creating a new participant. A JSONException
     * thrown during a retry is only printed.
     */
    private void errorMessage(String title, String messageText, final int requestCode) {
        mErrorLayout.setVisibility(View.VISIBLE);
        TextView retryButton = findViewById(R.id.retrybutton);
        TextView messagetitle = findViewById(R.id.error_messagetitle);
        TextView messagebody = findViewById(R.id.error_message);
        messagetitle.setText(title);
        messagebody.setText(messageText);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestCode == REQ_CREATE_PARTICIPANT_TOKEN){
                    String uuid = spm.getUuid();
                    String hash = Security.generateHash(uuid, getString(R.string.client_secret));
                    try {
                        createParticipantToken(uuid, hash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == REQ_CREATE_PARTICIPANT){
                    createParticipant();
                } else if (requestCode == REQ_CONSENT){
                    try {
                        createConsent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
	
	/**
	 * Copies the participant reply and the sent fields into spm and commits once at the end. Only
	 * "data" and its "id" are required, because getJSONObject and getString throw when they are
	 * absent, and the caller turns that into the error panel. Every other key uses opt methods and
	 * falls back to their defaults, such as 0 for optInt. onCreate never puts a "signature" key,
	 * so signature here is null.
	 */
	public void saveUserData(HashMap<String, Object> surveyResponse, String response) throws JSONException
    {
        String firstName = (String) surveyResponse.get("first_name");
        String lastName = (String) surveyResponse.get("last_name");
        String email =(String) surveyResponse.get("email");
        String signature =(String) surveyResponse.get("signature");

        JSONObject responseJson = new JSONObject(response);
        JSONObject dataJson = responseJson.getJSONObject("data");

        String participant_id = dataJson.getString("id");
        String participant_uuid = dataJson.optString("uuid");

        String uuid = dataJson.optString("gethealth_user_access_token");
        String ghId = dataJson.optString("gethealth_id");

        JSONObject iconnectObject = dataJson.optJSONObject("iconnect_info");

        // The iConnect and investigator values are written only when "iconnect_info" is a
        // non-empty object; otherwise none of those setters is called.
        if (iconnectObject != null && iconnectObject.length() > 0) {
            int iconnectParticipantId = iconnectObject.optInt("iconnect_participant_id");
            int iconnectInvestigatorId = iconnectObject.optInt("iconnect_investigator_id");
            int iconnectTrialId = iconnectObject.optInt("iconnect_trial_id");
            String iconnectAuthToken = iconnectObject.optString("ICONNECT_AUTH_TOKEN");

            JSONObject investigatorInfoObj = dataJson.optJSONObject("investigator_info");
            // A missing investigator_info becomes an empty object, so name and phone fall back to
            // the given defaults instead of throwing.
            if (investigatorInfoObj == null) {
                investigatorInfoObj = new JSONObject();
            }
            String investigatorName = investigatorInfoObj.optString("investigator_name", "");
            String investigatorPhone = investigatorInfoObj.optString("investigator_phone", "");

            spm.setIConnectAuthToken(iconnectAuthToken);
            spm.setIConnectInvestigatorId(iconnectInvestigatorId);
            spm.setIConnectParticipantId(iconnectParticipantId);
            spm.setIConnectTrialId(iconnectTrialId);
            spm.setInvestigatorName(investigatorName);
            spm.setInvestigatorPhone(investigatorPhone);
        }

        long timeInMillis=Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        // The start date uses month-day-year with zero-padded month and day, in the device's
        // default locale and time zone. It is stored alongside the current time in milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");

        String studyDate = dateFormat.format(calendar.getTime());
        spm.setStartTime(timeInMillis);
        spm.setStartDate(studyDate);

        spm.setEmail(email);
        spm.setFirstName(firstName);
        spm.setLastName(lastName);
        spm.setSignature(signature);
        spm.setPaticipantId(participant_id);
        spm.setUuid(participant_uuid);
        // The value stored as the access token comes from "gethealth_user_access_token", held in
        // the local named uuid; the participant uuid was stored on the line above.
        spm.setGHUserAccessToken(uuid);
        spm.setGetHealthId(ghId);

        spm.commit();

    }
}
