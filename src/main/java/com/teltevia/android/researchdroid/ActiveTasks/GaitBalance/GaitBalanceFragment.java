/*
 * Runs a walk, turn and rest gait test: the user walks a set number of steps out, turns and walks
 * back, then stands still for a rest period, and each phase is shown on screen and spoken through
 * the shared text-to-speech engine. Step-counter events advance the walk. Accelerometer events are
 * sampled about once per second into JSON arrays, together with a low-pass gravity estimate. Each
 * walk phase ends when the step target is reached or its 15-second timer finishes, whichever comes
 * first, and checkCompletion stores that phase's data and starts the next phase. When the rest
 * timer finishes, both walk records are combined and passed to the host's ActiveTaskListener under
 * the item id.
 */
package com.teltevia.android.researchdroid.ActiveTasks.GaitBalance;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phases are tracked by two flags: isMovingForward true is the outbound walk, false with
 * isTurnAround false is the return walk, and isTurnAround true is the rest. The single timer in
 * excerciseTimer handles the time limit for all three.
 */
public class GaitBalanceFragment extends Fragment implements SensorEventListener {
    /**
     * Static, so every instance shares the engine last passed to newInstance; it may be null, and
     * each speak call checks for that.
     */
    private static TextToSpeech mTextToSpeech;
    private TextView guideLine;
    TextView timer;
    String fieldJson;
    private String titleText;
    private int step_count;
    /**
     * Rest length in seconds; multiplied by 1000 when the rest timer starts.
     */
    int restDuration;
    private SensorManager sensorManager;
    Sensor accel;
    /**
     * Samples for the current walk phase only; both arrays are replaced with new ones when the
     * outbound walk ends.
     */
    JSONArray accelerometerReadings,deviceMotionReadings;
    JSONObject singleAccelReading,rotationRate,gravity,magneticField,singleDeviceReading;
    private Animation blinkAnimation;
    LinearLayout animateLayout;
    JSONArray pedometerArray;
    JSONObject pedometerReading;
    private CountDownTimer excerciseTimer;
    /**
     * Time left on the running timer as of its last tick; onResume restarts the timer from it, and
     * 0 means there is nothing to resume.
     */
    private long remainingMillis;

    /**
     * stepNo counts steps in the current walk direction; lastStep is the last raw counter total
     * seen.
     */
    float stepNo, lastStep;

    private long runTime,startingTime;
    /**
     * Wall-clock times that limit accelerometer sampling to one kept reading per second.
     */
    long starttime = 0L;
    long endTime = 0L;
    private boolean isMovingForward,isTurnAround, showTimer;
    private JSONObject returnWalkObject, forwardWalkObject,resultJsonObject;
    private String itemId;
    private Sensor mStepCounterSensor;
    /**
     * Each kept sample moves the gravity estimate 1 - alpha, or 20%, of the way toward the raw
     * reading.
     */
    final float alpha = 0.8f ;
    /**
     * Running gravity estimate; it is never reset, so it carries over from the outbound walk into
     * the return walk.
     */
    float[] gravityValues = new float[] {0,0,0};

    boolean isPaused, isRest;

     /**
      * Set in onAttach from the host activity; receives the final result string.
      */
     ActiveTaskListener listener;

//creates the fragment with the question item json as argument
    public static GaitBalanceFragment newInstance(String s, TextToSpeech textToSpeech) {
        // Stored statically before the fragment exists, so it replaces the engine for any instance
        // already on screen.
        mTextToSpeech = textToSpeech;
        GaitBalanceFragment fragment = new GaitBalanceFragment();
        Bundle args = new Bundle();
        // The raw question JSON travels in the arguments bundle under QuestionItem and is parsed
        // in onCreate.
        args.putString("QuestionItem", s);
        fragment.setArguments(args);
        return fragment;
    }

    public GaitBalanceFragment() {
        // Required empty public constructor
        stepNo = 0;
        lastStep = 0;
        isMovingForward = true;// used for checking whether the direction of walk
        isTurnAround = false; // checking turning around point
        showTimer = false; //whether to show timer or not
        isPaused = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments returns null.
        fieldJson = getArguments().getString("QuestionItem");

        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            titleText = jsonObject.optString("title");
            itemId = jsonObject.optString("id");
            // Missing keys give an empty string or the stated defaults. If the JSON cannot be
            // parsed, the catch leaves step_count and restDuration at 0, so the step guard never
            // passes and walks end only by timeout.
            step_count = jsonObject.optInt("no_of_steps", 20);

            restDuration = jsonObject.optInt("rest_time", 15);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_gait_balance, container, false);

