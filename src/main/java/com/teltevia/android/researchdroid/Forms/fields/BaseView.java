/*
 * Builds the shared top part of a form question as a list of views, which subclasses extend with
 * their own input views. The constructor calls initializeBase after the parent constructor has
 * read the JSON. That step adds a label and separator when the question is shown, a sub-title and
 * separator when one exists, and then a hidden error text. getLabel renders the title as HTML in a
 * style chosen by isChild, getSubLabel shows plain text, and addErrorMessage builds the red error
 * TextView.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseView extends JsonBaseField {
    List<View> views;
    String error = "This Field Is Required";
    /**
     * Counts the header blocks added before the error view: 0, 1 or 2.
     */
    int Error_index = 0;
    Context context;
    private boolean single = false;
    TextView errorView;
    protected boolean isChild;


    public BaseView(JSONObject jsonObject,Context context,boolean isSingle,boolean isChild) {
        super(jsonObject);
        this.context = context;
        this.single = isSingle;
        this.isChild = isChild;
        // Runs last because it reads show_question, label and sub_title, which must already hold
        // the values read by the parent constructor.
        initializeBase();
    }

    public boolean isChild() {
        return isChild;
    }

    public String getError() {
        return error;
    }

    public void initializeBase(){
        views = new ArrayList<>();
            if (show_question) {
                views.add(getLabel(label));
                views.add(FormUtils.createseperator(context));
                Error_index++;
            }
            if (sub_title != null && !sub_title.isEmpty()) {
                views.add(getSubLabel(sub_title));
                views.add(FormUtils.createseperator(context));
                Error_index++;
            }
            // The error text goes last, so with both headers the list is label, separator,
            // sub-title, separator, error.
            errorView = addErrorMessage(context,13,error,"error",
                "text",
                FormUtils.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
            // Hidden until a caller shows it.
            errorView.setVisibility(View.GONE);
            views.add(errorView);
    }


    public View getLabel(String title) {
        com.teltevia.android.researchdroid.Forms.widget.TextView label = (com.teltevia.android.researchdroid.Forms.widget.TextView) LayoutInflater.from(context).inflate(R.layout.text_view,null);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            label.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            label.setText(Html.fromHtml(title));
        }
        // Child questions use questionSubStyle instead of the top-level label style.
        if(isChild){
            TextViewCompat.setTextAppearance(label, R.style.questionSubStyle);
        }else {
            TextViewCompat.setTextAppearance(label, R.style.questionLabelStyle);
        }
        return label;
    }

    public View getSubLabel(String title){
        LinearLayout.LayoutParams layoutParams =  FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0,(int) context.getResources().getDimension(R.dimen.default_bottom_margin));
        com.teltevia.android.researchdroid.Forms.widget.TextView label = new com.teltevia.android.researchdroid.Forms.widget.TextView(context);
        // Set as plain text, unlike getLabel, so any HTML tags show up literally.
        label.setText(title);
        label.setTextColor(context.getResources().getColor(R.color.textview_textcolor));
        label.setTextSize(gettextsize());
        label.setLayoutParams(layoutParams);
        label.setLineSpacing(10f,1f);
        label.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_question_v1));
        return label;
    }

    public String gethint(){
        // Falls back to the name when no label was set.
        String hint = getLabel();
        if (hint == null)
            hint = getName();
        return hint;
    }

    public TextView addErrorMessage(Context context, int text_color, String text, String key, String type, LinearLayout.LayoutParams layoutParams){
        TextView errorField = new TextView(context);
        errorField.setText(text);
        errorField.setTextColor(Color.RED);
        errorField.setTag(R.id.key, key);
        errorField.setTag(R.id.type, type);
        // The fixed id lets a container find the error view with findViewById.
        errorField.setId(R.id.error_field);
        // The text_color argument is applied as the text size in sp, so the 13 passed from
        // initializeBase gives 13sp text.
        errorField.setTextSize(text_color);
        errorField.setLayoutParams(layoutParams);
        errorField.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_light_italic_path));
        return errorField;
    }

    static int gettextsize() {
        return 25;
    }


}
