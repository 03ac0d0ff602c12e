/*
 * Wraps HttpURLConnection so each public method only picks a verb, a content type and a body, then
 * hands them to call, which does the whole exchange on the calling thread. Form and query bodies
 * come from encode, JSON bodies come from json, and a prepared JSON string passes through
 * unchanged. The sessionID given at construction is the only state shared between calls, and call
 * adds it as a sessionid cookie on each request.
 */
package com.teltevia.android.researchdroid.Network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Blocking HTTP calls for BackgroundNetworkThread. Each returns the reply body, or null when the
 * reply is not 2xx or the call fails. A sessionID, when given, goes with every call as a cookie.
 */
public class NetworkMiddleWare {

    Context ctx;
    /**
     * Null when built with the one-argument constructor; then no Cookie header is sent.
     */
    String sessionID;

    public NetworkMiddleWare(Context context) {
        ctx = context;
    }

    public NetworkMiddleWare(Context context, String sessionID) {
        ctx = context;
        this.sessionID = sessionID;
    }

    // Form POST: params as application/x-www-form-urlencoded
    public String JPOST(String url, HashMap<String, String> params) {
        return call("POST", url, "application/x-www-form-urlencoded", encode(params), null);
    }

    // GET with params added to the query
    public String JGET(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        String query = encode(params);
        if (!query.isEmpty()) {
            // Joins with & when the URL already has a query, e.g. "/a?x=1" with {y:"2"} becomes
            // "/a?x=1&y=2"; an empty or null params map leaves the URL as it is.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return call("GET", url, null, null, headers);
    }

    // PUT with params as a JSON body
    public String UpdateCall(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        return call("PUT", url, "application/json", json(params), headers);
    }

    // POST with params as a JSON body
    public String JPOSTJSON(String url, HashMap<String, String> params) {
        return call("POST", url, "application/json", json(params), null);
    }

    // POST of a ready JSON string
    public String JStringJSON(String url, String jsonBody, HashMap<String, String> headers) {
        return call("POST", url, "application/json", jsonBody, headers);
    }

    private String encode(HashMap<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            // Keys follow HashMap iteration order, so the order of the pairs in the output is not
            // fixed; Uri.Builder percent-encodes the keys and values.
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        // A builder with no parameters has no query, so null is turned into "" for callers that
        // test isEmpty.
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    private String json(HashMap<String, String> params) {
        // A null map sends an empty JSON object rather than no body, so the request still carries
        // a JSON Content-Type.
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    private String call(String method, String url, String contentType, String body, HashMap<String, String> headers) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (sessionID != null) {
                // Set before the caller's headers, so a Cookie entry in headers replaces this one.
                c.setRequestProperty("Cookie", "sessionid=" + sessionID);
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    c.setRequestProperty(key, headers.get(key));
                }
            }
            if (body != null) {
                c.setDoOutput(true);
                // Set after the caller's headers, so whenever there is a body this Content-Type
                // wins over one passed in headers.
                c.setRequestProperty("Content-Type", contentType);
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the status sends the request. Any status outside 200 to 299 is logged and
            // turned into null, the same result as a thrown exception, so callers cannot tell the
            // two apart.
            int status = c.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.i("ResearchDroid", method + " " + url + " failed: " + status);
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // kept in memory and decoded as UTF-8.
            while ((len = in.read(buffer)) > 0) {
                reply.write(buffer, 0, len);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and the catch.
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
