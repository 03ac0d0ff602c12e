/*
 * Runs a timed two-finger peg test in four stages and reports, per stage, each peg's time and
 * finger spread as JSON. The stages are pegs into a hole and then past a line, each with the
 * dominant hand and then the non-dominant hand. A second finger on the peg button starts a
 * platform drag. The drop layout's drag events count drops, time them from drag start and record
 * samples. When a stage's pegs are done or its countdown runs out, setUpLayout moves to the next
 * stage, and after the last one showResult hands the collected JSON to the host activity's
 * listener. layoutNumber, hand and the three result containers are shared by all these paths, so
 * they must change together.
 */
package com.teltevia.android.researchdroid.ActiveTasks.PegTest;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PegTestFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p>
 * This is the fragment for peg test.
 */
public class PegTestFragment extends Fragment implements View.OnDragListener, View.OnTouchListener {

    /**
     * Set in onAttach only when the context is an Activity, by casting it, so the host activity
     * must implement ActiveTaskListener for showResult to deliver.
     */
    private ActiveTaskListener listener;
    private String fieldJson;
    /**
     * Static, so the engine from the latest newInstance call is shared by every instance;
     * instructionSpeech stays silent while it is null.
     */
    private static TextToSpeech mTextToSpeech;

    private TextView mTitleView;
    private Button dragButton;
    /**
     * True once startedAtTime is taken for the current peg; a missed drop leaves it true, so a
     * retry's time still counts from the first attempt, while a recorded peg resets it.
     */
    private boolean dragActionStarted = false;
    /**
     * Times are epoch milliseconds; timeTaken ends up in seconds rounded to two decimals.
     */
    private double startedAtTime = 0, completedAtTime = 0, timeTaken;
    private boolean timerFlag = false;
    /**
     * Drops onto the target within the current stage, reset to zero when a stage ends.
     */
    private int successfulDrops = 0;
    private boolean isPaused = false;

    private String id_2;
    /**
     * Set by ACTION_DROP and cleared by postDragEnded, so it stays true only between a drop and
     * the end of that drag.
     */
    private boolean pegDropedAtTarget = false;

    private Animation blinkAnimation;
    private View fragmentView;
    private LinearLayout draggableLayout;
    private Button holeButton;
    CountDownTimer countDownTimer, mCountDownTimer;
    View lineView;
    boolean bothFingersPressed = false;

    RelativeLayout parentLayout, containerLayout;
    boolean isPutPegTest = true;
    boolean isLeftToRgt = false;
    ProgressBar progressBar;
    int duration;
    String hand;
    JSONArray handArrayReadings;
    JSONObject handObject;
    JSONObject results;
    JSONObject samplePegObject;
    /**
     * Builds the "sample1", "sample2", ... keys within one stage; reset to zero when a stage ends.
     */
    int sampleNo = 0;
    int numberOfPegs;
    /**
     * Pixel distance between the two fingers when the drag started, stored with every sample.
     */
    double touchDist = 0;
    /**
     * When true, the countdown cancels itself at its next tick; each drag start clears it again.
     */
    private boolean stopcounter;

    public PegTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, which supplies the bundle; otherwise getArguments
        // returns null.
        fieldJson = (getArguments().getString("QuestionItem"));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param step         the question item JSON for this task.
     * @param textToSpeech the engine used to read out instructions.
     * @return A new instance of fragment PegTestFragment.
     */
    public static PegTestFragment newInstance(String step, TextToSpeech textToSpeech) {
        mTextToSpeech = textToSpeech;
        PegTestFragment fragment = new PegTestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("QuestionItem", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_peg_test, container, false);
        // getViews must run before setupTimeCounter because it parses the duration and calls
        // setUpLayout for stage 1.
        getViews(fragmentView);
        instructionSpeech();
        setupTimeCounter(duration);
        // Created after getViews, which is safe because setUpLayout never touches these
        // containers.
        samplePegObject = new JSONObject();
        handArrayReadings = new JSONArray();
        handObject = new JSONObject();
        return fragmentView;
    }

