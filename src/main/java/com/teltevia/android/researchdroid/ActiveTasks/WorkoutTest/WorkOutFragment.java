/*
 * Runs a spoken, timed circuit of 13 exercises. Each exercise has a 10-second rest that announces
 * it, followed by a 30-second exercise phase. Rest starts in onCreateView; when it ends, a tone
 * plays, the instructions are spoken, counter advances and the exercise timer starts. When the
 * exercise ends, or is skipped, nextStep either starts the next rest or, once counter passes 12,
 * reports completion to the host listener. On every tick of either phase, timerCount is shown and
 * counted down, the last three seconds are spoken, and the progress bar is animated. Pausing
 * cancels the timers and saves the remaining time and bar progress; resuming restarts whichever
 * phase was ticking.
 */
package com.teltevia.android.researchdroid.ActiveTasks.WorkoutTest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WorkOutFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; it receives the final result through onNextClick.
     */
    ActiveTaskListener listener;
    String fieldJson;
    private String taskId, titleText;
    GifImageView imageView;
    JSONObject forwardWalk, returnWalk;
    LinearLayout animateLayout;
    Button walkDone;
    /**
     * Static, so every instance shares the engine last passed to newInstance. A fragment
     * re-created only from its arguments uses that engine, or null, which speak tolerates.
     */
    private static TextToSpeech mTextToSpeech;
    float stepNo = 0, distanceCovered = 0;
    private int timeLimit;
    private int distance;
    float lastStep = 0;
    private boolean isMovingForward = true, turnAround = false;
    boolean isPaused = false;
    private long startingTime, runTime;
    private TextView guideLine, timerView, restGuideLine, getReadyText, skip, exerciseNo;
    private CountDownTimer restTimer;
    private CountDownTimer exerciseTimer;
    private ProgressBar progressBar;
    private Animation blinkAnimation;
    MediaPlayer mediaPlayer;
    long endTime;
    private SensorManager sensorManager;
    private Sensor mStepCounterSensor;
    /**
     * Remaining time of each phase, refreshed on every tick and used as the new timer length on
     * resume, so up to one tick interval of a phase can be replayed after a pause.
     */
    private long milliLeftExercise, milliLeftRest;
    /**
     * Bar progress saved by stopAnimation; after a pause it is the start value of the first
     * animation.
     */
    int currentDuration;
    /**
     * Seconds label, counted down once per tick. It starts at 10 for the first rest, is set to 30
     * before each exercise and back to 10 in nextStep. It also picks the spoken cues and the
     * startAnimator target.
     */
    private int timerCount = 10;
    /**
     * During a rest, counter is the index (0 to 12) of the upcoming exercise; exerNo is only its
     * copy for the label.
     */
    int counter = 0, exerNo;
    /**
     * Flags for the phase that ticked last; startAnimation reads exerciseCounter to choose which
     * timer to restart.
     */
    private boolean exerciseCounter = false, restCounter = false;
    /**
     * The per-tick animator still running, kept so the next tick can cancel it before starting its
     * own.
     */
    private ObjectAnimator progressAnimator;

    public WorkOutFragment() {
        // Required empty public constructor
    }

    /**
     * Only the JSON string goes into the arguments; the speech engine is not something a Bundle
     * can hold, so it is kept in the static field.
     */
    public static WorkOutFragment newInstance(String questionItem, TextToSpeech mTextToSpeechs) {
        WorkOutFragment.mTextToSpeech = mTextToSpeechs;
        WorkOutFragment workOutFragment = new WorkOutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("QuestionItem", questionItem);
        workOutFragment.setArguments(bundle);
        return workOutFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built by newInstance, so it must be
        // created that way.
        fieldJson = getArguments().getString("QuestionItem");
        try {
            // optString yields an empty string when "id" is absent; malformed JSON leaves taskId
            // null, and that value is later passed to onNextClick.
            taskId = new JSONObject(fieldJson).optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_worked_out, container, false);

        // Keeps the screen awake for the whole workout until onDestroyView clears the flag; the
        // volume keys adjust the music stream while this screen is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getViews(view);
        // First phase: a 10-second rest matching timerCount's initial 10, announcing the exercise
        // at counter 0.
        startingRestProgressBar(10000l);
        return view;
    }

    public void getViews(View view) {
        guideLine = view.findViewById(R.id.guideline);
        restGuideLine = view.findViewById(R.id.rest);
        getReadyText = view.findViewById(R.id.getReady);
        imageView = view.findViewById(R.id.worked_image);
        timerView = view.findViewById(R.id.timer_view);
        progressBar = view.findViewById(R.id.progress_bar);
        skip = view.findViewById(R.id.skip);
        exerciseNo = view.findViewById(R.id.exercise_number);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.pvst_buttonColor), PorterDuff.Mode.SRC_IN);
        // Skip is the only view this fragment listens to.
        skip.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ActiveTaskListener, otherwise this cast throws
        // ClassCastException during attach.
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    /**
     * Puts the picture in the image view's background and speaks the full cue, for example "Begin.
     * Squat. Stand with your feet shoulder-width apart…".
     */
    public void instructionSpeech(String exercise, int image, String instruction) {
        imageView.setBackgroundResource(image);
        guideLine.setText(exercise);
        speak("Begin. " + guideLine.getText().toString() + ". " + instruction);

    }

    /* Speaks the cue, flushing any before it; a screen restored without its engine stays silent */
    private void speak(String text) {
        if (mTextToSpeech != null) {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Shows the upcoming exercise and speaks "Next Set", its name and "Get Ready".
     */
    public void restInstructionSpeech(String nestExercise, int image, String instruction) {
        imageView.setBackgroundResource(image);
        guideLine.setText(nestExercise);
        speak("Next Set. " + guideLine.getText().toString() + ". " + "Get Ready");
    }


    public void checkCompletion() {
        endTime = System.currentTimeMillis();
        if (isMovingForward == true) {

            if (!turnAround) {
                guideLine.setText(getResources().getString(R.string.turn_around).replace(", and walk back to where you started.", ""));
                imageView.setVisibility(View.INVISIBLE);
                speak(guideLine.getText().toString());
                turnAround = true;

            } else {
                forwardWalk = new JSONObject();
                try {
                    forwardWalk.put("distanceCovered", String.valueOf(distanceCovered));
                    forwardWalk.put("timeTaken", String.valueOf(endTime - startingTime));
                    stepNo = 0;
                    startingTime = System.currentTimeMillis();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                guideLine.setText(getResources().getString(R.string.walk_back));
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.timed3);
                speak(guideLine.getText().toString());
                isMovingForward = false;
            }
        } else {
            returnWalk = new JSONObject();
            try {
                returnWalk.put("distanceCovered", String.valueOf(distanceCovered));
                returnWalk.put("timeTaken", String.valueOf(endTime - startingTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject item = new JSONObject();
            JSONObject value = new JSONObject();
            try {
                value.put("forwardWalk", forwardWalk);
                value.put("returnWalk", returnWalk);
                item.put("value", value);
                item.put("type", "str");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("ResearchDroid", "distance covered: " + item);
            listener.onNextClick(taskId, String.valueOf(item));
        }

    }

    /**
     * Called with 30000 for a fresh exercise or with milliLeftExercise on resume. timerCount is
     * not reset here, so a resumed countdown continues from where it stopped.
     */
    public void startingProgressBar(long durationGiven) {
        skip.setVisibility(View.VISIBLE);
        guideLine.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.VISIBLE);
        restGuideLine.setVisibility(View.GONE);
        getReadyText.setVisibility(View.GONE);

        exerciseTimer = new CountDownTimer(durationGiven, 1000) {

            public void onTick(long millisUntilFinished) {
                // counter was already raised when the rest ended, so the first exercise reads
                // "1/13" and the last "13/13".
                exerciseNo.setVisibility(View.VISIBLE);
                exerNo = counter;
                exerciseNo.setText(exerNo + "/13");
                // Starting from 30, timerCount reaches 15 halfway through, and only once per
                // exercise because every tick lowers it.
                if (timerCount == 15) {
                    speak("Half Time Remaining");
                }
                if (timerCount == 3) {
                    speak("Three");
                }
                if (timerCount == 2) {
                    speak("Two");
                }
                if (timerCount == 1) {
                    speak("One");
                }
                exerciseCounter = true;
                restCounter = false;
                milliLeftExercise = millisUntilFinished;
                Log.i("timing", String.valueOf(System.currentTimeMillis()) + "  " + timerCount);
                timerView.setText(String.valueOf(timerCount));
                // This runs on every tick, so each second animates the bar from its current
                // progress to the share of 800 that matches the time elapsed in the phase.
                startAnimator(progressBar, 30000);
                // Lowered after it is displayed, so the label runs 30 down to 1.
                timerCount = timerCount - 1;


            }

            // A naturally finished exercise goes through the same path as the skip button.
            public void onFinish() {
                nextStep();
            }
        }.start();

    }

    /**
     * Called with 10000 for a new rest or with milliLeftRest on resume; because the announcement
     * below runs on every call, resuming a rest speaks the cue again.
     */
    public void startingRestProgressBar(final long durationGiven) {
        // Skip is invisible during rest and does not take clicks, which is why onClick only has to
        // cancel exerciseTimer.
        skip.setVisibility(View.INVISIBLE);
        exerciseNo.setVisibility(View.GONE);
        restGuideLine.setVisibility(View.GONE);
        getReadyText.setVisibility(View.VISIBLE);
        guideLine.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.INVISIBLE);
        // nextStep finishes the task before counter can reach 13 here; any value outside 0 to 12
        // would leave the previous text and image.
        switch (counter) {
            case 0:
                restInstructionSpeech("Jumping Jacks.", R.drawable.jumping_jacks, "");
                break;
            case 1:
                restInstructionSpeech("Wall Sit." , R.drawable.wall_set, "");
                break;
            case 2:
                restInstructionSpeech("Push Ups." , R.drawable.push_ups, "");
                break;
            case 3:
                restInstructionSpeech("Abdominal Crunches." , R.drawable.abdominal_crunches, "");
                break;
            case 4:
                restInstructionSpeech("Step-up onto Chair." , R.drawable.step_chair, "");
                break;
            case 5:
                restInstructionSpeech("Squat." , R.drawable.squats, "");
                break;
            case 6:
                restInstructionSpeech("Triceps dip on chair." , R.drawable.triceps_dip, "");
                break;
            case 7:
                restInstructionSpeech("Plank." , R.drawable.plank, "");
                break;
            case 8:
                restInstructionSpeech("High Stepping." , R.drawable.high_stepping, "");
                break;
            case 9:
                restInstructionSpeech("Lunges." , R.drawable.lunges, "");
                break;
            case 10:
                restInstructionSpeech("Push-up and rotation." , R.drawable.rotation, "");
                break;
            case 11:
                restInstructionSpeech("Side Plank Right." , R.drawable.right_plank, "");
                break;
            case 12:
                restInstructionSpeech("Side Plank Left." , R.drawable.left_plank, "");
                break;
        }
        restTimer = new CountDownTimer(durationGiven, 1000) {

            public void onTick(long millisUntilFinished) {
                exerciseCounter = false;
                restCounter = true;

                // Rest gets no half-time cue, only the final three-second count.
                if (timerCount == 3) {
                    speak("Three");
                }
                if (timerCount == 2) {
                    speak("Two");
                }
                if (timerCount == 1) {
                    speak("One");
                }
                milliLeftRest = millisUntilFinished;
                Log.i("timing", String.valueOf(System.currentTimeMillis()) + "  " + timerCount);
                timerView.setText(String.valueOf(timerCount));
                // With 10 steps, the first tick of a fresh rest (timerCount 10) targets 800 × 1 /
                // 10 = 80, and the last (timerCount 1) targets 800.
                startAnimator(progressBar, 10000);
                timerCount = timerCount - 1;


            }

            public void onFinish() {
                imageView.setVisibility(View.VISIBLE);
                guideLine.setVisibility(View.VISIBLE);
                // The previous tone player is released before it is replaced, so at most one is
                // held at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(getActivity(), R.raw.rest_tone);
                mediaPlayer.start();
                mediaPlayer.setVolume(0.2f, 0.2f);

                // counter still has the same value as in the rest announcement, so the
                // instructions match the exercise just announced.
                switch (counter) {
                    case 0:
                        instructionSpeech("Jumping Jacks", R.drawable.jumping_jacks, "Stand up with your legs spread and your hands touching overhead.");
                        break;
                    case 1:
                        instructionSpeech("Wall Sit", R.drawable.wall_set, "Stand with your back to a wall, feet hip-width apart and slightly in front of you.");
                        break;
                    case 2:
                       instructionSpeech("Push Ups" , R.drawable.push_ups,"Get into a \"plank\" position on the floor or mat, feet together with toes tucked under, hands planted flat below your shoulders.");
                        break;
                    case 3:
                        instructionSpeech("Abdominal Crunches" , R.drawable.abdominal_crunches, "Lie flat on your back, with your knees bent and feet on floor. Tighten your core.");
                        break;
                    case 4:
                        instructionSpeech("Step-up onto Chair" , R.drawable.step_chair, "Stand facing a sturdy chair or bench. Step up onto the chair or bench with your left leg, coming all the way up to stand on it with both feet fully.");
                        break;
                    case 5:
                        instructionSpeech("Squat" , R.drawable.squats, "Stand with your feet shoulder-width apart and toes forward. Bend your knees as you hinge at the hips, shifting them back and down like you’re about to sit in a chair.");
                        break;
                    case 6:
                        instructionSpeech("Triceps dip on chair" , R.drawable.triceps_dip, "Sit on the front edge of a stable and sturdy chair or bench, and put your palms on the edge, fingers pointing forward or slightly toward you. ");
                        break;
                    case 7:
                        instructionSpeech("Plank" , R.drawable.plank, "Lie on your stomach on an exercise mat, with your elbows close to your sides, palms down and fingers facing forward. Lift your torso and thighs off the floor, keeping your body straight.");
                        break;
                    case 8:
                        instructionSpeech("High Stepping" , R.drawable.high_stepping, "Run in place for 30 seconds, bringing your knees up as high as you can with each step. Focus on lifting your knees up and down rapidly. ");
                        break;
                    case 9:
                        instructionSpeech("Lunges" , R.drawable.lunges, "Stand with your feet together. Step forward on your right foot, dropping your pelvis down toward the floor (not forward), lowering yourself until both front and back knees are bent as close to a 90-degree angle as possible.");
                        break;
                    case 10:
                        instructionSpeech("Push-up and rotation" , R.drawable.rotation, "Start in a standard push-up position. Begin a traditional push-up, but as you come back up, shift your weight onto your left side.");
                        break;
                    case 11:
                        instructionSpeech("Side Plank Right" , R.drawable.right_plank, "Lie on your right side on a mat, with your legs straight and your left leg stacked directly on top of the right.");
                        break;
                    case 12:
                        instructionSpeech("Side Plank Left" , R.drawable.left_plank, "Lie on your left side on a mat, with your legs straight and your right leg stacked directly on top of the left.");
                        break;
                }
                // 30 matches the 30000 ms exercise timer and the 30 steps startAnimator derives
                // from it.
                timerCount = 30;
                // Snaps the bar back to zero so the exercise's first tick animates from empty.
                progressBar.setProgress(0);
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 0);
                animation.setDuration(0); //in milliseconds
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                // counter is raised each time an exercise starts (not when a paused one resumes),
                // so after the 13th exercise it reads 13. The "/13" label and the counter > 12
                // check in nextStep depend on this.
                counter++;
                startingProgressBar(30000);
            }
        }.start();

    }

    /**
     * Example with duration 30000: steps = 30. timerCount 30 gives 800 × 1 / 30 = 26 (integer
     * division), 15 gives 800 × 16 / 30 = 426, and 1 gives 800. Multiplying before dividing keeps
     * the rounding to a single step.
     */
    public void startAnimator(final ProgressBar progressBar, int duration) {
        ObjectAnimator animation;
        int steps = duration / 1000;
        int target = 800 * (steps - timerCount + 1) / steps;
        // Stops the previous tick's animation so two animators do not drive progress at once.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // After a pause the first animation starts from the saved currentDuration, and isPaused is
        // cleared here so that later ticks start from the live progress.
        if (!isPaused) {
            animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), target); // animate towards the elapsed share of the max value
        } else {
            isPaused = false;
            animation = ObjectAnimator.ofInt(progressBar, "progress", currentDuration, target);
        }

        // Each animation lasts one tick interval, so the bar moves continuously from one tick to
        // the next.
        animation.setDuration(1000); //in milliseconds
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        progressAnimator = animation;
    }

    /**
     * Cancels both timers, since either phase may be active, and records the bar position for the
     * resume.
     */
    public void stopAnimation() {

        if (exerciseTimer != null) {
            exerciseTimer.cancel();
        }
        if (restTimer != null) {
            restTimer.cancel();
        }
        currentDuration = progressBar.getProgress();
    }

    /**
     * Puts the saved progress back, then restarts whichever phase ticked last, using its remaining
     * time.
     */
    public void startAnimation() {
        progressBar.setProgress(currentDuration);
        if (exerciseCounter) {
            startingProgressBar(milliLeftExercise);
        } else {
            startingRestProgressBar(milliLeftRest);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // isPaused becomes true only in onPause, so the first resume after creation does not start
        // a second timer beside the one from onCreateView.
        if (isPaused)
            startAnimation();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Set before the timers stop so that the first tick after resume animates from
        // currentDuration.
        isPaused = true;
        stopAnimation();
    }


    @Override
    public void onStop() {
        super.onStop();
        // The timers are already cancelled by onPause; this call stores the bar position again.
        stopAnimation();
    }

    @Override
    public void onClick(View v) {
        // Skip is clickable only during an exercise, so ending it early means cancelling that
        // timer and moving on.
        if (v.getId() == R.id.skip) {
            if (exerciseTimer != null) {
                exerciseTimer.cancel();
            }
            nextStep();
        }
    }

    /**
     * Resets timerCount to 10 for the coming rest and zeroes the bar before choosing between
     * another rest and completion.
     */
    public void nextStep() {
        timerCount = 10;
        progressBar.setProgress(0);
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 0);
        animation.setDuration(0); //in milliseconds
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        // After the 13th exercise counter is 13. The host then receives
        // {"value":"completed","type":"str"} with taskId, and no further timer is started.
        if (counter > 12) {
            //saving this value as flag that activity is completed

            JSONObject value = new JSONObject();
            try {
                value.put("value", "completed");
                value.put("type", "str");
                Log.i("ResearchDroid", "value: " + value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onNextClick(taskId, String.valueOf(value));
        } else {
            // Otherwise the image is shown again, "Take Rest" is spoken and the next 10-second
            // rest starts.
            imageView.setVisibility(View.VISIBLE);
            guideLine.setText("Take Rest");
            speak(guideLine.getText().toString());
            startingRestProgressBar(10000l);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the keep-screen-on flag set in onCreateView.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
