/*
 * Converts between survey answer JSON and MedicationModel. getMedicationObject reads the
 * "json_data" intent extra, where each key maps to an object with a "value" and a "children"
 * array, and joins the children's values and ids into comma-separated strings for the model. The
 * two getMedicationJson overloads go the other way. They take a question template, from an asset
 * or from a string, write the model's name into the first question and its dosage and frequency
 * into the children whose ids match, and set the title to "Edit Medication".
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import android.content.Context;
import android.content.Intent;

import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.AppUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thihs class is used to
 * Convert surveys answer to different format.
 */
public class Parser {

    /**
     * Returns null when the extra is missing or parsing fails before any model is built, since
     * every exception is swallowed. Each key builds a new model, so with several keys only the
     * last one is returned.
     */
    public static MedicationModel getMedicationObject(Intent intent) {
        MedicationModel model = null;
        String plainText = intent.getStringExtra("json_data");

        if (plainText != null) {
            try {
                JSONObject jsonString = new JSONObject(plainText);
                Iterator<String> temp = jsonString.keys();
                while (temp.hasNext()) {
                    String key = (String) temp.next();
                    org.json.JSONObject jsonOBJ = jsonString.optJSONObject(key);
                    String val = jsonOBJ.optString("value", "");
                    // A key whose value is not an object, or that has no children array, throws
                    // inside the loop and ends parsing through the catch below.
                    org.json.JSONArray jsonArray = jsonOBJ.optJSONArray("children");
                    // Example: children [{"id":"5","value":"10mg"},{"id":"6","value":"daily"}]
                    // give "10mg,daily" and "5,6" once the trailing comma is dropped. The model
                    // gets those values, and setId receives the key and "5,6".
                    StringBuilder children_value = new StringBuilder();
                    StringBuilder children_id = new StringBuilder();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        org.json.JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String child = jsonObject.optString("value");
                        children_id.append(jsonObject.optString("id") + ",");
                        children_value.append(child + ",");
                    }

                    // deleteCharAt changes the builder in place, so the discarded toString results
                    // do not matter. An empty children array leaves the builder empty,
                    // deleteCharAt(-1) throws, and the catch keeps the model from any earlier key,
                    // or null.
                    children_id.deleteCharAt(children_id.length() - 1).toString();
                    children_value.deleteCharAt(children_value.length() - 1).toString();
                    String date = AppUtils.getCurrentDate();
                    model = new MedicationModel(val, children_value.toString(), date);
                    model.setId(key, children_id.toString());
                }
            } catch (Exception e) {

            }

        }
        return model;
    }

    /**
     * Loads the asset named by val and edits it only when its top-level id is 1606; any other
     * template comes back unchanged. The result is mObject's string form, which is "null" when
     * parsing throws a JSONException.
     */
    public static String getMedicationJson(Context mContext, MedicationModel medicationValue, String val) {
        JSONObject mObject = null;
        String plainText = SurveyUtils.loadJSONFromAsset(mContext, val);

        try {
            mObject = new JSONObject(plainText);
            if (mObject.optInt("id") == 1606) {
                JSONArray arr_question = mObject.optJSONArray("questions");
                JSONObject questionObject = arr_question.optJSONObject(0);
                questionObject.put("value", medicationValue.getMedicationName());
                JSONArray childrenArray = questionObject.optJSONArray("children");

                // Dosage and frequency ids must be numeric strings. A parseInt failure is not a
                // JSONException, so it propagates to the caller.
                int dosID = Integer.parseInt(medicationValue.getDosageId());
                int freqID = Integer.parseInt(medicationValue.getFrequencyId());

                for (int i = 0; i < childrenArray.length(); i++) {

                    JSONObject mObject1 = childrenArray.optJSONObject(i);
                    // Matching is by child id. A child whose id equals dosID gets the dosage, one
                    // equal to freqID gets the frequency, and others keep their value. If both ids
                    // are equal, only the dosage is written.
                    if (mObject1.optInt("id") == dosID) {
                        mObject1.put("value", medicationValue.getDosage());
                    } else if (mObject1.optInt("id") == freqID) {
                        mObject1.put("value", medicationValue.getFrequency());
                    }

                }
                mObject.put("title", "Edit Medication");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mObject + "";
    }

    /**
     * Same filling as the overload above, but on JSON text passed in and with no check of the
     * top-level id. Here the title is put inside the loop, so it is set only when the first
     * question has at least one child.
     */
    public static String getMedicationJson(MedicationModel medicationValue, String val) {
        JSONObject mObject = null;
        try {
            mObject = new JSONObject(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray arr_question = mObject.optJSONArray("questions");
            JSONObject questionObject = arr_question.optJSONObject(0);
            questionObject.put("value", medicationValue.getMedicationName());
            JSONArray childrenArray = questionObject.optJSONArray("children");

            int dosID = Integer.parseInt(medicationValue.getDosageId());
            int freqID = Integer.parseInt(medicationValue.getFrequencyId());

            for (int i = 0; i < childrenArray.length(); i++) {

                JSONObject mObject1 = childrenArray.optJSONObject(i);
                if (mObject1.optInt("id") == dosID) {
                    mObject1.put("value", medicationValue.getDosage());
                } else if (mObject1.optInt("id") == freqID) {
                    mObject1.put("value", medicationValue.getFrequency());

                }
                mObject.put("title", "Edit Medication");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mObject + "";
    }
}
