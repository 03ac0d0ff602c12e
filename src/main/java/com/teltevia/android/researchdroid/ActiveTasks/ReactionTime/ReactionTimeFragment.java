/*
 * Runs a repeated shake-reaction test. A countdown timer periodically shows a stimulus image and
 * turns on the motion sensors, and the first accelerometer event whose x value is far enough from
 * the reset baseline counts as the response for the current attempt. Sensor callbacks fill one
 * shared JSON reading with rotation rate, attitude and magnetic field. A response adds
 * acceleration, a gravity estimate and a timestamp, and the reading is then filed under a
 * per-attempt sample key. Each timer run restarts from onFinish until every configured attempt has
 * a response, and the collected samples are then handed to the hosting activity's listener one
 * second later. Lifecycle callbacks cancel and restart the timer and mute the missed-response
 * vibration while paused.
 */
package com.teltevia.android.researchdroid.ActiveTasks.ReactionTime;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener so it can register itself for all four sensors and then drop them
 * all with a single unregisterListener call.
 */
public class ReactionTimeFragment extends Fragment implements SensorEventListener {
    /**
     * Raw JSON of the task definition taken from the arguments; onCreate reads id,
     * stimulus_interval, time_out and reaction_attempts from it.
     */
    private String fieldJson;
    /**
     * Absolute x change used to detect a shake; values under 10 are clamped to 0, so any nonzero
     * value is at least 10.
     */
    private float deltaX = 0;
    /**
     * Baseline x value; it is set to 0 each time the stimulus appears and is not changed anywhere
     * else here.
     */
    private float lastXCoordinate;
    private Sensor mAccelerometer;
    private Sensor mGyroscope;
    private Sensor mRotationVector;
    private Sensor mMagneticmeter;
    boolean accelerometer;
    boolean magneticfield;
    boolean mGyroscopefield;
    boolean mRotationVectorfield;

    private ActiveTaskListener listener;
    private SensorManager mSensorManager;
    private String id;
    /**
     * A response needs deltaX above this; with 0 here and the clamp, that means an x change of 10
     * or more.
     */
    private float vibrateThreshold = 0;
    private int shakeOnTimeNum = 0;
    // "isShaked" is true once the device has been shaken, otherwise false.
    private boolean isShaked = true;
    /**
     * True between onPause and onResume; it only suppresses the missed-response vibration.
     */
    private Boolean isPaused = false;
    TextView attemptLabel;
    JSONObject gravity;
    JSONObject magneticReading;
    JSONObject attitudeReading;
    JSONObject rotationrateReading;
    JSONObject singleDeviceReading;
    JSONArray accelerometerReadings;
    JSONObject singleAccelReading;
    private Vibrator v;
    /**
     * Number of responses required before results are delivered; defaults to 3.
     */
    int attempts;
    /**
     * 1-based number of the current attempt. It advances only when a shake is detected, so a
     * missed attempt is retried under the same number.
     */
    int attemptNo = 1;
    /**
     * Delivery runnable; once it is set, onStart no longer restarts the timer.
     */
    private Runnable r;
    private ImageView imageView;
    private ImageView tick;
    /**
     * Tick count at which the stimulus appears, not seconds: the configured seconds times 1000
     * divided by 500, so the default of 4 becomes 8.
     */
    private Float stimulus_interval;
    /**
     * Wraps the shared finalObject; it is rebuilt after every response and sent as the result
     * value.
     */
    private JSONArray singleArray;
    /**
     * Maps sample1, sample2 and so on to a one-element array holding the reading for that attempt.
     */
    private JSONObject finalObject;
    private JSONArray finalarray;
    /**
     * Tick count at which the previous stimulus is withdrawn: the configured seconds times 2, so
     * the default of 1 becomes 2.
     */
    private Float time_out;
    /**
     * Current timer; onStop sets it to null so onStart knows to build a new one.
     */
    private CountDownTimer reactionTimer;

    final Handler handler = new Handler();
    long starttime = 0;
    long endTime = 0;
    /**
     * Smoothing factor for the gravity low-pass filter: each update keeps 80% of the old estimate
     * and adds 20% of the new sample.
     */
    final float alpha = (float) 0.8;
    /**
     * Gravity estimate kept across attempts; it is updated only on events that count as a
     * response.
     */
    float[] gravityValues = new float[]{0, 0, 0};
    /**
     * Length of one timer run in milliseconds, which is the stimulus interval in seconds times
     * 1000.
     */
    float totalDuration;

    long countDownTimerInterval = 0;

