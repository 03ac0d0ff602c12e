package com.teltevia.android.web2rk.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.teltevia.android.web2rk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics through Mixpanel; the project token is the string resource mixpanel_token.
 */
public class MixPanelClass {

    private static MixPanelClass instance;
    private final MixpanelAPI mixpanel;

    private MixPanelClass(Context context) {
        mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), context.getString(R.string.mixpanel_token), false);
    }

    public static synchronized MixPanelClass getInstance(Context context) {
        if (instance == null) {
            instance = new MixPanelClass(context);
        }
        return instance;
    }

    /**
     * Times the event of that name: the next trackEvent of the same action carries the duration.
     */
    public static void startTimerAction(String action, Context context) {
        getInstance(context).mixpanel.timeEvent(action);
    }

    /**
     * Tracks the action, with the screen it happened on as a property.
     */
    public static void trackEvent(String screen, String action, Context context) {
        track(context, action, "Screen", screen);
    }

    /**
     * Tracks the event with one property.
     */
    public static void trackEvent(String event, String property, String value, Context context) {
        track(context, event, property, value);
    }

    private static void track(Context context, String event, String property, String value) {
        if (context == null || event == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            if (property != null) {
                properties.put(property, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance(context).mixpanel.track(event, properties);
    }
}
