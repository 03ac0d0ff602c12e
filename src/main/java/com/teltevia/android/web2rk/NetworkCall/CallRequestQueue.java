package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made on the application context so no activity is held.
 */
public class CallRequestQueue {

    private static CallRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private CallRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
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
