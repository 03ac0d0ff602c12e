/*
 * Base for choice-type questions. initialize reads the options, skip rules and text_options from
 * the JSON. parseOptions turns each option into a BaseOption with localized display text, value,
 * checked flag and identifier, and collects the values marked as expected. nextStep uses the
 * current value and the skip_options rules, resolved through the activity's id-to-index map, to
 * pick the next question position. isValid checks the value against the required flag and the
 * expected values, and save writes the value through the hosting JsonFormActivity. convertLanguage
 * must run before parseOptions, because displayName selects which translated key is read.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleValuesField extends BaseView {

    /**
     * Read from can_skip with a default of false; when false, nextStep ignores skipOption
     * entirely.
     */
    Boolean canSkip;
    String displayName;
    JSONArray skipOption;
    JSONArray text_options ;
     /**
      * Values of the options flagged is_expected_value; when this list is non-empty, isValid
      * accepts only these values.
      */
     ArrayList<String> expectedValues;

    public ArrayList<BaseOption> getOptions() {
        return options;
    }

    ArrayList<BaseOption> options;

    /**
     * Copied from the isChild constructor argument and passed to writeValue as its own flag.
     */
    boolean single;
    private int parentId;

    public MultipleValuesField(JSONObject jsonObject, Context context, int i, boolean isChild, boolean b, int savedParentPosition) {
        super(jsonObject, context, isChild, b);
        currentPosition = i;
        single = isChild;
        this.parentId = savedParentPosition;
    }

    /**
     * Form index of this question; nextStep counts from it.
     */
    int currentPosition;

    @Override
    public void initialize() {
        super.initialize();
        // Must run before parseOptions so that displayName names the right translated key.
        convertLanguage(getLanguage());
        JSONArray optionArray = JsonObject.optJSONArray("options");
        canSkip = JsonObject.optBoolean("can_skip",false);
        skipOption = JsonObject.optJSONArray("skip_options");
        text_options=JsonObject.optJSONArray("text_options");

        options  = new ArrayList<>();
        expectedValues = new ArrayList<>();

        try {
            // A malformed option entry stops parsing at that entry; options added before it remain
            // in the list.
            parseOptions(optionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseOptions(JSONArray optionObject) throws JSONException {

        for (int i = 0; i < optionObject.length(); i++) {
            JSONObject obj = optionObject.getJSONObject(i);
            String translatedText = obj.optString(displayName);
            String originalText = obj.optString("display_name");
            // Falls back to display_name when the translated key is missing or empty; for English
            // both keys are the same.
            String text = translatedText.isEmpty() ? originalText : translatedText;
            Boolean isExpectedValue = obj.optBoolean("is_expected_value", false);
            String itemValue = obj.optString("value");
            Boolean isChecked = obj.optBoolean("is_checked");
            String identifier = obj.optString("identifier","");
            if (isExpectedValue) {
                expectedValues.add(itemValue);
            }
            BaseOption option = new BaseOption(text, isExpectedValue, itemValue);
            option.setChecked(isChecked);
            option.setIdentifier(identifier);
            options.add(option);
        }
    }



    public void convertLanguage(String lang) {
        if (lang.equals("en")) {
            displayName = "display_name";
        } else {
            // For example, lang "fr" makes parseOptions read display_name_fr from each option.
            displayName = "display_name_"+lang;
        }
    }

    public Integer nextStep() {
        // Example: at position 4 with no matching rule, the result is 5. A matching rule whose
        // skip_to_question_id maps to 9 returns 9. A matching rule with skip_to_question_id "null"
        // returns 6, which passes over one question.
        Integer nextPosition = currentPosition + 1;
        if (canSkip) {
            HashMap map = ((JsonFormActivity) context).getIdIndexMap();
            Log.i("aamir", "nextStep"+map);
            for (int i = 0; i < skipOption.length(); i++) {
                JSONObject object = skipOption.optJSONObject(i);
                // Rules are checked in order, and the first rule whose skip_values contain the
                // value decides the result. A non-matching rule with normal_step_question_id
                // replaces the default, and a later such rule replaces an earlier one.
                if (checkValuePresent(object)) {
                    String skipToId = object.optString("skip_to_question_id");
                    // optString turns a JSON null into the text "null", so the comparison is made
                    // against that string.
                    if (!"null".equals(skipToId)) {
                        // An id that is absent from the map yields null.
                        return (Integer) map.get(skipToId);
                    } else {
                        return nextPosition + 1;
                    }
                } else {

                    String normalStep = object.optString("normal_step_question_id","");
                    if (!normalStep.isEmpty()) {
                        nextPosition =(Integer) map.get(normalStep);
                    }
                }
            }
            return nextPosition;
        }
        return nextPosition;
    }


    private Boolean checkValuePresent(JSONObject object) {
        Boolean want_to_skip = false;
        JSONArray array = object.optJSONArray("skip_values");
        // A rule without skip_values never matches. Entries are compared as strings, so a numeric
        // 2 matches the value "2".
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                if (array.get(i).toString().equals(value)) {
                    want_to_skip = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return want_to_skip;
    }

    /**
     * Writes the value three ways through the activity: by position, into the saved data, and into
     * the JSON store with the child and parent info. A writeValue error is printed and the other
     * two writes still run.
     */
    public void save() {
        Log.i("dwjd", "save 00000"+value);
        try {
            ((JsonFormActivity) context).writeValue(String.valueOf(currentPosition), name, value, single,isChild,parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity) context).writeSaveddata("", name, value);
        ((JsonFormActivity) context).saveDataAsJson(name, value, "String",isChild,parentId);
    }

    public Boolean isValid() {
        Log.i("dwjd", "isValid 00000"+expectedValues);
        Log.i("dwjd", "isValid 00000"+value);
        Log.i("dwjd", "isValid 00000"+"EXPECTED_VALUE_NOT_MATCHED");
        // A required field with an empty or null value fails without setting error. An optional
        // one fails too, with VALUE_NOT_ADDED. In both branches, a value that is outside a
        // non-empty expectedValues list fails with EXPECTED_VALUE_NOT_MATCHED.
        if (is_required) {
            if (value != null && !value.isEmpty()) {
                if (expectedValues.size()>0 && !expectedValues.contains(value)) {
                    error ="EXPECTED_VALUE_NOT_MATCHED";
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else if (!is_required) {
            if (value != null&& !value.isEmpty()) {
                if (expectedValues.size() >0 && !expectedValues.contains(value)) {
                    error = "EXPECTED_VALUE_NOT_MATCHED";
                    return false;
                }
                error = "STATUS_SUCCESS";
                return true;
            } else{
                error = "VALUE_NOT_ADDED";
                return false;
            }
        }

        return (!is_required || (value != null && !value.isEmpty()));
    }
}
