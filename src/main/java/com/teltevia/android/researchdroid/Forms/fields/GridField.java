/*
 * Shows a grid of selectable options, each with a label, a value and an image reference, read from
 * a JSON question. The constructor parses the JSON into RadioGridViewItem entries and settings,
 * then builds the title and a hidden error view. getView appends a RecyclerView whose
 * GridRadioAdapter is seeded with the saved answer. isValid, setValueList and save read the
 * selection back from that adapter, so getView must run before them. save joins the selected
 * values with ";;" and hands them to the hosting JsonFormActivity, so the context must be that
 * activity.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.GridRadioAdapter;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.RadioGridViewItem;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridField{

    private JSONArray optionsJsonArray;
    private List<RadioGridViewItem> mGridViewItemList = new ArrayList<>();
    private GridRadioAdapter mAdapter;
    private Integer mNumberOfColumn;
    private Context mContext;
    private Boolean isRequired;
    private String title;
    private Boolean setBorder;
    private Boolean showLabels;
    private Boolean isMultiGrid;
    /**
     * Shared by initializeBaseViews, which fills it with the title and error view, and getView,
     * which appends the grid to this same list and returns it.
     */
    private List<View> views;
    /**
     * The saved answer as values joined by ";;", for example "a;;b"; optString makes it an empty
     * string when the JSON has none.
     */
    private String value;
    private String error = "This Field Is Required";
    private TextView errorView;
    private List<String> valueList = new ArrayList<String>();
    private String name;
    private int currentPosition;
    private OnValueChangeListener mOnValueChangeListener;


    /**
     * parseJson must run first, since initializeBaseViews uses the parsed title.
     */
    public GridField(Context context,JSONObject jsonObject,int currentPosition, OnValueChangeListener mOnValueChangeListener) {
        this.mOnValueChangeListener = mOnValueChangeListener;
        this.mContext = context;
        this.currentPosition = currentPosition;
        parseJson(jsonObject);
        initializeBaseViews();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<View> getView() {
        List<String> valuelist=new ArrayList<>();
        // An empty value is handled separately because "".split(";;") yields one empty string,
        // which would reach the adapter as a one-entry list; "a;;b" gives ["a", "b"].
        if(value.isEmpty()){
          valuelist=new ArrayList<String>();
        }
        else{
            valuelist = Arrays.asList(value.split(";;"));
        }
        RecyclerView recyclerView = new RecyclerView(mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, mNumberOfColumn);
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new GridRadioAdapter(mGridViewItemList, mContext,valuelist,showLabels,setBorder,isMultiGrid,mOnValueChangeListener);
        recyclerView.setAdapter(mAdapter);
        // Tagging the view with this field lets code that holds only the view reach back to it.
        recyclerView.setTag(R.id.obj,this);
        views.add(recyclerView);
        return views;
    }

    /**
     * options, number_of_column and is_required are required: if one is missing, the exception is
     * printed and the keys after it are not read, leaving their fields null. Each option needs an
     * integer id; an option without one is printed and skipped, while the rest are still added.
     */
    public void parseJson(JSONObject jsonObject)  {
        try {
            optionsJsonArray = jsonObject.getJSONArray("options");
            mNumberOfColumn=jsonObject.getInt("number_of_column");
            isRequired = jsonObject.getBoolean("is_required");
            title = jsonObject.optString("title");
            name = jsonObject.optString("id");
            setBorder = jsonObject.optBoolean("set_border");
            showLabels =jsonObject.optBoolean("show_label");
            isMultiGrid=jsonObject.optBoolean("is_multi_grid");
            value = jsonObject.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < optionsJsonArray.length(); i++) {
            try {
                JSONObject object = optionsJsonArray.getJSONObject(i);
                String label = object.optString("label");
                String picUrl = object.optString("img_res_id");
                String value1 = object.optString("value");
                Integer id = object.getInt("id");
                mGridViewItemList.add(new RadioGridViewItem(label, value1, picUrl, id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When required, the error view is shown or hidden to match the result. Otherwise the result
     * is just whether anything is selected, and the error view is left as it is.
     */
    public Boolean isValid() {
        boolean valid=true;
        if (this.isRequired) {

            if (!getSelectedItems().isEmpty()) {
                errorView.setVisibility(View.GONE);

            } else {
                errorView.setError(this.error);
                errorView.setVisibility(View.VISIBLE);
                valid=false;
            }
        } else {
            valid = !getSelectedItems().isEmpty() ;
        }
        return valid;
    }
    public Integer nextStep() {
        return currentPosition+1;
    }

    public HashMap<String, String> getSelectedItems(){
        return mAdapter.getSelectedItems();
    }

    /**
     * Values follow the adapter map's HashMap iteration order, not screen order, so selections "x"
     * and "y" may give "x;;y" or "y;;x".
     */
    public void setValueList() {
        HashMap<String, String> map = getSelectedItems();
        valueList.clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            valueList.add(entry.getValue());
        }
        value= TextUtils.join(";;",valueList);
    }
    /**
     * value is refreshed first so all three writes carry the current selection; the first write is
     * keyed by this field's position as a string.
     */
    public void save() {
        setValueList();
        try {
            ((JsonFormActivity) mContext).writeValue(String.valueOf(currentPosition), name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity) mContext).writeSaveddata("",name,value);
        ((JsonFormActivity) mContext).saveDataAsJson(name,value,"String");


    }

    public void initializeBaseViews() {
        views = new ArrayList<>();
        views.add(getTitle(title));

        // Text size 13 is in sp, TextView's default unit; the view starts hidden and is shown only
        // when isValid fails.
        errorView = addErrorMessage(mContext, 13, error, "error", "text", FormUtils.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        errorView.setVisibility(View.GONE);
        views.add(errorView);
    }

    public TextView addErrorMessage(Context context, int TEXT_SIZE, String error, String key, String type, LinearLayout.LayoutParams layoutParams) {
        TextView errorView = new TextView(context);
        errorView.setText(error);
        errorView.setTextColor(Color.RED);
        errorView.setTag(R.id.key, key);
        errorView.setTag(R.id.type, type);
        errorView.setId(R.id.error_field);
        errorView.setTextSize(TEXT_SIZE);
        errorView.setLayoutParams(layoutParams);
        errorView.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_light_italic_path));

        return errorView;
    }



    public View getTitle(String labelText) {
        LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.default_bottom_margin));
        com.rey.material.widget.TextView view = new com.rey.material.widget.TextView(mContext);
        // labelText is parsed as HTML; API 24 and up use compact mode, and older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(
                    Html.fromHtml(labelText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            view.setText(Html.fromHtml(labelText));
        }
        view.setTextColor(mContext.getResources().getColor(R.color.textview_textcolor));
        view.setTextSize(gettextsize());
        view.setLayoutParams(layoutParams);
        // Adds 10 extra pixels between lines, with a multiplier of 1.
        view.setLineSpacing(10,1);
        view.setTypeface(ResourcesCompat.getFont(mContext, R.font.my_custom_font_question));
        return view;
    }



    static int gettextsize(){
        return  24;
    }
}
