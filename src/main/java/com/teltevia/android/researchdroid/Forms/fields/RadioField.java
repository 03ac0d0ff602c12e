/*
 * Shows a single-choice question as a column of styled radio buttons, one per option parsed by
 * MultipleValuesField, with a separator between neighbours. Options whose identifier is "text" get
 * an inflated text-row layout instead of a button. Each button carries the question id, type,
 * expected flag and option value as view tags. Checking a button clears every button in radioList,
 * re-checks the touched one, stores its value and notifies the change listener. A button whose
 * value equals the saved value is checked as it is created.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioButton;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RadioField extends MultipleValuesField implements CompoundButton.OnCheckedChangeListener {

    String type = "radio";
    LinearLayout mainRadioButtonsView;
    ArrayList<String> radioItemValuesList;
    ArrayList<RadioButton> radioList;
    /**
     * Set when a saved value pre-checks a button during creation.
     */
    Boolean alreadyChecked=false;
    CommonListener listener;
    /**
     * A separate reference to the context, used here to inflate and style the buttons.
     */
    Context context; boolean is_required;
    OnValueChangeListener mOnValueChangeListener;

    public RadioField(Context context, JSONObject jsonObject, CommonListener listener, int i, boolean isChild, OnValueChangeListener mOnValueChangeListener, boolean isLast, int parentId) {
        super(jsonObject,context, i,isChild, isLast,parentId);
        this.context = context;
        this.listener = listener;
        this.mOnValueChangeListener = mOnValueChangeListener;
        radioList = new ArrayList<>();
        radioItemValuesList = new ArrayList<>();
    }

    public List<View> getViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.multiplevaluelayout, null);
        mainRadioButtonsView = mainView.findViewById(R.id.MultipleValueContainer);
        mainRadioButtonsView.setTag(R.id.obj, this);
        View seperatorView;
        // Separators go only between items, so three options produce option, separator, option,
        // separator, option.
        int index = 0;
        for (BaseOption option : getOptions()) {
            // parseOptions gives the identifier an empty-string default, so options without one
            // take the radio-button branch.
            if (option.getIdentifier().equals("text")) {
                LinearLayout textRadioButton = createTextRadioButton(index, option);
                mainRadioButtonsView.addView(textRadioButton);
            } else {
                RadioButton radioButton = createRadioButton(option);
                mainRadioButtonsView.addView(radioButton);
            }
            index += 1;
            if (index < getOptions().size()) {
                seperatorView = FormUtils.createseperator(context);
                mainRadioButtonsView.addView(seperatorView);
            }
        }
        views.add(mainView);
        return views;
    }

    public RadioButton createRadioButton(BaseOption option) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
        radioButton.setText(option.getDisplayName());
        radioButton.setTag(R.id.key, name);
        radioButton.setTag(R.id.type, type);
        // These tags let other code recover the question id, widget type, expected flag and option
        // value from the button alone; onCheckedChanged reads childKey.
        radioButton.setTag(R.id.is_expected,option.getExpectedValue());
        radioButton.setTag(R.id.childKey, option.getValue());
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(18);
        radioButton.setTextColor(context.getResources().getColor(R.color.indicator_button_default));
        radioButton.setLineSpacing(12, 1);
        // Hides the standard radio circle, so only the text remains as the visible control.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setLayoutParams(FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 36, 55, 16, 55));
        Typeface typeface = ResourcesCompat.getFont(context, R.font.my_custom_font_family_v1);
        radioButton.setTypeface(typeface);
        radioButton.setOnCheckedChangeListener(this);
        radioItemValuesList.add(option.getValue());
        // Options with an empty value are never pre-checked, even when the saved value is also
        // empty.
        if (!TextUtils.isEmpty(option.getValue())) {
            if (value.equals(option.getValue())) {
                // The listener is already attached, so this call runs onCheckedChanged during
                // creation: it recolours the text, sets value to this option and notifies the
                // change listener.
                radioButton.setChecked(true);
                alreadyChecked=true;
            }
        }
        radioList.add(radioButton);
        return radioButton;
    }

    public LinearLayout createTextRadioButton(int index, BaseOption option) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_radiotext, null);
        // index and option are not used; the layout is returned exactly as inflated.
        return layout;
    }

    public String getInput_type() {
        return "radio";
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.i("ResearchDroid", "Checked Changed listener for radio called");
        // Unchecking a previously checked button fires this listener for that button, briefly
        // setting value to its option. The touched button's own setChecked calls here do not
        // re-enter, because CompoundButton skips its listener while it is already broadcasting;
        // setChecked(b) below then restores the touched button.
        unCheckAllExcept();
        if(b)
            compoundButton.setTextColor(ContextCompat.getColorStateList(context,R.color.colorAccent));
        else
            compoundButton.setTextColor(ContextCompat.getColorStateList(context,R.color.black));
        compoundButton.setChecked(b);
        // value ends up as the touched button's option, because this line runs after any nested
        // calls for the buttons that were cleared.
        value = (String) compoundButton.getTag(R.id.childKey);
        mOnValueChangeListener.OnChange(true);
    }

    public void unCheckAllExcept() {
        for (RadioButton x : radioList) {
            if (x.isChecked()) {
                x.setChecked(false);
            }
        }
    }

}
