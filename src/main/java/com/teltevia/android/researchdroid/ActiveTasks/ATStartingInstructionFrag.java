package com.teltevia.android.researchdroid.ActiveTasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * An "at_starting_inst" step: the instruction shown just before a task. The activity hides its
 * button bar here, so the start button moves on itself, storing no result.
 */
public class ATStartingInstructionFrag extends Fragment {

    ActiveTaskListener listener;
    private String titleText = "";
    private String descriptionText = "";
    String language = Locale.getDefault().getLanguage();

    public ATStartingInstructionFrag() {
        // Required empty public constructor
    }

    public static ATStartingInstructionFrag newInstance(String questionItem) {
        ATStartingInstructionFrag fragment = new ATStartingInstructionFrag();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject jsonObject = new JSONObject(getArguments().getString("QuestionItem"));
            titleText = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
            descriptionText = ChangeLanguage.setTextLanguage(jsonObject, "description", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_starting_inst, container, false);
        TextView title = view.findViewById(R.id.instruction_title);
        TextView description = view.findViewById(R.id.instruction_description);
        title.setText(Html.fromHtml(titleText));
        description.setText(Html.fromHtml(descriptionText));
        Button start = view.findViewById(R.id.start_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextClick(null, null);
            }
        });
        return view;
    }
}
