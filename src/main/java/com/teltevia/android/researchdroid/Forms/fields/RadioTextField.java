/*
 * Shows a free-text answer as one more choice in a radio group: a radio button paired with an edit
 * text that is enabled only while that button is checked. The check listener enables or clears the
 * text, and the text watcher turns the typed text into the field's value. Text that matches an
 * existing option is rejected; other text is prefixed with the option's index when options exist.
 * On save the prefix is stripped again before the answer is written to the hosting
 * JsonFormActivity in three ways.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioButton;
import com.teltevia.android.researchdroid.Forms.widget.TextChangedListener;
import com.teltevia.android.researchdroid.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioTextField extends RadioField {
    Context context;
    /**
     * Kept here as well as in the parent. It receives OnChange(true) after every check change and
     * after accepted text, and OnChange(false) when the text watcher runs with the button
     * unchecked or the text empty.
     */
    private OnValueChangeListener mOnValueChangeListener;
    CommonListener listener;
    String type;
    boolean is_required;
    boolean CheckValueSet = false;

    public RadioTextField(Context context, JSONObject jsonObject,
                          CommonListener listener, int currentPosition, boolean single,
                          OnValueChangeListener onValueChangeListener, boolean is_required, int index) {
        super(context, jsonObject,listener,currentPosition,single, onValueChangeListener,is_required,index);
        this.context = context;
        this.listener = listener;

        mOnValueChangeListener = onValueChangeListener;
    }

    @Override
    public LinearLayout createTextRadioButton(int index, BaseOption option) {
        // The inflated layout must hold the edit text at child 0 and the radio button at child 1,
        // or the casts below fail.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_radiotext, null);
        ll.setTag(R.id.key, name);
        ll.setTag(R.id.type, type);
        ll.setTag(R.id.childKey, "");

        RadioButton radioButton = (RadioButton) ll.getChildAt(1);
        radioButton.setText("");
        radioButton.setTag(R.id.key, name);
        radioButton.setTag(R.id.type, type);
        radioButton.setTag(R.id.is_expected, true);
        // The text watcher rewrites childKey on each edit, to "3-Other" for index 3 and text
        // "Other", or to "" when the button is unchecked or the text is empty.
        radioButton.setTag(R.id.childKey, "");
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(18.0f);
        radioButton.setLineSpacing(8,1);
        radioButton.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        radioList.add(radioButton);


        // to ensure the user inserts value within an edit text
        MaterialEditText mt = (MaterialEditText) ll.getChildAt(0);
        mt.setHint(option.getDisplayName());
        mt.setFloatingLabelText(option.getDisplayName());
        mt.setId(ViewUtil.generateViewId());
        mt.setTag(R.id.key, name);
        mt.setTag(R.id.type, type);
        // Text can only be typed once the button is checked.
        mt.setEnabled(false);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    unCheckAllExcept();
                    compoundButton.setChecked(isChecked);
                    mt.setEnabled(true);
                    value = "";
                    // Takes whatever the edit text already holds, often empty, until the watcher
                    // sets it on the next edit.
                    value = mt.getText().toString();
                }else {
                    compoundButton.setChecked(isChecked);
                    mt.setEnabled(false);
                    // Clearing the text fires the text watcher, which empties value, resets
                    // childKey to "" and reports OnChange(false) before the OnChange(true) below.
                    mt.setText("");
                }
                mOnValueChangeListener.OnChange(true);
            }
        });

        mt.addTextChangedListener(new TextChangedListener<MaterialEditText>(mt) {
            @Override
            public void onTextChanged(MaterialEditText target, Editable s) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For index 2 and text "Other", tag and value both become "2-Other" when "Other"
                // is not among the options. Typing "Yes" when an option value is "yes" leaves
                // value empty and shows a toast, though the tag still becomes "2-Yes".
                String tag = index + "-" + s.toString();

                value = s.toString();
                if(radioButton.isChecked() && !value.isEmpty()){
                    boolean duplicate = false;
                    for (int i=0; i<radioItemValuesList.size(); i++) {
                        if (radioItemValuesList.get(i).equalsIgnoreCase(s.toString().trim())) {
                            value = "";
                            mOnValueChangeListener.OnChange(true);
                            Toast.makeText(context, "Already in Options", Toast.LENGTH_SHORT).show();
                            duplicate = true;
                            break;
                        }
                    }
                    // prefix the option index once when the text matches none of the options
                    if (!duplicate && radioItemValuesList.size() > 0) {
                        // With an empty option list, the typed text stays as value without a
                        // prefix.
                        value = index + "-" + value;
                        mOnValueChangeListener.OnChange(true);
                    }
                }
                else{
                    mOnValueChangeListener.OnChange(false);
                    tag = "";
                }
                radioButton.setTag(R.id.childKey,tag);
            }
        });



        try {
            // Restores a saved text answer only when no other option was already checked. The
            // button is checked first, so the text watcher sees a checked button.
            if (value !=null && !value.isEmpty() && !alreadyChecked) {
                // Copied first because checking the button runs the check listener, which
                // overwrites value with the still-empty edit text. Setting the text afterwards
                // lets the watcher rebuild the prefixed value.
                String savedText = value;
                radioButton.setChecked(true);
                mt.setText(savedText);
                mOnValueChangeListener.OnChange(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ll;
    }

    @Override
    public String getInput_type() {
        return "radio";
    }

    @Override
    public void save() {
        // Typed text is saved without its index prefix: "2-Other" becomes "Other". An option's
        // own value, such as "18-25", is kept whole.
        String answer = value;
        int dash = answer.indexOf("-");
        if (radioItemValuesList.size() > 0 && dash > 0 && TextUtils.isDigitsOnly(answer.substring(0, dash))
                && !radioItemValuesList.contains(answer)) {
            answer = answer.substring(dash + 1);
        }
        // A JSONException from writeValue is only printed, and the two writes after it still run.
        // Each cast assumes the field's context is a JsonFormActivity.
        try {
            ((JsonFormActivity) context).writeValue(String.valueOf(currentPosition), name, answer, single);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity)context).writeSaveddata("",name, answer);
        ((JsonFormActivity)context).saveDataAsJson(name,answer,"String");
    }

}
