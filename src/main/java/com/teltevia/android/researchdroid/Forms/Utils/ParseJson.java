/*
 * Reads single fields from a question's JSON and logs each result under one tag; the string
 * getters return null when the key is missing, since getString throws and the exception is caught.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

    final static String TAG = "ParseJSON";

    public static String getName(JSONObject object) {
        String name = null;
        try {
            name = object.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getName: " + name);
        return name;
    }

    public static String getLabel(JSONObject object) {
        String label = null;
        try {
            label = object.getString("title");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getLabel: " + label);
        return label;
    }

    public static String getType(JSONObject object) {
        String name = null;
        try {
            name = object.getString("display_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getType: " + name);
        return name;

    }

    /**
     * optBoolean gives false when the key is missing or cannot be read as a boolean.
     */
    public static boolean isRequiredSpinner(JSONObject object) {
        boolean isRequired = object.optBoolean("is_required");
        Log.i(TAG, "isRequiredSpinner: " + isRequired);
        return isRequired;
    }

    /**
     * getString turns a boolean true into "true", and parseBoolean ignores case, so both true and
     * "TRUE" count; a missing key stays false.
     */
    public static boolean isRequiredInput(JSONObject object) {
        boolean isRequired = false;
        try {
            String value = object.getString("is_required");
            isRequired = Boolean.parseBoolean(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "isRequiredSpinner: " + isRequired);
        return isRequired;
    }
}
