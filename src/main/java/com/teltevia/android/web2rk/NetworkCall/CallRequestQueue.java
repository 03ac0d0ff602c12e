package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley queue for the whole app, made on the application context so no activity is held. Built
 * as Volley.newRequestQueue builds it on API 9+, without naming the Apache HTTP stack that later
 * platforms leave out.
 */
public class CallRequestQueue {

    private static CallRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private CallRequestQueue(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized CallRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CallRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
