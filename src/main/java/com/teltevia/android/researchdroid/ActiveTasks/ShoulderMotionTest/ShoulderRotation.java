/*
 * Runs a two-tap shoulder rotation measurement. Accelerometer and magnetometer samples are turned
 * into a live angle shown on screen. The first tap on the layout stores that angle as the start,
 * and the second tap stores the current angle and reports their absolute difference as JSON to the
 * host activity through ActiveTaskListener. onCreate parses the question, onCreateView binds the
 * views, registers the sensor listener and speaks the instruction, and onDestroyView unregisters
 * the listener. If either required sensor cannot be registered, a dialog ends the activity with
 * RESULT_CANCELED.
 */
package com.teltevia.android.researchdroid.ActiveTasks.ShoulderMotionTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * Acts as its own touch listener, so a tap anywhere on the rotation layout advances the
 * measurement.
 */
public class ShoulderRotation extends Fragment implements View.OnTouchListener {
    View v;
    private String fieldJson;
    private ActiveTaskListener listener;
    private String questionId;
    private Animation blinkAnimation;
    private String shoulderType;
    TextView instructionLabel;
    private String shoulder;
    private String armType;
    /**
     * Static and null until newInstance runs; speech is skipped while it is null.
     */
    private static TextToSpeech mTextToSpeech;
    boolean isUpward=true;
    /**
     * Latest accelerometer and magnetometer samples. Each sensor event replaces its array with a
     * copy, and the angle is recomputed from the pair whenever a magnetometer sample arrives.
     */
    private float[] accels = new float[3];
    private float[] mags = new float[3];
    private float[] gravity;
    private float[] values = new float[3];
    private float azimuth;
    /**
     * Pitch and roll are in radians, as returned by SensorManager.getOrientation.
     */
    private float pitch,pitch2, roll;
    TextView subLabel;
    /**
     * Angle parsed from the live reading on the first tap.
     */
    float liveAngleValue;
    /**
     * Angle parsed from the live reading on the second tap; the reported value is its absolute
     * difference from liveAngleValue.
     */
    float finalAngle;
    TextView liveReading;
    /**
     * Results of registering the magnetometer and accelerometer; false means the sensor could not
     * be registered, which triggers the alert.
     */
    boolean magneticfield;
    boolean accelerometer;
    private float[] magnetic;
    CountDownTimer countDownTimer;
    TextView label;
    /**
     * False until the first tap; calculateAngle uses it to tell the starting tap from the
     * finishing one.
     */
    private boolean firstTap = false;
    LinearLayout rotationLayoutPage;
    /**
     * Kept so onDestroyView can unregister the same listener that setSensor registered.
     */
    private SensorManager registeredSensorManager;
    private SensorEventListener registeredSensorListener;

    /**
     * Stores the speech engine in the static field shared by every instance, and passes the
     * question JSON through the fragment arguments.
     */
    public static ShoulderRotation newInstance(String questionItem, TextToSpeech mTextToSpeech) {
        ShoulderRotation.mTextToSpeech = mTextToSpeech;
        ShoulderRotation fragment = new ShoulderRotation();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fieldJson = getArguments().getString("QuestionItem");
        try {
            JSONObject fieldObject = new JSONObject(fieldJson);
            questionId = fieldObject.optString("id");
            // The limb falls back to "left" only when the key is missing. getViews and
            // calculateAngle compare it against the R.string.left text to pick the left or right
            // wording.
            shoulderType = fieldObject.optString("shoulder_limb", "left");

        } catch (JSONException e) {
            // Parse errors are only logged, leaving questionId and shoulderType unset.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_shoulder_rotation, container, false);
        // Views are bound before the sensor listener is registered because every magnetometer
        // event writes to liveReading. They are also bound before the speech call, because it
        // reads instructionLabel's text.
        getViews(v);
        setSensor();
        instructionSpeech();
        return v;
    }

    public void getViews(View v){
        liveReading=v.findViewById(R.id.live_reading);
        // Stays hidden until isTiltUpward first obtains a rotation matrix, which makes it visible.
        liveReading.setVisibility(View.INVISIBLE);
        label = v.findViewById(R.id.label);
        rotationLayoutPage=v.findViewById(R.id.rotation_layout);
        instructionLabel = v.findViewById(R.id.instruction_label);
        // Any limb value other than the left-string text, compared ignoring case, is treated as
        // the right shoulder.
        if(shoulderType.equalsIgnoreCase(getResources().getString(R.string.left))){
            shoulder = getResources().getString(R.string.leftshoulder);
        }
        else{
            shoulder = getResources().getString(R.string.rightshoulder);
        }
        instructionLabel.setText(getResources().getString(R.string.place_device)+" "+shoulder);
        subLabel=v.findViewById(R.id.sub_label);
        // Taps anywhere on this layout go to onTouch and drive calculateAngle.
        rotationLayoutPage.setOnTouchListener(this);

        final LinearLayout linearLayout=v.findViewById(R.id.animateContainer);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.blink);
        linearLayout.startAnimation(blinkAnimation);
    }

