/*
 * Registers an anonymous participant in the background with no UI, using three chained requests:
 * participant, token and consent. onHandleIntent builds surveyDataReceived and sends the first
 * call. getNetworkResponse saves each reply in spm and, by request code, sends the next call.
 * stopSelf is called once consent succeeds, or as soon as any request reports an error. There is
 * no retry, so a failed step ends the chain.
 */
package com.teltevia.android.web2rk.join;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAnonymousUserService extends IntentService implements NetworkInterface {

    final int REQ_CONSENT = 7003;
    public static final int REQ_CREATE_PARTICIPANT = 7001;
    public static final int REQ_CREATE_PARTICIPANT_TOKEN = 7002;
    HashMap<String, String> securityHeader;

    SharedPrefMemory spm;
    APIRequests apiRequests;
    /**
     * This map is a field and is never cleared, so every intent handled by this instance writes
     * into the same map; each key is put again, which replaces its previous value.
     */
    HashMap<String, Object>surveyDataReceived = new HashMap<>();

    /**
     * IntentService takes a name for its worker thread, and this constructor passes one to the
     * superclass.
     */
    public CreateAnonymousUserService() {
        super("CreateAnonymousUserService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // spm, apiRequests and the header are created again for every intent.
        spm=new SharedPrefMemory(this, 4,true);
        apiRequests = new APIRequests(this, this);
        Security security=new Security(this);
        securityHeader= security.getParticipantHeader();

        String gcmToken = FirebaseInstanceId.getInstance().getToken();
        surveyDataReceived.put("gcm_token", gcmToken);
        surveyDataReceived.put("timezone", TimeZone.getDefault().getID());
        surveyDataReceived.put("source", spm.getSource());
        surveyDataReceived.put("device_info", spm.getDevice());
        surveyDataReceived.put("first_name", "Anonymous");
        surveyDataReceived.put("last_name", "User");

        // Uses this class's own isAppInTesting, which requires an exact match against "live".
        boolean testingMode = isAppInTesting();
        surveyDataReceived.put("is_test", testingMode);

        String deviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        long timeNow = Calendar.getInstance().getTimeInMillis();
        String deviceIdEmail = deviceID+ timeNow;
        Log.i("Web2rk", "Device Email:  "+deviceIdEmail);
        surveyDataReceived.put("email", deviceIdEmail + "@users.example");

        createParticipant();
    }

    public void createParticipant(){
        JSONObject data= AppUtils.hashmapToJsonObject(surveyDataReceived);
        Log.i("Web2rk", "Create Participant call in anonymous user service");
        String URL=new URLS(this).getAppBakeryBaseUrl()+"/participants/";
        apiRequests.callServer(URL,1, String.valueOf(data),securityHeader,REQ_CREATE_PARTICIPANT);
    }

    /**
     * Needs the uuid already saved by saveUserData; the caller computes the hash from that uuid
     * and client_secret.
     */
    public void createParticipantToken(String uuid, String hash) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("participant_id", uuid);
        data.put("hash", hash);

        Log.i("Web2rk", "Create Participant Token call");

        String URL=new URLS(this).getAppBakeryBaseUrl()+"/security/participant/";
        apiRequests.callServer(URL,1, String.valueOf(data),securityHeader,REQ_CREATE_PARTICIPANT_TOKEN);
    }

    /**
     * Requires "data" and its "id" in the reply, because getJSONObject and getString throw
     * otherwise, and the caller then only prints the exception. All other fields use opt methods
     * with defaults, and one commit at the end writes everything together. No "signature" key is
     * ever put into surveyDataReceived, so signature is null.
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

        // iConnect values are written only for a non-empty "iconnect_info" object; when
        // investigator_info is absent, name and phone use the given default.
        if (iconnectObject != null && iconnectObject.length() > 0) {
            int iconnectParticipantId = iconnectObject.optInt("iconnect_participant_id");
            int iconnectInvestigatorId = iconnectObject.optInt("iconnect_investigator_id");
            int iconnectTrialId = iconnectObject.optInt("iconnect_trial_id");
            String iconnectAuthToken = iconnectObject.optString("ICONNECT_AUTH_TOKEN");

            JSONObject investigatorInfoObj = dataJson.optJSONObject("investigator_info");
            String investigatorName = investigatorInfoObj != null ? investigatorInfoObj.optString("investigator_name", "") : "";
            String investigatorPhone = investigatorInfoObj != null ? investigatorInfoObj.optString("investigator_phone", "") : "";

            spm.setIConnectAuthToken(iconnectAuthToken);
            spm.setIConnectInvestigatorId(iconnectInvestigatorId);
            spm.setIConnectParticipantId(iconnectParticipantId);
            spm.setIConnectTrialId(iconnectTrialId);
            spm.setInvestigatorName(investigatorName);
            spm.setInvestigatorPhone(investigatorPhone);
        }

        long timeInMillis=Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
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
        spm.setGHUserAccessToken(uuid);
        spm.setGetHealthId(ghId);

        spm.commit();

    }

    @Override
    public void getNetworkResponse(String response, int request_code) {

        Log.i("Web2rk","Request Code: "+request_code+"\n"+response);
        switch (request_code){
            case REQ_CREATE_PARTICIPANT:
                // Create uuid token
                try {
                    // A JSONException in either of the first two cases is only printed; no further
                    // request is sent, and stopSelf is not called on that path.
                    saveUserData(surveyDataReceived,response);
                    String uuid = spm.getUuid();
                    String hash = Security.generateHash(uuid, getString(R.string.client_secret));
                    createParticipantToken(uuid, hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_CREATE_PARTICIPANT_TOKEN:
                try {
                    JSONObject dataJsonObject = new JSONObject(response).getJSONObject("data");
                    String token = dataJsonObject.optString("token");
                    spm.setParticipantToken(token);
                    // The token and the created flag are committed before consent is requested, so
                    // the participant stays marked as created even if consent fails.
                    spm.setIsAnonymousUserCreated(true);
                    spm.commit();
                    createConsent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_CONSENT:
                // Consent is the last step, and its body is not read.
                stopSelf();
                break;

        }

    }

    /**
     * Rebuilds the header from Security at this point instead of reusing the one from
     * onHandleIntent, then posts a fixed signature value.
     */
    public void createConsent() throws JSONException{
        final String URL=new URLS(this).getAppBakeryBaseUrl()+"/participants/consent/";

        Security security =new Security(this);
        securityHeader=security.getParticipantHeader();

        JSONObject surveyResponseObject = new JSONObject();
        surveyResponseObject.put("signature", "-------");
        apiRequests.callServer(URL,1, String.valueOf(surveyResponseObject),
                securityHeader,REQ_CONSENT);
    }


    @Override
    public void getNetworkError(VolleyError error,int code) {

        Log.i("Web2rk","Request Code: "+code+"\n"+error);

        // Every failure, whatever the request code or error type, is logged and stops the service.
        stopSelf();
    }

    public boolean isAppInTesting() {
        // Case-sensitive: any study_type other than exactly "live" counts as testing, including
        // "Live".
        boolean isTest = !getResources().getString(R.string.study_type).equals("live");
        return isTest;
    }
}
