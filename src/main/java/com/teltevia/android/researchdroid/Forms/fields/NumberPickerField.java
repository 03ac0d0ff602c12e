/*
 * Shows a number as a row of NumberPicker wheels, one per decimal digit. The JSON gives the picker
 * count, digit range, labels and any saved value. The constructor parses the JSON and builds the
 * title and hidden error views. getViews splits a saved value into digits to preset the wheels,
 * then appends the picker container to those views. save rebuilds the number from the wheels, most
 * significant digit first, and writes it through the hosting JsonFormActivity; isValid calls save
 * before checking. fieldTracked records whether any wheel was preset or moved, and the required
 * check relies on it.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberPickerField implements NumberPicker.OnValueChangeListener {
    private Context mContext;
    private int currentPosition;
    private Boolean is_required;
    private String name;
    private String title;
    private String value;
    private List<View> views;
    private String error;
    private Integer numberOfPickers;
    private Integer maxValueOfPicker;
    private Integer minValueOfPicker;
    private String numberPickerLabel;
    private Boolean showQuestionLabel;
    private Boolean showNumberPickerLabel;
    private List<NumberPicker> numberPickerList;
    private List<Integer> defaultValues;
    private List<String> valueList;
    private LinearLayout mainPickerView;
    /**
     * Counts down while getViews hands out digits from defaultValues, reading from the last entry
     * backwards.
     */
    private int defaultValusesSize;
    private TextView errorView;
    String language;
    /**
     * Stays false until a saved value presets the wheels or the user moves one.
     */
    private Boolean fieldTracked;
    boolean isChild;
    int parentId;
    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerField(Context context, JSONObject jsonObject, int i,boolean isChild, int Parentposition, OnValueChangeListener mOnValueChangeListener) {
        this.mOnValueChangeListener = mOnValueChangeListener;
        this.language = Locale.getDefault().getLanguage();
        valueList = new ArrayList<>();
        // Default error text, shown when a required field is left untouched.
        this.error = "This Field Is Required";
        numberPickerList = new ArrayList<>();
        this.isChild=isChild;
        this.parentId=Parentposition;
        this.mContext = context;
        this.currentPosition = i;
        parseJson(jsonObject);
        // Starts false; getViews switches it to true when a saved value presets the wheels.
        fieldTracked = false;
        // Must run after parseJson, because the header views depend on showQuestionLabel and
        // title.
        initializeBaseViews();
    }

    public List<View> getViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mainView = inflater.inflate(R.layout.number_picker_layout, null);
        mainPickerView = mainView.findViewById(R.id.number_picker_container);
        mainPickerView.setTag(R.id.obj, this);
        // optString gives an empty string rather than null when value is absent, and
        // Integer.parseInt throws on non-numeric text.
        if(!value.isEmpty()){
            defaultValues=new ArrayList<>();
            int valueInt=Integer.parseInt(value);
                // Digits are taken least significant first. Value 307 with three pickers gives [7,
                // 0, 3]. A shorter value is padded with zeros, so 7 gives [7, 0, 0]. Extra high
                // digits are dropped, so 1234 gives [4, 3, 2].
                for(int i=0;i<numberOfPickers;i++){
                    if(valueInt==0){
                        defaultValues.add(0);
                    } else {
                        defaultValues.add(valueInt % 10);
                        valueInt=valueInt / 10;
                    }
                }
            defaultValusesSize=defaultValues.size();
        }
        LinearLayout numberPickerView = new LinearLayout(mContext);
        numberPickerView.setLayoutParams(FormUtils.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        NumberPicker picker;
        if(showNumberPickerLabel){
            android.widget.TextView label=(android.widget.TextView)mainPickerView.findViewById(R.id.picker_label_view);
            label.setVisibility(View.VISIBLE);
            label.setText(numberPickerLabel);
        } else {
            // code for gravity center
            mainPickerView.setGravity(Gravity.CENTER);
        }
        for (int i = 0; i < numberOfPickers; i++) {
            picker = new NumberPicker(mContext);
            picker.setMinValue(minValueOfPicker);
            picker.setMaxValue(maxValueOfPicker);
            picker.setWrapSelectorWheel(false);
            if(defaultValues!=null){
                // The pre-decrement reads defaultValues from its end, so the leftmost picker gets
                // the most significant digit: [7, 0, 3] sets the wheels to 3, 0, 7 from left to
                // right.
                picker.setValue(defaultValues.get(--defaultValusesSize));
                // A preset value counts as tracked, so a required field with a saved value passes
                // without any interaction.
                fieldTracked = true;
            }
            picker.setOnValueChangedListener(this);
            numberPickerView.addView(picker);
            numberPickerList.add(picker);
        }
        mainPickerView.addView(numberPickerView);
        // The picker container is appended after the title and error views built in the
        // constructor.
        views.add(mainPickerView);
        return views;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void parseJson(JSONObject jsonObject) {
        // optInt defaults to 0, so missing picker settings give zero pickers or a 0 to 0 range.
        is_required = jsonObject.optBoolean("is_required");
        title = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
        showQuestionLabel = jsonObject.optBoolean("show_question_label");
        showNumberPickerLabel = jsonObject.optBoolean("show_number_picker_label");
        value = jsonObject.optString("value");
        name = jsonObject.optString("id");
        numberOfPickers = jsonObject.optInt("number_of_pickers");
        maxValueOfPicker = jsonObject.optInt("max_value_of_picker");
        minValueOfPicker = jsonObject.optInt("min_value_of_picker");
        numberPickerLabel = ChangeLanguage.setTextLanguage(jsonObject, "number_picker_label", language);
    }

    public void initializeBaseViews() {
        views = new ArrayList<View>();

        if (showQuestionLabel) {
            views.add(getTitle(title));
        }
        // Hidden at first; isValid shows it when a required field was never touched.
        errorView = addErrorMessage(mContext, 13, error, "error", "text", FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        errorView.setVisibility(View.GONE);
        views.add(errorView);
    }

    public TextView addErrorMessage(Context context, int fontsize, String text, String key, String type, LinearLayout.LayoutParams layoutParams) {

        TextView errorView = new TextView(context);
        errorView.setText(text);
        errorView.setTextColor(Color.RED);
        errorView.setTag(R.id.key, key);
        errorView.setTag(R.id.type, type);
        errorView.setId(R.id.error_field);
        errorView.setTextSize(fontsize);
        errorView.setLayoutParams(layoutParams);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.my_custom_font_light_italic_path);
        errorView.setTypeface(typeface);
        return errorView;
    }

    /**
     * Shared title text size; a bare number passed to setTextSize is read as scaled pixels.
     */
    static int gettextsize() {
        return 18;
    }

    public View getTitle(String label) {
        com.teltevia.android.researchdroid.Forms.widget.TextView textView = (com.teltevia.android.researchdroid.Forms.widget.TextView) LayoutInflater.from(mContext).inflate(R.layout.text_view, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(label, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
        } else {
            textView.setText(Html.fromHtml(label));
        }
        textView.setTextColor(mContext.getResources().getColor(R.color.indicator_button_default));;
        textView.setTextSize(NumberPickerField.gettextsize());
        // Adds 12 pixels of extra line spacing, with a multiplier of 1.
        textView.setLineSpacing(12, 1);
        return textView;
    }

    public Integer nextStep() {
        //Send to next step
        return (currentPosition + 1);
    }

    public void save() {
        // Rebuilds the number with weights 1, 10, 100 from the rightmost picker leftwards. Wheels
        // 3, 0, 7 give 7 + 0*10 + 3*100 = 307. Leading zeros disappear, so wheels 0, 4, 2 save
        // "42".
        int value=0;
        int index=1;
        for(int i=(numberPickerList.size()-1);i>=0;i--){
            value+=(numberPickerList.get(i).getValue()*index);
            index*=10;
        }
        this.value=String.valueOf(value);
        try {
            ((JsonFormActivity) mContext).writeValue(String.valueOf(currentPosition), name, this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity) mContext).writeSaveddata("", name, this.value);
        ((JsonFormActivity) mContext).saveDataAsJson(name, this.value, "String",isChild,parentId);
    }

    public Boolean isValid() {
        boolean returnValue = true;
        // Saving first replaces value with the number on the wheels and writes it out, even when
        // validation then fails.
        save();
        if (is_required) {
            if (fieldTracked) {
                errorView.setVisibility(View.GONE);
            } else {
                // setError also shows the platform error indicator on the label, besides making
                // the label visible.
                errorView.setError(error);
                errorView.setVisibility(View.VISIBLE);
                returnValue = false;
            }
        }else if(value.isEmpty()){
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any wheel movement marks the field as answered and notifies the form listener; the old
        // and new values are not inspected.
        fieldTracked = true;
        mOnValueChangeListener.OnChange(true);
    }
}
