/*
 * Builds a form question whose options are image tiles in a horizontal RecyclerView, and saves the
 * chosen option values as one string. The constructor parses the JSON into fields and option
 * items, then builds the fixed views: an optional title and a hidden error text. getViews appends
 * the list and creates the adapter, so getSelectedItems, isValid and save work only after getViews
 * has run. Selections go in and out as a single string with values joined by ";;", and save hands
 * that string to the hosting JsonFormActivity.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.ImageCheckboxAdapter;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.ImageCheckboxItemView;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCheckboxField {
    protected JSONArray optionsJsonArray;
    protected Boolean isRequired;
    protected List<View> views;
    protected String title;
    protected String name;
    protected Boolean isMulti;
    protected String value;
    protected Boolean showQuestionLabel;
    protected Context mContext;
    protected TextView errorView;
    /**
     * The error view's text is copied from this field once, in initializeBaseViews, so calling
     * setError after construction does not change the text that is shown.
     */
    protected String error="This Field Is Required";
    /**
     * Filled from "options" in JSON order, and the same list object is handed to the adapter in
     * getViews.
     */
    protected List<ImageCheckboxItemView> mImageItemList =new ArrayList<>();
    private ImageCheckboxAdapter mAdapter;
    private List<String> valueList =new ArrayList<>();

    private int currentPosition;
    private boolean single;
    private String displayType;
    OnValueChangeListener mOnValueChangeListener;

    /**
     * parseJson must run before initializeBaseViews, because initializeBaseViews reads
     * showQuestionLabel and title.
     */
    public ImageCheckboxField(Context context,JSONObject jsonObject,int currentPosition,boolean single,String displayType,OnValueChangeListener mOnValueChangeListener) {
        this.mContext=context;
        this.currentPosition=currentPosition;
        this.single=single;
        this.displayType=displayType;
        this.mOnValueChangeListener=mOnValueChangeListener;
        parseJson(jsonObject);
        initializeBaseViews();

    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<View> getViews(){

        // Stored selections are joined with ";;"
        List<String> items = value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(";;"));

        RecyclerView mRecyclerView = new RecyclerView(mContext);
        // Tagging the list with this object lets code that holds only the view reach the field.
        mRecyclerView.setTag(R.id.obj,this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        layoutManager.setSmoothScrollbarEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created here and not in the constructor, so mAdapter stays null until
        // getViews runs.
        mAdapter=new ImageCheckboxAdapter(mImageItemList,mContext,items,isMulti,displayType,mOnValueChangeListener);
        mRecyclerView.setAdapter(mAdapter);



        // The list is added after the title and error views that initializeBaseViews put in first.
        views.add(mRecyclerView);
        return views;
    }

    /**
     * "options" uses a throwing getter and is read last; if it is missing, the field has no
     * options. A missing "is_required" reads as false. A missing "value" becomes "", which
     * getViews treats as no preselection.
     */
    public void  parseJson(JSONObject jsonObject){
        try {
            isRequired=jsonObject.optBoolean("is_required");
            title=jsonObject.optString("title");
            isMulti=jsonObject.optBoolean("is_multi");
            showQuestionLabel=jsonObject.optBoolean("show_question_label");
            name=jsonObject.optString("id");
            value=jsonObject.optString("value");
            optionsJsonArray=jsonObject.getJSONArray("options");
        } catch (JSONException e) {
            e.printStackTrace();
            optionsJsonArray=new JSONArray();
        }

        // An option without an integer "id" throws in getInt and is skipped after its trace is
        // logged, and the remaining options are still added.
        for(int i=0;i<optionsJsonArray.length();i++){
            try {
                JSONObject jsonObject1= optionsJsonArray.getJSONObject(i);
                String label=jsonObject1.optString("label");
                String value =jsonObject1.optString("value");
                Integer id=jsonObject1.getInt("id");
                String sel_img_res_id=jsonObject1.optString("sel_img_res_id");
                String def_img_res_id=jsonObject1.optString("def_img_res_id");

                mImageItemList.add(new ImageCheckboxItemView(label,sel_img_res_id,def_img_res_id,value,id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }




    }
    public void initializeBaseViews(){
        views=new ArrayList<View>();

        // A false or missing "show_question_label" leaves out the title view.
        if (showQuestionLabel) {
            views.add(getTitle(title));
        }

        // The value 13 goes straight to setTextSize, so it means 13 scaled pixels. The view starts
        // hidden, and isValid only ever hides it.
        errorView =addErrorMessage(mContext, 13, error, "error", "text", FormUtils.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        errorView.setVisibility(View.GONE);
        views.add(errorView);


    }

    public TextView addErrorMessage(Context context, int textSizeDimenResId, String text, String tag, String type, LinearLayout.LayoutParams layoutParams) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.RED);
        view.setTag(R.id.key, tag);
        view.setTag(R.id.type, type);
        view.setId(R.id.error_field);
        view.setTextSize(textSizeDimenResId);
        view.setLayoutParams(layoutParams);
        view.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_light_italic_path));
        return view;
    }
    public View getTitle(String title) {

        LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.default_bottom_margin));

        com.rey.material.widget.TextView textView = new com.rey.material.widget.TextView(mContext);
        // The Html.fromHtml overload that takes a mode flag exists from API 24 (N), so older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(title));
        }
        textView.setTextColor(mContext.getResources().getColor(R.color.textview_textcolor));
        textView.setTextSize(gettextsize());

        textView.setLayoutParams(layoutParams);

        textView.setLineSpacing(10f,1f);
        textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.my_custom_font_question));

        return textView;
    }

    static int gettextsize() {
        return 24;
    }
    /**
     * There is no skip logic here, so the result is always the next position.
     */
    public Integer nextStep(){
        return currentPosition + 1;
    }
    public HashMap<String,String> getSelectedItems(){
        return mAdapter.getSelectedItems();
    }
    /**
     * Values are read from the adapter's map and joined with ";;". For example, cat and dog give
     * "cat;;dog", the same form getViews splits. Their order follows HashMap iteration, not option
     * order.
     */
    public void setValueList(){
        HashMap<String,String> map= getSelectedItems();
        Set<Map.Entry<String,String>> set=map.entrySet();
        valueList.clear();
        for(Map.Entry<String,String> v :set)    {

            valueList.add(v.getValue());

        }


        value= TextUtils.join(";;",valueList);
    }
    /**
     * mContext must be a JsonFormActivity. The value is written to three stores, and a
     * JSONException from writeValue is logged while the other two writes still run.
     */
    public void save(){
        setValueList();
        try {
            ((JsonFormActivity)mContext).writeValue(String.valueOf(currentPosition),name,value,single);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsonFormActivity)mContext).writeSaveddata("",name,value);

            ((JsonFormActivity) mContext).saveDataAsJson(name,value,"String");

    }
    /**
     * Returns true only when at least one item is selected, whether or not the field is required.
     * A required field that has a selection also hides the error view.
     */
    public Boolean isValid(){
        Boolean is_valid=false;
        if(isRequired){
            if(getSelectedItems().isEmpty()){
                is_valid=false;

            }else {

                errorView.setVisibility(View.GONE);
                is_valid=true;
            }
        }else {

            if(getSelectedItems().isEmpty() ){
                is_valid=false;
            }else {

                is_valid=true;
            }
        }

        return is_valid;
    }
}
