/*
 * Shows an instruction step from the JSON text passed as its "QuestionItem" argument. onCreate
 * parses that JSON once into a title and a description, chosen by ChangeLanguage.setTextLanguage
 * for the device language. onCreateView inflates the layout named by layoutId and renders both
 * strings as HTML. Subclasses reuse this flow by overriding layoutId and extending onCreateView.
 */
package com.teltevia.android.researchdroid.ActiveTasks;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * An "at_instruction" step: shows the step's title and description. The activity's Next/Submit
 * bar stays visible, so the fragment has no buttons of its own.
 */
public class ATInstructionFragment extends Fragment {

    /**
     * Starts empty, so the views still get text when parsing in onCreate fails.
     */
    private String titleText = "";
    private String descriptionText = "";
    /**
     * The device language code, such as "en", read when the fragment object is built and used for
     * both texts.
     */
    String language = Locale.getDefault().getLanguage();

    public ATInstructionFragment() {
        // Required empty public constructor
    }

    /**
     * The JSON goes into the arguments Bundle, which is restored when the system recreates the
     * fragment. The key must match the one onCreate reads.
     */
    public static ATInstructionFragment newInstance(String questionItem) {
        ATInstructionFragment fragment = new ATInstructionFragment();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A JSONException is caught and logged, leaving the title and description empty rather
            // than stopping the screen.
            JSONObject jsonObject = new JSONObject(getArguments().getString("QuestionItem"));
            titleText = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
            descriptionText = ChangeLanguage.setTextLanguage(jsonObject, "description", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; any layout returned here must contain instruction_title and
     * instruction_description, because onCreateView looks both up.
     */
    protected int layoutId() {
        return R.layout.fragment_at_instruction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutId(), container, false);
        TextView title = view.findViewById(R.id.instruction_title);
        TextView description = view.findViewById(R.id.instruction_description);
        // Html.fromHtml renders markup in the JSON text as styling instead of showing it
        // literally.
        title.setText(Html.fromHtml(titleText));
        description.setText(Html.fromHtml(descriptionText));
        return view;
    }
}
