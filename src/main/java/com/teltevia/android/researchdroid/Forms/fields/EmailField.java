/*
 * An InputField for email addresses whose validation adds, after the base checks, a regex
 * validator built from Android's Patterns.EMAIL_ADDRESS. getView assembles the optional question
 * label, a separator and the edit text, then runs validation so the validators are in place once
 * the views exist.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.util.Patterns;
import android.view.View;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmailField extends InputField{


    boolean is_required;

    public EmailField(JSONObject jsonObject, Context context, boolean is_required, Integer currentPos, boolean single, OnValueChangeListener valueChangeListener, boolean edittable, final int inputmode) {
        super(context, jsonObject, is_required, currentPos, single, valueChangeListener,  edittable,inputmode);
        this.is_required = is_required;

    }


    @Override
    void run_validation()
    {
        super.run_validation();
        email_validation();
    }


    void email_validation()
    {

        // An empty field gets no email check, and a field that is not required never does, so only
        // typed text in a required field is checked against the pattern.
        if(is_required && !editText.getText().toString().isEmpty() )
        {
            editText.addValidator(new RegexpValidator("Please enter a valid email address.", Patterns.EMAIL_ADDRESS.toString()));

        }
    }


    @Override
    public List<View> getView() {
        List<View> views = new ArrayList<>(2);
        if (show_question) {
            views.add(getLabel());
        }
        views.add(FormUtils.createseperator(context));
        views.add(editText);

        run_validation();

        return views;
    }



    @Override
    public int getType() {
        return 32;
    }



}
