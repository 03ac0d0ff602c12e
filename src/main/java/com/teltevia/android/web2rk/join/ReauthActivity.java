/*
 * Lets a participant who has already registered sign back in with an emailed code and restore
 * their stored profile. The work runs in three network rounds. First the email goes to the getcode
 * endpoint. Then the entered code is checked by a GET on the same path. Last, the verified uuid
 * plus a hash earns a participant token. Each reply returns through getNetworkResponse or
 * getNetworkError, which hide the spinner and dispatch on the request code. The verify reply must
 * be saved before the token request is built, because that request reads the uuid back from
 * SharedPrefMemory. Once the token is stored, the device token is reported and the dashboard
 * replaces the task.
 */
package com.teltevia.android.web2rk.join;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.gcm.UpdateParticipantService;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReauthActivity extends AppCompatActivity implements NetworkInterface, View.OnClickListener{

    private ImageView backButton;
    /**
     * Participant header fetched once in onCreate and used only by createParticipantToken. The
     * send and verify requests build a fresh header on each call.
     */
    HashMap<String,String> securityToken;
    RelativeLayout layout_getcode,layout_verifycode;
    EditText emailText, codeText;
    TextView getCodeLink, verifyCodeLink;
    CircularProgressView progressView;

    /**
     * Request codes handed to apiRequests.callServer and passed back to getNetworkResponse and
     * getNetworkError to tell the three replies apart, so they must stay distinct.
     */
    final int REQUEST_SEND_CODE = 10011;
    final int REQUEST_VERIFY_CODE = 10012;
    final int REQUEST_PARTICIPANT_TOKEN = 10013;

    /**
     * Kept current by the email TextWatcher, so onClick can test validity without reading the
     * field again.
     */
    String userEmailId;
     Boolean  isEmailValid=false;
    SharedPrefMemory sharedPrefMemory;
    APIRequests apiRequests;
    /**
     * Filled by parseDateString from the server's join_date. If that date cannot be parsed, both
     * keep their initial values and those are what gets saved.
     */
    String joinedDate="";
    long  joinedTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's bar. The
        // accent colour is darkened by a factor of 0.7.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int primaryDark = getResources().getColor(R.color. colorAccent);
            getWindow().setStatusBarColor( FormUtils. darkenColor(primaryDark, (float) 0.7));
        }
        setContentView(R.layout.activity_reauth);

        layout_getcode = (RelativeLayout) findViewById(R.id.layout_getcode);
        layout_verifycode = (RelativeLayout) findViewById(R.id.layout_verifycode);
        // AlreadyRegistered has already had the code sent: start at the code entry.
        if (getIntent().getBooleanExtra("code_sent", false)) {
            layout_getcode.setVisibility(View.GONE);
            layout_verifycode.setVisibility(View.VISIBLE);
        }
        emailText = (EditText) findViewById(R.id.email_text);
        codeText = (EditText) findViewById(R.id.code_text);
        // Shows a Done action on the keyboard for the code field.
        codeText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        getCodeLink = (TextView) findViewById(R.id.get_code_link);
        getCodeLink.setOnClickListener(this);

        verifyCodeLink = (TextView) findViewById(R.id.verify_code_link);
        verifyCodeLink.setOnClickListener(this);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        backButton = (ImageView) findViewById(R.id.back_button_ar);
        backButton.setOnClickListener(this);
        securityToken = new Security(this).getParticipantHeader();
        sharedPrefMemory = new SharedPrefMemory(this, 4, true);

        apiRequests = new APIRequests(this, this);

        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userEmailId = emailText.getText().toString().trim();

                isEmailValid = userEmailId.matches(Patterns.EMAIL_ADDRESS.toString()) && s.length() > 0;


            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.back_button_ar:
                finish();
                break;

            case R.id.get_code_link:

                // isEmailValid starts false, so tapping before typing anything always shows the
                // invalid-email dialog.
                if(isEmailValid) {
                    try {
                        callServer(userEmailId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    showAlertDialog("Email invalid", "Please enter correct email address");
                }
                break;

            case R.id.verify_code_link:
                String code = codeText.getText().toString();
                // Only an empty field is rejected here. Whitespace or a wrong code still goes to
                // the server, and its rejection arrives in getNetworkError.
                if(!code.isEmpty()) {
                    callServerVerifyCode(code);
                }else{
                    showAlertDialog("Invalid Code", "Please enter a valid code");
                }
                break;

        }
    }

    /**
     * One-button dialog whose Dismiss only cancels it, so the user stays on the current step.
     */
    public void showAlertDialog(String title,String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.mipmap.web2rk_launcher));
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Sends the email and the is_test flag as a JSON body tagged REQUEST_SEND_CODE. A success
     * reply switches the screen to code entry.
     */
    private void  callServer(String email){
        progressView.setVisibility(View.VISIBLE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("email",email);
        map.put("is_test",isAppInTesting());
        JSONObject json = new JSONObject(map);
        URLS baseUrl = new URLS(this);
        String requestUrl = baseUrl.getAppBakeryBaseUrl();
        String URL = requestUrl+ "/getcode/";
        Security security = new Security(this);
        HashMap<String,String> participantHeader = security.getParticipantHeader();
        apiRequests.callServer(URL,1 ,json.toString(),participantHeader,REQUEST_SEND_CODE);
    }

    private void  callServerVerifyCode(String code){
        progressView.setVisibility(View.VISIBLE);
        URLS baseUrl = new URLS(this);
        String requestUrl = baseUrl.getAppBakeryBaseUrl();
        // The code goes as a query parameter on the same getcode path. Uri.encode escapes
        // characters such as spaces or '&' so they cannot break the query.
        String URL = requestUrl+ "/getcode/?code="+Uri.encode(code);
        Security security = new Security(this);
        HashMap<String,String> participantHeader = security.getParticipantHeader();
        // This overload sends no body. The reply is read by saveUserData as the participant
        // record.
        apiRequests.callServer(URL,participantHeader,REQUEST_VERIFY_CODE);
    }

    /**
     * Exchanges the participant id and its hash for a token, using the header captured in
     * onCreate. The reply is handled under REQUEST_PARTICIPANT_TOKEN.
     */
    public void createParticipantToken(String participantID, String hash) throws JSONException {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("participant_id", participantID);
            jsonBody.put("hash", hash);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = new URLS(this).getAppBakeryBaseUrl()+"/security/participant/";
        progressView.setVisibility(View.VISIBLE);
        apiRequests.callServer(URL, 1, String.valueOf(jsonBody), securityToken, REQUEST_PARTICIPANT_TOKEN);

    }

    /**
     * Copies the verified participant record into SharedPrefMemory. Only id is read with
     * getString, so a reply without id throws before anything is stored, and the caller then skips
     * the token request. Other missing fields become "" through optString.
     */
    public void saveUserData(String response) throws JSONException {
        Log.i("Web2rk", "Response for user received");
        JSONObject jsonResponse = new JSONObject(response);
        String firstName = jsonResponse.optString("first_name");
        String lastName = jsonResponse.optString("last_name");
        String userEmail = jsonResponse.optString("email");
        String participantId = jsonResponse.getString("id");
        String uuidString = jsonResponse.optString("uuid");
        String accessToken = jsonResponse.optString("gethealth_user_access_token");
        String gethealthID = jsonResponse.optString("gethealth_id");
        String joined_date = jsonResponse.optString("join_date");
        // If iconnect_info or investigator_info is missing, optJSONObject returns null and the
        // next call throws. The catch swallows it, so none of these six values are saved, but the
        // main profile below still is.
        try {
            JSONObject iConnectInfoObj = jsonResponse.optJSONObject("iconnect_info");
            int iConnectParticipantId = iConnectInfoObj.optInt("iconnect_participant_id");
            int iConnectInvestigatorId = iConnectInfoObj.optInt("iconnect_investigator_id");
            int iConnectTrialId = iConnectInfoObj.optInt("iconnect_trial_id");
            String iConnectAuthToken = iConnectInfoObj.optString("ICONNECT_AUTH_TOKEN");


            JSONObject investigatorInfo = jsonResponse.optJSONObject("investigator_info");
            String investigatorName = investigatorInfo.optString("investigator_name", "");
            String investigatorPhone = investigatorInfo.optString("investigator_phone", "");

            sharedPrefMemory.setIConnectAuthToken(iConnectAuthToken);
            sharedPrefMemory.setIConnectInvestigatorId(iConnectInvestigatorId);
            sharedPrefMemory.setIConnectParticipantId(iConnectParticipantId);
            sharedPrefMemory.setIConnectTrialId(iConnectTrialId);
            sharedPrefMemory.setInvestigatorName(investigatorName);
            sharedPrefMemory.setInvestigatorPhone(investigatorPhone);
            sharedPrefMemory.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the setters below, because setStartTime and setStartDate read the fields
        // it fills.
        parseDateString(joined_date);
        sharedPrefMemory.setEmail(userEmail);
        sharedPrefMemory.setFirstName(firstName);
        sharedPrefMemory.setLastName(lastName);
        sharedPrefMemory.setPaticipantId(participantId);
        sharedPrefMemory.setUuid(uuidString);
        sharedPrefMemory.setGHUserAccessToken(accessToken);
        sharedPrefMemory.setGetHealthId(gethealthID);
        sharedPrefMemory.setStartTime(joinedTime);
        sharedPrefMemory.setStartDate(joinedDate);
        sharedPrefMemory.setIsAlreadyRegistered(true);

        sharedPrefMemory.commit();
    }

    /**
     * Keeps the part of the timestamp before 'T' and reads it as yyyy-MM-dd in the default time
     * zone. It stores that date as MM-dd-yyyy text and its local midnight as epoch millis. The
     * parameter shadows the field of the same name, so the field is written through this. Input
     * without a parsable date ends in the caught ParseException and leaves both fields unchanged.
     */
    public void parseDateString(String joinedDate) {


        final String OLD_FORMAT = "yyyy-MM-dd";
        final String NEW_FORMAT = "MM-dd-yyyy";
        String[] dateString = joinedDate.split("T");
        String newDateStringResult = dateString[0];
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat outputFormat = new SimpleDateFormat(NEW_FORMAT);

        Date date2;
        try {
            date2 = sdf.parse(newDateStringResult);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            this.joinedDate = outputFormat.format(calendar.getTime());
            this.joinedTime = calendar.getTimeInMillis();
            Log.i("ResearchDroid", outputFormat.format(calendar.getTime())+"mills"+calendar.getTimeInMillis());


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        // Hides the spinner for every reply before dispatching on the request code.
        progressView.setVisibility(View.GONE);
        Log.i("ResearchDroid", "Response got for request: "+requestCode);
        switch (requestCode){
            case REQUEST_SEND_CODE:
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when success is absent, and the catch then leaves the user
                    // on the email step. A false value also leaves the layout unchanged.
                    Boolean success = json.getBoolean("success");

                    if (success) {
                        layout_getcode.setVisibility(View.GONE);
                        layout_verifycode.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case REQUEST_VERIFY_CODE:

                try {
                    // Order matters. saveUserData stores the uuid that is read back on the next
                    // line, and if it throws, the token request is skipped.
                    saveUserData(response);
                    String user_id = sharedPrefMemory.getUuid();
                    Security security = new Security(this);
                    String hash = security.generateHash(user_id,getString(R.string.client_secret));
                    // The stored uuid, not the record's id field, is sent as participant_id,
                    // paired with a hash of it made with the client secret.
                    createParticipantToken(user_id, hash);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_PARTICIPANT_TOKEN:

                try {

                    JSONObject json = new JSONObject(response);
                    // getJSONObject throws if data is missing, so no token is saved and no
                    // navigation happens. A missing token inside data is stored as "".
                    JSONObject dataJson = json.getJSONObject("data");
                    String token = dataJson.optString("token");
                    sharedPrefMemory.setParticipantToken(token);
                    sharedPrefMemory.setFlowCheckpoint(3);
                    sharedPrefMemory.commit();

                    sendRegistrationToServer();

                    Intent intent = new Intent(ReauthActivity.this, DashboardControllerActivity.class);
                    intent.putExtra("DashboardStatus", "");
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything under
                    // it, so Back from the dashboard cannot return to sign-in.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Starts UpdateParticipantService twice, both with the token under key "gcm_token". The first
     * start happens right away with the current token. The second comes from the async listener.
     */
    private void sendRegistrationToServer() {
        // getToken returns null when no token has been generated yet, and that value is still sent
        // in the immediate start below.
        String token = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("Updated Token", newToken);
                        Intent intent = new Intent(ReauthActivity.this, UpdateParticipantService.class);
                        HashMap<String, String> participantDetails = new HashMap<>();
                        participantDetails.put("gcm_token", newToken);
                        // has_passcode travels as the text "true" or "false".
                        participantDetails.put("has_passcode", String.valueOf(sharedPrefMemory.getHasPasscode()));
                        participantDetails.put("uuid", sharedPrefMemory.getUuid());
                        intent.putExtra("participant_details", participantDetails);
                        startService(intent);
                    }
                });

        Intent intent = new Intent(this, UpdateParticipantService.class);
        HashMap<String, String> participantDetails = new HashMap<>();
        participantDetails.put("gcm_token", token);
        participantDetails.put("has_passcode", String.valueOf(sharedPrefMemory.getHasPasscode()));
        participantDetails.put("uuid", sharedPrefMemory.getUuid());
        intent.putExtra("participant_details", participantDetails);

        startService(intent);

    }

    /**
     * For the two code requests, shows the server's message only when the error carries a JSON
     * body whose success is false or absent. Errors without a body, such as timeouts, are only
     * logged. REQUEST_PARTICIPANT_TOKEN has no case here.
     */
    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        progressView.setVisibility(View.GONE);
        Log.i("ResearchDroid", "Error got: "+error);
        error.printStackTrace();
        NetworkResponse errorRes = error.networkResponse;
        switch (requestCode){

            case REQUEST_SEND_CODE:

                if (errorRes != null && errorRes.data != null) {
                    // Decodes the error bytes with the platform default charset.
                    String requestBody = new String(errorRes.data);
                    Log.i("Web2rk", "data" + requestBody+errorRes.statusCode);

                    try {
                        JSONObject jsonObject = new JSONObject(requestBody);
                        // optBoolean returns false when success is missing, so a body without it
                        // still shows the message.
                        boolean success = jsonObject.optBoolean("success");
                        String respMessage = jsonObject.optString("message", "");

                        if (!success) {
                        showAlertDialog("Alert", respMessage);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case REQUEST_VERIFY_CODE:

                if (errorRes != null && errorRes.data != null) {
                  String  requestBody = new String(errorRes.data);
                    Log.i("Web2rk", "Error Json: "+requestBody);

                    try {
                        JSONObject jsonObject = new JSONObject(requestBody);
                        boolean success = jsonObject.optBoolean("success");

                        if(!success){
                            String errorMessage = jsonObject.optString("error");

                            // The same server text serves as both the title and the message.
                            showAlertDialog(errorMessage, errorMessage);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

    }

    /**
     * Any study_type other than exactly "live" counts as a test. For example, "Live" returns true.
     */
    public boolean isAppInTesting(){

        Resources resources = getResources();
        String testText = resources.getString(R.string.study_type);

        return ! testText.equals("live");

    }
}
