/*
 * Acts as the participant client for the tests: signUp registers a participant at the server,
 * trades a hash of its uuid for a token and stores the returned ids and tokens in SharedPrefMemory
 * the way the app does after sign-up. Every request goes through send, which clears reply, fires
 * the request through APIRequests with the participant header, and waits via StandIn.await until
 * one of the two NetworkInterface callbacks fills reply, then parses it as JSON. Because one reply
 * field serves every request, calls on one instance must be made one at a time. The static layout
 * helper sizes views so tests can reach rows that only exist after layout.
 */
package com.teltevia.android.web2rk.dashboard;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A participant signed up at the server stand-in, stored as the app stores one after sign-up.
 */
public class Participant implements NetworkInterface {

    /**
     * Raw body of the latest response or error. Null means the current request has not answered
     * yet, which is the condition send waits on.
     */
    private String reply;
    private final Context context;

    public Participant(Context context) {
        this.context = context;
    }

    /** Lays a view out at phone size, so lists make their rows. */
    public static void layout(android.view.View view) {
        // RecyclerView and ListView create their child rows during layout, so without measure and
        // layout the tests' getChildAt calls would return null. EXACTLY specs force a 480 by 1600
        // pixel size whatever the parent would allow.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private JSONObject call(String path, int method, String body) throws Exception {
        // Paths such as "/participants/" are appended to the base URL from URLS; post takes a full
        // address instead.
        return send(new URLS(context).getAppBakeryBaseUrl() + path, method, body);
    }

    /** POSTs as this participant to a full address at the stand-in (answers, steps). */
    public JSONObject post(String url, JSONObject body) throws Exception {
        return send(url, Request.Method.POST, body.toString());
    }

    private JSONObject send(String url, int method, String body) throws Exception {
        // Cleared first so that the wait below cannot end on the answer to an earlier request.
        reply = null;
        // GET uses the overload without a body. Every other method sends the body string. Request
        // code 1 is passed but neither callback reads it.
        if (method == Request.Method.GET) {
            new APIRequests(context, this).callServer(url, new Security(context).getParticipantHeader(), 1);
        } else {
            new APIRequests(context, this).callServer(url, method, body, new Security(context).getParticipantHeader(), 1);
        }
        StandIn.await(() -> reply != null);
        // An error with no network response arrives as "{}", so callers then get an empty object
        // and any getJSONObject or getString on it throws JSONException.
        return new JSONObject(reply);
    }

    /** Signs up at the stand-in and stores the participant (start date today) as consent and sign-up do. */
    public JSONObject signUp(String email) throws Exception {
        // The reply wraps the new participant in "data"; its uuid, id, tokens and the iconnect and
        // investigator blocks are all read below.
        JSONObject data = call("/participants/", Request.Method.POST, new JSONObject().put("email", email)
                .put("first_name", "Ann").put("last_name", "Lo").put("is_test", true).toString()).getJSONObject("data");
        // The token request proves the uuid with a hash made from the app's client_secret
        // resource, so the two requests must run in this order.
        String hash = Security.generateHash(data.getString("uuid"), context.getString(R.string.client_secret));
        String token = call("/security/participant/", Request.Method.POST, new JSONObject()
                .put("participant_id", data.getString("uuid")).put("hash", hash).toString()).getJSONObject("data").getString("token");
        JSONObject iconnect = data.getJSONObject("iconnect_info");
        // Written with the (4, true) form and persisted by the single commit at the end; the tests
        // read values back through the (0, false) form.
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        spm.setPaticipantId(data.getString("id"));
        spm.setUuid(data.getString("uuid"));
        spm.setParticipantToken(token);
        spm.setGHUserAccessToken(data.getString("gethealth_user_access_token"));
        spm.setIConnectParticipantId(iconnect.getInt("iconnect_participant_id"));
        spm.setIConnectInvestigatorId(iconnect.getInt("iconnect_investigator_id"));
        spm.setIConnectAuthToken(iconnect.getString("ICONNECT_AUTH_TOKEN"));
        spm.setInvestigatorPhone(data.getJSONObject("investigator_info").getString("investigator_phone"));
        // Today's date in MM-dd-yyyy. The days-left test counts its 90 days from here and later
        // overwrites it with an earlier date.
        spm.setStartDate(new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
        spm.setFlowCheckpoint(3);
        spm.commit();
        return data;
    }

    /** What the stand-in holds for this participant: {participant, observations[], steps_counts[]}. */
    public JSONObject serverData() throws Exception {
        return call("/participants/data/", Request.Method.GET, null);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        reply = response;
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // Uses the error body when the server answered with an error status. Otherwise it stores
        // "{}", so reply still becomes non-null and send's wait ends even when no response came
        // back.
        reply = error.networkResponse == null ? "{}" : new String(error.networkResponse.data);
    }
}