    /**
     * Passes the task JSON as a fragment argument so it survives recreation through the empty
     * constructor.
     */
    public static ReactionTimeFragment newInstance(String field) {
        ReactionTimeFragment reactionTimeFragment = new ReactionTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("QuestionItem", field);
        reactionTimeFragment.setArguments(bundle);
        return reactionTimeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        fieldJson = bundle.getString("QuestionItem");
        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            id = jsonObject.optString("id");
            // With the default stimulus_interval of 4, totalDuration is 4000 ms and the stimulus
            // target is 8 ticks; time_out 1 gives 2 ticks. Both tick counts divide by 500 whatever
            // countDownTimerInterval turns out to be.
            stimulus_interval = (float) jsonObject.optInt("stimulus_interval", 4);
            totalDuration = stimulus_interval * 1000;
            stimulus_interval = (stimulus_interval * 1000) / 500;
            time_out = (float) jsonObject.optInt("time_out", 1);
            time_out = (time_out * 1000) / 500;
            attempts = jsonObject.optInt("reaction_attempts", 3);
            // Shorter tick interval on versions below Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                countDownTimerInterval = 500;

            } else {
                countDownTimerInterval = 400;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ReactionTimeFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reaction_time, container, false);
        accelerometerReadings = new JSONArray();
        finalObject = new JSONObject();
        finalarray = new JSONArray();
        getViews(view);
        // Timer callbacks arrive later through the main thread's message queue, so
        // singleDeviceReading, created just below, exists before any tick can register the
        // sensors.
        startCountDown();
        singleDeviceReading = new JSONObject();
        return view;
    }

    public void getViews(View view) {
        imageView = view.findViewById(R.id.textView);
        tick = view.findViewById(R.id.tick);
        attemptLabel = view.findViewById(R.id.attempt_label);
        // getDefaultSensor gives null for a sensor the device lacks; registerListener then returns
        // false and zeros are recorded for that sensor instead.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mMagneticmeter = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // adding attempt number on start
        attemptLabel.setText(getResources().getString(R.string.attempt) + " " + attemptNo + " " + getResources().getString(R.string.of) + " " + attempts);
}
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Every non-accelerometer event overwrites its own key in singleDeviceReading, so a sample
        // keeps the latest values seen before the response.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                endTime = System.currentTimeMillis();
                getAccelerometer(event);
                break;
            case Sensor.TYPE_GYROSCOPE:
                rotationrateReading = new JSONObject();
                try {
                    rotationrateReading.put("x", event.values[0]);
                    rotationrateReading.put("y", event.values[1]);
                    rotationrateReading.put("z", event.values[2]);
                    singleDeviceReading.put("rotationRate", rotationrateReading);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                attitudeReading = new JSONObject();
                float[] quaternion = new float[4];
                // getQuaternionFromVector writes w first and then x, y, z, which is why index 0
                // goes to w.
                SensorManager.getQuaternionFromVector(quaternion, event.values);
                try {
                    attitudeReading.put("w", quaternion[0]);
                    attitudeReading.put("x", quaternion[1]);
                    attitudeReading.put("y", quaternion[2]);
                    attitudeReading.put("z", quaternion[3]);
                    singleDeviceReading.put("attitude", attitudeReading);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // makeSuccessSound does not read this value, because getAccelerometer recomputes
                // deltaX from the accelerometer before calling it.
                deltaX = Math.abs(lastXCoordinate - event.values[0]);
                if (deltaX < 10) {
                    deltaX = 0;
                }
                magneticReading = new JSONObject();
                try {
                    magneticReading.put("x", event.values[0]);
                    magneticReading.put("y", event.values[1]);
                    magneticReading.put("z", event.values[2]);
                    // An accuracy of 1 marks a live reading; registerListener writes -1 when the
                    // magnetometer cannot be registered.
                    magneticReading.put("accuracy", 1);
                    singleDeviceReading.put("magneticField", magneticReading);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * With lastXCoordinate at 0, deltaX is the absolute x value: x = -12.3 gives 12.3 and triggers
     * a response, while x = 4.0 gives 0 and is ignored.
     */
    private void getAccelerometer(SensorEvent event) {
        deltaX = Math.abs(lastXCoordinate - event.values[0]);
        if (deltaX < 10) {
            deltaX = 0;
        }
        makeSuccessSound(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //nothing to do here
    }

    /**
     * Records a response when deltaX passes the threshold. It completes the shared reading, files
     * it under the current attempt's sample key, shows the tick and unregisters all sensors, so
     * only the first qualifying event of each stimulus is kept.
     */
    public void makeSuccessSound(SensorEvent event) {
        if (deltaX > vibrateThreshold) {
            shakeOnTimeNum++;
            try {
                singleAccelReading = new JSONObject();
                gravity = new JSONObject();
                try {
                    // Converting sensor timestamp from nanoseconds to wall-clock milliseconds
                    long currenttime = new Date().getTime();
                    // Compares event.timestamp with whichever clock base it is closer to, the
                    // elapsed-realtime clock or System.nanoTime. For an
                    // event 5,000,000 ns old the offset is -5 ms, and that is added to the current
                    // wall-clock time.
                    long nowNanos = SystemClock.elapsedRealtimeNanos();
                    if (Math.abs(event.timestamp - System.nanoTime()) < Math.abs(event.timestamp - nowNanos)) {
                        nowNanos = System.nanoTime();
                    }
                    long isoTime = (long) (event.timestamp - nowNanos) / 1000000L;
                    currenttime = currenttime + isoTime;
                    singleDeviceReading.put("timestamp", currenttime);

                    // userAcceleration stores the raw sensor values; the gravity estimate is
                    // stored separately and is not subtracted from them.
                    singleAccelReading.put("x", event.values[0]);
                    singleAccelReading.put("y", event.values[1]);
                    singleAccelReading.put("z", event.values[2]);

                    // Starting from 0, an x of 12.0 gives 0.2 × 12.0 = 2.4, and a second 12.0
                    // gives 0.8 × 2.4 + 2.4 = 4.32.
                    gravityValues[0] = alpha * gravityValues[0] + (1 - alpha) * event.values[0];
                    gravityValues[1] = alpha * gravityValues[1] + (1 - alpha) * event.values[1];
                    gravityValues[2] = alpha * gravityValues[2] + (1 - alpha) * event.values[2];
                    gravity.put("x", gravityValues[0]);
                    gravity.put("y", gravityValues[1]);
                    gravity.put("z", gravityValues[2]);
                    singleDeviceReading.put("userAcceleration", singleAccelReading);
                    singleDeviceReading.put("gravity", gravity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("ResearchDroid", "reaction result: " + singleDeviceReading);
                }
                // A fresh one-element array per attempt is stored under sample plus attemptNo, for
                // example sample2 for the second response; the buffers are then replaced so the
                // next attempt starts empty.
                accelerometerReadings.put(singleDeviceReading);
                finalObject.put("sample" + attemptNo, accelerometerReadings);
                // singleArray holds the same finalObject, so samples added to finalObject later
                // also appear in it.
                singleArray = new JSONArray();
                singleArray.put(finalObject);
                accelerometerReadings = new JSONArray();
                singleDeviceReading = new JSONObject();
                tick.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // Marks the attempt as answered so the next time-out step does not vibrate.
                isShaked = true;

                attemptNo = attemptNo + 1;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the sensors stop after a response even if recording it
            // threw.
            unregisterListener();
        }
    }

    /**
     * Each call builds a new timer whose tick counter starts at 0; onFinish calls this again to
     * chain the runs.
     */
    public void startCountDown() {

        reactionTimer = new CountDownTimer((long) totalDuration, countDownTimerInterval) {
            Float durationInSec = 0f;


            @Override
            public void onTick(long millisUntilFinished) {
                // Counts timer ticks rather than seconds
                if (attemptNo <= attempts) {
                    durationInSec = durationInSec + 1;
                    // Float.equals compares values, and both targets are whole even numbers, so
                    // with the defaults the time-out step runs on the 2nd tick of a run and the
                    // stimulus step on the 8th. If both targets are equal, only the stimulus
                    // branch runs.
                    if (durationInSec.equals(stimulus_interval)) {
                        attemptLabel.setText(getResources().getString(R.string.attempt) + " " + attemptNo + " " + getResources().getString(R.string.of) + " " + attempts);

                        registerListener();
                        // Resetting the baseline makes detection compare the raw x value against
                        // 0.
                        lastXCoordinate = 0;
                        imageView.setVisibility(View.VISIBLE);
                        // Resetting the counter before starts again
                        durationInSec = 0f;
                    } else if (durationInSec.equals(time_out)) {
                        unregisterListener();
                        imageView.setVisibility(View.GONE);
                        tick.setVisibility(View.GONE);
                        if (!isPaused) {
                            if (!isShaked) {
                                v.vibrate(300);
                            }
                        }
                        isShaked = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Both branches restart the timer while attemptNo is within attempts. Once every
                // attempt has a response, the result is delivered after a one-second delay through
                // handler.
                if (!isShaked && attemptNo <= attempts) {
                    startCountDown();
                } else {
                    if (attemptNo <= attempts) {
                        startCountDown();

                    } else {
                        r = new Runnable() {
                            public void run() {
                                finalarray.put(finalObject);
                                JSONObject schemaForTesting = new JSONObject();
                                try {
                                    schemaForTesting.put("type","str");
                                    // With reaction_attempts set to 0, this point is reached after
                                    // the first run with no response; singleArray is then null and
                                    // JSONObject.put drops the value key.
                                    schemaForTesting.put("value",singleArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("ResearchDroid", "reaction result: " + schemaForTesting);
                                // listener is the activity cast in onAttach, and it receives the
                                // JSON text of schemaForTesting.
                                listener.onNextClick(id, String.valueOf(schemaForTesting));
                            }
                        };
                        handler.postDelayed(r, 1000);

                    }
                }
            }
        }.start();
    }

    /**
     * Enables all four sensors at the normal rate. For each sensor that could not be registered,
     * it writes zero placeholders into the fresh singleDeviceReading so every sample carries the
     * same keys.
     */
    public void registerListener() {
        mSensorManager.registerListener(this, mAccelerometer, mSensorManager.SENSOR_DELAY_NORMAL);
        mGyroscopefield = mSensorManager.registerListener(this, mGyroscope, mSensorManager.SENSOR_DELAY_NORMAL);
        magneticfield = mSensorManager.registerListener(this, mMagneticmeter, mSensorManager.SENSOR_DELAY_NORMAL);
        mRotationVectorfield = mSensorManager.registerListener(this, mRotationVector, mSensorManager.SENSOR_DELAY_NORMAL);
        // accelerometer is never assigned in this class, so this branch runs every time. Its zeros
        // never reach a stored sample, because a response overwrites timestamp, userAcceleration
        // and gravity before the reading is filed.
        if (!accelerometer) {
            try {
                // Accelerometer missed
                singleAccelReading = new JSONObject();
                gravity = new JSONObject();
                singleDeviceReading.put("timestamp", 0);
                singleAccelReading.put("x", 0);
                singleAccelReading.put("y", 0);
                singleAccelReading.put("z", 0);
                gravity.put("x", 0);
                gravity.put("y", 0);
                gravity.put("z", 0);
                singleDeviceReading.put("userAcceleration", singleAccelReading);
                singleDeviceReading.put("gravity", gravity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (!mGyroscopefield) {
            rotationrateReading = new JSONObject();
            try {
                rotationrateReading.put("x", 0);
                rotationrateReading.put("y", 0);
                rotationrateReading.put("z", 0);
                singleDeviceReading.put("rotationRate", rotationrateReading);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!magneticfield) {
            magneticReading = new JSONObject();
            try {
                magneticReading.put("x", 0);
                magneticReading.put("y", 0);
                magneticReading.put("z", 0);
                // An accuracy of -1 separates this placeholder from a live magnetometer reading,
                // which uses 1.
                magneticReading.put("accuracy", -1);
                singleDeviceReading.put("magneticField", magneticReading);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!mRotationVectorfield) {
            attitudeReading = new JSONObject();
            try {
                attitudeReading.put("w", 0);
                attitudeReading.put("x", 0);
                attitudeReading.put("y", 0);
                attitudeReading.put("z", 0);
                singleDeviceReading.put("attitude", attitudeReading);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        starttime = System.currentTimeMillis();
    }


    /**
     * Removes this listener from every sensor at once; it is called after a response, at the
     * time-out step and in onStop.
     */
    public void unregisterListener() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer keeps running while the fragment is paused; this flag only gates the
        // vibration.
        isPaused = true;
    }

    @Override
    public void onResume() {
        if (isPaused) {
            isPaused = false;
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            // A cast to ActiveTaskListener throws ClassCastException if the activity does not
            // implement it; a context that is not an Activity leaves listener null.
            listener = (ActiveTaskListener) a;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the timer after onStop cancelled it. It skips the first start, because
        // onCreateView already built a timer, and it skips once results have been scheduled.
        if (reactionTimer == null && r == null) {
            startCountDown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and nulling the timer lets onStart build a fresh run, while attempt progress
        // and collected samples are kept.
        if(reactionTimer !=null){
            reactionTimer.cancel();
            reactionTimer = null;
        }
        // Stops the sensors while the fragment is not visible; the next stimulus registers them
        // again.
        unregisterListener();
    }
}
