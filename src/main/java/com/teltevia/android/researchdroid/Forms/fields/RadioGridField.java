package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.GridLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioButton;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row-per-line radio grid: each row behaves as its own single-choice group, and the answers for
 * all rows are kept in one ";;"-joined value.
 */
public class RadioGridField extends RadioField {
    private List<RowOptions> mRowOptionsList;
    private Integer group;
    /**
     * Read once, when the object is constructed, from whatever value holds then, so value must be
     * non-null at that point; later edits to value do not refresh this list.
     */
    private List<String> mValueList = getValueList();
    public RadioGridField(Context context, JSONObject jsonObject,
                          CommonListener listener, int currentPosition, boolean single,
                          OnValueChangeListener onValueChangeListener,
                          boolean is_required, int index) {
        super(context, jsonObject,listener,currentPosition,single, onValueChangeListener,is_required,index);

    }

    @Override
    public void initialize(){
        super.initialize();

        // A new list on each call, so re-initializing never appends the same rows twice.
        mRowOptionsList = new ArrayList<>();

        JSONArray rows = JsonObject.optJSONArray("row_options");
        try {
            // If an element is not a JSON object, parsing stops there; rows read before it are
            // kept.
            parseRowOptions(rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public List<View> getViews() {
        View mainView = LayoutInflater.from(context).inflate(R.layout.multiplevaluelayout, null);
        mainRadioButtonsView = (LinearLayout) mainView.findViewById(R.id.MultipleValueContainer);

        /*
            Implements the radio button view here
         */
        mainRadioButtonsView.setTag(R.id.obj, this);

        // Wide grids scroll sideways; the scrollbar stays visible instead of fading out.
        HorizontalScrollView hs = new HorizontalScrollView(context);
        hs.setFillViewport(true);
        hs.setScrollBarSize(8);
        hs.setScrollbarFadingEnabled(false);

        GridLayout grid = new GridLayout(context);
        grid.isVerticalScrollBarEnabled();
        // One extra column for the row labels. GridLayout fills cells left to right, so every row
        // must add exactly one label and then one button per option. With 3 options there are 4
        // columns.
        grid.setColumnCount(getOptions().size()+1);
        // Blank corner cell above the row-label column, so each header sits over its own button
        // column.
        grid.addView(getColumnLabel("  "));
        // Adding column labels for the grid
        for (BaseOption option:getOptions()){
            grid.addView(getColumnLabel(option.getDisplayName()));
        }

        // group is the zero-based row index. createRadioButton reads it both as the button's row
        // tag and as the position in mValueList, so it must be reset before the rows and advanced
        // after each one.
        group = 0;
        // iterate through row options and create a radio button per option in each row
        for(RowOptions row:getRowOptions()){
            grid.addView(getRowLabel(row.getDisplayName()));

            for (BaseOption option:getOptions()) {
                Log.i("forloop","working");
                grid.addView(createRadioButton(option));
            }
            group=group+1;
        }

        hs.addView(grid);
        mainRadioButtonsView.addView(hs);
        views.add(mainView);
        return views;
    }

    /*
        Custom methods for building the radio buttons area and it's children
        to display it appropriately.
     */

    /**
     * This method helps to create a radio button
     * @param option The option values
     * @return the radio button for the current row group
     */
    @Override
    public RadioButton createRadioButton(BaseOption option) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
        radioButton.setTag(R.id.key, name);
        radioButton.setTag(R.id.type, type);
        // The row tag is what onCheckedChanged uses to clear only the buttons in the same row.
        radioButton.setTag(R.id.group, group);
        radioButton.setPadding(10, 20, 10, 20);
        radioButton.setTag(R.id.is_expected, option.getExpectedValue());
        // The option value stored here is what saveSelectedValues joins into value.
        radioButton.setTag(R.id.childKey, option.getValue());
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        radioButton.setOnCheckedChangeListener(this);
        radioList.add(radioButton);

        // Saved entries are matched to rows by position: entry 0 belongs to row 0, and so on.
        if (mValueList.size() > group) {
            if (!TextUtils.isEmpty(option.getValue())) {
                if (mValueList.get(group).equals(option.getValue())) {
                    radioButton.setChecked(true);
                    alreadyChecked = true;
                }
            }
        }

        // The button was inflated with no parent, so its grid layout params are set here.
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(0, 0, 0, 12);
        layoutParams.setGravity(Gravity.CENTER);
        radioButton.setLayoutParams(layoutParams);
        return radioButton;
    }


    /**
     * Returns the style to apply to the column label
     * This method could be used to style the column heading
     * @param text The text
     * @return Returns the label for the column
     */
    public View getColumnLabel(String text) {
        TextView columnLabel = new TextView(context);
        columnLabel.setText(text);
        columnLabel.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        columnLabel.setTextSize(18.0f);
        columnLabel.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = dpPixels(70);
        layoutParams.setGravity(Gravity.CENTER);
        layoutParams.setMargins(0, 0, 0, 12);
        columnLabel.setLayoutParams(layoutParams);
        columnLabel.setTypeface(Typeface.DEFAULT_BOLD);
        columnLabel.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        return columnLabel;
    }

    /**
     * Returns the row label and applies the necessary styles needed
     * @param text The string that should go as a row
     * @return the styled row label
     */
    public View getRowLabel(String text) {
        TextView rowLabel = new TextView(context);
        rowLabel.setText(text);
        rowLabel.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        rowLabel.setTextSize(18.0f);
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        rowLabel.setMaxWidth(dpPixels(90));
        layoutParams.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(2, 2, 10, 2);
        rowLabel.setLayoutParams(layoutParams);
        rowLabel.setTypeface(Typeface.DEFAULT_BOLD);
        rowLabel.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
        return rowLabel;
    }

    /**
     * Returns a thin vertical divider view
     * @return returns the generated column divider
     */
    public View getDivider(){
        View vw = new View(context);
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = dpPixels(1);
        vw.setLayoutParams(layoutParams);
        vw.setBackgroundColor(Color.rgb(51, 51, 51));
        vw.setPadding(55, 25, 5, 55);

        return vw;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.i("ResearchDroid","Checked Changed listener for radio called");
        // Clears every checked button in the same row, then reapplies the new state to the button
        // that changed, giving one selection per row.
        unCheckAllExcept((Integer) compoundButton.getTag(R.id.group));

        compoundButton.setChecked(isChecked);

        // value is rebuilt from every checked button in the grid after each change.
        saveSelectedValues();
        mOnValueChangeListener.OnChange(true);

    }

    /**
     * Deselect the selected item within an identified group
     * @param group the row group whose checked buttons are cleared
     */
    public void unCheckAllExcept(Integer group){
        for(RadioButton rb : radioList) {
            if (rb.getTag(R.id.group) == group && rb.isChecked()) {
                rb.setChecked(false);
            }
        }
    }

    public void saveSelectedValues(){
        // One entry per row, in row order, each with a trailing separator: "2;;1;;" for two
        // answered rows. An unanswered row keeps its place as an empty entry, so ";;1;;" is the
        // second row answered alone. Nothing checked gives "".
        String rowValues = "";
        boolean answered = false;
        for (int row = 0; row < getRowOptions().size(); row++) {
            String rowValue = "";
            for(RadioButton rb : radioList) {
                if ((Integer) rb.getTag(R.id.group) == row && rb.isChecked()) {
                    rowValue = String.valueOf(rb.getTag(R.id.childKey));
                    answered = true;
                }
            }
            rowValues = rowValues + rowValue + ";;";
        }
        value = answered ? rowValues : "";
    }

    public List<String> getValueList() {
        // An empty value gives an empty list instead of [""]. String.split drops trailing empty
        // strings, so "2;;1;;" gives ["2", "1"].
        return (value.isEmpty())
                ? new ArrayList<String>()
                : Arrays.asList(value.split(";;"));
    }



    @Override
    public void save() {

        try {
            ((JsonFormActivity)context).writeValue(String.valueOf(currentPosition),name, value,single);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity)context).writeSaveddata("",name, value);
        ((JsonFormActivity)context).saveDataAsJson(name,value,"String");
    }

    /**
     * Validates the field and shows or hides the error view
     * @return true when the field passes validation
     */
    @Override
    public Boolean isValid() {

        boolean isValid = (!value.isEmpty()) ? false : true;

        if(isValid) {
            errorView.setError(error);
            errorView.setVisibility(View.VISIBLE);
        }else{
            errorView.setVisibility(View.GONE);
        }
        return !isValid;
    }

    /**
     * Converts density-independent pixels to pixels
     * @param dp the value in dp
     * @return the value in pixels
     */
    public int dpPixels(float dp){
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    public void parseRowOptions(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject optionsObject = jsonArray.getJSONObject(i);
            // Missing keys give "" for the title and 0 for the value.
            String rowTitle = optionsObject.optString("display_name");
            Integer rowOption = optionsObject.optInt("value");
            RowOptions row = new RowOptions(rowTitle, rowOption);
            mRowOptionsList.add(row);
        }
    }

    public List<RowOptions> getRowOptions(){
        return mRowOptionsList;
    }

}