    /**
     * Unit-length copy of the last accelerometer vector, rebuilt on each successful orientation
     * update.
     */
    float [] inclineGravity = new float[3];

    /**
     * Builds the listener that keeps the live angle current and hands it to registerListeners,
     * which also checks that the needed sensors exist.
     */
    public void setSensor(){
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        SensorEventListener realSensorEventListener =  new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only the magnetometer branch recomputes the angle, using whatever accelerometer
                // sample arrived last; accelerometer events just update accels. Other sensor
                // types, such as the gyroscope, only reach the text-size call below.
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD: {
                        mags = event.values.clone();
                        isTiltUpward();
                    }
                    break;
                    case Sensor.TYPE_ACCELEROMETER: {
                        accels = event.values.clone();
                    }
                    break;
                }

                liveReading.setTextSize(40);
            }

            // Turns the latest samples into a displayed angle and returns true when it updated
            // liveReading. Outside the accepted pitch, roll and inclination bands, the previous
            // text is left as it is.
            public boolean isTiltUpward() {
                if (accels == null ||
                        mags == null) return false;
                float[] identityMatrix = new float[9];
                // getRotationMatrix returns false when the samples give no usable rotation, for
                // example in free fall; in that case nothing is shown or updated.
                if (SensorManager.getRotationMatrix(identityMatrix, new float[9], accels, mags)) {

                    float[] orientation = new float[3];
                    SensorManager.getOrientation(identityMatrix, orientation);
                    pitch = orientation[1]; // top down
                    roll = orientation[2]; // shake

                    inclineGravity = accels.clone();
                    // Normalising the gravity vector makes its z component the cosine of the angle
                    // between the screen normal and gravity. The acos of it gives the inclination
                    // in degrees: 0 when the device lies flat face up, 90 when it stands upright,
                    // 180 when face down.
                    double norm_Of_g = Math.sqrt(inclineGravity[0] * inclineGravity[0] + inclineGravity[1] * inclineGravity[1] + inclineGravity[2] * inclineGravity[2]);

                    inclineGravity[0] = (float) (inclineGravity[0] / norm_Of_g);
                    inclineGravity[1] = (float) (inclineGravity[1] / norm_Of_g);
                    inclineGravity[2] = (float) (inclineGravity[2] / norm_Of_g);

                    int inclination = (int) Math.round(Math.toDegrees(Math.acos(inclineGravity[2])));
                    Log.d("ResearchDroid","inclination: " + inclination);
                    // The compareTo results encode roll bands. roll_greaterthan_0 is positive
                    // above 0 and negative below, roll_lessthan_0_2 is positive below 0.2, and
                    // roll_greaterthan_neg2 is positive above -0.2.
                    Float f1 = new Float(roll);
                    Float f2 = new Float(0.00);
                    Float f3 = new Float(0.2);
                    Float f4= new Float(-0.2);

                    int roll_greaterthan_0 = f1.compareTo(f2);
                    int roll_lessthan_0_2=f3.compareTo(f1);
                    int roll_greaterthan_neg2=f1.compareTo(f4);

                    liveReading.setVisibility(View.VISIBLE);

                    // Accepts roll strictly between -0.2 and 0.2 radians, excluding exactly 0, so
                    // the device must stay nearly level sideways. The sign of pitch then selects
                    // which half of the 0 to 180 scale is shown.
                    if(pitch<0 && (((roll_greaterthan_0>0 && roll_lessthan_0_2>0) || (roll_greaterthan_0<0&& roll_greaterthan_neg2>0)) )){
                        if((inclination>=0 &&inclination<90)){
                            Log.d("ResearchDroid","live reading: "+inclination);
                            // With pitch negative, the shown angle is 90 minus the inclination: an
                            // inclination of 30 shows 60, and a flat device (0) shows 90.
                            liveReading.setText(String.valueOf(90-inclination));
                            return true;
                        }
                    }
                    else if((pitch>0 && (((roll_greaterthan_0>0 && roll_lessthan_0_2>0) || (roll_greaterthan_0<0&& roll_greaterthan_neg2>0)) ))){
                        if(inclination>0 && inclination<90){
                            // With pitch positive, the inclination is shifted up by 90, so an
                            // inclination of 30 shows 120; an inclination of exactly 0 is not
                            // shown on this side.
                            inclination=inclination+90;
                            Log.d("ResearchDroid","live reading: "+inclination);
                            liveReading.setText(String.valueOf(inclination));
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
        registerListeners(sensorManager, realSensorEventListener);
    }

    public void instructionSpeech(){
        // Skipped when newInstance was given a null speech engine or was not used to create this
        // fragment.
        if (mTextToSpeech == null) return;
        // QUEUE_FLUSH drops any speech still queued, so only the current instruction is heard.
        mTextToSpeech.speak(instructionLabel.getText().toString(),TextToSpeech.QUEUE_FLUSH,null);
    }

    /**
     * registerListener returns false when getDefaultSensor finds no sensor, so accelerometer and
     * magneticfield record availability. The gyroscope result is ignored, so its absence does not
     * trigger the alert.
     */
    public void registerListeners(SensorManager sensorManager, SensorEventListener sensorEventListener){
        // Stored before registering so onDestroyView can unregister even when a registration
        // fails.
        registeredSensorManager = sensorManager;
        registeredSensorListener = sensorEventListener;
        accelerometer = sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        magneticfield = sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        if(!accelerometer || !magneticfield){
            showAlert();
        }

    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener from every sensor it was registered for, stopping updates to
        // views that are being destroyed.
        if (registeredSensorManager != null) {
            registeredSensorManager.unregisterListener(registeredSensorListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement ActiveTaskListener, otherwise this cast throws
            // ClassCastException; calculateAngle delivers results through it.
            listener= (ActiveTaskListener)context;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only the press starts a step, so one tap advances once; returning true consumes the
        // gesture.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            calculateAngle();
        }
        return true;
    }

    /**
     * Non-cancellable dialog: back presses and outside touches are ignored. OK finishes the
     * activity with RESULT_CANCELED and a status extra of STATUS_UNSUCCESS.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.alert));
        alertDialog.setMessage(getResources().getString(R.string.sensornotfound));
        alertDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent();
                intent.putExtra("status","STATUS_UNSUCCESS");
                finishWithResult(intent,Activity.RESULT_CANCELED);
            }
        });

        alertDialog.setCancelable(false);
        Dialog dialog=alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void finishWithResult(Intent intent, int result){

        getActivity().setResult(result, intent);
        getActivity().finish();

    }

    /**
     * The first call switches the instruction to lifting the arm and records the start angle.
     * Every later call records the end angle and sends a result; firstTap is never reset, so each
     * further tap sends again.
     */
    public void calculateAngle(){
        if(firstTap==false) {
            if(shoulderType.equalsIgnoreCase(getResources().getString(R.string.left))){
                armType=getResources().getString(R.string.leftarm_up);
            }
            else{
                armType=getResources().getString(R.string.rightarm_up);
            }

            instructionLabel.setText(getResources().getString(R.string.lift) + " " + armType + ". " + getResources().getString(R.string.touch));
            if (mTextToSpeech != null) {
                mTextToSpeech.speak(instructionLabel.getText().toString(),TextToSpeech.QUEUE_FLUSH,null);
            }
            subLabel.setVisibility(View.GONE);
            if(liveReading.getText().toString()!="Reached Limit"){
                try {
                    // If the reading is not a number, the exception is logged and liveAngleValue
                    // keeps its previous value, initially 0.
                    liveAngleValue=Float.valueOf(liveReading.getText().toString());
                } catch(NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            firstTap=true;
        }
        else{
            try {
                // A non-numeric reading likewise leaves finalAngle at its previous value.
                finalAngle=Float.valueOf(liveReading.getText().toString());
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            JSONObject resultObject = new JSONObject();
            try {
                JSONObject shoulderRotationResultObject = new JSONObject();
                // The result ignores direction: a start of 60 and an end of 150 give "90.0", as
                // does the reverse order, and it is stored as a string.
                shoulderRotationResultObject.put("extended_angle",String.valueOf(Math.abs(liveAngleValue-finalAngle)));
                shoulderRotationResultObject.put("flexed_angle",String.valueOf(Math.abs(liveAngleValue-finalAngle)));
                resultObject.put("value",shoulderRotationResultObject);
                resultObject.put("type", "str");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("ResearchDroid","shoulder result: "+resultObject);
            // Sends the JSON string shaped as {"value": {...}, "type": "str"} to the host, keyed
            // by the question id.
            listener.onNextClick(questionId,String.valueOf(resultObject));
        }
    }
}
