/*
 * Configures an image-checkbox field that allows several choices, built from a JSON definition.
 * parseJson reads the question's required flag, localized title, id, saved value and options
 * array, and marks the field as multi-select. It then turns each option into an
 * ImageCheckboxItemView that holds its label, id, value and selected and unselected image
 * references. initializeBaseViews builds the header views: the title, followed by an error label
 * that starts hidden.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.ImageCheckboxItemView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiImageField extends ImageCheckboxField {
    /**
     * Read once when the class loads, so a locale change made while the app is running is not seen
     * by instances created later.
     */
    static String language = Locale.getDefault().getLanguage();

    public MultiImageField(Context context, JSONObject jsonObject, int i, boolean isChild, String step_name, OnValueChangeListener mOnValueChangeListener) {
        super(context, jsonObject, i, isChild, step_name, mOnValueChangeListener);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        try {
            // getBoolean throws when is_required is missing, which jumps to the catch and skips
            // the remaining title, id, value and options assignments.
            isRequired = jsonObject.getBoolean("is_required");
            title = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
            showQuestionLabel = jsonObject.optBoolean("show_question_label");
            name = jsonObject.optString("id");
            value = jsonObject.optString("value");
            optionsJsonArray = jsonObject.getJSONArray("options");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Set here regardless of the JSON content, so this field is always multi-select.
        isMulti = true;
        for (int i = 0; i < optionsJsonArray.length(); i++) {
            JSONObject obj = null;
            try {
                obj = optionsJsonArray.getJSONObject(i);
                String Label = ChangeLanguage.setTextLanguage(obj, "label", language);
                String Value = obj.optString("value");
                // getInt throws for an option without a numeric id; the catch then drops only that
                // option, and later options are still added.
                Integer Id = obj.getInt("id");
                String SelectedImage = obj.optString("select");
                String UnselectedImage = obj.optString("unselect");
                mImageItemList.add(new ImageCheckboxItemView(Label, Id, SelectedImage, UnselectedImage, Value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initializeBaseViews(){
        views = new ArrayList<View>();
        // The title is added unconditionally here; showQuestionLabel is parsed but not consulted
        // in this method.
        views.add(getTitle(title));

        errorView = addErrorMessage(mContext, 13, error, "error", "text", FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        // Still added to the list while hidden, so its visibility can be switched later without
        // rebuilding the views.
        errorView.setVisibility(View.GONE);
        views.add(errorView);
    }
}
