/*
 * Represents a numeric input that reuses InputField's text box and reports field type 2 with data
 * type "int".
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;

import org.json.JSONObject;

public class IntegerField extends InputField  {

    public IntegerField(JSONObject jsonObject, Context context, boolean show_label, Integer optionType, boolean is_required, OnValueChangeListener onvaluechangelistener,boolean ff,int maxlength) {
        super(context, jsonObject, show_label, optionType, is_required, onvaluechangelistener,ff,maxlength);
    }

    @Override
    public String getValue() {

        // Returns the raw text without parsing, so an empty box gives "" and no range check
        // happens here.
        return editText.getText().toString();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String setDataType() {
        return "int";
    }

}
