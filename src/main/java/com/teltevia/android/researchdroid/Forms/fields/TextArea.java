/*
 * A multi-line variant of InputField: all setup is inherited, and only the input type it reports
 * differs.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.InputType;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;

import org.json.JSONObject;

public class TextArea extends InputField {
    public TextArea(JSONObject mFields, Context context, boolean isRequired, Integer width, boolean isChild, OnValueChangeListener mOnValueChangeListener, boolean single, int parentId) {
        super(context, mFields, isRequired, width, isChild, mOnValueChangeListener, single, parentId);
    }

    @Override
    public int getType() {

        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

}
