/*
 * Runs a timed finger-tapping test. The first tap on either button starts a countdown of the
 * configured length. Each tap raises a visible counter and adds the gap since the previous tap to
 * a running total. When the countdown ends, the tap count is sent as {"type":"int","value":n} with
 * the question id to the hosting activity's ActiveTaskListener. A progress bar animation is
 * restarted on every timer tick; pausing saves the bar position and remaining time, and resuming
 * rebuilds the countdown from them.
 */
package com.teltevia.android.researchdroid.ActiveTasks.FingerTapping;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom Fragment.
 * Use the {@link FragmentFingerTapping#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentFingerTapping extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity must implement ActiveTaskListener, or the cast in onAttach throws
     * ClassCastException.
     */
    ActiveTaskListener listener;
    String fieldJson;
    private String titleText;
    private String questionId;
    TextView title;
    CountDownTimer countDownTimer;
    Button leftTapButton, rightTapButton;
    TextView skipOption, countView;
    /**
     * Guards startTapping so that only the first tap starts the countdown, hides the skip option
     * and stamps the start time.
     */
    boolean counterStarted = false;
    int tapCount = 0;
    int progress = 100;
    long initialtime = 0;
    /**
     * temp holds the time of the previous tap and total sums the gaps between taps in
     * milliseconds; average is filled from them when the countdown ends.
     */
    long currentTime = 0, total = 0, diff = 0, temp=0, average=0;
    ProgressBar progressBar;
    int duration = 0;
    ObjectAnimator progressAnimator;
    /**
     * Remaining time reported by the most recent tick; startAnimation restarts the countdown from
     * it, so up to about one tick interval can be counted again after a pause.
     */
    long milliLeft;
    String language = Locale.getDefault().getLanguage(); // This is system language.
    boolean isPaused = false;
    /**
     * Holds the progress bar's value at the moment of pausing, not a time.
     */
    int currentDuration;
    /**
     * Set when the countdown finishes so that onResume does not start a new countdown after the
     * result was sent.
     */
    boolean finished = false;

    public FragmentFingerTapping() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentFingerTapping.
     */
    public static FragmentFingerTapping newInstance(String questionItem) {
        FragmentFingerTapping fragment = new FragmentFingerTapping();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on newInstance having stored the arguments; a fragment made with the bare
        // constructor has none here.
        fieldJson = getArguments().getString("QuestionItem");

        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            titleText = ChangeLanguage.setTextLanguage(jsonObject,"title",language);
            questionId = jsonObject.optString("id");
            // Seconds from the question JSON, 5 when absent; e.g. "duration": 20 becomes 20000 ms
            // below. If the JSON fails to parse, duration stays 0.
            duration = jsonObject.optInt("duration", 5); //these are in seconds
            duration = duration * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finger_tapping, container, false);
        // Only builds the timer; it is started by the first tap, and onTick reads progressBar,
        // which getViews sets right after.
        setCounter(duration);
        getViews(view);
        return view;
    }

    public void setCounter(long duration){

        countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                milliLeft = millisUntilFinished;
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                if (!isPaused) {
                    // Animates from the bar's current value toward 700 over the full configured
                    // duration, not the remaining time; because every tick cancels and replaces
                    // the animator, the bar keeps moving from wherever it reached.
                    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 700);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                } else{
                    // Right after a resume, the animation starts from the saved value, and the
                    // flag is cleared so later ticks use the live bar value again.
                    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", currentDuration, 700);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    isPaused = false;
                }
                progressAnimator.setDuration(FragmentFingerTapping.this.duration);
                Log.i("ResearchDroid", "duration: "+milliLeft);
                progressAnimator.start();
            }

            @Override
            public void onFinish() {
                finished = true;
                // The tap count is read back from the counter text, which startTapping keeps equal
                // to tapCount.
                long taps = Long.valueOf(String.valueOf(countView.getText()));
                try {
                    // The countdown is only started by a tap, so taps is at least 1 here; the
                    // catch covers division by zero.
                    average = total / taps;
                } catch(ArithmeticException e){
                    e.printStackTrace();
                }
                progressBar.setProgress(progress);
                JSONObject ans = new JSONObject();
                try {
                    ans.put("type", "int");
                    ans.put("value", taps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Hands the question id and the serialized answer to the host.
                listener.onNextClick(questionId, String.valueOf(ans));
            }
        };
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.push_button1:
            case R.id.push_button2:
                startTapping();
                break;
            case R.id.skip:
                // Skipping sends nulls instead of an answer; the skip option is hidden once
                // tapping has begun.
                listener.onNextClick(null,null);
                break;
        }

    }

    public void getViews(View view) {
        title = (TextView) view.findViewById(R.id.title_tap_frag);
        title.setText(titleText);

        leftTapButton = (Button) view.findViewById(R.id.push_button1);
        leftTapButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_tap_frag);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);

        rightTapButton = (Button) view.findViewById(R.id.push_button2);
        rightTapButton.setOnClickListener(this);

        skipOption = (TextView) view.findViewById(R.id.skip);
        skipOption.setOnClickListener(this);

        countView = (TextView) view.findViewById(R.id.tap_count);
    }

    public void startTapping(){

        if (!counterStarted) {
            countDownTimer.start();
            skipOption.setVisibility(View.INVISIBLE);
            counterStarted = true;
            initialtime = System.currentTimeMillis();
            temp = initialtime;
        }
        tapCount++;
        countView.setText(String.valueOf(tapCount));
        // temp is set on the first tap, so every tap passes here; the first gap is about 0.
        // Example: taps at t, t+300 and t+750 give total 0+300+450 = 750.
        if(temp!=0) {
            currentTime = System.currentTimeMillis();
            diff = currentTime - temp ;
            Log.i("ResearchDroid", "diff: "+String.valueOf(diff));
            total = total + diff;
            temp = currentTime;
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Also runs after onPause, so the timer is cancelled again and currentDuration is re-read
        // from the bar.
        stopAnimation();
    }

    @Override
    public void onResume() {

        // The timer is rebuilt only if tapping had begun before the pause and the test has not finished.
        if (isPaused && counterStarted && !finished) {
            startAnimation();
        }
        // Restores the counter text when the fragment becomes visible again.
        countView.setText(String.valueOf(tapCount));
        super.onResume();
    }

    public void stopAnimation() {
        countDownTimer.cancel();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Saved so that startAnimation and the first tick after resuming can continue from this
        // position.
        currentDuration = progressBar.getProgress();
    }

    public void startAnimation() {
        progressBar.setProgress(currentDuration);
        // A new CountDownTimer is needed because the cancelled one would restart from the full
        // length.
        setCounter(milliLeft);
        countDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
        // Set after stopping, so the next onResume restarts the timer and the next tick restores
        // the saved bar position.
        isPaused = true;
    }

}
