/*
 * Lays out a single-choice question as a matrix: a header of option titles, then one table row per
 * "row_options" entry holding a radio button per option. Buttons are not in a RadioGroup; each
 * carries its row number as a group tag, and onCheckedChanged clears the rest of that row through
 * unCheckAllExcept. The saved answer is a ";;"-joined list with one entry per row, split into
 * values when the field is created and used to pre-check buttons. Each check change rebuilds value
 * and records the row in noOfValues, which isValid counts against noOfRows.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioButton;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridRadioFieldDub extends RadioField {

    private Integer group;
    /**
     * Row numbers that have seen at least one check change; a row counts once however often it
     * changes.
     */
    HashSet<Integer> noOfValues = new HashSet<Integer>();
    /**
     * The number of rows getViews builds, one per entry of the question's "row_options".
     */
    Integer noOfRows;
    /**
     * Field initializers run after the RadioField constructor returns, so this splits whatever
     * value holds by then.
     */
    List<String> values = getValueList();

    public GridRadioFieldDub(Context context, JSONObject jsonObject, CommonListener commonListener, int currenTPos, boolean autoload, OnValueChangeListener valueChangeListener, boolean edittable, final int inputmode) {
        super(context, jsonObject, commonListener, currenTPos, autoload, valueChangeListener,  edittable,inputmode);

    }

    /**
     * Builds a header row of the options' titles, then one row per entry of "row_options" (its
     * display_name on the left), each repeating every option.
     */
    @Override
    public List<View> getViews() {
        // A full-width, 1-pixel-high layout for the divider rows, with 10 pixels above and below.
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
        tableRowParams.setMargins(0, 10, 0, 10);
        HorizontalScrollView scrollVIew = new HorizontalScrollView(context);
        scrollVIew.setFillViewport(true);
        scrollVIew.setScrollBarSize(8);
        scrollVIew.setScrollbarFadingEnabled(false);

        // row_options supplies both the row count and each row's display_name.
        JSONArray rows = JsonObject.optJSONArray("row_options");
        noOfRows = rows.length();

        TableLayout mLayout = new TableLayout(context);
        // Every header and option cell is 130 pixels wide with an 80-pixel right margin.
        TableRow.LayoutParams tableRowParams2 = new TableRow.LayoutParams(130, TableRow.LayoutParams.MATCH_PARENT);
        tableRowParams2.setMargins(2, 2, 80, 2);
        tableRowParams2.gravity = Gravity.CENTER;

        ViewGroup mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.multiplevaluelayout, null);
        // The table ends up inside this container, which is tagged with this field so code holding
        // the view can reach back to it.
        mainRadioButtonsView = LinearLayout.class.cast(mainLayout.findViewById(R.id.MultipleValueContainer));

        mainRadioButtonsView.setTag(R.id.obj, this);

        //the row for the titles
        TableRow mRow = new TableRow(context);
        // An empty spacer above the row-label column, so the titles sit over the option columns.
        mRow.addView(getSpaceView(10), tableRowParams2);
        for (BaseOption option : getOptions()) {
            mRow.addView(getLabels(option.getDisplayName()), tableRowParams2);
        }
        mLayout.addView(mRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(getDivider(), tableRowParams);

        //header ends
        //matrix start
        TableRow.LayoutParams tableRowParams1 = new TableRow.LayoutParams(200, TableRow.LayoutParams.MATCH_PARENT);
        Log.i("gridradio", "####################################################################################################*"+String.valueOf(values.size()));
        // createRadioButton reads this field, so it must be reset before the rows are built. Rows
        // are tagged 0, 1, 2 and so on.
        group=0;
        // Not reset per row: with three options, the second row's options get numbers 3, 4 and 5.
        int optionNo=0;
        for (int i = 0; i < noOfRows; i++) {
            Log.i("gridradio","value of group  in view method    "+group);

            Log.i("gridradio","size of values list in view method  "+ values.size());
            TableRow mRow1 = new TableRow(context);
            mRow1.addView(getLabels(rows.optJSONObject(i).optString("display_name")), tableRowParams1);
            for (BaseOption option : getOptions()) {
                // Options whose identifier is "text" get the inherited createTextRadioButton cell
                // instead of a plain radio button.
                if (option.getIdentifier().equals("text")) {
                    Toast.makeText(context, "textOne", Toast.LENGTH_SHORT).show();
                    View row = createTextRadioButton(optionNo,option);
                    mRow1.addView(row, tableRowParams2);
                } else {
                    RadioButton radioButton = createRadioButton(option);
                    mRow1.addView(radioButton, tableRowParams2);
                }
                optionNo++;
            }
            // Incremented after the row is built, so every button of row i carries group i.
            group=group+1;
            mLayout.addView(mRow1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLayout.addView(getDivider(), tableRowParams);
        }
        scrollVIew.addView(mLayout);
        mainRadioButtonsView.addView(scrollVIew);
        views.add(mainLayout);
        return views;
    }




    /**
     * Each button is tagged with the field key, type, row number, expected value and its option
     * value as childKey, which saveValues writes out. All rows share radioList, which
     * unCheckAllExcept and saveValues scan.
     */
    @Override
    public RadioButton createRadioButton(BaseOption option) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
        radioButton.setTag(R.id.key, name);
        radioButton.setTag(R.id.type, type);
        radioButton.setTag(R.id.group,group );
        radioButton.setTag(R.id.is_expected, option.getExpectedValue());
        radioButton.setTag(R.id.childKey, option.getValue());
        radioButton.setGravity(Gravity.START);
        radioButton.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        radioButton.setOnCheckedChangeListener(this);
        radioList.add(radioButton);
        // only rows that have a saved value can be pre-checked
        if(values.size()>group) {
            Log.i("goup",values.get(group));
            Log.i("goup",String.valueOf(group));
            if (!TextUtils.isEmpty(option.getValue())) {
                // With values ["y", "n"], the button whose option value is "n" is checked in row
                // 1; options with an empty value never match.
                if (values.get(group).equals(option.getValue())) {
                    radioButton.setChecked(true);
                    alreadyChecked = true;
                }
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.START;
        radioButton.setLayoutParams(layoutParams);
        return radioButton;
    }

    /**
     * The bold default is replaced by the custom font set next, so that font decides the weight;
     * text size 18 is in sp.
     */
    public View getLabels(String labelText) {
        LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0);
        TextView view1 = new TextView(context);
        view1.setText(labelText);
        view1.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        view1.setTextSize(18);
        layoutParams.gravity = Gravity.CENTER;
        view1.setLayoutParams(layoutParams);
        view1.setTypeface(Typeface.DEFAULT_BOLD);
        view1.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_question_v1));
        return view1;
    }

    /**
     * An empty text view of the given pixel width, used as the header's spacer cell.
     */
    public View getSpaceView(int width) {
        LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_bottom_margin));
        com.rey.material.widget.TextView view = new com.rey.material.widget.TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        view.setTextSize(18);
        view.setLayoutParams(layoutParams);
        view.setLineSpacing(10, 1);
        view.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_question_v1));
        return view;
    }

    /**
     * A 1-pixel light-grey line placed between table rows.
     */
    public View getDivider() {

        View viewTemp = new View(context);
        TableRow.LayoutParams dif = new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
        viewTemp.setLayoutParams(dif);
        viewTemp.setBackgroundColor(Color.rgb(211, 211, 211));  //gray line
        viewTemp.setPadding(55, 25, 5, 55);
        return viewTemp;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i("ResearchDroid", "Checked Changed listener for radio called");
        // This clears every checked button of the row, including the clicked one, so the next line
        // restores the clicked button's state.
        unCheckAllExcept((Integer) buttonView.getTag(R.id.group));
        buttonView.setChecked(isChecked);
        // The row is recorded even when the event is an uncheck.
        noOfValues.add((Integer) buttonView.getTag(R.id.group));
        Log.i("gridradio","listner called ");
        Log.i("gridradio"," value of selected button    "+String.valueOf(buttonView.isChecked()));
        Log.i("gridradio","  child value of selected button    "+buttonView.getTag(R.id.childKey));
        Log.i("gridradio","  group value of selected button    "+buttonView.getTag(R.id.group));
        saveValues();
        // Notified after saveValues, so value already reflects the change.
        mOnValueChangeListener.OnChange(true);
        Log.i("gridradio","*****************************************"+String.valueOf(values.size()));
    }
    /**
     * Unchecks every checked button whose group tag is grpNo; buttons in other rows are left
     * alone.
     */
    public void unCheckAllExcept(Integer grpNo) {
        for (RadioButton radioButton : radioList) {
            // == compares Integer references. Row numbers below 128 fall inside the boxed cache of
            // -128 to 127, so tags from the same row compare equal.
            if (radioButton.getTag(R.id.group) == grpNo) {
                if (radioButton.isChecked()) {
                    radioButton.setChecked(false);
                }
            }
        }
    }


    /**
     * Joins, row by row, the childKey of the checked button (or "" if none), each followed by ";;".
     * Rows "y", "n", "y" give "y;;n;;y;;", and an unanswered first row gives ";;n;;y;;".
     */
    public void saveValues() {
        this.value="";
        Log.i("gridradio","save values called");
        // noOfRows is set by getViews, so this must not run before it. Integer.valueOf(row).equals
        // compares by value.
        for (int row = 0; row < noOfRows; row++) {
            String rowValue = "";
            for (RadioButton radioButton : radioList) {
                if (radioButton.isChecked() && Integer.valueOf(row).equals(radioButton.getTag(R.id.group))) {
                    // If more than one button in a row is checked, the last one in radioList wins.
                    rowValue = String.valueOf(radioButton.getTag(R.id.childKey));
                }
            }
            value=value+rowValue+";;";
            Log.i("gridradio","value is in savevalues"+ value);
            Log.i("gridradio","no of values is in savevalues "+ noOfValues);
        }
    }

    /**
     * split drops trailing empty strings, so "y;;;;" gives ["y"], which has fewer entries than
     * rows. An empty value is handled separately because "".split(";;") returns one empty string.
     */
    public List<String> getValueList() {
        List<String> valueList;
        if (value.isEmpty()) {
            valueList = new ArrayList<String>();
        } else {
            valueList = Arrays.asList(value.split(";;"));
        }
        return valueList;
    }



    /**
     * value is written three ways through the hosting JsonFormActivity; the first write is keyed
     * by this field's position and carries single. A context of any other type fails the cast.
     */
    @Override
    public void save() {
        Log.i("dwjd", "save 00000" + this.value);
        Log.i("number", "save 00000" + this.noOfValues.size());
        try {
            ((JsonFormActivity) context).writeValue(String.valueOf(currentPosition), name, value ,single);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity) context).writeSaveddata("", name, value);
        ((JsonFormActivity) context).saveDataAsJson(name, value, "String");


    }


    /**
     * A field that is not required is always valid. With three rows where only rows 0 and 2 were
     * touched, noOfValues has 2 entries, so a required field fails and shows the error.
     */
    @Override
    public Boolean isValid() {
        Boolean valid = true;
        // When required, every row must have had a check change. The Integer noOfRows is
        // unboxed, so this is a numeric comparison.
        if(is_required() && noOfValues.size() != noOfRows){
            valid = false;
        }

        if (valid) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setError(this.error);
            errorView.setVisibility(View.VISIBLE);
        }

        return valid;
    }

}