        // Kept until onDestroyView clears it, so the display stays on for the whole test.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //initialising views
        getViews(v);

        // Shows and speaks the outbound instruction and starts the first 15-second timer; getViews
        // must run first because this writes to guideLine.
        instructionSpeech();
        // The hardware volume keys then control the media stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return v;
    }

    //initializing view
    public void getViews(View v)
    {
        guideLine = v.findViewById(R.id.guideline);
        timer = v.findViewById(R.id.timer);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mStepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        animateLayout = v.findViewById(R.id.animateContainer);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.blink);
        animateLayout.startAnimation(blinkAnimation);

        // Registering also resets startingTime and the sampling clock, so run time is measured
        // from this point.
        registerListener();

        // Sensor callbacks arrive on the main thread when no handler is given, so none can run
        // before these arrays exist.
        accelerometerReadings = new JSONArray();
        deviceMotionReadings = new JSONArray();
    }


    //attaching the active task listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException if the activity does not implement
            // ActiveTaskListener.
            listener = (ActiveTaskListener) ((Activity) context);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            calculateSteps(event);
        }
        else if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                singleAccelReading = new JSONObject();
                rotationRate = new JSONObject();
                gravity = new JSONObject();
                singleDeviceReading= new JSONObject();
                magneticField = new JSONObject();

            try {
                endTime = System.currentTimeMillis();
                // Kept samples are at least 1000 ms apart by wall clock. For example, with
                // starttime 5000, events at 5400 and 5900 are dropped, and one at 6010 is kept and
                // becomes the new starttime. The first event after registration is also held back
                // a full second.
                if ((endTime - starttime) >= 1000) { //Checks whether 1 second (or 1000 milliseconds) has passed

                    // event.timestamp comes from the sensor's own nanosecond clock, not the
                    // millisecond wall clock used by the gate.
                    singleAccelReading.put("timestamp", event.timestamp);
                    singleAccelReading.put("x", event.values[0]);
                    singleAccelReading.put("y", event.values[1]);
                    singleAccelReading.put("z", event.values[2]);

                    //isolate gravitational force
                    gravityValues[0] = alpha * gravityValues[0] + (1 - alpha) * event.values[0];
                    gravityValues[1] = alpha * gravityValues[1] + (1 - alpha) * event.values[1];
                    gravityValues[2] = alpha * gravityValues[2] + (1 - alpha) * event.values[2];

                    // The filter advances only on kept samples. With the estimate at 0 and a
                    // steady reading of 9.8, the first sample gives 0.2 × 9.8 = 1.96, and after
                    // ten samples it reaches about 8.75.
                    gravity.put("x", gravityValues[0]);
                    gravity.put("y", gravityValues[1]);
                    gravity.put("z", gravityValues[2]);

                    singleDeviceReading.put("gravity", gravity);
                    // magneticField is stored empty, because no magnetometer is read.
                    singleDeviceReading.put("magneticField", magneticField);

                    // The gate is reset only when a sample is kept, so dropped events do not push
                    // the next sample later.
                    starttime = endTime;

                    // The two arrays grow together, one entry each per kept sample.
                    deviceMotionReadings.put(singleDeviceReading);
                    accelerometerReadings.put(singleAccelReading);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    //instruction for starting the task, speaking the instruction
    public void instructionSpeech()
    {
        guideLine.setText(getResources().getString(R.string.walk_upto)+" "+ step_count +" "+getResources().getString(R.string.straight_steps));
        if (mTextToSpeech != null) {
            mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        }

        setTimer(15000,1000);
    }


    public void registerListener() {
        accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);

        startingTime = System.currentTimeMillis();
        Log.i("ResearchDroid", "start time: "+ startingTime);
        starttime = System.currentTimeMillis(); //current time in milliseconds

    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    //calculating the steps
    public void calculateSteps(SensorEvent event)
    {
        // A raw running total from the step counter, not a per-event count.
        float getSteps = event.values[0];

        // TYPE_STEP_COUNTER reports a running total. The first event only seeds lastStep (0 means
        // unseeded), and each later event with a changed total adds the amount by which the
        // total rose.
        if(stepNo < step_count)
        {
            // For example, with step_count 20 and lastStep seeded at 1500, an event of 1512 gives
            // stepNo 12 and a later 1521 gives 21, which completes the phase. lastStep is not
            // reset between phases, so the return walk counts from the last total without seeding
            // again.
            if(lastStep != getSteps && lastStep != 0)
                stepNo += getSteps - lastStep;
            lastStep = getSteps;
            Log.i("ResearchDroid","step count: "+getSteps);

            // stepNo can rise by several at once, so reaching or passing step_count completes.
            if(stepNo >= step_count)
            {
                checkCompletion();
            }
        }
    }

    //checking the direction of walk
    public void checkCompletion()
    {
        // New objects on each call, so each phase's numberOfSteps sits in its own one-element
        // array.
        pedometerReading = new JSONObject();
        pedometerArray = new JSONArray();

        if(isMovingForward) //moving forward
        {
            // Reached on the outbound phase from either the step count or the timer, so stepNo may
            // be below or above step_count.
            guideLine.setText(getResources().getString(R.string.turn_around));
            if (mTextToSpeech != null) {
                mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
            isMovingForward = false;
            try {
                JSONArray jsonArray = new JSONArray();
                forwardWalkObject = new JSONObject();

                pedometerReading.put("numberOfSteps", stepNo);
                pedometerArray.put(pedometerReading);
                forwardWalkObject.put("Outbound Walking", pedometerArray);
                // Fresh reading arrays are started after this snapshot, so the return walk's
                // samples stay out of the outbound data.
                forwardWalkObject.put("Accelerometer",accelerometerReadings);
                forwardWalkObject.put("Device Motion",deviceMotionReadings);
                forwardWalkObject.put("Outbound Walking", pedometerArray);
                jsonArray.put(forwardWalkObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            accelerometerReadings = new JSONArray();
            deviceMotionReadings = new JSONArray();
            // Resetting stepNo to 0 reopens the guard in calculateSteps for the return walk.
            stepNo = 0;

            // A new 15-second limit, now for the return walk; setTimer cancels the outbound timer
            // first.
            setTimer(15000, 1000);
        }
        else //returning
        {
            try {
                JSONArray jsonArray = new JSONArray();
                returnWalkObject = new JSONObject();

                pedometerReading.put("numberOfSteps", stepNo);
                pedometerArray.put(pedometerReading);
                returnWalkObject.put("Return Walking", pedometerArray);
                returnWalkObject.put("Accelerometer",accelerometerReadings);
                returnWalkObject.put("Device Motion",deviceMotionReadings);
                jsonArray.put(returnWalkObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The blinking container stops and is hidden once walking is over.
            animateLayout.clearAnimation();
            animateLayout.setVisibility(View.GONE);

            // Measured from registerListener, so it includes the instruction period and any time
            // the fragment spent paused.
            runTime = System.currentTimeMillis() - startingTime;
            Log.i("ResearchDroid", "run time: "+ runTime);

            // For German the phrase ends with the verb stehen; other languages end with a period.
            // With restDuration 15 the sentence ends with 15 and the seconds label.
            if(Locale.getDefault().getLanguage().equals("de"))
                guideLine.setText(getResources().getString(R.string.stand_still)+" "+ convertSeconds(restDuration) +" stehen.");
            else
                guideLine.setText(getResources().getString(R.string.stand_still)+" "+ convertSeconds(restDuration) +".");

            if (mTextToSpeech != null) {
                mTextToSpeech.speak(guideLine.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }

            // Marks the rest phase: onFinish then reports the result, and onResume leaves the
            // sensors off.
            isTurnAround = true;

            // The sensors stay off from here on, because onResume registers them again only before
            // the rest.
            unregisterListener();
            showTimer = true;
            setTimer(restDuration*1000, 1000);
        }

    }


    //converting the given time in seconds into special format
    String convertSeconds(int getTotalSeconds)
    {
        // For example, 15 gives only the seconds part, 75 gives 1 min 15, and 65 gives 1 min 05,
        // each followed by the seconds label; a seconds value under 10 is zero-padded only when
        // minutes or hours are present.
        int hours = getTotalSeconds/(3600);
        int minutesDevide = getTotalSeconds % 3600;
        int minutes = minutesDevide / 60;
        int secondsDevide = getTotalSeconds % 60;
        int seconds = secondsDevide;
        String hourString = hours > 0 ? String.valueOf(hours) + " h": "";
        // When hours are present, minutes under 10 get a leading 0, and if seconds are also 0 the
        // min label is left off.
        String minuteString = minutes < 10 && minutes > 0 && hours > 0?"0":"";
        minuteString += minutes > 0 ? hours > 0 && seconds == 0 ? String.valueOf(minutes): String.valueOf(minutes)+ " min": "";
        String secondsZ = ((seconds >= 10) || ((hours == 0) && (minutes == 0)))? "":((hours > 0 || minutes > 0) ? "0":"");
        // Zero seconds are dropped when hours or minutes exist, but with all three at zero a 0 is
        // still written. The label is read through getContext, so the fragment must be attached.
        String secondString = (seconds == 0 && (hours > 0 || minutes > 0))? "":secondsZ + String.valueOf(seconds) + " " + getContext().getResources().getString(R.string.seconds);
        String hourSeparator = hours > 0 ? " ":"";
        String minuteSeparator = minutes > 0 ? " ":"";
        String completeTimeString = hourString + hourSeparator + minuteString + minuteSeparator + secondString;
        return completeTimeString;
    }


    // set timer for counting the duration
    public void setTimer(long milliSeconds,long tick)
    {
        // A phase ended by the step count leaves its timer running; it must not end the next one.
        if (excerciseTimer != null) excerciseTimer.cancel();
        // Set at once, so a pause before the first tick still resumes with the full duration.
        remainingMillis = milliSeconds;
        excerciseTimer = new CountDownTimer(milliSeconds, tick) {
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // Only the rest phase sets showTimer, so the walk timers run without being shown.
                if(showTimer) {
                    timer.setVisibility(View.VISIBLE);

                    // For example, 75000 ms left gives minutes 1, a remainder of 15000 and seconds
                    // 15, shown as 01:15.
                    int minutes = (int) (millisUntilFinished / (1000 * 60));
                    String min = String.format("%02d", minutes);
                    millisUntilFinished = millisUntilFinished % (1000 * 60);

                    int seconds = (int) (millisUntilFinished / 1000);
                    String sec = String.format("%02d", seconds);
                    timer.setText(min + ":" + sec);
                }
            }
            public void onFinish() {
                // Zeroed so that a resume after the timer has ended does not restart it.
                remainingMillis = 0;
                // Outbound timeout: the walk ends with however many steps were counted.
                if(isMovingForward) { //check if walk direction is changed
                    checkCompletion();
                }
                    else
                {
                       // A return-walk timeout leads to the rest phase in the same way the step
                       // count would.
                       if(!isTurnAround) {
                         checkCompletion();
                           showTimer = true;
                         }
                    else //when the resting time is completed, start for next active task
                    {
                        JSONObject valueJson = new JSONObject();
                        JSONObject typeJson = new JSONObject();
                        JSONObject jsonResultObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        try {
                            JSONObject restJsonObject = new JSONObject();


                                        // The rest entry is a fixed 0.
                                        restJsonObject.put("rest", 0);

                                        jsonResultObject.put("forwardWalk", forwardWalkObject);
                                        jsonResultObject.put("returnWalk", returnWalkObject);
                                        jsonResultObject.put("rest", restJsonObject);

                                        // value is a string: the result object's JSON text, then a
                                        // comma, then {"rest":0} again.
                                        valueJson.put("value",   jsonResultObject +","+ restJsonObject);
                                        valueJson.put("type", "str");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("ResearchDroid", "distance covered: "+ valueJson);
                        // The whole valueJson object is sent as a string, together with the item
                        // id read in onCreate.
                        listener.onNextClick(itemId, String.valueOf(valueJson));
                    }

                }
            }

        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a pause, so the first resume does not register the sensors again or
        // start a second timer.
        if (isPaused) {
            isPaused = false;
            // Sensors come back only before the rest, because the rest phase has already
            // unregistered them.
            if (!isTurnAround) {
                sensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
            }
            // Restarts from the last tick's value, so up to one tick may repeat: if a tick
            // reported 8000 ms left and the stop came 600 ms later, the timer restarts at 8000 ms.
            if (remainingMillis > 0) setTimer(remainingMillis, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only sets the flag; the timer, speech and sensors are stopped in onStop.
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Timer, speech and sensors are all stopped. onResume restarts the timer and, before the
        // rest phase, the sensors.
        if(excerciseTimer != null) {
            excerciseTimer.cancel();
        }
        if (mTextToSpeech != null) {
            // Cuts off any speech still playing on the shared engine.
            mTextToSpeech.stop();
        }
        unregisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the keep-screen-on flag that onCreateView set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
