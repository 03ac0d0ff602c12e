/*
 * Parses a single-choice image question from JSON into ImageCheckboxItemView entries and builds
 * its heading views; the rest of its behaviour comes from ImageCheckboxField. parseJson fills the
 * inherited fields and the item list, and initializeBaseViews starts a new view list holding the
 * title and a hidden error message.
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

public class SingleImageField extends ImageCheckboxField {
    Context context;
    boolean single;
    String displayType;
    /**
     * Static, so the language is read once, when the class loads, rather than per instance.
     */
    static String language = Locale.getDefault().getLanguage();
    public SingleImageField(Context context, JSONObject mFields, int width, boolean single, String displayType, OnValueChangeListener mOnValueChangeListener) {
        super(context, mFields,  width,  single, displayType, mOnValueChangeListener);
    }
    @Override
    public void parseJson(JSONObject mFields) {
        try {
            // getBoolean throws if "is_required" is missing or not a boolean, and the catch then
            // skips every later read in this block, including the options array.
            isRequired = mFields.getBoolean("is_required");
            title = ChangeLanguage.setTextLanguage(mFields, "title", language);
            showQuestionLabel = mFields.optBoolean("show_question_label");
            name = mFields.optString("id");
            value = mFields.optString("value");

            optionsJsonArray = mFields.getJSONArray("options");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Single choice is fixed here rather than read from JSON.
        isMulti = false;
        for (int x = 0; x < optionsJsonArray.length(); x++) {
            JSONObject jsonObject;
            try {
                // Each option is parsed in its own try, so an option without an integer "id" is
                // skipped while the others are still added. The option's "id" and "value" become
                // the second and fifth constructor arguments.
                jsonObject = optionsJsonArray.getJSONObject(x);
                String label = ChangeLanguage.setTextLanguage(jsonObject, "label", language);
                String textview = jsonObject.optString("value");
                Integer value = jsonObject.getInt("id");
                String select = jsonObject.optString("select");
                String unSelect = jsonObject.optString("unselect");
                mImageItemList.add(new ImageCheckboxItemView(label, value, select, unSelect, textview));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initializeBaseViews() {
        // Replaces any earlier list, so the title comes first and the error view second; the error
        // view stays hidden until something shows it.
        views = new ArrayList<>();
        views.add(getTitle(title));
        errorView = addErrorMessage(mContext, 13, error, "error", "text", FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0 ));
        errorView.setVisibility(View.GONE);
        views.add(errorView);
    }


}
