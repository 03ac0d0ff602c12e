/*
 * Input field for phone numbers: it keeps InputField's behaviour, switches the keyboard to the
 * phone input class, and reports its data type as "int" through setDataType.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.InputType;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;

import org.json.JSONObject;

public class PhoneField extends InputField {
    public PhoneField(JSONObject jsonObject, Context context, boolean isLast, Integer currentPosition, boolean is_required, OnValueChangeListener mOnValueChangeListener,boolean isChild, int parentId) {
        super(context,jsonObject,isLast,currentPosition,is_required,mOnValueChangeListener,isChild,parentId);

    }

    @Override
    public int getType(){
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    public String setDataType() {
        return "int";
    }
}
