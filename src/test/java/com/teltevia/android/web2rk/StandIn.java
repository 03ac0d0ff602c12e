package com.teltevia.android.web2rk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import studyserver.StudyServer;

/**
 * Test side of the study server stand-in: waits for the app's replies and asks the stand-in what
 * it holds.
 */
public class StandIn {

    public static final String STUDY_TOKEN = "study-token-7f3c9a";

    /**
     * Runs the main looper until the condition holds (the app's requests go to the stand-in on
     * Volley's threads and come back on the main looper).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in");
            }
            Thread.sleep(20);
        }
    }

    /**
     * GET on the study API as the participant of that token ("" before sign-up).
     */
    public static byte[] get(String path, String participantToken) throws Exception {
        return call(path, participantToken, null);
    }

    /**
     * POST of a JSON body before sign-up.
     */
    public static byte[] post(String path, String body) throws Exception {
        return call(path, "", body);
    }

    private static byte[] call(String path, String participantToken, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StudyServer.PORT + "/api" + path).openConnection();
        c.setRequestProperty("X-STUDY-TOKEN", STUDY_TOKEN);
        c.setRequestProperty("X-PARTICIPANT-TOKEN", participantToken);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
