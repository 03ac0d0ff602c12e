package com.teltevia.android.web2rk.dashboard;

import android.content.Context;

import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** Test helper: a participant registered with the server stand-in (already running) and signed in on this device. */
public class StandInParticipant {

    public static JSONObject post(String url, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        for (Map.Entry<String, String> h : headers.entrySet()) con.setRequestProperty(h.getKey(), h.getValue());
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers, stores the participant token, id, start date (today) and health token; returns the participant. */
    public static JSONObject signIn(Context context) throws Exception {
        String api = new URLS(context).getAppBakeryBaseUrl();
        JSONObject me = post(api + "/participants/", new JSONObject().put("email", "kim@example.org").put("first_name", "Kim")
                .put("last_name", "Ro").put("is_test", true), new Security(context).getStudyToken()).getJSONObject("data");
        String hash = Security.generateHash(me.getString("uuid"), context.getString(R.string.client_secret));
        String token = post(api + "/security/participant/", new JSONObject().put("participant_id", me.getString("uuid"))
                .put("hash", hash), new Security(context).getStudyToken()).getJSONObject("data").getString("token");
        SharedPrefMemory prefs = new SharedPrefMemory(context, 4, true);
        prefs.setParticipantToken(token);
        prefs.setPaticipantId(me.getString("id"));
        prefs.setStartDate(new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
        prefs.setGHUserAccessToken(me.getString("gethealth_user_access_token"));
        prefs.commit();
        return me;
    }
}
