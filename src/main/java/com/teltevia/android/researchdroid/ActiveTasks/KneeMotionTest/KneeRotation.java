/*
 * Measures how far a knee rotates between two taps, using device orientation from the
 * accelerometer and magnetometer. onCreate reads the task id and limb from the JSON argument, and
 * onCreateView builds the instruction text and speaks it. onResume registers a fresh sensor
 * listener that keeps a live angle in liveReading, and onPause unregisters it. Touches on the page
 * call calculateAngle: the first tap stores the shown angle as the start, and a later tap reads
 * the end angle and passes the difference to the hosting activity's ActiveTaskListener. If either
 * needed sensor can't be registered, a dialog ends the activity with RESULT_CANCELED.
 */
package com.teltevia.android.researchdroid.ActiveTasks.KneeMotionTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class KneeRotation extends Fragment implements View.OnTouchListener {
    private ActiveTaskListener listener;
    private String fieldJson;
    private String taskId;
    private View rootView;
    /**
     * This is static and set only by newInstance, so every instance uses the engine passed most
     * recently. It is null until newInstance runs; speech is skipped while it is null.
     */
    private static TextToSpeech mTextToSpeech;
    /**
     * Orientation angles in degrees from the latest successful reading; roll is also rewritten in
     * place by the display step in the listener.
     */
    private double roll;
    private double pitch;
    private double azimuth;
    /**
     * Receives the rotation matrix from SensorManager.getRotationMatrix, while magnetic receives
     * its inclination matrix.
     */
    private float[] gravity;
    private float[] mags;
    /**
     * Latest accelerometer and magnetometer vectors. Each is set to null after a successful
     * orientation, so the next angle waits for a fresh reading from both sensors.
     */
    private float[] accels;
    private float[] magnetic;
    /**
     * Output of getOrientation: azimuth, pitch and roll in radians.
     */
    private float[] values;
    TextView liveReading;
    private Animation blinkAnimation;
    SensorManager sManager;
    SensorEventListener mySensorEventListener;
    LinearLayout rotationLayoutPage;
    TextView label;
    TextView instructionLabel;
    TextView subLabel;
    String knee;
    String kneeType;
    boolean accelerometer;
    boolean magneticfield;
    /**
     * Angle read from liveReading at the first tap; it stays 0 if that text couldn't be parsed.
     */
    float liveAngleValue;
    /**
     * Angle read at a later tap; the reported result is liveAngleValue minus this value.
     */
    float finalAngle;
    /**
     * False until the first tap and never reset, so every later tap is handled as an end tap.
     */
    private boolean firstTap=false;


    /**
     * Starting accels and mags as zero vectors lets the null check pass on the very first event,
     * before the other sensor has reported.
     */
    public KneeRotation() {
        accels = new float[3];
        mags = new float[3];
        values = new float[3];
    }

    public static KneeRotation newInstance(String fieldJson, TextToSpeech mTextToSpeech) {
        KneeRotation.mTextToSpeech = mTextToSpeech;
        KneeRotation kneeRotation = new KneeRotation();
        Bundle args = new Bundle();
        args.putString("QuestionItem", fieldJson);
        kneeRotation.setArguments(args);
        return kneeRotation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled by newInstance, so the fragment has to be created through
        // that factory.
        this.fieldJson = this.getArguments().getString("QuestionItem");
        try {
            JSONObject field = new JSONObject(this.fieldJson);
            this.taskId = field.optString("id");
            // Falls back to "left" when the JSON has no knee_limb key.
            kneeType = field.optString("knee_limb","left");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_knee_rotation, container, false);
        // getViews has to run before instructionSpeech, because the speech reads the instruction
        // text that getViews sets.
        getViews(rootView);
        instructionSpeech();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setSensor();
    }

    public void getViews(View view){
        liveReading = view.findViewById(R.id.live_reading);
        liveReading.setVisibility(View.INVISIBLE);
        label = view.findViewById(R.id.label);
        rotationLayoutPage=view.findViewById(R.id.rotation_layout);
        instructionLabel = view.findViewById(R.id.instruction_label);
        // kneeType is compared with the localized "left" string, so any other value selects the
        // right knee.
        if(kneeType.equalsIgnoreCase(getResources().getString(R.string.left)))
            knee = getResources().getString(R.string.leftknee);
        else
            knee = getResources().getString(R.string.rightknee);
        instructionLabel.setText(getResources().getString(R.string.place_device) +" "+knee);
        subLabel = view.findViewById(R.id.sub_label);
        rotationLayoutPage.setOnTouchListener(this);
        LinearLayout animateLay = view.findViewById(R.id.animateContainer);
        blinkAnimation = AnimationUtils.loadAnimation( getActivity().getApplicationContext(), R.anim.blink );
        animateLay.startAnimation(blinkAnimation);
    }

    public void setSensor(){
        // This runs on every onResume, so a new listener object replaces the old one; onPause
        // unregisters whichever one is current.
        sManager=(SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        mySensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // Copying keeps the stored vector from changing when the framework reuses
                        // the event's array.
                        accels = event.values.clone();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        mags = event.values.clone();
                        break;
                }
                if (mags != null && accels != null) {
                    gravity = new float[9];
                    magnetic = new float[9];
                    boolean success = SensorManager.getRotationMatrix(gravity, magnetic, accels, mags);
                    if (success) {
                        float[] outGravity = new float[9];
                        // Mapping X to X and Y to Y leaves the axes unchanged, so outGravity holds
                        // the same values as the rotation matrix.
                        SensorManager.remapCoordinateSystem(gravity, SensorManager.AXIS_X, SensorManager.AXIS_Y, outGravity);
                        SensorManager.getOrientation(outGravity, values);
                        azimuth = Math.toDegrees(values[0]);
                        pitch = Math.toDegrees(values[1]);
                        // Roll from getOrientation lies between -180 and 180 degrees.
                        roll = Math.toDegrees(values[2]);
                        mags = null;
                        accels = null;
                        liveReading.setVisibility(View.VISIBLE);

                    }
                    // This runs even when getRotationMatrix failed, and then reuses the roll left
                    // from an earlier pass. Example: a roll of -30 becomes abs(-120) = 120, which
                    // is above 90, so the limit text shows. Any negative roll gives 90 minus roll,
                    // which is over 90.
                    if(roll<0){
                        roll=Math.abs(roll-90);
                        if(roll>90)
                            liveReading.setText(getResources().getString(R.string.reached_limit));
                        else
                            liveReading.setText(String.valueOf(roll).substring(0,3));
                    }else {
                        // A positive roll up to 90 shows its first two characters: 45.67 shows
                        // "45" and 5.3 shows "5.".
                        if(roll>90)
                            liveReading.setText(getResources().getString(R.string.reached_limit));
                        else
                            liveReading.setText(String.valueOf(roll).substring(0,2));
                    }
                    liveReading.setTextSize(40);

                }

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };
        registerListeners(sManager, mySensorEventListener);
    }

    public void registerListeners(SensorManager sManager, SensorEventListener event){
        // registerListener returns false when the sensor can't be enabled, for example when
        // getDefaultSensor finds none. Only the accelerometer and magnetometer results decide
        // whether the alert is shown.
        accelerometer = sManager.registerListener(event,
                sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        magneticfield = sManager.registerListener(event,
                sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
        sManager.registerListener(event,
                sManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
        if (!accelerometer || !magneticfield) {
            showAlert();
        }

    }

    private void showAlert() {
        // With cancel and outside-touch dismissal both turned off, the OK button is the only way
        // out, and it finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.alert));

        builder.setMessage(getResources().getString(R.string.sensornotfound));
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent();
                i.putExtra("status", "STATUS_UNSUCCESS");
                finishWithResult(i, Activity.RESULT_CANCELED);
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void finishWithResult(Intent intent, int statusCode) {
        // The result is set before finish so that the caller receives it.
        getActivity().setResult(statusCode, intent);
        getActivity().finish();

    }

    public void instructionSpeech(){
        if (mTextToSpeech == null) return;
        // QUEUE_FLUSH drops any speech still queued, so the new instruction starts at once.
        mTextToSpeech.speak(instructionLabel.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            // The cast throws ClassCastException if the activity doesn't implement
            // ActiveTaskListener; for a context that isn't an Activity, listener stays null.
            this.listener = (ActiveTaskListener) context;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the press counts as a tap. Returning true keeps the page receiving the rest of each
        // gesture.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            calculateAngle();
        }
        return true;
    }

    public void calculateAngle() {
        if(!firstTap) {
            instructionLabel.setText(getResources().getString(R.string.extend) +" "+knee+ getResources().getString(R.string.tap_anywhere));
            if (mTextToSpeech != null) {
                mTextToSpeech.speak(instructionLabel.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
            subLabel.setVisibility(View.GONE);
            // While the limit text shows, the start angle keeps its previous value (0 on the first
            // tap), but the tap still moves on to the end stage.
            if (!liveReading.getText().toString().equals(getResources().getString(R.string.reached_limit)))
            {try {
                liveAngleValue=Float.valueOf(liveReading.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }}
            firstTap = true;
        }
        else {
            // A tap while the limit text is showing has no end angle to read, so it is ignored.
            if (liveReading.getText().toString().equals(getResources().getString(R.string.reached_limit))) {
                return;
            }
            try {
                // If parsing fails, finalAngle keeps whatever value it held before.
                finalAngle=Float.valueOf(liveReading.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
           JSONObject result=new JSONObject();
            try {
                JSONObject value= new JSONObject();
                // Both keys carry the same difference: a start of 80 and an end of 10 give "70.0"
                // for each.
                value.put("extended_angle",String.valueOf(liveAngleValue-finalAngle));
                value.put("flexed_angle",String.valueOf(liveAngleValue-finalAngle));
                result.put("value", value);
                result.put("type", "str");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("ResearchDroid","knee result: "+result);
            // firstTap stays true, so each further tap while a number shows sends another result.
            this.listener.onNextClick(this.taskId, String.valueOf(result));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // sManager is assigned in setSensor from onResume, which runs before every onPause.
        sManager.unregisterListener(mySensorEventListener);

    }
}
