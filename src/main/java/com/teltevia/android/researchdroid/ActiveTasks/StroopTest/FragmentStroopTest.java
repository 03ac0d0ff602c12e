/*
 * Runs a Stroop color test. Each trial shows one of four color names in a randomly chosen ink from
 * the same four colors, and the player scores by tapping the button whose text matches the ink
 * color. After a tap, the buttons are disabled, the word is hidden, and a Handler shows the next
 * trial 500 ms later. When the number of taps reaches the configured count, the score is sent as
 * JSON to the host through ActiveTaskListener.
 */
package com.teltevia.android.researchdroid.ActiveTasks.StroopTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStroopTest extends Fragment implements View.OnClickListener {
    ActiveTaskListener listener;
    Button btnYelow, btnBlue, btnGreen, btnRed;
    TextView stroopLabel;
    /**
     * Parallel arrays of color names and color values built from the colors map; the same index in
     * each refers to one map entry.
     */
    Object[] stringOnScreen;
    Object[] colorsOnScreen;
    /**
     * Keyed by the localised color name, so the shown words come from the resource strings.
     */
    HashMap<String, Integer> colors = new HashMap<>();
    private Runnable runnable;
    final Handler handler = new Handler();
    View v;
    /**
     * Number of trials from the question JSON, 10 when the key is missing.
     */
    private int count;
    int colorText;
    int score = 0;
    int clickCount = 0;
    private String questionId;
    /**
     * Button text that counts as correct for the current trial, derived from the ink color rather
     * than from the word shown.
     */
    String clickedColor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsonObject = getArguments().getString("QuestionItem");

        try {
            JSONObject fieldObject = new JSONObject(jsonObject);
            questionId = fieldObject.optString("id");
            count = fieldObject.optInt("count", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static FragmentStroopTest newInstance(String stroopData) {
        FragmentStroopTest fragmentStroopTest = new FragmentStroopTest();
        Bundle args = new Bundle();
        args.putString("QuestionItem", stroopData);
        fragmentStroopTest.setArguments(args);
        return fragmentStroopTest;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement ActiveTaskListener, otherwise the cast throws
            // ClassCastException.
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_stroop_test, container, false);
        // setUpGame fills the colors map and binds the views; colorToTextMapping then snapshots
        // the map, and setUpQuestion uses both.
        setUpGame(v);
        colorToTextMapping();
        setUpQuestion();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending next-trial runnable so it cannot touch views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void colorToTextMapping() {
        // keySet and values of an unmodified HashMap iterate in the same order, so
        // stringOnScreen[i] is the name for colorsOnScreen[i].
        stringOnScreen = colors.keySet().toArray();
        colorsOnScreen = colors.values().toArray();
    }

    public void setUpQuestion() {
        stroopLabel.setVisibility(View.VISIBLE);
        // Word and ink use two independent random indices, so they agree in about one trial in
        // four. The fixed range 0 to 3 relies on the map holding exactly four colors.
        stroopLabel.setText(stringOnScreen[randInt(0, 3)] + "");
        stroopLabel.setTypeface(null, Typeface.BOLD);
        stroopLabel.setTextColor((int) colorsOnScreen[randInt(0, 3)]);

        // Reads the ink back from the label and maps it to the expected button text; the ink
        // always comes from the four map values, so one branch matches.
        colorText = stroopLabel.getCurrentTextColor();
        if (colorText == Color.RED)
        {
            clickedColor = getResources().getString(R.string.R);
        }
        else if (colorText == Color.BLUE)
        {
            clickedColor = getResources().getString(R.string.B);
        }
        else if (colorText == Color.YELLOW)
        {
            clickedColor = getResources().getString(R.string.Y);
        }
        else if (colorText == Color.GREEN)
        {
            clickedColor =getResources().getString(R.string.G);
        }
    }

    /**
     * Populates the four name-to-color entries the trials draw from, and binds the label and the
     * four answer buttons.
     */
    public void setUpGame(View v) {
        //color name as key and color value as value
        colors.put(getResources().getString(R.string.green), Color.GREEN);
        colors.put(getResources().getString(R.string.blue), Color.BLUE);
        colors.put(getResources().getString(R.string.red), Color.RED);
        colors.put(getResources().getString(R.string.yellow), Color.YELLOW);

        stroopLabel = v.findViewById(R.id.tvStroopColor);
        btnRed = v.findViewById(R.id.btnStroopRed);
        btnGreen = v.findViewById(R.id.btnStroopGreen);
        btnBlue = v.findViewById(R.id.btnStroopBlue);
        btnYelow = v.findViewById(R.id.btnStroopYellow);
        //set click listener
        btnRed.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        btnBlue.setOnClickListener(this);
        btnYelow.setOnClickListener(this);
    }

    // helper function to generate Random numbers in a range
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        // With min 0 and max 3, this returns 0, 1, 2 or 3, matching the four array indices.
        return randomNum;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Disabling before scoring blocks further taps until the delayed runnable re-enables the
        // buttons, so each trial counts at most one answer.
        disableButtons();
        stroopLabel.setVisibility(View.INVISIBLE);
        // Each tap counts as a trial whether right or wrong; score rises only when the tapped
        // button's text equals clickedColor.
        clickCount++;

        if (id == R.id.btnStroopRed) {
            if (btnRed.getText().toString().equals(clickedColor)) {
                score++;
            }
        } else if (id == R.id.btnStroopGreen) {
            if (btnGreen.getText().toString().equals(clickedColor)) {
                score++;
            }
        } else if (id == R.id.btnStroopBlue) {
            if (btnBlue.getText().toString().equals(clickedColor)) {
                score++;
            }
        } else if (id == R.id.btnStroopYellow) {
            if (btnYelow.getText().toString().equals(clickedColor)) {
                score++;
            }
        }


        // The result is sent when clickCount equals count exactly; with the default of 10, that is
        // the tenth tap, and the buttons stay disabled afterwards.
        if (clickCount == count) {
            JSONObject resultObject = new JSONObject();
            try {
                JSONObject stroopResult = new JSONObject();
                stroopResult.put("score",score);
                resultObject.put("value",stroopResult);
                resultObject.put("type", "str");
                Log.i("ResearchDroid","value: "+resultObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reports {"value": {"score": n}, "type": "str"} under the question id, where n is
            // between 0 and count.
            listener.onNextClick(questionId,String.valueOf(resultObject));
        } else {
            runnable = new Runnable() {
                public void run() {
                    enableButtons();
                    stroopLabel.setVisibility(View.VISIBLE);
                    setUpQuestion();
                }

            };
            // The 500 ms pause keeps the label hidden between trials before the next word appears.
            handler.postDelayed(runnable, 500);
        }

    }

    /**
     * Greys out and disables all four answer buttons; enableButtons restores the active drawable
     * and the accent text color.
     */
    public void disableButtons() {

        btnGreen.setEnabled(false);
        btnRed.setEnabled(false);
        btnBlue.setEnabled(false);
        btnYelow.setEnabled(false);

        btnYelow.setBackground(getActivity().getResources().getDrawable(R.drawable.button_not_enabled));
        btnBlue.setBackground(getActivity().getResources().getDrawable(R.drawable.button_not_enabled));
        btnGreen.setBackground(getActivity().getResources().getDrawable(R.drawable.button_not_enabled));
        btnRed.setBackground(getActivity().getResources().getDrawable(R.drawable.button_not_enabled));

        btnYelow.setTextColor(getActivity().getResources().getColor(R.color.gray));
        btnBlue.setTextColor(getActivity().getResources().getColor(R.color.gray));
        btnRed.setTextColor(getActivity().getResources().getColor(R.color.gray));
        btnGreen.setTextColor(getActivity().getResources().getColor(R.color.gray));
    }

    public void enableButtons() {
        btnGreen.setEnabled(true);
        btnRed.setEnabled(true);
        btnBlue.setEnabled(true);
        btnYelow.setEnabled(true);

        btnYelow.setBackground(getActivity().getResources().getDrawable(R.drawable.button_drawable));
        btnBlue.setBackground(getActivity().getResources().getDrawable(R.drawable.button_drawable));
        btnGreen.setBackground(getActivity().getResources().getDrawable(R.drawable.button_drawable));
        btnRed.setBackground(getActivity().getResources().getDrawable(R.drawable.button_drawable));

        btnGreen.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
        btnRed.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
        btnBlue.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
        btnYelow.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
    }

}
