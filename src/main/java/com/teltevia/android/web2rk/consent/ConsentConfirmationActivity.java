/*
 * Runs the consent confirmation form and then registers the participant with the server. onCreate
 * loads the form and the stored consent screens, and startForms opens the form. On a completed
 * form, onActivityResult adds device and study details to the answers. It then chains three POSTs,
 * each dispatched by its request token in getNetworkResponse: participant creation (skipped for
 * passcode users), participant token, then consent. Failures show a retry panel or a dialog. The
 * last success sets a checkpoint, opens the demographic survey and may start consent PDF creation
 * from the stored screens.
 */
package com.teltevia.android.web2rk.consent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.gcm.UpdateParticipantService;
import com.teltevia.android.web2rk.join.AlreadyRegistered;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class ConsentConfirmationActivity extends AppCompatActivity implements NetworkInterface {

    public static final int REQUEST_CODE_CONSENT_CONFIRMATION = 11;
    public static final String CONSENT_JSON_PATH = "consent_confirmation.json";
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Tokens handed to callServer and switched on in getNetworkResponse and getNetworkError; each
     * names one step of the participant, token, consent chain.
     */
    final int REQ_PARTICIPANT = 9001;
    final int REQ_PARTICIPANT_TOKEN = 9002;
    final int REQ_CONSENT = 9003;
    /**
     * Form answers returned by the form activity, extended in onActivityResult and later sent as
     * the participant body and to the update service.
     */
    HashMap<String, Object> surveyDataReceived;
    LinearLayout progressLayout;
    APIRequests apiRequests;
    SharedPrefMemory spm;
    HashMap<String, String> securityHeader;
    int REQUEST_PERMISSION_SETTING = 12;
    /**
     * Static, so its value is shared by every instance of this activity.
     */
    static boolean is_permission_granted;
    ConstraintLayout mErrorLayout;
    private String json, consent_json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set the status bar to a darker shade of the accent color
            getWindow().setStatusBarColor(
                    FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), (float) 0.7)
            );
        }


        // Preferences and both JSON strings are read before startForms so the form and later
        // callbacks find them ready.
        spm = new SharedPrefMemory(this, 4, true);
        json = SurveyUtils.loadJSONFromAsset(this, CONSENT_JSON_PATH);
        // Consent screen JSON saved by ConsentControllerActivity; checked only after the consent
        // call succeeds, to decide whether a PDF is made.
        consent_json = spm.getConsentData();

        setContentView(R.layout.activity_main);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        mErrorLayout = findViewById(R.id.error);

        apiRequests = new APIRequests(this, this);
        Security security = new Security(this);

        // Header built from whatever participant credentials are stored now; it is rebuilt once a
        // participant token arrives.
        securityHeader = security.getParticipantHeader();

        startForms();

    }

    /**
     * Opens the form for the first survey in the asset's data.surveys array. If the asset was not
     * loaded or its JSON lacks those keys, no form starts and the error is only printed. The
     * result comes back to onActivityResult under REQUEST_CODE_CONSENT_CONFIRMATION.
     */
    public void startForms() {
        Log.i("ResearchDroid", "Starting Form Activity");
        Intent i = new Intent(ConsentConfirmationActivity.this, JsonFormActivity.class);
        //put some extras in
        if (json != null) {
            try {
                JSONObject survey = new JSONObject(json);
                JSONObject data = survey.getJSONObject("data");
                JSONObject evaluated_data = data.getJSONArray("surveys").getJSONObject(0);
                // Passcode users drop the first question, so a survey with three questions is
                // shown with two.
                if (spm.getHasPasscode()) {
                    evaluated_data.getJSONArray("questions").remove(0);

                }
                i.putExtra("survey_json", String.valueOf(evaluated_data));
                startActivityForResult(i, REQUEST_CODE_CONSENT_CONFIRMATION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_CONSENT_CONFIRMATION) {
            // A completed form leads to one of two server paths; the answers map is filled before
            // either call, since both read it.
            if (resultCode == Activity.RESULT_OK) {
                Log.i("Web2rk", "ActivityResult: " + intent);
                surveyDataReceived = (HashMap<String, Object>) intent.getSerializableExtra("data");
                SharedPrefMemory spm_device = new SharedPrefMemory(this, 4, true);

                String device_token = FirebaseInstanceId.getInstance().getToken();
                surveyDataReceived.put("gcm_token", device_token);
                surveyDataReceived.put("source", spm_device.getSource());
                surveyDataReceived.put("device_info", spm_device.getDevice());
                surveyDataReceived.put("timezone", TimeZone.getDefault().getID());
                // True unless the study_type string is exactly "live".
                surveyDataReceived.put("is_test", isAppInTesting());

                // Passcode users already have stored identity, so those values are copied into the
                // answers and the flow goes straight to the token call instead of creating a
                // participant.
                if (spm_device.getHasPasscode()) {
                    surveyDataReceived.put("first_name",spm_device.getFirstName());
                    surveyDataReceived.put("last_name",spm_device.getLastName());
                    surveyDataReceived.put("email",spm_device.getEmail());
                    surveyDataReceived.put("has_passcode",String.valueOf(spm_device.getHasPasscode()));
                    surveyDataReceived.put("uuid",spm_device.getUuid());
                    // Stored because createConsent reads the signature from preferences, not from
                    // the answers map.
                    spm_device.setSignature((String) surveyDataReceived.get("signature"));
                    spm_device.setUuid(spm_device.getUuid());
                    spm_device.commit();
                    updateParticipant();
                } else {

                    createParticipant();
                    }


            }

            // Cancelling the form leaves the flow and returns to the main screen with a cleared
            // task.
            if (resultCode == Activity.RESULT_CANCELED) {
                startMainActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Hides any earlier error panel, shows progress, and POSTs the whole answers map as JSON to
     * the participants endpoint. It is also the retry action for REQ_PARTICIPANT errors.
     */
    private void createParticipant() {
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            mErrorLayout.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        URLS url = new URLS(this);
        String endpoint = "/participants/";
        String final_url = url.getAppBakeryBaseUrl() + endpoint;
        JSONObject jsonObject = new JSONObject(surveyDataReceived);
        apiRequests.callServer(final_url, Request.Method.POST, jsonObject.toString(), securityHeader, REQ_PARTICIPANT);
    }

    /**
     * Entry for passcode users: hashes the stored uuid with the client secret and requests a
     * participant token, whose success leads to the consent call.
     */
    public void  updateParticipant() {
        String participant_id = spm.getUuid();
        Security security = new Security(this);
        final String participantHash = Security.generateHash(
                participant_id,
                getString(R.string.client_secret));

        {
            try {
                createParticipantToken(participant_id, participantHash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called with the participant-creation response. data.id is read with getString, so a missing
     * id throws and the caller stops the chain. The other fields fall back to empty strings. Name,
     * email and signature come from the submitted answers rather than the response.
     */
    public void saveUserData(String response) throws JSONException {
        String first_name = (String) surveyDataReceived.get("first_name");
        String last_name = (String) surveyDataReceived.get("last_name");
        String email = (String) surveyDataReceived.get("email");
        String signature = (String) surveyDataReceived.get("signature");

        JSONObject respObj = new JSONObject(response);
        JSONObject data = respObj.getJSONObject("data");
        String paticipantId = data.getString("id");
        String uuid = data.optString("uuid");
        String ghUserAccessToken = data.optString("gethealth_user_access_token");
        String getHealthId = data.optString("gethealth_id");

        // The study and investigator details sit in their own try block. If either object is
        // missing or invalid, the error is printed and the identity fields below are still saved.
        try {
            JSONObject iConnect_info = data.optJSONObject("iconnect_info");
            int iConnectParticipantID = iConnect_info.optInt("iconnect_participant_id");
            int iConnectInvestigatorID = iConnect_info.optInt("iconnect_investigator_id");
            int iConnectTrialID = iConnect_info.optInt("iconnect_trial_id");
            String iConnectAuthToken = iConnect_info.optString("ICONNECT_AUTH_TOKEN");

            JSONObject investigator_info = data.optJSONObject("investigator_info");
            String investigatorName = investigator_info.optString("investigator_name", "");
            String investigatorPhone = investigator_info.optString("investigator_phone", "");
            spm.setIConnectAuthToken(iConnectAuthToken);
            spm.setIConnectInvestigatorId(iConnectInvestigatorID);
            spm.setIConnectParticipantId(iConnectParticipantID);
            spm.setIConnectTrialId(iConnectTrialID);
            spm.setInvestigatorName(investigatorName);
            spm.setInvestigatorPhone(investigatorPhone);
            spm.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records the enrolment moment both as epoch milliseconds and as a month-day-year string
        // with a four-digit year.
        Long tsLong = Calendar.getInstance().getTimeInMillis();
        long StartTime = tsLong;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String StartDate = sdf.format(c.getTime());
        spm.setStartTime(StartTime);
        spm.setStartDate(StartDate);
        spm.setEmail(email);
        spm.setFirstName(first_name);
        spm.setLastName(last_name);
        spm.setSignature(signature);
        spm.setPaticipantId(paticipantId);
        // The uuid saved here is what getNetworkResponse reads right after this method to build
        // the token hash, so the save must come first.
        spm.setUuid(uuid);
        spm.setGHUserAccessToken(ghUserAccessToken);
        spm.setGetHealthId(getHealthId);
        spm.commit();
    }

    /**
     * Clears the task so the user cannot navigate back into the consent flow.
     */
    public void StartDemographicActivity() {
        Intent i = new Intent(ConsentConfirmationActivity.this, SurveyControllerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("survey_type", "demographic");
        startActivity(i);
    }


    public void startMainActivity() {
        Intent mainActivity = new Intent(ConsentConfirmationActivity.this, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }


    /**
     * POSTs {"signature": ...} using the signature held in preferences. For passcode users, who
     * skipped saveUserData, the start time and date are recorded here instead. The update service
     * is also started with the form answers.
     */
    public void createConsent() throws JSONException {

        URLS url = new URLS(this);
        String finalurl = url.getAppBakeryBaseUrl() + "/participants/consent/";
        String signature = spm.getSignature();

        JSONObject signature_params = new JSONObject();
        signature_params.put("signature", signature);

        progressLayout.setVisibility(View.VISIBLE);
        if (spm.getHasPasscode()) {
            Long tsLong = Calendar.getInstance().getTimeInMillis();
            long StartTime = tsLong;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String StartDate = sdf.format(c.getTime());
            spm.setStartTime(StartTime);
            spm.setStartDate(StartDate);
            spm.commit();

            Intent i = new Intent(this, UpdateParticipantService.class);
            i.putExtra("participant_details", surveyDataReceived);
            startService(i);
        }
        apiRequests.callServer(finalurl, Request.Method.POST, String.valueOf(signature_params), securityHeader, REQ_CONSENT);


    }

    /**
     * Sends the participant id and its hash; the response is handled under REQ_PARTICIPANT_TOKEN.
     * Any visible error panel is hidden first so a retry does not leave stale text on screen.
     */
    public void createParticipantToken(String participantId, String hash) throws JSONException {

        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            mErrorLayout.setVisibility(View.GONE);
        }

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("participant_id", participantId);
        jsonParams.put("hash", hash);

        Log.d("Web2rk", "Create Participant Token call");
        progressLayout.setVisibility(View.VISIBLE);
        URLS url = new URLS(this);
        String endpoint = "/security/participant/";
        String finalurl = url.getAppBakeryBaseUrl() + endpoint;

        apiRequests.callServer(finalurl, Request.Method.POST, String.valueOf(jsonParams), securityHeader, REQ_PARTICIPANT_TOKEN);

    }

    /**
     * If write access is already granted, the form starts at once. Otherwise the system prompt is
     * shown and the decision arrives in onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            startForms();
            is_permission_granted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {

            // Only the first result is read, which corresponds to the first entry of
            // PERMISSIONS_STORAGE.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                is_permission_granted = true;
                startForms();
            } else {
                is_permission_granted = false;
                // explain why the permission is needed
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage("Please provide the required storage permission for storing study consent");
                // OK only closes the dialog; the form is not started.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Cancel still opens the form even though the permission was refused.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startForms();
                    }
                });
                builder.show();
                Toast.makeText(this, "Permission denied.....", Toast.LENGTH_SHORT).show();

            }
        }
    }


    @Override
    public void getNetworkResponse(String response, int token) {
        // Progress is hidden before dispatch, so every branch starts with the spinner gone.
        progressLayout.setVisibility(View.GONE);
        Log.i("ResearchDroid", "Response got: " + response);

        switch (token) {
            // Participant created: persist the response, then immediately chain the token request
            // using the freshly saved uuid. Any failure, including a missing id, is printed and
            // the chain stops with no error panel.
            case REQ_PARTICIPANT:
                try {
                    saveUserData(response);
                    String participant_id = spm.getUuid();
                    Security security = new Security(this);
                    final String participantHash = Security.generateHash(
                            participant_id,
                            getString(R.string.client_secret));

                    createParticipantToken(participant_id, participantHash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQ_PARTICIPANT_TOKEN:
                try {
                    JSONObject respObj = new JSONObject(response);
                    JSONObject data = respObj.getJSONObject("data");
                    String token1 = data.optString("token");
                    // The header is rebuilt after the token is committed, so the consent call
                    // below carries the new participant credentials.
                    spm.setParticipantToken(token1);
                    spm.commit();

                    Security security = new Security(this);
                    securityHeader = security.getParticipantHeader();

                    createConsent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Consent accepted: checkpoint 2 is stored, the demographic survey opens, and a PDF is
            // produced only when the saved consent screens are non-blank.
            case REQ_CONSENT:
                spm.setFlowCheckpoint(2);
                spm.apply();
                StartDemographicActivity();
                if (!StringUtil.isBlank(consent_json)) {
                    AppUtils.startPfdCreationService(this, consent_json);
                }
                break;
        }
    }

    /**
     * Consent errors fall to the default branch, which shows a toast and offers a retry that
     * repeats the token call and then the consent call.
     */
    @Override
    public void getNetworkError(VolleyError error, int token) {
        // networkResponse is null when no HTTP reply arrived, as with connection or timeout
        // failures.
        NetworkResponse response = error.networkResponse;
        switch (token) {
            case REQ_PARTICIPANT:
                progressLayout.setVisibility(View.GONE);
                handleParticipantCallErrors(error, response, REQ_PARTICIPANT);
                break;
            case REQ_PARTICIPANT_TOKEN:
                progressLayout.setVisibility(View.GONE);
                // Connectivity failures get the network wording; other failures get the generic
                // one. Both retry the token call.
                if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) {
                    Log.i("Web2rk", "Cannot connect to Internet...Please check your connection!");
                    errorMessage(getResources().getString(R.string.networkerrormessageTitle), getResources().getString(R.string.networkerrormessagebody), REQ_PARTICIPANT_TOKEN);

                } else {
                    errorMessage(getResources().getString(R.string.errormessageTitle), getResources().getString(R.string.errormessagebody), REQ_PARTICIPANT_TOKEN);
                }
                break;
            default:
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                errorMessage(getResources().getString(R.string.errormessageTitle), getResources().getString(R.string.errormessagebody), REQ_PARTICIPANT_TOKEN);
                break;
        }

    }

    /**
     * The int parameter is passed straight through to errorMessage as the retry token. A body that
     * is not JSON gets the generic retry panel. A JSON body with success false either routes an
     * already registered participant to AlreadyRegistered or shows the server's error text. A JSON
     * body with success true shows nothing.
     */
    private void handleParticipantCallErrors(VolleyError error, NetworkResponse response, int REQ_PARTICIPANT) {
        if (response != null && response.data != null) {
            Log.i("Web2rk", "data" + response.data + response.statusCode);
            String s = new String(response.data);
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(s);
            } catch (JSONException e1) {
                e1.printStackTrace();
                errorMessage(getResources().getString(R.string.errormessageTitle), getResources().getString(R.string.errormessagebody), REQ_PARTICIPANT);
                return;
            }
            boolean success = jsonObj.optBoolean("success");
            String error1 = jsonObj.optString("error");
            if (!success) {
                if (error1.equals("participant_already_registered")) {
                    startReauthActivity();
                } else {
                    showAlertDialog("Alert", error1);
                }
            }
        } else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError)) {
            Log.i("Web2rk", "Cannot connect to Internet...Please check your connection!");
            errorMessage(getResources().getString(R.string.networkerrormessageTitle), getResources().getString(R.string.networkerrormessagebody), REQ_PARTICIPANT);
        } else {
            errorMessage(getResources().getString(R.string.errormessageTitle), getResources().getString(R.string.errormessagebody), REQ_PARTICIPANT);
        }
    }


    /**
     * Example: study_type "live" gives false; any other value gives true.
     */
    public boolean isAppInTesting() {
        return !getResources().getString(R.string.study_type).equals("live");
    }

    public void startReauthActivity() {
        Intent reauthActivity = new Intent(this, AlreadyRegistered.class);
        reauthActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(reauthActivity);
    }

    /**
     * Dismissing finishes this screen and relaunches it with a cleared task, so the flow restarts
     * from a fresh form.
     */
    public void showAlertDialog(String Title, String error) {
        // Show a dialog over the UI
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.mipmap.web2rk_launcher));
        builder.setTitle(Title);
        builder.setMessage(error);
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish(); // close this activity
                // re-start the activity
                Intent i = new Intent(ConsentConfirmationActivity.this, ConsentConfirmationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        builder.show();

    }


    /**
     * Shows the inline error panel and replaces the retry listener on each call. The token picks
     * what retry does: REQ_PARTICIPANT_TOKEN rehashes the stored uuid and repeats the token call,
     * which on success goes on to consent. REQ_PARTICIPANT reposts the participant. Any other
     * value makes retry do nothing.
     */
    private void errorMessage(String title, String error, int TOKEN) {
        mErrorLayout.setVisibility(View.VISIBLE);
        TextView retryButton = findViewById(R.id.retrybutton);
        TextView errorTitle = findViewById(R.id.error_messagetitle);
        TextView errorMessage = findViewById(R.id.error_message);
        errorTitle.setText(title);
        errorMessage.setText(error);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TOKEN == REQ_PARTICIPANT_TOKEN) {
                    String participant_id = spm.getUuid();
                    final String participantHash = Security.generateHash(
                            participant_id,
                            getString(R.string.client_secret));
                    try {
                        createParticipantToken(participant_id, participantHash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (TOKEN == REQ_PARTICIPANT) {
                    createParticipant();
                }
            }
        });
    }
}
