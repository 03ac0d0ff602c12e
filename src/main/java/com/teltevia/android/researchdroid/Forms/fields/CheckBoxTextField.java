/*
 * Renders a multiple-choice question whose options are either plain checkboxes or rows that pair a
 * checkbox with a text box, and turns the user's picks into two strings. getViews rebuilds every
 * row from the saved value. onCheckedChanged keeps the plain choices' keys in valuesList, and
 * updateCheckboxValue, which runs from isValid, adds the typed row texts. value joins the keys and
 * the nonblank texts of checked rows with ";;". localValues holds the keys followed by one
 * "::"-joined entry per text row, which is the layout getViews parses back. save writes
 * localValues as it stood at the last isValid call.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.CheckBox;
import com.teltevia.android.researchdroid.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain choices report through this class's own onCheckedChanged. Text rows use a separate
 * listener, so only the plain choices' keys reach valuesList.
 */
public class CheckBoxTextField extends MultipleValuesField implements CompoundButton.OnCheckedChangeListener {
    String type = "text_checkbox";
    LinearLayout mainCheckBoxView;
    Context context;
    CommonListener listener;

    private OnValueChangeListener mOnValueChangeListener;
    /**
     * Parallel to materialEditTextList: element i of each belongs to the i-th text row, in the
     * order create_text_checkbox built them.
     */
    private List<CheckBox> checkBoxList;
    private List<MaterialEditText> materialEditTextList;
    /**
     * Both fields are overwritten for each text row, so after getViews they refer only to the last
     * row built.
     */
    private MaterialEditText childEdit;
    private CheckBox childCheckbox;
    /**
     * Scratch list that updateCheckboxValue rebuilds on every call: the choice keys followed by
     * the trimmed texts of checked rows.
     */
    private List<String> checkBoxTextList = new ArrayList<>();
    private String localValues;
    private List<String> localValueList;
    /**
     * Keys of the currently checked plain choices, in the order they were checked.
     */
    private List<String> valuesList = new ArrayList<>();
    /**
     * Counts the text rows built so far. It selects which "::" entry a new row restores and is
     * reset to 0 at the start of getViews.
     */
    private int index = 0;

    boolean isChildEdittextChecked = false;


    /**
     * The context is used for inflating and is later cast to JsonFormActivity in save, so it must
     * be that activity.
     */
    public CheckBoxTextField(Context context, JSONObject obj, CommonListener commonListener, int currentPosition, boolean single, OnValueChangeListener listener, boolean isLastItem, int order) {
        super(obj, context, currentPosition, single, isLastItem, order);
        this.context = context;
        this.listener = commonListener;
        mOnValueChangeListener = listener;
        checkBoxList = new ArrayList<>();
        materialEditTextList = new ArrayList<>();

    }

