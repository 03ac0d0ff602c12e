/*
 * Runs a two-phase walk-then-rest fitness test. During the walk, a countdown runs while
 * accelerometer events are sampled about once per second into JSON arrays. Every event is also fed
 * to a StepDetector, whose step callbacks update a step count and an on-screen distance. When the
 * walk countdown ends, the readings and pedometer totals are packed into one JSON object, the
 * sensor is released, and a spoken rest countdown starts. When the rest ends, the combined result
 * goes to the host's ActiveTaskListener. onStop cancels the timer and sensor; onResume restarts
 * them with the time left in the current phase.
 */
package com.teltevia.android.researchdroid.ActiveTasks.FitnessTest;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.sql.Timestamp;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessTestFragment extends Fragment implements SensorEventListener,
        StepListener {

    private ActiveTaskListener listener;
    /**
     * Static, so one TextToSpeech set by newInstance is shared by every instance; it may be null
     * and is checked before each use.
     */
    private static TextToSpeech mTextToSpeech;
    private TextView timer;
    View v;
    private String fieldJson;
    private String questionId;
    private TextView fitnessInstruction;
    private static final String TEXT_NUM_STEPS = "Distance (yd) ";
    private StepDetector simpleStepDetector;
    private int numSteps;
    private TextView  distanceCovered;
    private Sensor accel;
    CountDownTimer countDownTimer;
    /**
     * Updated on every tick so that onResume can restart the current phase with the time left.
     */
    private long remainingMillis;
    /**
     * Set by onStop when it cancels a running timer; onResume restarts the countdown only when
     * this is set.
     */
    private boolean timerStopped;
    private SensorManager sensorManager;
    /**
     * Weight kept from the previous gravity estimate in the low-pass filter of onSensorChanged.
     */
    final float alpha = 0.8f;
    boolean isRest;
    int walkDuration;
    int restDuration;
    double longitute;
    double altitude;
    double latitude;
    double accuracy;
    Timestamp startDate;
    Timestamp endDate;
    JSONArray accelerometerReadings;
    JSONArray deviceMotionReadings;
    JSONArray pedometerArray;
    JSONArray gpsArray;
    JSONObject singleAccelReading, pedometerReading, walkingJsonObject, gpsReading;
    JSONObject singleDeviceReading;
    JSONObject rotationRate;
    JSONObject gravity;
    JSONObject magneticField;
    /**
     * Gravity estimates carry over from one recorded reading to the next and start at zero.
     */
    float[] gravityValues = new float[] {0f,0f,0f};
    /**
     * True during the walk phase; decides what the countdown's onFinish does and whether onResume
     * re-registers the sensor.
     */
    boolean isWalking = true;
    /**
     * starttime is the time of the last recorded sample; onSensorChanged keeps at most one sample
     * per second.
     */
    long starttime = 0, endTime = 0;
    /**
     * Last rounded distance from getDistanceRun, written into the pedometer result.
     */
    private int saveDistance;
    ImageView walkingImage;

    public FitnessTestFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FitnessTestFragment.
     */
    public static FitnessTestFragment newInstance(String questionItem, TextToSpeech textToSpeech) {
        mTextToSpeech = textToSpeech;
        FitnessTestFragment fragment = new FitnessTestFragment();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldJson = getArguments().getString("QuestionItem");
        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            questionId = jsonObject.optString("id");
            // Both durations are in seconds, defaulting to 15 and 6, and are multiplied by 1000
            // when their counters start.
            walkDuration = jsonObject.optInt("walk_duration",15);
            restDuration = jsonObject.optInt("rest_duration",6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_fitness_test, container, false);
        accelerometerReadings = new JSONArray();
        deviceMotionReadings = new JSONArray();

        getViews(v);
        // Makes the volume keys adjust the media stream while this fragment's activity is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The walk phase begins as soon as the view is created: instruction text, speech,
        // countdown and sensor.
        instructionSpeech();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isWalking) {
            // Each registration builds a fresh StepDetector while numSteps keeps its value; on the
            // first resume this runs in addition to the registration in instructionSpeech.
            registerSensor();
        }
        if (timerStopped && remainingMillis > 0) {
            timerStopped = false;
            // Restarts the same phase, because isWalking is unchanged, with the time saved by the
            // last tick.
            startCounter((int) remainingMillis);
        }
    }

    public void registerSensor(){
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        simpleStepDetector = new StepDetector();
        simpleStepDetector.registerListener(this);
        // Events arrive as fast as the device delivers them; onSensorChanged throttles what is
        // stored, but every event reaches the step detector.
        sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
        // Resets the sampling clock, so the first stored reading comes at least one second after
        // registration.
        starttime = System.currentTimeMillis();
    }

    public void unRegisterListener(){
        sensorManager.unregisterListener(this);
    }

    public void getViews(View view){
        timer =  view.findViewById(R.id.timer);
        distanceCovered = view.findViewById(R.id.distance_covered);
        fitnessInstruction = view.findViewById(R.id.fitness_instruction);
        walkingImage = view.findViewById(R.id.walking_image);
    }

    public void startCounter(int duration) {
        remainingMillis = duration;

        countDownTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // seconds actually holds whole minutes and milliseconds holds the leftover
                // seconds; e.g. 75000 ms gives 1 and 15, shown as "01:15".
                long seconds = millisUntilFinished / 60000;
                int milliseconds = (int) ((millisUntilFinished % 60000) / 1000);
                timer.setText(String.format("%02d", seconds) + ":" + String.format("%02d", milliseconds));
            }

            public void onFinish() {
                // Zeroed so that onResume cannot restart a phase that has already ended.
                remainingMillis = 0;

                if(isWalking) {

                    JSONObject singleWalkReading = new JSONObject();
                    walkingJsonObject = new JSONObject();
                    JSONArray walkingJsonArray = new JSONArray();
                    pedometerReading = new JSONObject();
                    pedometerArray = new JSONArray();

                    try {
                        pedometerReading.put("floorsAscended", 0);
                        pedometerReading.put("floorsDescended", 0);
                        pedometerReading.put("endDate", new Timestamp(System.currentTimeMillis()));
                        pedometerReading.put("startDate",startDate);
                        pedometerReading.put("numberOfSteps",numSteps);
                        pedometerReading.put("distance",saveDistance);
                        pedometerArray.put(pedometerReading);
                        singleWalkReading.put("Accelerometer",accelerometerReadings);
                        singleWalkReading.put("Device Motion",deviceMotionReadings);
                        singleWalkReading.put("Pedometer",pedometerArray);
                        singleWalkReading.put("Location",gpsArray);
                        walkingJsonArray.put(singleWalkReading);
                        // Result shape: {"walking":[{"Accelerometer":[...],"Device
                        // Motion":[...],"Pedometer":[{...}],"Location":...}]}.
                        walkingJsonObject.put("walking",walkingJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stops accelerometer delivery before the rest phase; onResume will not
                    // re-register it because isWalking becomes false next.
                    unRegisterListener();
                    isWalking = false;

                    // For the "de" locale, a German sentence with the duration inside is built
                    // here; for other locales, the duration is appended to the sit_instruction
                    // string.
                    if(Locale.getDefault().getLanguage().equals("de")){
                        fitnessInstruction.setText("Setze dich " + convertSeconds(restDuration) + " lang bequem hin.");
                    } else {
                        fitnessInstruction.setText(getResources().getString(R.string.sit_instruction)
                                + " " + convertSeconds(restDuration));
                    }
                    walkingImage.setImageResource(R.drawable.sitting_activity);

                    distanceCovered.setVisibility(View.GONE);
                    if (mTextToSpeech != null) {
                        mTextToSpeech.speak(fitnessInstruction.getText().toString(),TextToSpeech.QUEUE_FLUSH, null);
                    }
                    // Starts the rest countdown; the countDownTimer field now refers to this new
                    // timer, so onStop cancels the rest timer.
                    startCounter(restDuration*1000);

                } else {
                    JSONArray ans = new JSONArray();
                    JSONObject answer = new JSONObject();
                    JSONObject contentList = new JSONObject();
                    try {

                        contentList.put("rest", 0);
                        // The value is a string made by joining two JSON texts with a comma, e.g.
                        // {"walking":[...]},{"rest":0}, not a single JSON object.
                        answer.put("value",walkingJsonObject + "," + contentList);
                        answer.put("type", "str");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("ResearchDroid", "distance covered: "+answer);
                    // Submits the whole result to the host when the rest phase ends.
                    listener.onNextClick(questionId, String.valueOf(answer));
                }
            }
        }.start();
    }

    /**
     *
     * @param seconds duration in seconds that needs to be converted
     * @return converted duration
     */
    String convertSeconds(int seconds) {
        String convertedTime;

        // Examples: 15 gives "15 " plus the seconds string; 65 gives "1 min 05 " plus the seconds
        // string; 3660 gives "1 h 01 ".
        int hrs = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;

        String hoursVal = (hrs > 0) ? hrs + " h" : "";
        // Minutes get a leading zero only when hours are shown; when seconds are zero and hours
        // are shown, the " min" unit is left off.
        String minutesVal = ((min < 10) && (min > 0) && (hrs > 0)) ? "0" : "";
        minutesVal+= (min > 0) ? (hrs > 0) && (sec == 0) ? min + "" : min + " min" : "";
        // Seconds are dropped when zero and a larger unit exists; otherwise they are zero-padded
        // after a larger unit.
        String secsVal = ((sec == 0) && ((hrs > 0) || (min > 0))) ? "" : ((sec < 10) && ((hrs > 0) || (min > 0))) ? "0" : "";
        secsVal += (sec == 0) && ((hrs > 0) || (min > 0)) ? "" : sec + " "+ getContext().getResources().getString(R.string.seconds);

        convertedTime = hoursVal + ((hrs > 0) ? " " : "");
        convertedTime+= minutesVal + ((min > 0) ? " " : "");
        convertedTime+= secsVal;
        return convertedTime;
    }

    /**
     * Function to convert the instruction text to speech
     */
    public void instructionSpeech(){
        fitnessInstruction.setText(getResources().getString(R.string.walk_instruction)
                + " " +convertSeconds(walkDuration));
        if (mTextToSpeech != null) {
            mTextToSpeech.speak(fitnessInstruction.getText().toString(),TextToSpeech.QUEUE_FLUSH, null);
        }
        // The countdown starts before the sensor is registered; both must be running for the walk
        // phase to collect data.
        startCounter(walkDuration*1000);
        registerSensor();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The accelerometer is the only sensor registered, so this check passes for every
        // delivered event.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            try {
                endTime = System.currentTimeMillis();

                // Stores at most one reading per second of wall-clock time; events in between are
                // used only for step detection.
                if (endTime - starttime >= 1000) {
                    singleAccelReading = new JSONObject();
                    rotationRate = new JSONObject();
                    gravity = new JSONObject();
                    singleDeviceReading = new JSONObject();
                    magneticField = new JSONObject();

                    singleAccelReading.put("timestamp", sensorEvent.timestamp);
                    singleAccelReading.put("x", sensorEvent.values[0]);
                    singleAccelReading.put("y", sensorEvent.values[1]);
                    singleAccelReading.put("z", sensorEvent.values[2]);

                    // Exponential low-pass filter: new = 0.8·old + 0.2·sample. Example: old 0,
                    // sample 9.8 gives 1.96.
                    gravityValues[0] = alpha * gravityValues[0] + (1-alpha)*sensorEvent.values[0];
                    gravityValues[1] = alpha * gravityValues[1] + (1-alpha)*sensorEvent.values[1];
                    gravityValues[2] = alpha * gravityValues[2] + (1-alpha)*sensorEvent.values[2];

                    gravity.put("x", gravityValues[0]);
                    gravity.put("y", gravityValues[1]);
                    gravity.put("z", gravityValues[2]);

                    singleDeviceReading.put("gravity",gravity);
                    // magneticField is stored as an empty object.
                    singleDeviceReading.put("magneticField",magneticField);

                    starttime = endTime;

                    deviceMotionReadings.put(singleDeviceReading);
                    accelerometerReadings.put(singleAccelReading);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every event goes to the step detector, not only the stored samples.
            simpleStepDetector.updateAccel(sensorEvent.timestamp, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
        }
    }

    @Override
    public void step(long timeNs) {
        // The timestamp passed in is unused; each call adds one step and refreshes the distance.
        numSteps++;
        getDistanceRun(numSteps);
    }

    /**
     *
     * @param steps the number of steps which the user has walked
     * Function used to calculate total Distance
     */
    public float getDistanceRun(long steps) {
        // Equals steps × 0.8502; e.g. 100 steps give 85.02, saved and shown as 85.
        float distance = steps * 78 / 100000f * 1.09f * 1000;
        saveDistance = (int)(Math.round(distance));
        try {
            distanceCovered.setText((getContext().getResources().getString(R.string.total_dist)
                    + " \n" + saveDistance));
        }catch (Exception e){
            Log.d("ResearchDroid","Error in textview");
            distanceCovered.setText("");
            e.printStackTrace();
        }
        return distance;
    }

    @Override
    public void onStop() {
        super.onStop();
        // timerStopped is set only when a timer exists, so onResume restarts only a countdown that
        // was actually cancelled here.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            timerStopped = true;
        }
        // Stops any speech still playing so it does not continue while the fragment is stopped.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
        // After this, onResume registers the sensor again during the walk phase.
        unRegisterListener();
    }
}