    /*
     * Get views
     * Create json from the data passed to load the Title and other settings
     * */
    public void getViews(View view) {
        dragButton = view.findViewById(R.id.drag_button);
        holeButton = view.findViewById(R.id.hole_button);
        mTitleView = view.findViewById(R.id.title_view_peg);
        progressBar = view.findViewById(R.id.peg_progress_bar);
        containerLayout = view.findViewById(R.id.container_layout);
        parentLayout = fragmentView.findViewById(R.id.parentLayout);
        lineView = view.findViewById(R.id.vertical_line);
        JSONObject title;
        try {
            title = new JSONObject(fieldJson);
            id_2 = title.optString("id");
            mTitleView.setText(title.getString("titleText"));
            // peg_time_limit is in seconds, defaulting to 5, giving 5000 ms; if parsing fails,
            // duration and numberOfPegs stay 0.
            duration = title.optInt("peg_time_limit", 5);
            duration = duration * 1000;
            numberOfPegs = title.optInt("no_of_pegs", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each recorded non-final peg adds 100, so with the default two pegs the maximum is 200.
        progressBar.setMax(numberOfPegs * 100);

        // First call, which makes layoutNumber 1 and hand "inDominant".
        setUpLayout(isPutPegTest, isLeftToRgt);

        final LinearLayout arrowLayout = view.findViewById(R.id.arrowContainer);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.blink);
        arrowLayout.startAnimation(blinkAnimation);
        draggableLayout = view.findViewById(R.id.draggable_layout);
        draggableLayout.setOnDragListener(this);

        dragButton.setOnTouchListener(this);

    }

    /*
     * Called from onCreateView to initialize timer
     * */
    public void setupTimeCounter(int durationRecd) {

        // Uses one-second ticks whose only job is to honour stopcounter. Each drag start calls
        // start() again, which restarts the countdown, so endTimer runs only when a full time
        // limit passes after the latest drag start.
        countDownTimer = new CountDownTimer(durationRecd, 1000) {
            public void onTick(long millisUntilFinished) {
                if (stopcounter) {
                    cancel();
                }

            }

            public void onFinish() {

                endTimer();
            }
        };
    }


    /*
     * Caller : onFinish of the countdowntimer
     * Calls the showResult() method
     * */
    private void endTimer() {
        // Same rounding as in postDragEnded: 3456 ms becomes 3.456 s, round(345.6) is 346, and 346
        // / 100 gives 3.46.
        completedAtTime = System.currentTimeMillis();
        timeTaken = completedAtTime - startedAtTime;
        timeTaken = timeTaken / 1000;
        timeTaken = Math.round(timeTaken * 100);
        timeTaken = timeTaken / 100;
        results = new JSONObject();
        sampleNo++;
        try {
            // A sample is kept only if a drop is pending, which postDragEnded normally clears
            // first.
            if (pegDropedAtTarget) {
                results.put("time", timeTaken);
                results.put("distance", touchDist);
                samplePegObject.put("sample" + sampleNo, results);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sampleNo = 0;
        // Stages 1 to 3 store the current stage's samples under its hand before moving on; stage 4
        // goes straight to showResult.
        if (layoutNumber < 4) {
            successfulDrops = 0;
            progressBar.setProgress(0);
            handArrayReadings.put(samplePegObject);
            try {
                handObject.put(hand, handArrayReadings);
                handArrayReadings = new JSONArray();
                samplePegObject = new JSONObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A timeout in stage 1 stores an empty entry under "outDominant" and sets layoutNumber
            // to 2, so the next block's setUpLayout(true, true) lands on stage 3, "inNonDominant",
            // and skips the line stage.
            if (layoutNumber == 1) {
                hand = "outDominant";
                handArrayReadings.put(samplePegObject);
                try {
                    handObject.put(hand, handArrayReadings);
                    handArrayReadings = new JSONArray();
                    samplePegObject = new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                layoutNumber = 2;
            }
            if (layoutNumber == 2) {

                setUpLayout(true, true);
            } else if (layoutNumber == 3) {
                hand = "outNonDominant";
                handArrayReadings.put(samplePegObject);
                try {
                    handObject.put(hand, handArrayReadings);
                    handArrayReadings = new JSONArray();
                    samplePegObject = new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showResult();
            }
        } else {
            showResult();
        }

        countDownTimer.cancel();
    }

    /**
     * Stage counter that each setUpLayout call increments: 1 inDominant hole, 2 outDominant line,
     * 3 inNonDominant hole, 4 outNonDominant line.
     */
    int layoutNumber = 0;

    /**
     * The two flags choose the target (hole or line) and the orientation, and the branch also sets
     * hand, which names the stage's key in the results.
     */
    public void setUpLayout(boolean isPutPegTest, boolean isLefToRight) {

        dragButton.setVisibility(View.VISIBLE);
        layoutNumber++;

        if (isPutPegTest && !isLefToRight) {

            holeButton.setVisibility(View.VISIBLE);
            // The dominant-hand hole stage is shown upside down with a 40 px top margin.
            parentLayout.setRotation(180.0f);
            hand = "inDominant";
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            params1.setMargins(0, 40, 0, 0);
            parentLayout.setLayoutParams(params1);
            mTitleView.setText(getResources().getString(R.string.put_hole_right));

        } else if (!isPutPegTest && isLefToRight) {

            holeButton.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            // A 360-degree rotation shows the layout upright, the same as 0.
            parentLayout.setRotation(360.0f);
            hand = "outDominant";
            mTitleView.setText(getResources().getString(R.string.put_line_right));

        } else if (isPutPegTest && isLefToRight) {

            holeButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            parentLayout.setRotation(360.0f);
            hand = "inNonDominant";
            mTitleView.setText(getResources().getString(R.string.put_hole_left));

        } else if (!isPutPegTest && !isLefToRight) {

            holeButton.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            parentLayout.setRotation(180.0f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            // -1 is RelativeLayout.TRUE, so this turns on centring in the parent.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            parentLayout.setLayoutParams(params);
            hand = "outNonDominant";
            mTitleView.setText(getResources().getString(R.string.put_line_left));
        }
        // Reads out the new stage's title.
        instructionSpeech();


    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        final int action = event.getAction();
        switch (action) {
            // DRAG_ENDED arrives after ACTION_DROP for the same drag, so postDragEnded sees the
            // drop count and flag already updated.
            case DragEvent.ACTION_DRAG_ENDED:
                postDragEnded();
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                // Starting Timer
                if (!dragActionStarted) {
                    dragActionStarted = true;
                    stopcounter = false;
                    countDownTimer.start();
                    startedAtTime = System.currentTimeMillis();
                } else {
                    stopcounter = false;
                    countDownTimer.start();

                }

                break;
            case DragEvent.ACTION_DROP:
                successfulDrops++;
                pegDropedAtTarget = true;
                break;
        }
        // Returning true keeps this layout receiving the rest of the drag's events, including the
        // drop.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // a second finger down starts the drag; the distance between both fingers is recorded
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

            progressBar.setVisibility(View.VISIBLE);
            touchDist = spacing(motionEvent);

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragButton);
            // The drag shadow is drawn from dragButton, and the touched view is hidden until
            // postDragEnded or setUpLayout shows dragButton again.
            view.startDrag(data, shadowBuilder, null, 0);
            view.setVisibility(View.GONE);
            return true;
        } else {
            // Every other touch event is also consumed.
            return true;
        }
    }

    /**
     * Uses pointers 0 and 1, which exist because it is only called on a second finger down;
     * fingers at (0,0) and (30,40) give 50.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }


    public boolean postDragEnded() {

        // The drop that brings successfulDrops up to numberOfPegs falls to the else branch, so a
        // stage's last peg is recorded there and never adds progress.
        if (successfulDrops < numberOfPegs) {

            if (pegDropedAtTarget) {
                progressBar.setProgress(progressBar.getProgress() + 100);
                completedAtTime = System.currentTimeMillis();
                timeTaken = completedAtTime - startedAtTime;
                timeTaken = timeTaken / 1000;
                timeTaken = Math.round(timeTaken * 100);
                timeTaken = timeTaken / 100;
                pegDropedAtTarget = false;
                results = new JSONObject();
                dragActionStarted = false;
                sampleNo++;
                try {
                    results.put("time", timeTaken);
                    results.put("distance", touchDist);
                    samplePegObject.put("sample" + sampleNo, results);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows the peg again half a second after a success.
                mCountDownTimer = new CountDownTimer(500, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (successfulDrops == numberOfPegs) {
                            countDownTimer.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dragButton.setVisibility(View.VISIBLE);

                    }
                };

                Toast.makeText(getActivity(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                mCountDownTimer.start();
            } else {
                dragButton.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The final peg of a stage is recorded without checking pegDropedAtTarget.
            completedAtTime = System.currentTimeMillis();
            timeTaken = completedAtTime - startedAtTime;
            timeTaken = timeTaken / 1000;
            timeTaken = Math.round(timeTaken * 100);
            timeTaken = timeTaken / 100;
            pegDropedAtTarget = false;
            results = new JSONObject();
            dragActionStarted = false;
            sampleNo++;
            try {
                results.put("time", timeTaken);
                results.put("distance", touchDist);
                samplePegObject.put("sample" + sampleNo, results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sampleNo = 0;
            if (layoutNumber < 4) {
                successfulDrops = 0;
                progressBar.setProgress(0);
                handArrayReadings.put(samplePegObject);
                try {
                    handObject.put(hand, handArrayReadings);
                    handArrayReadings = new JSONArray();
                    samplePegObject = new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (layoutNumber == 1) {
                    // Stages 1 and 3 cancel the countdown at once, while stage 2 sets stopcounter
                    // so the running countdown cancels on its next tick.
                    countDownTimer.cancel();
                    setUpLayout(false, true);
                } else if (layoutNumber == 2) {
                    stopcounter = true;
                    setUpLayout(true, true);
                } else if (layoutNumber == 3) {
                    countDownTimer.cancel();
                    setUpLayout(false, false);

                }
            } else {
                // In stage 4, the samples still held in samplePegObject are stored by showResult.
                showResult();
            }
        }
        return true;
    }

    private void showResult() {

        // Produces {"value":[handObject],"type":"str"}, where handObject maps each stage key to an
        // array holding one object of "sampleN": {time, distance} entries.
        countDownTimer.cancel();
        JSONObject jsonResultObj = new JSONObject();
        JSONArray jsonResultarray = new JSONArray();
        // Stores the current stage's pending samples, the "outNonDominant" ones when reached from
        // a completed stage 4.
        handArrayReadings.put(samplePegObject);
        try {

            handObject.put(hand, handArrayReadings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonResultarray.put(handObject);
            jsonResultObj.put("value",jsonResultarray);
            jsonResultObj.put("type","str");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("ResearchDroid", "peg result: " + jsonResultObj);
        // Hands the result over under the question id parsed in getViews.
        listener.onNextClick(id_2, String.valueOf(jsonResultObj));
    }


    /*
     * Read out the title */
    public void instructionSpeech() {
        String text = mTitleView.getText().toString();
        if (mTextToSpeech != null) {
            // QUEUE_FLUSH drops any speech still queued, so only the latest title is heard.
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * Cancel the active countdown timer*/
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling keeps endTimer from running after the fragment stops.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
