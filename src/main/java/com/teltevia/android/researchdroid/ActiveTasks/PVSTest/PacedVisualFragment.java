/*
 * Runs a paced addition test. Every stimulus_duration seconds a digit from 2 to 8 is shown, spoken
 * or both, and the user taps the button labelled with the sum of the two latest digits. onCreate
 * reads the timing and mode from the JSON argument. onCreateView wires fifteen answer buttons and
 * starts a CountDownTimer over the whole test together with a Handler runnable that posts each new
 * digit. onClick scores taps against the shared sum field, and when the timer ends, the count of
 * correct taps goes to the activity's ActiveTaskListener. onPause stops both timers and onResume
 * restarts them for the time left.
 */
package com.teltevia.android.researchdroid.ActiveTasks.PVSTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PacedVisualFragment extends Fragment implements View.OnClickListener{
    private String fieldJson;
    private String taskId;
    private static TextToSpeech mTextToSpeech;
    private ActiveTaskListener listener;
    private TextView randomNumberDisplay,randomNumberLabel;
    private ProgressBar randomNumberProgress;
    private LinearLayout resultLayout;
    /**
     * firstNumber holds the previous digit and secondNumber the latest one.
     */
    private int secondNumber,firstNumber;
    /**
     * Total of the two latest digits, which is the correct answer for the current step; it is 0
     * before the first step.
     */
    private int sum = 0;
    /**
     * Steps posted so far. It is not reset on resume, so a restarted run continues the same count.
     */
    private int numberCount=0;
    private Button[] buttons;
    private Runnable runnable;
    private View rootView;
    private CountDownTimer numberCounter;
    String presentationMode;
    int seriesLength;
    /**
     * Seconds between digits; it defaults to 5.
     */
    int stimulus_duration;
    /**
     * Total test length in milliseconds, which is also the length of the countdown.
     */
    int duration;
    final Handler handler=new Handler();
    private Boolean isText=false;
    private Boolean isAudio=false;
    private int successNoOfAttempts=0;
    /**
     * Milliseconds left at the last timer tick; after a pause this becomes the length of the
     * restarted timer.
     */
    long milliLeft;
    private Boolean isPaused =false;

    public PacedVisualFragment() {
    }

    public static PacedVisualFragment newInstance(String fieldJson, TextToSpeech mTextToSpeech) {
        PacedVisualFragment.mTextToSpeech = mTextToSpeech;
        PacedVisualFragment pacedVisualFragment = new PacedVisualFragment();
        Bundle args = new Bundle();
        args.putString("QuestionItem", fieldJson);
        pacedVisualFragment.setArguments(args);
        return pacedVisualFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fieldJson = this.getArguments().getString("QuestionItem");
        try {
            JSONObject field = new JSONObject(this.fieldJson);
            this.taskId = field.optString("id");
            stimulus_duration=field.optInt("stimulus_duration",5);
            presentationMode=field.optString("presentation_mode", "visual");
            seriesLength=field.optInt("series_length",5);
        // One is added so the countdown covers the first digit plus series_length steps. With the
        // defaults of 5 and 5, seriesLength becomes 6 and duration becomes 6 * 5 * 1000 = 30000
        // ms.
        seriesLength=seriesLength+1;
            duration=seriesLength*stimulus_duration*1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paced_visual, container, false);
        getViews(rootView);
        setPresentationMode();
        setButtonIDs();
        // The hardware volume keys adjust STREAM_MUSIC while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        startGeneratingNumber(duration);
        return rootView;
    }

    public void getViews(View view) {
        resultLayout = view.findViewById(R.id.result_layout);
        randomNumberProgress = view.findViewById(R.id.random_number_progress);
        // Each step adds 100: with seriesLength 6 the maximum is 600, and the five steps reach
        // 500.
        randomNumberProgress.setMax(100*seriesLength);
        randomNumberDisplay = view.findViewById(R.id.random_number);
        randomNumberLabel = view.findViewById(R.id.random_number_label);
        randomNumberProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.pvst_buttonColor), PorterDuff.Mode.SRC_IN);
    }

    public void setPresentationMode() {
        // A mode other than these three sets neither flag, so digits are neither shown nor spoken.
        switch (presentationMode){
            case "audio": isAudio=true;
                break;
            case "visual":isText=true;
                break;
            case "both":isAudio=true;
                isText=true;
                break;
        }
    }
    public void setButtonIDs() {
        // Buttons are looked up by the resource names button1 to button15. All start disabled and
        // grey until the first step enables them.
        buttons=new Button[15];
        for(int i = 0 ; i<buttons.length; i++){
            String buttonID = "button";
            buttonID=buttonID+(i+1);
            int resID = getResources().getIdentifier(buttonID, "id", getActivity().getPackageName());
            buttons[i] = rootView.findViewById(resID);
            buttons[i].setOnClickListener(this);
            buttons[i].setTextColor(Color.GRAY);
            buttons[i].setBackgroundResource(R.drawable.button_not_enabled);
            buttons[i].setEnabled(false);
        }
    }
    public void generateRandomNumber(){

        runnable = new Runnable() {
            @Override
            public void run() {
                randomNumberProgress.setProgress(randomNumberProgress.getProgress()+100);
                // Re-enabling every button also restores any button tapped during the previous
                // step.
                refreshButtons();
                randomNumberLabel.setText(getResources().getString(R.string.add_digit));
                resultLayout.setVisibility(View.VISIBLE);
                secondNumber=randInt(2,8);
                // The sum chains the digits: after 3 then 7 the answer is 10, and 7 becomes the
                // first number for the next step.
                sum = firstNumber+secondNumber;
                firstNumber = secondNumber;
                if(isText)
                randomNumberDisplay.setText(String.valueOf(secondNumber));
                if(isAudio && mTextToSpeech != null)
                mTextToSpeech.speak(String.valueOf(secondNumber), TextToSpeech.QUEUE_FLUSH, null);
                // The check comes before the increment, so the runnable runs seriesLength - 1
                // times, for counts 0 to seriesLength - 2; the last sum keeps a full step before
                // the countdown ends.
                if(numberCount+2<seriesLength)
                    handler.postDelayed(this, (stimulus_duration*1000));
                Log.i("ResearchDroid","count: "+String.valueOf(numberCount));
                numberCount=numberCount+1;
            }
        };
        // The first step waits a full interval. With stimulus_duration 5 and seriesLength 6, steps
        // fire at 5, 10, 15, 20 and 25 seconds, and the countdown ends at 30.
        handler.postDelayed(runnable,(stimulus_duration*1000));
    }
    public void startNumberProgress(long millis) {
        // The one-second ticks only record the time left for a later resume; they don't drive the
        // steps.
        numberCounter = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                milliLeft=millisUntilFinished;
            }
            public void onFinish() {
                    JSONObject result = new JSONObject();
                    try {
                        JSONObject value = new JSONObject();
                        value.put("correct_answers", successNoOfAttempts);
                        result.put("value", value);
                        result.put("type", "str");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A timer cancelled in onPause never reaches this, so the score is sent only
                    // once a countdown has run to its end.
                    listener.onNextClick(taskId, String.valueOf(result));
            }
        }.start();
    }
    public void refreshButtons(){
        for(int i=0;i<buttons.length;i++){
            buttons[i].setEnabled(true);
            buttons[i].setBackgroundResource(R.drawable.button_drawable);
            // These styles undo the clicked or disabled look that onClick and setButtonIDs set.
            buttons[i].setTextColor(getResources().getColor(R.color.colorAccent) );
        }
    }
    public static int randInt(int min, int max) {
        Random rand = new Random();
        // nextInt(max - min + 1) returns 0 to max - min, so with 2 and 8 the result lies in 2 to 8
        // inclusive, and each sum falls between 4 and 16.
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        while(i< buttons.length){
            if(buttons[i].getId() == view.getId())
                break;
            i++;
        }
        // no matching button falls back to the first one
        if(i >= buttons.length)
            i = 0;
        buttons[i].setBackgroundResource(R.drawable.button_clicked);
        buttons[i].setTextColor(Color.WHITE);
        // A tapped button is disabled until the next step, so repeated taps on the matching label
        // within one step count once.
        buttons[i].setEnabled(false);
        // Button labels come from the layout, and a tap counts as correct only when its text
        // equals the current sum written as digits.
        if(buttons[i].getText().equals(String.valueOf(sum))){
            Toast.makeText(getActivity(), "correct ", Toast.LENGTH_SHORT).show();
            successNoOfAttempts++;
        }
        else{
            Toast.makeText(getActivity(), "incorrect ", Toast.LENGTH_SHORT).show();
        }
    }
    public void startGeneratingNumber(long millis) {
        // Each call picks a new first digit, so after a resume the next sum builds on this digit
        // rather than on the one shown before the pause.
        firstNumber = randInt(2,8);
        if(isText)
        randomNumberDisplay.setText(String.valueOf(firstNumber));
        if(isAudio && mTextToSpeech != null)
        mTextToSpeech.speak(String.valueOf(firstNumber), TextToSpeech.QUEUE_FLUSH, null);
        // Both timers start together: the countdown decides when the test ends, and the runnable
        // only paces the steps.
        startNumberProgress(millis);
        generateRandomNumber();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.listener = (ActiveTaskListener) context;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        isPaused=true;
        if(numberCounter!=null) {
            numberCounter.cancel();
        }
        // Dropping the pending post of the current runnable stops any step from firing while the
        // fragment is paused.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onResume() {
        super.onResume();
        // isPaused stops the first onResume from starting a second run, since onCreateView has
        // already started one.
        if(isPaused){
            startGeneratingNumber(milliLeft);
        }
    }
}
