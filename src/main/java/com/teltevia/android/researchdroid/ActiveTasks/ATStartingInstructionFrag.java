/*
 * Adds a start button to the instruction step. It inherits the parent's JSON parsing and text
 * rendering, swaps in a layout that has the button, and reports a press to the hosting activity as
 * a finished step with no id and no result.
 */
package com.teltevia.android.researchdroid.ActiveTasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltevia.android.researchdroid.R;

/**
 * An "at_starting_inst" step: the instruction shown just before a task. The activity hides its
 * button bar here, so the start button moves on itself, storing no result.
 */
public class ATStartingInstructionFrag extends ATInstructionFragment {

    ActiveTaskListener listener;

    public ATStartingInstructionFrag() {
        // Required empty public constructor
    }

    /**
     * Repeats the parent's factory with the same "QuestionItem" key, so the inherited onCreate can
     * parse it. Calling the parent's newInstance would build the wrong class.
     */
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
        // The cast throws ClassCastException if the hosting activity does not implement
        // ActiveTaskListener.
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) context;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_at_starting_inst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates layoutId(), which is fragment_at_starting_inst here. That layout
        // must therefore hold the title and description views as well as start_button.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button start = view.findViewById(R.id.start_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id and null result make the host move to the next step without storing
                // anything.
                listener.onNextClick(null, null);
            }
        });
        return view;
    }
}
