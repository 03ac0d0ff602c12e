/*
 * Runs a three-phase timed walk: walk out, turn around, then walk back. Each phase ends when its
 * countdown expires or the done button is tapped, and both routes reach checkCompletion(). That
 * method records the phase duration in whole seconds, speaks the next instruction and starts the
 * next countdown. After the last phase it reports a JSON result to the host activity. Step-counter
 * events only update a step tally and a distance estimate. Lifecycle callbacks pause sensing and
 * countdowns, and later resume them.
 */
package com.teltevia.android.researchdroid.ActiveTasks.TimedWalk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedWalkFragment extends Fragment implements SensorEventListener, View.OnClickListener {

    TextView timer;

    private Sensor mStepCounterSensor;
    private SensorManager sensorManager;

    private long startingTime;

    private int distance;
    private int timeLimit;
    private long runTime;
    long endTime;
    ImageView imageView;

    LinearLayout animateLayout;

    /**
     * stepNo counts sensor events since the phase started, not the sensor's cumulative value.
     * distanceCovered is derived from it and lastStep keeps the latest raw reading.
     */
    float stepNo = 0;
    float distanceCovered = 0;
    float lastStep = 0;

    Button walkDone;

    private long timedWalkResult;

    /**
     * One duration object per phase. Each is built only when its phase completes, so returnWalk
     * being non-null marks the whole walk as finished.
     */
    JSONObject forwardWalk;
    JSONObject returnWalk;
    JSONObject turnaroundWalk;

    private String questionId;
    private String titleText;
    /**
     * Together these two flags select the phase: forward (true, false), turnaround (true, true),
     * return (false, either).
     */
    private boolean isMovingForward = true;
    private boolean turnAround = false;

    private Animation blinkAnimation;
    private TextView guideLine;


    /**
     * While true, a running countdown cancels itself on its next tick and skips onFinish(), so it
     * never completes a phase.
     */
    private boolean stopcounter;
    private CountDownTimer walkTimer;
    String fieldJson;
    ActiveTaskListener listener;
    /**
     * Static, so the engine passed to the latest newInstance() call is shared by every instance of
     * this fragment.
     */
    private static TextToSpeech mTextToSpeech;
    boolean isPaused = false;

    public TimedWalkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimedWalkFragment.
     */
    public static TimedWalkFragment newInstance(String questionItem, TextToSpeech tts) {
        TimedWalkFragment timedWalkFragment = new TimedWalkFragment();
        mTextToSpeech = tts;
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        timedWalkFragment.setArguments(args);
        return timedWalkFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldJson = getArguments().getString("QuestionItem");
        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            titleText = jsonObject.optString("title");
            questionId = jsonObject.optString("id");
            distance = jsonObject.optInt("distance", 109);
            // The limit is given in seconds and kept in milliseconds; the default 10 becomes 10000
            // ms per phase. If parsing fails, distance and timeLimit stay 0.
            timeLimit = jsonObject.optInt("time_limit", 10) * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_timed_walk, container, false);
        // Keeps the display awake for the walk; onDestroyView() clears this flag again. The volume
        // keys then adjust the stream the spoken instructions use.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getViews(rootView);

        return rootView;
    }

    /**
     * Initializes the views
     */
    public void getViews(View rootView) {
        guideLine = rootView.findViewById(R.id.guideline);
        timer = rootView.findViewById(R.id.timer);
        imageView = rootView.findViewById(R.id.timed_image);
        // guideLine must already be found, because the instruction is written into it. This call
        // also starts the first phase countdown, before the sensor is looked up.
        instructionSpeech();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mStepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        animateLayout = rootView.findViewById(R.id.animateContainer);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.blink);
        animateLayout.startAnimation(blinkAnimation);
        walkDone = rootView.findViewById(R.id.walk_done);
        walkDone.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // The parent activity receives the task result
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER)
            calculateSteps(sensorEvent);

    }

    /**
     * Shows and speaks the walking instruction and starts the first timer
     */
    public void instructionSpeech() {
        // Builds the text from two resources and drops the word "steps" from the second. For
        // example, with the default distance 109 the number 109 followed by " m " sits between
        // them.
        guideLine.setText(getResources().getString(R.string.walk_upto) + " " + distance + " m "
                + getResources().getString(R.string.straight_steps).replace("steps", ""));
        if (mTextToSpeech != null) {
            mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        }
        setTimer(timeLimit, 1000);
    }

    /**
     * Method to register Step Counter Sensor
     */
    public void registerListener() {
        // Each phase duration is measured from this time. Since onResume() calls this, resuming
        // restarts the clock for the current phase.
        startingTime = System.currentTimeMillis();
        sensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.i("ResearchDroid", "start time: " + startingTime);
    }

    /**
     * Method to unregister Step Counter Sensor
     */
    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Calculation of steps depending on the sensors
     */
    public void calculateSteps(SensorEvent sensorEvent) {
        float step = sensorEvent.values[0];
        Log.i("ResearchDroid", "steps" + step);
        // Every event adds exactly one step, whatever the sensor reports. Three events give stepNo
        // 3, however far the cumulative counter moved.
        stepNo = stepNo + 1;
        distanceCovered = getDistanceRun((long) stepNo);
        lastStep = step;
        Log.i("ResearchDroid", "distance" + distanceCovered);
    }

    public void checkCompletion() {
        // Clears a stop set by onClick(), so the countdown started below for the next phase is
        // allowed to finish.
        stopcounter = false;

        endTime = System.currentTimeMillis();
        // Phase dispatch: forward moves to turnaround, turnaround moves to return, and return
        // builds and reports the result.
        if (isMovingForward) {
            if (!turnAround) {
                guideLine.setText(getResources().getString(R.string.turn_around).replace(", and walk back to where you started.", ""));
                imageView.setVisibility(View.INVISIBLE);
                if (mTextToSpeech != null) {
                    mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
                forwardWalk = new JSONObject();
                try {
                    // Integer division truncates to whole seconds: 12700 ms elapsed is stored as
                    // the string "12".
                    forwardWalk.put("duration", String.valueOf((endTime - startingTime) / 1000));
                    timedWalkResult = (endTime - startingTime) / 1000;
                    stepNo = 0;
                    startingTime = System.currentTimeMillis();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                turnAround = true;
                setTimer(timeLimit, 1000);
            } else {
                turnaroundWalk = new JSONObject();
                try {
                    turnaroundWalk.put("duration", String.valueOf((endTime - startingTime) / 1000));
                    timedWalkResult = timedWalkResult + (endTime - startingTime) / 1000;
                    stepNo = 0;
                    startingTime = System.currentTimeMillis();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                guideLine.setText(getResources().getString(R.string.walk_back));
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.timed3);
                if (mTextToSpeech != null) {
                    mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
                isMovingForward = false;
                setTimer(timeLimit, 1000);
            }
        } else {
            // The walk is over, so step events stop here before the result is built.
            unregisterListener();
            returnWalk = new JSONObject();
            try {
                returnWalk.put("duration", String.valueOf((endTime - startingTime) / 1000));
                timedWalkResult = timedWalkResult + (endTime - startingTime) / 1000;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject mainJson = new JSONObject();
            JSONObject items = new JSONObject();
            JSONObject valueType = new JSONObject();
            JSONObject itemContent = new JSONObject();
            try {
                // Phase names map to keys as follows: the forward walk is trial1, the walk back is
                // trial2 and the middle phase is turn.around.
                items.put("timed.walk.trial1", forwardWalk);
                items.put("timed.walk.trial2", returnWalk);
                items.put("timed.walk.turn.around", turnaroundWalk);
                valueType.put("value", items);
                valueType.put("type", "str");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("ResearchDroid", "distance covered: " + valueType);
            // The value object is sent as a string, shaped as a value holding the three phase
            // objects plus a type of "str".
            listener.onNextClick(questionId, String.valueOf(valueType));
        }
    }

    public void setTimer(long timeLimit, long interval) {
        // Replaces the walkTimer reference without cancelling the previous countdown. Callers that
        // might still have one running cancel it first.
        walkTimer = new CountDownTimer(timeLimit, interval) {

            public void onTick(long millisUntilFinished) {
                // The stop flag is polled once per interval, so a stopped countdown can run up to
                // one more second before it cancels.
                if (stopcounter)
                    this.cancel();
            }

            public void onFinish() {
                if (!stopcounter)
                    checkCompletion();
            }

        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here also resets startingTime, as noted in registerListener().
        registerListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Step events stop while the fragment is not in the foreground, and the countdown is not
        // paused here.
        unregisterListener();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.walk_done) {
            // With the flag set, a countdown that is not cancelled in time cannot also call
            // checkCompletion() for this phase. checkCompletion() then clears the flag for the
            // next phase.
            stopcounter = true;
            // the running phase timer must not complete this phase a second time
            if (walkTimer != null)
                walkTimer.cancel();
            checkCompletion();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTextToSpeech != null) {
            // Cuts off any instruction still being spoken.
            mTextToSpeech.stop();
        }
        unregisterListener();
        // Stops the current phase countdown. onStart() restarts it with this flag as the signal.
        stopcounter = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the current phase timer that onStop halted, unless the walk has finished.
        if (stopcounter && returnWalk == null) {
            if (walkTimer != null)
                walkTimer.cancel();
            stopcounter = false;
            // The restarted phase gets the full timeLimit again, not the time that was left. On
            // the first start stopcounter is false, so no second countdown is created.
            setTimer(timeLimit, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public float getDistanceRun(long steps) {
        // Assumes a 78 cm step. For example, 100 steps give 7800 / 100000 = 0.078, then 0.078 ×
        // 1.09 × 1000 returns about 85.02.
        float distance = (float) (steps * 78) / (float) 100000; // step length is 78 cm and 100000 cm = 1 km
        return distance * 1.09f * 1000; //return distance in meter
    }
}
