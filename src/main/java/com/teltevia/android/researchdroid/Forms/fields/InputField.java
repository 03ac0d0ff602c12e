/*
 * Builds a single-line text question from an optional HTML label, a separator, an optional
 * sub-title and a MaterialEditText, then validates and saves what is typed. The constructor reads
 * the JSON and calls initialize, which inflates the edit text and attaches a TextWatcher. Each
 * change to non-empty text calls validate, which on success writes the text to the hosting
 * JsonFormActivity. getView only arranges views that already exist, and nextStep picks the next
 * question index from skip_options using the current text. getType, setDataType and
 * resetLayoutParams are public hooks that subclasses can override for other input kinds.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.edittextValidator.MinLengthValidator;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.TextView;
import com.teltevia.android.researchdroid.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.rey.material.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputField {

    public static final int MAX_LENGTH = 100;
    public static final int MIN_LENGTH = 0;
    /**
     * Read by min_length and max_length; when it is null, neither adds a validator.
     */
    HashMap<String, String> TextFieldOptions;

    Context context;
    String value;
    MaterialEditText editText;
    String type;
    boolean is_required;
    boolean show_question=true;
    String field;
    String hint;
    String language = Locale.getDefault().getLanguage();

    private Integer currentPosition;
    private int parentId;
    private boolean isChild;
    private boolean single;
    OnValueChangeListener mOnValueChangeListener;
    private JSONArray skipOption;
    private Boolean canSkip;
    private int maxCharacters;
    String sub_title;

    public int getType()
    {
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * This constructor leaves context and the parsed data unset, and initialize and getView need
     * both.
     */
    public InputField() {
    }

    public InputField(final Context context, JSONObject jsonObject, boolean is_required, final Integer currentPosition, final boolean single, OnValueChangeListener mOnValueChangeListener,boolean isChild,int parentId) {
        this.context=context;
        this.mOnValueChangeListener=mOnValueChangeListener;
        this.currentPosition=currentPosition;
        this.is_required=is_required;
        this.single=single;
        this.parentId=parentId;
        this.isChild=isChild;
        try {
            // id and display_type use throwing getters. If either is missing, the error is logged
            // and the keys after it are not read.
            hint=ChangeLanguage.setTextLanguage(jsonObject, "title", language);
            field=jsonObject.getString("id");
            type=jsonObject.getString("display_type");
            show_question=jsonObject.optBoolean("show_question");
            value=jsonObject.optString("value");
            sub_title = jsonObject.optString("sub_title", "");
            skipOption=jsonObject.optJSONArray("skip_options");
            // can_skip defaults to false, so nextStep ignores skip_options unless the key is set.
            // max_characters defaults to 30.
            canSkip=jsonObject.optBoolean("can_skip",false);
            maxCharacters=jsonObject.optInt("max_characters",30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initialize();

    }


    /**
     * Falls back to the question id when no title text was found.
     */
    public String gethint() {
        if(hint==null){

            hint=field;
        }

        return hint;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean is_required() {
        return is_required;
    }

    public String getDisplayType(){
        return  type;

    }
    public MaterialEditText initialize(){
        editText=(MaterialEditText) LayoutInflater.from(context).inflate(R.layout.item_edit_text, null);

        gethint();
        resetLayoutParams(editText);

        // Clearing the text reports false to the listener without validating, so nothing is
        // written for an empty box.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(!s.toString().equals("")){

                    mOnValueChangeListener.OnChange(true);
                    validate(editText);

                }else {
                    mOnValueChangeListener.OnChange(false);
                }
            }
        });

        // The hint inside the box is a fixed string; the question title is shown by getLabel
        // instead.
        editText.setHint(context.getResources().getString(R.string.tap_to_write));
        // A generated id keeps view ids distinct when several fields share one layout.
        editText.setId(ViewUtil.generateViewId());
        editText.setTag(R.id.key,field);
        editText.setTag(R.id.data_type,setDataType());
        // The obj tag lets code that holds only the view reach this object.
        editText.setTag(R.id.obj,this);
        editText.setInputType(getType());
        // Length caps and validators are set before the preset text. Because the watcher is
        // already attached, a non-empty preset value passes through validate and is saved during
        // construction.
        run_validation();

        if(!TextUtils.isEmpty(value)){

            editText.setText(value);
        }

        return editText;
    }

    /**
     * The order is: label if show_question, then the separator, then the sub-title if non-empty,
     * then the edit text. The capacity of 2 is only an initial size.
     */
    public List<View> getView(){
        final List<View> views = new ArrayList<>(2);
        if (show_question) {
            views.add(getLabel());
        }
        views.add(FormUtils.createseperator(context));
        if(!sub_title.isEmpty()){
            views.add(getSubLabel(sub_title));
        }
        views.add(editText);
        return views;
    }
    /**
     * An empty hook that subclasses can override to adjust the edit text's layout.
     */
    protected void resetLayoutParams(final EditText editText) {
    }


    /**
     * Checks run in order: the view's own validators, then non-empty, then the pattern below for
     * "email". The first failure returns invalid with an empty message and saves nothing.
     */
    public ValidationStatus validate(MaterialEditText textView){
        boolean is_valid=textView.validate();
        if(!is_valid){
            return new ValidationStatus(false, "");
        }else if(textView.getText().toString().isEmpty()){
            return new ValidationStatus(false, "");
        } else if(getDisplayType().equals("email") && (!textView.getText().toString().equals(""))){
            Pattern pattern=Pattern.compile("\\w+([-+.]\\w+)*\\@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            if(!pattern.matcher(textView.getText().toString()).matches()){
                // Adds a validator with a message, so the next validate() call on the view shows
                // the email error.
                textView.addValidator(new RegexpValidator(context.getResources().getString(R.string.validemail), Patterns.EMAIL_ADDRESS.toString()));
                return new ValidationStatus(false, "");
            }
        }

            // Reached only when all checks pass; the text then goes to three stores on the
            // activity.
            try {
                ((JsonFormActivity) context).writeValue(String.valueOf(currentPosition), field, textView.getText().toString(), single, isChild, parentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((JsonFormActivity) context).writeSaveddata("", field, textView.getText().toString());
            // Password text is kept out of the log.
            if(!getDisplayType().equals("password")) {
                Log.i("ResearchDroid",  "text value " + textView.getText());
            }
            // Display type "integer", in any letter case, is saved as int, and every other type as
            // String.
            if(getDisplayType().equalsIgnoreCase("integer")) {
                ((JsonFormActivity) context).saveDataAsJson(field, textView.getText().toString(), "int", isChild, parentId);
            }else {
                ((JsonFormActivity) context).saveDataAsJson(field, textView.getText().toString(), "String", isChild, parentId);
            }

        return new ValidationStatus(true, null);
    }

    public String setDataType(){
        return "String";
    }

    void run_validation(){
        required_validation();
        min_length();
        max_length();
    }

    public void required_validation(){
        // Email, password and integer types, and the ids first_name and last_name, are capped at
        // 30 characters by both an input filter and the character counter.
        if (getDisplayType().equals("email") || getDisplayType().equals("password") || getDisplayType().equals("integer") || field.equals("first_name") || field.equals("last_name")) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            editText.setMaxCharacters(30);
        }
    }
    public void min_length(){

        if (TextFieldOptions != null && TextFieldOptions.containsKey("min")) {
            String min = TextFieldOptions.get("min");
            // Integer.parseInt throws NumberFormatException when "min" is not numeric.
            if (min != null && TextUtils.isEmpty(min) == false) {
                editText.addValidator(new MinLengthValidator("Please Enter at least " + min + " characters.", Integer.parseInt(min)));
            }
        }


    }
    public void max_length(){
        if (TextFieldOptions != null && TextFieldOptions.containsKey("max")) {
            String max = TextFieldOptions.get("max");
            if (max != null && TextUtils.isEmpty(max) == false) {
                editText.addValidator(new MinLengthValidator("Please Enter no more than " + max + " characters.", Integer.parseInt(max)));
            }
        }


    }
    public View getLabel() {
        TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.text_view, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            label.setText(Html.fromHtml(hint, Html.FROM_HTML_MODE_COMPACT));
        } else {

            label.setText(Html.fromHtml(hint));
        }
        // Child questions use the sub style and top-level ones use the label style.
        if(isChild){
            TextViewCompat.setTextAppearance(label, R.style.questionSubStyle);
        }else {
            TextViewCompat.setTextAppearance(label, R.style.questionLabelStyle);
        }

        return label;
    }

    /**
     * The title is shown as plain text, not parsed as HTML, at 25 scaled pixels.
     */
    public View getSubLabel(String title){
        LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_bottom_margin));

        com.rey.material.widget.TextView textView = new com.rey.material.widget.TextView(context);

        textView.setText(title);
        textView.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        textView.setTextSize(gettextsize());

        textView.setLayoutParams(layoutParams);

        textView.setLineSpacing(10f,1f);

        textView.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_question_v1));

        return textView;
    }
    int gettextsize() {
        return 25;
    }
    /**
     * The text now in the box.
     */
    public String getValue(){
        return editText.getText().toString();
    }
    /**
     * Without can_skip the result is currentPosition + 1. With it, options are checked in order.
     * The first option whose skip_values match the text returns the index of its
     * skip_to_question_id at once. Each non-matching option with a normal_step_question_id sets
     * the result, and later ones win. For example, at position 4 with the option
     * {skip_values:["no"], skip_to_question_id:"q9", normal_step_question_id:"q6"}, the text "no"
     * gives q9's index and "yes" gives q6's.
     */
    public Integer nextStep(){
        Integer nextStep=currentPosition+1;

        if(canSkip){

            // Maps question ids to their step indexes.
            HashMap<String, Integer> idIndex = ((JsonFormActivity) context).getIdIndexMap();
            for (int i = 0; i < skipOption.length(); i++) {
                JSONObject object = skipOption.optJSONObject(i);
                if (checkValuePresent(object)){
                    return idIndex.get(object.optString("skip_to_question_id"));
                }else{
                    String stepQuestId = object.optString("normal_step_question_id","");
                    if (!stepQuestId.isEmpty()) {
                        nextStep = idIndex.get(stepQuestId);
                    }
                }
            }


            return nextStep;
        }
        return nextStep;
    }


    /**
     * Compares each skip value's string form with getValue(), the text now in the box. For
     * example, skip_values [1, "yes"] matches a typed "1" or "yes".
     */
    private Boolean checkValuePresent(JSONObject option) {
        JSONArray skipValue = option.optJSONArray("skip_values");
        boolean isSkip = false;
        // A missing skip_values array gives no match.
        for (int i = 0; skipValue != null && i < skipValue.length(); i++) {
            try {
                if(skipValue.get(i).toString().equals(getValue())){
                    isSkip=true;
                    break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSkip;
    }

}
