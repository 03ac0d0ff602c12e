/*
 * IntentService that sends a map of participant details to the study server and stores what comes
 * back. onHandleIntent runs on the service's worker thread, turns the serializable map extra into
 * a JSON body and hands it to APIRequests with this service as callback. getNetworkResponse copies
 * the ids, tokens and investigator contact from the reply into SharedPrefMemory in one commit.
 * getNetworkError only logs.
 */
package com.teltevia.android.web2rk.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the participant's details (extra "participant_details": the push token as "gcm_token",
 * has_passcode, uuid, or the whole registration form) to the study server:
 * POST /participants/update/ with the participant header. The reply carries the participant's record,
 * whose ids are kept under the keys saveUserData writes: a passcode participant gets them only here.
 */
public class UpdateParticipantService extends IntentService implements NetworkInterface {

    /**
     * Only one request is ever sent, so the callbacks do not branch on this code.
     */
    final int REQ_UPDATE_PARTICIPANT = 9101;

    public UpdateParticipantService() {
        super("UpdateParticipantService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent or details map ends the work without any request.
        if (intent == null) {
            return;
        }
        // The extra must be a HashMap; its entries become the top-level fields of the JSON body
        // through JSONObject(Map).
        HashMap<String, Object> details = (HashMap<String, Object>) intent.getSerializableExtra("participant_details");
        if (details == null) {
            return;
        }
        String url = new URLS(this).getAppBakeryBaseUrl() + "/participants/update/";
        new APIRequests(getApplicationContext(), this).callServer(url, Request.Method.POST,
                String.valueOf(new JSONObject(details)), new Security(this).getParticipantHeader(), REQ_UPDATE_PARTICIPANT);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        Log.i("Web2rk", "Participant updated: " + response);
        try {
            // "data", both nested objects and the "id" string are required; if any is missing, an
            // exception is thrown before commit and nothing is stored. The remaining fields use
            // opt reads, so a missing one stores "" or 0.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            JSONObject iConnect = data.getJSONObject("iconnect_info"), investigator = data.getJSONObject("investigator_info");
            SharedPrefMemory spm = new SharedPrefMemory(getApplicationContext(), 4, true);
            spm.setPaticipantId(data.getString("id"));
            spm.setGHUserAccessToken(data.optString("gethealth_user_access_token"));
            spm.setGetHealthId(data.optString("gethealth_id"));
            spm.setIConnectAuthToken(iConnect.optString("ICONNECT_AUTH_TOKEN"));
            spm.setIConnectInvestigatorId(iConnect.optInt("iconnect_investigator_id"));
            spm.setIConnectParticipantId(iConnect.optInt("iconnect_participant_id"));
            spm.setIConnectTrialId(iConnect.optInt("iconnect_trial_id"));
            spm.setInvestigatorName(investigator.optString("investigator_name", ""));
            spm.setInvestigatorPhone(investigator.optString("investigator_phone", ""));
            spm.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // A failed update is only logged; nothing retries it or changes stored state.
        Log.i("Web2rk", "Participant update failed: " + error);
    }
}
