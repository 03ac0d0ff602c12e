/*
 * Shows a multiple-choice question as one checkbox per option and keeps value as the chosen option
 * values joined by ";;". getViews adds the checkboxes, with separators, below the base views built
 * by the parent class. It pre-checks options that are marked checked or are listed in the saved
 * value. Each check change goes through onCheckedChanged, which updates valuesList, recolors the
 * box, rebuilds value and notifies the change listener.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.CheckBox;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CheckBoxField extends MultipleValuesField implements CompoundButton.OnCheckedChangeListener {

    Context context;
    CommonListener listener;
    /**
     * Option values in the order they were checked; value is rebuilt from this list on every
     * change.
     */
    ArrayList<String> valuesList;
    OnValueChangeListener mOnValueChangeListener;
    LinearLayout mainCheckBoxView;
    String type = "checkbox";

    public CheckBoxField(Context context, JSONObject jsonObject, CommonListener listener, int mLayoutNo,boolean isSingle,OnValueChangeListener onValueChangeListener, boolean isChild,int processedprefixSum) {
        super(jsonObject, context, mLayoutNo,isSingle,isChild,processedprefixSum);
        this.context = context;
        this.listener = listener;
        this.mOnValueChangeListener = onValueChangeListener;
        valuesList = new ArrayList<>();
    }


    public List<View> getViews() {
        View mView =  LayoutInflater.from(context).inflate(R.layout.multiplevaluelayout, null);
        mainCheckBoxView = (LinearLayout) mView.findViewById(R.id.MultipleValueContainer);
        // Tags the container with this field so code that holds the view can reach the field.
        mainCheckBoxView.setTag(R.id.obj, this);
        try {
            // A saved value such as "a;;c" becomes ["a", "c"], and any option whose value is in
            // that list starts checked.
            List<String> defaultValues =  Arrays.asList(value.split(";;"));
            Log.i("ResearchDroid", "Default Values in checkbox\n" + defaultValues);
            int i = 0;
            for (BaseOption baseOption : getOptions()) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
                checkBox.setText(baseOption.getDisplayName());
                checkBox.setTag(R.id.key, name);
                checkBox.setTag(R.id.type, type);
                checkBox.setTag(R.id.is_expected, baseOption.getExpectedValue());
                checkBox.setTag(R.id.childKey, baseOption.getValue());
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                int textcolor = context.getResources().getColor(R.color.indicator_button_default);
                checkBox.setTextColor(textcolor);
                checkBox.setTextSize(18);
                checkBox.setLineSpacing(12f, 1f);
                // The listener is attached before the setChecked calls below, so pre-checked boxes
                // also pass through onCheckedChanged and end up in valuesList and value.
                checkBox.setOnCheckedChangeListener(this);
                checkBox.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family_v1));
                //If initial values or previously selected values
                if(baseOption.getChecked()){
                    checkBox.setChecked(baseOption.getChecked());
                }
                // A box the first test already checked is not reported twice, because setChecked
                // with an unchanged state does not call the listener.
                if (defaultValues.contains(baseOption.getValue())){
                    checkBox.setChecked(true);
                }

                checkBox.setLayoutParams(FormUtils.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 36, 55, 16, 55));
                mainCheckBoxView.addView(checkBox);
                // Separators go only between boxes, so three options give two separators.
                if (++i < getOptions().size()) {
                    View seperator = FormUtils.createseperator(context);
                    mainCheckBoxView.addView(seperator);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Appended after the label, sub-title and error views already in the list.
        views.add(mView);
        return views;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean b = ((CheckBox)compoundButton).isChecked();
        String defaultCheckedValue =(String) compoundButton.getTag(R.id.childKey);
        if(b){
            valuesList.add(defaultCheckedValue);
            compoundButton.setTextColor(ContextCompat.getColorStateList(context, R.color.colorAccent));
        }else{
            // remove drops only the first matching entry.
            valuesList.remove(defaultCheckedValue);
            compoundButton.setTextColor(ContextCompat.getColorStateList(context, R.color.black));
        }
        // For example, checking a and then b gives "a;;b"; unchecking a then gives "b".
        value = TextUtils.join(";;", valuesList);
        // Reports true on every change, including when the last box is unchecked and value becomes
        // empty.
        mOnValueChangeListener.OnChange(true);

    }

}
