/*
 * Builds a composite question from JSON holding a title and a sub_questions array, and shows the
 * title as an HTML label followed by the views of each sub-question. During construction,
 * parseJson stores the title, required flag and sub-question array in a MultipartQuestion. getView
 * later walks that array and creates a TextArea for "edit_text" entries and a SpinnerField for
 * "dropdown" entries. The field passes itself as each child's change listener, so any change in a
 * child reaches OnChange, which forwards it to the listener supplied by the caller.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltevia.android.researchdroid.Forms.Utils.ParseJson;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.models.MultipartQuestion;
import com.teltevia.android.researchdroid.Forms.widget.TextView;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultipartField implements OnValueChangeListener {
    private Context context;
    private int index;
    private CommonListener commonListener;
    private LinearLayout mainView;
    private MultipartQuestion multipartQuestion;
    private OnValueChangeListener mOnValueChangeListener;

    public MultipartField(Context context, JSONObject jsonObject, CommonListener commonListener, int currentPosition, boolean isChild, String STEP_NAME, OnValueChangeListener mOnValueChangeListener) {
        this.context = context;
        // currentPosition is stored as index and handed to every sub-question, so all parts share
        // the parent's position.
        this.index = currentPosition;
        this.commonListener = commonListener;
        this.mOnValueChangeListener = mOnValueChangeListener;
        parseJson(jsonObject);
    }

    public List<View> getView() {
        List<View> views = new ArrayList<>();
        views.add(getLabel());
        // optJSONArray returns null when sub_questions is absent, so getView needs the JSON to
        // contain that array.
        JSONArray questions = multipartQuestion.getSubQuestion();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject object = questions.optJSONObject(i);
            String display_type = object.optString("display_type");
            // Sub-questions with any other display_type are skipped and produce no views.
            switch (display_type) {
                case "edit_text":
                    // Children are constructed again on every getView call, so each call yields
                    // fresh field objects.
                    views.addAll(new TextArea(object, context, ParseJson.isRequiredInput(object), index, false, this, false, 0).getView());
                    break;
                case "dropdown":
                    views.addAll(new SpinnerField(object, context, commonListener, index, false, this, false, 0).getView());
                    break;
            }
        }
        return views;
    }

    private void parseJson(JSONObject jsonObject) {
        multipartQuestion = new MultipartQuestion();
        multipartQuestion.setQuestionLabel(jsonObject.optString("title"));
        multipartQuestion.setRequired(jsonObject.optBoolean("is_required"));
        multipartQuestion.setSubQuestion(jsonObject.optJSONArray("sub_questions"));
    }

    public View getLabel() {
        // Inflated without a parent, so no layout params from a container are applied.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.text_view, null);
        // On API 24 and later, these flags put a line break after each block element (blockquote,
        // div, list, list item, paragraph, heading); older releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(multipartQuestion.getQuestionLabel(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
        } else {
            textView.setText(Html.fromHtml(multipartQuestion.getQuestionLabel()));
        }
        return textView;
    }

    @Override
    public void OnChange(boolean valueChanged) {
        // Reports true whatever argument the child passed, then shows a short toast.
        mOnValueChangeListener.OnChange(true);
        Toast.makeText(context,"clicked",Toast.LENGTH_SHORT).show();
    }
}