    public List<View> getViews() {

        // The container is tagged with this field so the form code can reach the field object from
        // its view.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.multiplevaluelayout, null);
        mainCheckBoxView = root.findViewById(R.id.MultipleValueContainer);
        mainCheckBoxView.setTag(R.id.obj, this);

        try {
            // The saved value is split on ";;" into option keys. A null value gives an empty
            // list.
            String oldValues = value;

            // These resets are needed because restoring a checked choice fires onCheckedChanged,
            // which appends to valuesList and rebuilds value. Without clearing first, a second
            // getViews call would add the same keys again.
            value = null;
            index = 0;
            checkBoxList.clear();
            materialEditTextList.clear();
            valuesList.clear();


            ArrayList<String> oldValuesList = new ArrayList<String>();
            if (oldValues != null && !oldValues.isEmpty()) {
                oldValuesList = new ArrayList<String>(Arrays.asList(oldValues.split(";;")));
            }

            for (BaseOption option :
                    getOptions()) {
                // Options whose identifier is "choices" become plain checkboxes, and every other
                // option becomes a text row.
                if (option.getIdentifier().equals("choices")) {
                    CheckBox newCheckBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
                    newCheckBox.setText(option.getDisplayName());
                    newCheckBox.setTag(R.id.key, name);
                    newCheckBox.setTag(R.id.type, type);
                    newCheckBox.setTag(R.id.is_expected, option.getExpectedValue());
                    // childKey carries the option's value, and onCheckedChanged stores exactly
                    // this string in valuesList.
                    newCheckBox.setTag(R.id.childKey, option.getValue());
                    newCheckBox.setGravity(Gravity.CENTER_VERTICAL);
                    newCheckBox.setTextSize(18);
                    newCheckBox.setLineSpacing(8, 1);
                    newCheckBox.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
                    // The listener is attached before either setChecked call, so a restored check
                    // also runs onCheckedChanged and puts the key back into value.
                    newCheckBox.setOnCheckedChangeListener(this);
                    if (option.getChecked()) {
                        newCheckBox.setChecked(option.getChecked());
                    }
                    // This local index is a position in oldValuesList and shadows the row-counter
                    // field of the same name.
                    int index = oldValuesList.indexOf(option.getValue());
                    if (index != -1) {
                        Log.i("-------", String.valueOf(option.getValue()));
                        Log.i("-------", String.valueOf(oldValuesList));
                        // Each matched key is removed, so once the choices are handled, the first
                        // leftover entry is the "::"-joined text list that create_text_checkbox
                        // reads.
                        oldValuesList.remove(index);
                        newCheckBox.setChecked(true);
                    }
                    newCheckBox.setLayoutParams(FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 0, 0, 18
                    ));
                    mainCheckBoxView.addView(newCheckBox);
                    mainCheckBoxView.addView(FormUtils.createseperator(context));
                } else {
                    create_text_checkbox(oldValuesList, option);
                }
            }

            // views is the list inherited from the superclass.
            views.add(mainCheckBoxView);
        } catch (Exception e) {
            // Any exception while building is only printed, and views is then returned without
            // mainCheckBoxView added.
            e.printStackTrace();
        }
        return views;
    }

    /**
     * Builds one text row from item_checkboxtext. Child 0 must be a MaterialEditText and child 1 a
     * CheckBox.
     */
    public void create_text_checkbox(ArrayList<String> oldValuesList, BaseOption option) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_checkboxtext, null);
        List<String> mainList = null;
        // If the first leftover entry is "x::notFilledYet", it splits into ["x","notFilledYet"]:
        // row 0 gets text "x" and starts checked, and row 1 stays empty and unchecked.
        if (oldValuesList.isEmpty() == false) {
            String value = oldValuesList.get(0);
            mainList = new ArrayList<String>(Arrays.asList(value.split("::")));
        }
        linearLayout.setTag(R.id.key, name);
        linearLayout.setTag(R.id.type, type);
        linearLayout.setTag(R.id.childKey, "");

        childEdit = (MaterialEditText) linearLayout.getChildAt(0);
        // The text box stays disabled until its row checkbox is checked.
        childEdit.setEnabled(false);
        childEdit.setHint(option.getDisplayName());
        childEdit.setFloatingLabelText(option.getDisplayName());
        // A generated id gives each row's edit box a distinct view id.
        childEdit.setId(ViewUtil.generateViewId());
        childEdit.setTag(R.id.key, name);
        childEdit.setTag(R.id.type, type);

        boolean isChecked = false;
        if (mainList != null) {
            if (!mainList.get(index).equals("notFilledYet")) {
                childEdit.setText(mainList.get(index));
                isChecked = true;
            }
        }
        // The watcher reports true while the box has text and false when it becomes empty,
        // including when unchecking clears it.
        childEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (!s.toString().isEmpty()) {
                    mOnValueChangeListener.OnChange(true);

                } else {
                    mOnValueChangeListener.OnChange(false);
                }
            }
        });

        childCheckbox = (CheckBox) linearLayout.getChildAt(1);
        // A final copy of this row's edit box, because the childEdit field is replaced when the
        // next row is built.
        final MaterialEditText rowEdit = childEdit;
        childCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {


                    isChildEdittextChecked = true;
                    rowEdit.setEnabled(true);

                } else {
                    isChildEdittextChecked = false;
                    rowEdit.setEnabled(false);
                    // Clearing the text fires the watcher with an empty string, so OnChange(false)
                    // runs before the OnChange(true) below.
                    rowEdit.setText("");

                }
                mOnValueChangeListener.OnChange(true);

            }

        });
        childCheckbox.setText("");
        childCheckbox.setTag(R.id.key, name);
        childCheckbox.setTag(R.id.type, type);
        childCheckbox.setTag(R.id.is_expected, Boolean.valueOf(true));
        childCheckbox.setTag(R.id.childKey, "ssdf");
        childCheckbox.setGravity(Gravity.CENTER_VERTICAL);
        childCheckbox.setTextSize(18);
        childCheckbox.setLineSpacing(8, 1);
        childCheckbox.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        // This runs after the listener is attached, so a restored row also gets its edit box
        // enabled.
        childCheckbox.setChecked(isChecked);

        mainCheckBoxView.addView(linearLayout);
        // Adding to both lists at the same position keeps them aligned for updateCheckboxValue.
        materialEditTextList.add(childEdit);
        checkBoxList.add(childCheckbox);
        index++;
    }

    /**
     * Handles plain choice checkboxes only. List remove(Object) drops the first matching key, and
     * value holds just the keys until updateCheckboxValue appends typed texts.
     */
    @Override
    public void onCheckedChanged(CompoundButton childCheckbox, boolean b) {
        boolean isChecked = ((CheckBox) childCheckbox).isChecked();
        String index = (String) childCheckbox.getTag(R.id.childKey);
        if (isChecked) {
            valuesList.add(index);
        } else {
            valuesList.remove(index);
        }
        value = TextUtils.join(";;", valuesList);
        mOnValueChangeListener.OnChange(true);

    }

    /**
     * Persists localValues, the restorable form, under the current position, and stores value, the
     * display form, through the other two calls. localValues is computed only in
     * updateCheckboxValue, so isValid must run before save for it to be current.
     */
    @Override
    public void save() {
        try {
            ((JsonFormActivity) context).writeValue(String.valueOf(currentPosition), name, localValues, single);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity) context).writeSaveddata("", name, value);
        ((JsonFormActivity) context).saveDataAsJson(name, value, "String");

    }

    /**
     * value is first rebuilt with the typed texts. Expected values are matched against the whole
     * joined string. For example, with choices "a" and "b" checked and a checked row holding "hi",
     * the list must contain "a;;b;;hi" exactly. When the field is not required, an empty value is
     * reported as VALUE_NOT_ADDED.
     */
    @Override
    public Boolean isValid() {
        updateCheckboxValue();
        if (is_required && (value == null || value.isEmpty())) {
            return false;
        } else if (!is_required) {

            if (value == null || value.isEmpty()) {
                error = "VALUE_NOT_ADDED";
                return false;
            } else {
                if (expectedValues.size() > 0) {
                    if (!expectedValues.contains(value)) {
                        error = "EXPECTED_VALUE_NOT_MATCHED";
                        return false;
                    }
                }
            }
        } else {
            if (expectedValues.size() > 0) {
                if (!expectedValues.contains(value)) {
                    error = "EXPECTED_VALUE_NOT_MATCHED";
                    return false;
                }
            }
        }

        return !(is_required && (value == null || value.isEmpty()));
    }

    /*Update value in check box by adding typed text*/
    private void updateCheckboxValue() {
        // null when no choice is checked. The else branch below relies on this.
        localValues = valuesList.isEmpty() ? null : TextUtils.join(";;", valuesList);
        localValueList = new ArrayList<>();
        checkBoxTextList.clear();
        checkBoxTextList.addAll(valuesList);
        // Every text row gets one entry in localValueList, in row order. Because i always equals
        // the list size here, add(i, …) appends.
        for (int i = 0; i < checkBoxList.size(); i++) {
            if (checkBoxList.get(i).isChecked()) {
                if (!materialEditTextList.get(i).getText().toString().trim().isEmpty()) {
                    checkBoxTextList.add(materialEditTextList.get(i).getText().toString().trim());
                    localValueList.add(i, materialEditTextList.get(i).getText().toString().trim());
                } else {
                    // A checked row with blank text is recorded as "notFilledYet".
                    localValueList.add(i, "notFilledYet");
                }
            } else {
                localValueList.add(i, "notFilledYet");
            }
            // value is set inside the loop, so with no text rows it keeps the keys-only string
            // built by onCheckedChanged.
            value = TextUtils.join(";;", checkBoxTextList);
        }
        // Example: keys "a" and "b", row 0 checked with "x", row 1 unchecked gives localValues
        // "a;;b;;x::notFilledYet" and value "a;;b;;x".
        String valueList = TextUtils.join("::", localValueList);
        // localValues holds the checked choice keys, null when none is checked. In that case no
        // ";;" prefix is added.
        if (localValues != null) {
            localValues = localValues + ";;" + valueList;
        } else {
            localValues = valueList;
        }
    }
}
