package com.teltevia.android.web2rk.NetworkCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import studyserver.StudyServer;

/**
 * APIRequests' forms and UploadUtils against the server stand-in, through the app's own URLS,
 * Security and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class APIRequestsTest {

    private Context context;
    private String response;
    private VolleyError error;
    private int code;
    private String tag;

    private final NetworkInterface listener = new NetworkInterface() {
        @Override
        public void getNetworkResponse(String r, int requestCode) {
            response = r;
            code = requestCode;
        }

        @Override
        public void getNetworkError(VolleyError e, int requestCode) {
            error = e;
            code = requestCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    private void await() throws Exception {
        StandIn.await(() -> response != null || error != null);
    }

    /** POST /participants/ (JSON body form), then the token for sha256(uuid + client_secret). */
    private JSONObject register(String email) throws Exception {
        String body = new JSONObject().put("email", email).put("first_name", "Ann").put("last_name", "Lo")
                .put("is_test", true).toString();
        new APIRequests(context, listener).callServer(new URLS(context).getAppBakeryBaseUrl() + "/participants/",
                Request.Method.POST, body, new Security(context).getParticipantHeader(), 7);
        await();
        JSONObject data = new JSONObject(response).getJSONObject("data");
        response = null;
        String hash = Security.generateHash(data.getString("uuid"), context.getString(R.string.client_secret));
        new APIRequests(context, listener).callServer(new URLS(context).getAppBakeryBaseUrl() + "/security/participant/",
                Request.Method.POST, new JSONObject().put("participant_id", data.getString("uuid")).put("hash", hash).toString(),
                new Security(context).getParticipantHeader(), 8);
        await();
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        spm.setParticipantToken(new JSONObject(response).getJSONObject("data").getString("token"));
        spm.commit();
        response = null;
        return data;
    }

    @Test
    public void jsonBodyRegistersOnceAndReportsASecondRegistrationAsError() throws Exception {
        JSONObject data = register("ann@example.org");
        assertEquals(8, code);
        assertFalse(new Security(context).getParticipantHeader().get("X-PARTICIPANT-TOKEN").isEmpty());
        assertFalse(data.getJSONObject("iconnect_info").getString("ICONNECT_AUTH_TOKEN").isEmpty());

        new APIRequests(context, listener).callServer(new URLS(context).getAppBakeryBaseUrl() + "/participants/",
                Request.Method.POST, "{\"email\":\"ANN@example.org\"}", new Security(context).getStudyToken(), 7);
        await();
        assertEquals(7, code);
        assertEquals(400, error.networkResponse.statusCode);
        assertEquals("participant_already_registered",
                new JSONObject(new String(error.networkResponse.data)).getString("error"));
    }

    @Test
    public void getWithIntCodeChecksThePasscode() throws Exception {
        String url = new URLS(context).getAppBakeryBaseUrl() + "/checkpasscode/?passcode=";
        new APIRequests(context, listener).callServer(url + "246810&is_test=true", new Security(context).getStudyToken(), 3);
        await();
        JSONObject reply = new JSONObject(response);
        assertEquals(3, code);
        assertTrue(reply.getBoolean("success"));
        assertEquals("pat.lee@example.org", reply.getString("email"));
        assertFalse(reply.getString("uuid").isEmpty());

        response = null;
        new APIRequests(context, listener).callServer(url + "999&is_test=true", new Security(context).getStudyToken(), 3);
        await();
        assertEquals("Invalid Code", new JSONObject(new String(error.networkResponse.data)).getString("error"));
    }

    @Test
    public void getWithStringTagReturnsTheStepAggregates() throws Exception {
        String access = register("steps@example.org").getString("gethealth_user_access_token");
        String counts = "{\"access_token\":\"" + access + "\",\"steps_counts\":[{\"timestamp\":\"2026-03-02T10:00:00\","
                + "\"steps\":1200,\"source_id\":\"a\"},{\"timestamp\":\"2026-03-02T18:00:00\",\"steps\":300,\"source_id\":\"b\"}]}";
        new APIRequests(context, listener).callServer(URLS.getGethealthUrl() + "/user/steps_counts/",
                Request.Method.POST, counts, new HashMap<>(), 5);
        await();

        response = null;
        new APIRequests(context, new VolleyInterface() {
            @Override
            public void getVolleyResponse(String r, String requestCode) {
                response = r;
                tag = requestCode;
            }

            @Override
            public void getVolleyError(VolleyError e, String requestCode) {
                error = e;
            }
        }).callServer(URLS.getGethealthUrl() + "/user/aggregates/?access_token=" + access
                + "&limit=1000&metric=steps&start_date=2026-03-01%2000:00:00&end_date=2026-03-31%2000:00:00",
                new Security(context).getParticipantHeader(), "steps");
        await();
        assertEquals("steps", tag);
        JSONObject day = new JSONObject(response).getJSONArray("user_data").getJSONObject(0);
        assertEquals(1500, day.getInt("steps"));
        assertEquals("2026-03-02T00:00:00", day.getString("timestamp"));
    }

    @Test
    public void uploadedConsentPdfDownloadsBack() throws Exception {
        register("pdf@example.org");
        URLS urls = new URLS(context);
        HashMap<String, String> header = new Security(context).getParticipantHeader();
        assertEquals("", UploadUtils.downloadFile(urls.getUploadPdfUrl(), "c.pdf", header, context));

        File pdf = new File(context.getCacheDir(), "consent.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 signed\r\n".getBytes());
        }
        assertTrue(UploadUtils.uploadFile(urls.getUploadPdfUrl(), pdf.getPath(), "consent_pdf", "consent.pdf", header));
        String path = UploadUtils.downloadFile(urls.getUploadPdfUrl(), "c.pdf", header, context);
        assertNotNull(path);
        assertEquals("%PDF-1.4 signed\r\n", new String(Files.readAllBytes(new File(path).toPath())));
    }
}
