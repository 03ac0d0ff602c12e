/*
 * Text input that masks what is typed: it reuses InputField for everything else, changes only the
 * input type to password text, and keeps the caller's required flag.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.InputType;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;

import org.json.JSONObject;

public class PasswordField extends InputField {
    public PasswordField(JSONObject jsonObject, Context context, boolean is_required, Integer currentPosition, boolean isLast, OnValueChangeListener mOnValueChangeListener,boolean isChild, int parentId) {
        super(context,jsonObject,is_required,currentPosition,isLast,mOnValueChangeListener,isChild,parentId);
        this.is_required=is_required;
    }

    @Override
    public int getType(){
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
