package com.teltevia.android.researchdroid.Forms.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to the survey tree held by the form activity: its steps, their count and the answers
 * written into them.
 */
public interface JsonApi {

    JSONObject getStep(String stepName);

    void writeValue(String stepName, String key, String value) throws JSONException;

    void writeValue(String stepName, String key, String key1, String key2, String checked) throws JSONException;

    void writeValue(String stepName, String key, String value, boolean hasLevel) throws JSONException;

    void writeValue(String stepName, String key, String value, boolean parent, boolean isChild, int childIndex) throws JSONException;

    String currentJsonState();

    String getCount();
}
