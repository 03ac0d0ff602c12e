/*
 * Wraps Volley, plus a plain HttpURLConnection download, to send HTTP requests and route the
 * results back to a callback the caller supplies. Each callServer overload builds a Volley
 * request. Its success and error listeners forward the body or the VolleyError, with the caller's
 * request code, to the NetworkInterface or VolleyInterface set by the constructor. The int-coded
 * overloads fetch the shared CallRequestQueue queue on each call and report through
 * networkInterface. The String-coded overload uses the queue stored by the VolleyInterface
 * constructor, tags its request and can be cancelled with cancelRequest.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIRequests {

    /**
     * Receives results of the int-coded callServer overloads; only the first and third
     * constructors set it, so those overloads need one of them.
     */
    NetworkInterface networkInterface;
    VolleyInterface volleyInterface;
    /**
     * Set only by the VolleyInterface constructor; the String-coded callServer and cancelRequest
     * both use it, so they depend on that constructor.
     */
    RequestQueue queue;
    Context mContext;
    /**
     * Holds the most recent request from the String-coded callServer; each call replaces it.
     */
    JsonObjectRequest createRequest;

    public APIRequests(Context context, NetworkInterface httpResponse) {
        mContext = context;
        networkInterface = httpResponse;
    }

    public APIRequests(Context context, VolleyInterface volleyHttpResponse) {
        mContext=context;
        volleyInterface=volleyHttpResponse;
        queue= CallRequestQueue.getInstance(context).getRequestQueue();
    }

    /**
     * The context is cast straight to NetworkInterface, so a context that does not implement it
     * throws ClassCastException here.
     */
    public APIRequests(Context context) {
        mContext = context;
        networkInterface = (NetworkInterface) context;
    }


    /**
     * Performs a blocking GET of mURL with the given headers and streams the body into fileName
     * under the external storage root. It returns that full path on success or an empty string on
     * any exception. Because it does network and file I/O on the calling thread, it must not run
     * on the Android main thread.
     */
    public static String downloadPDF(String mURL, String fileName, HashMap<String, String> headers) {
        String pdfLocation = "";
        String pdfDir = null;
        FileOutputStream f = null;
        HttpURLConnection c = null;
        InputStream inputStream = null;
        try {
            // For fileName "report.pdf" the target is the external storage path followed by
            // "/report.pdf"; the file is created or truncated before the connection is opened.
            pdfDir = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
            f = new FileOutputStream(pdfDir);
            URL u = new URL(mURL);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // A null headers map sends the request with no extra request properties.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    c.setRequestProperty(key, headers.get(key));
                }
            }
            c.connect();
            inputStream = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; copying in 1024-byte chunks
            // keeps memory use flat for large files.
            while ((len = inputStream.read(buffer)) > 0) {
                f.write(buffer, 0, len);
            }
            // Set only after the whole body has been written, so a failure partway through leaves
            // it empty.
            pdfLocation = pdfDir;
            Log.i("Web2rk","Pdf Download Location: "+pdfLocation);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            UploadUtils.closeQuietly(inputStream);
            UploadUtils.closeQuietly(f);
            if (c != null) c.disconnect();
            // An empty pdfLocation here means the copy failed after the output file was opened, so
            // the partial file is removed; if the file never opened, f is null and nothing is
            // deleted.
            if (f != null && pdfLocation.isEmpty()) new File(pdfDir).delete();
        }
        return pdfLocation;
    }

    /**
     * Sends a request with the given Volley method. params become form parameters, which Volley
     * encodes into the body for methods that carry one. The raw response string or the error goes
     * to networkInterface with requestCode, so one callback can tell calls apart.
     */
    public void callServer(String url, int methodType, final Map<String, String> params, final HashMap<String, String> headers,
                           final int requestCode) {
        Log.i("Web2rk", "Preforming Api Request");
        RequestQueue requestQueue = CallRequestQueue.getInstance(mContext).getRequestQueue();
        StringRequest
                request =
                new StringRequest(methodType, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Web2rk","Got response");
                        networkInterface.getNetworkResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkInterface.getNetworkError(error, requestCode);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };
        // Arguments are initial timeout 0 ms, one retry and backoff multiplier 1.0; Volley adds
        // timeout times multiplier on retry, so 0 stays 0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1.0));

        requestQueue.add(request);
    }

    /**
     * Issues a GET that expects a JSON object and hands its string form to networkInterface.
     * Exceptions thrown by the callback are caught and printed, not passed on to Volley's
     * delivery.
     */
    public void callServer(String url, final HashMap<String, String> headers,
                           final int requestCode) {
        Log.i("Web2rk", "Preforming Api Request");
        RequestQueue requestQueue = CallRequestQueue.getInstance(mContext).getRequestQueue();
        JsonObjectRequest
                request =
                new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                 Log.i("Web2rk","Got response");
                                try {
                                    networkInterface.getNetworkResponse(String.valueOf(response), requestCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkInterface
                                .getNetworkError(error, requestCode);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };


        // The first attempt times out after 15000 ms; with multiplier 1.0 Volley adds 15000 on
        // retry, so the single retry gets 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, (float) 1.0));
        requestQueue.add(request);
    }



    /**
     * Like the int-coded GET variant, but reports through volleyInterface and passes the String
     * requestCode back unchanged. The request is tagged with that code so cancelRequest with the
     * same value can drop it while it is queued or in flight.
     */
    public void callServer(String url, final HashMap<String, String> headers,
                           final String requestCode) {
        Log.i("Web2rk", "Preforming Api Request");

        createRequest =
                new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("Web2rk","Got response");
                                try {
                                    volleyInterface.getVolleyResponse(String.valueOf(response), requestCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyInterface
                                .getVolleyError(error, requestCode);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };


        // With one retry and multiplier 1.0 the timeouts are 20000 ms, then 40000 ms.
        createRequest.setTag(requestCode).setRetryPolicy(new DefaultRetryPolicy(20000, 1, (float) 1.0));
        queue.add(createRequest);
    }
    /**
     * Cancels every request in queue whose tag matches; a cancelled request delivers to neither
     * its response listener nor its error listener.
     */
    public void cancelRequest(String tag){
        queue.cancelAll(tag);
    }
    /**
     * Sends body as the raw payload with content type application/json, so getParams is not used,
     * and reports to networkInterface with requestCode.
     */
    public void callServer(String url, int methodType, String body, final HashMap<String, String> headers,
                           final int requestCode) {
        Log.i("Web2rk", "Preforming Api Request");
        RequestQueue requestQueue = CallRequestQueue.getInstance(mContext).getRequestQueue();
        StringRequest request = new StringRequest(methodType, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Web2rk","Got response");
                networkInterface.getNetworkResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networkInterface.getNetworkError(error, requestCode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, (float) 1.0));
        requestQueue.add(request);
    }

}
