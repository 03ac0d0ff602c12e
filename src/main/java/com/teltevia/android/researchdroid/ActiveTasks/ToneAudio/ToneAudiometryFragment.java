/*
 * Runs a tone audiometry test. A sine tone at one frequency plays on one stereo channel while a
 * once-per-second timer raises its gain, and the participant taps the left or right button on
 * hearing it. Frequencies go 250, 500, 1000, 2000 and 4000 Hz, each played first with rightTone 0
 * and then with rightTone 1, ten tones in all, each filling a tenth of the progress bar.
 * startPlayingTones builds and plays a track and starts timerStart; the timer's onFinish, or a tap
 * through playNext and a 500 ms timer, moves on to the next tone. Every response or miss goes into
 * sampleObject, which is handed to the listener as a string when the sequence ends or the tenth
 * response arrives.
 */
package com.teltevia.android.researchdroid.ActiveTasks.ToneAudio;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToneAudiometryFragment extends Fragment implements View.OnClickListener {

    View v;
    ActiveTaskListener listener;
    Button leftEarButton, rightEarButton;
    /**
     * Current test frequency in Hz; onFinish doubles it after the rightTone 1 pass, so it runs
     * 250, 500, 1000, 2000, 4000.
     */
    int soundHertz = 250;
    /**
     * 0 or 1 for the pass of the current frequency that is playing; onFinish flips it from 0 to 1,
     * and back to 0 for the next frequency.
     */
    int rightTone = 0;
    /**
     * Set by the first tap on a tone so later taps are ignored and onFinish records no miss;
     * startPlayingTones clears it.
     */
    boolean isClicked = false;
    private int toneDuration;
    ProgressBar progressBar;
    ObjectAnimator progressAnimator;
    /**
     * Milliseconds left on the tone timer at its last tick, used by onResume to finish the
     * interrupted tone.
     */
    long milliLeft;
    /**
     * One-element array holding the current gain, shared by reference between track set-up, the
     * running timer and onResume so all of them follow the same ramp.
     */
    float[] increaseVolume;
    CountDownTimer mCountDownTimer;
    boolean isPaused = false;
    /**
     * Copy of rightTone taken in onPause, telling onResume which channel to restore.
     */
    int savedTone;
    AudioTrack tone;
    JSONObject resultJsonObject = new JSONObject();
    /**
     * Samples keyed "Sample 1", "Sample 2" and so on in attempt order; its string form becomes the
     * submitted value.
     */
    private JSONObject sampleObject;
    JSONArray toneFreq = new JSONArray();
    /**
     * Counts button responses only; misses don't raise it.
     */
    int toneNo = 0;
    String ear;
    private String id;
    /**
     * Channel number recorded with each sample: 1 for the rightTone 0 pass, 0 for the other.
     */
    private int mSelected = 1;
    private double mAmplitude;
    private double defaultAmplitude = 0.03;
    private double mfadeInFactor = 0.0;
    private final int mNoofSamples = 9;
    private double mSampleRateDefault = 44100.0;
    /**
     * Next sample key number, raised for both responses and misses.
     */
    int attemptNo = 1;

    public ToneAudiometryFragment() {

        sampleObject = new JSONObject();

    }

    public static ToneAudiometryFragment newInstance(String questionItem) {
        ToneAudiometryFragment fragment = new ToneAudiometryFragment();
        Bundle arg = new Bundle();
        arg.putString("QuestionItem", questionItem);
        fragment.setArguments(arg);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String questionItem = getArguments().getString("QuestionItem");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(questionItem);
            id = jsonObject.optString("id");
            toneDuration = jsonObject.optInt("tone_duration", 200);
            // Seconds to milliseconds: the default 200 becomes 200000 ms per tone.
            toneDuration = toneDuration * 1000;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement ActiveTaskListener, or this cast throws
            // ClassCastException.
            listener = (ActiveTaskListener) ((Activity) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tone_audiometry, container, false);
        getViews(v);

        startPlayingTones(soundHertz, rightTone);
        // This is only mAmplitude's starting value: each tick of a tone's timer sets it to the gain
        // applied.
        mfadeInFactor += 1.0 / mSampleRateDefault * 0.5;
        if (mfadeInFactor >= 1.0) {
            mfadeInFactor = 1.0;
        }
        // With the factor near 1/88200 this gives about 0.03 × 10^-2 ≈ 0.0003.
        mAmplitude = defaultAmplitude * Math.pow(10, mfadeInFactor * 2.0 - 2.0);

        return v;
    }

    public void getViews(View view) {

        leftEarButton = view.findViewById(R.id.left_ear_button);
        rightEarButton = view.findViewById(R.id.right_ear_button);
        leftEarButton.setOnClickListener(this);
        rightEarButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar);
        // Ten tones each add 100, so a full run reaches this maximum of 1000.
        progressBar.setMax(1000);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.button_default_textcolor), PorterDuff.Mode.SRC_IN);

    }


    /**
     * The ear label and mSelected are set here. Only one side of setStereoVolume gets the gain,
     * which starts at 0 and is raised only by the timer.
     */
    public void startPlayingTones(int hertz, int rightEarTone) {


        isClicked = false;
        // Frees the previous track before a new, possibly large static buffer is built.
        releaseTone();
        increaseVolume = new float[]{0.0f};
        tone = generateTone(hertz, toneDuration);
        if (rightEarTone == 0) {
            ear = "right";
            mSelected = 1;
            tone.setStereoVolume(increaseVolume[0], 0);
        } else {
            ear = "left";
            mSelected = 0;
            tone.setStereoVolume(0, increaseVolume[0]);
        }

        try {
            tone.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The same array is passed on so the timer keeps raising the gain this track plays at.
        timerStart(toneDuration, rightEarTone, increaseVolume);

    }


    public void timerStart(long duration, int rightEarTone, float[] increaseVolume) {
        // Ticks every second and the first tick comes right away, so the gain heard is 0, 0.002,
        // 0.004 and so on, about 0.2 after 100 seconds.
        mCountDownTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                milliLeft = millisUntilFinished;
                if (rightEarTone == 0) {

                    tone.setStereoVolume(increaseVolume[0], 0);
                } else {
                    tone.setStereoVolume(0, increaseVolume[0]);
                }
                // A response or a missed tone records the gain that is playing now.
                mAmplitude = increaseVolume[0];
                increaseVolume[0] += 0.002f;

            }

            @Override
            public void onFinish() {

                JSONObject toneJsonObject = new JSONObject();
                // A tone that runs out untapped is a miss, stored with channelSelected -1 and the
                // gain it reached.
                if (!isClicked) {
                    progressBar.setProgress(progressBar.getProgress() + 100);
                    try {

                        toneJsonObject.put("frequency", soundHertz);
                        toneJsonObject.put("channelSelected", -1);
                        toneJsonObject.put("channel", mSelected);
                        toneJsonObject.put("amplitude", mAmplitude);
                        toneFreq.put(toneJsonObject);
                        sampleObject.put("Sample " + attemptNo, toneJsonObject);
                        attemptNo++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // After the first pass the same frequency is replayed with rightTone 1, and the
                // right button is re-enabled.
                if (rightEarTone == 0) {
                    rightTone = 1;
                    startPlayingTones(soundHertz, rightTone);
                    rightEarButton.setEnabled(true);

                } else {
                    rightTone = 0;
                    leftEarButton.setEnabled(true);

                    // 4000 is the last frequency: after its second pass the results are submitted
                    // instead of doubling to 8000.
                    if (soundHertz < 4000) {
                        soundHertz = soundHertz * 2;
                        startPlayingTones(soundHertz, rightTone);
                    } else {
                        try {

                            resultJsonObject.put("value", String.valueOf(sampleObject));
                            resultJsonObject.put("type", "str");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listener.onNextClick(id, String.valueOf(resultJsonObject));
                    }

                }


            }


        }.start();
    }


    /* Builds a stereo 16-bit sine tone at 44.1 kHz and starts playing it */
    private AudioTrack generateTone(double freqHz, int duration) {
        // Two shorts per stereo frame; & ~1 keeps the count even so every frame has both channels.
        // For 2000 ms this gives 176400 samples.
        int count = (int) (44100.0 * 2.0 * (duration / 1000.0)) & ~1;
        final short[] samples = new short[count];

        for (int i = 0; i < count; i += 2) {
            // i / 2 is the frame index and 44100 / freqHz the period in frames, 176.4 at 250 Hz.
            // The sine is scaled to full 16-bit range and written to both channels, since the ear
            // is chosen by stereo gain.
            short sample = (short) (Math.sin(2 * Math.PI * (i / 2) / (44100.0 / freqHz)) * 0x7FFF);
            samples[i + 0] = sample;
            samples[i + 1] = sample;
        }
        // The buffer size is in bytes, two per short, and MODE_STATIC needs the whole tone written
        // before playback.
        AudioTrack track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                count * 2,
                AudioTrack.MODE_STATIC
        );

        track.write(samples, 0, count);
        track.play();

        return track;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the gain ramp and the timer's onFinish while the fragment is paused.
        mCountDownTimer.cancel();
        try {

            tone.pause();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        savedTone = rightTone;
        isPaused = true;

    }

    @Override
    public void onResume() {

        super.onResume();
        if (isPaused) {
            // The current tone is restarted on resume at every frequency.
            if (soundHertz <= 4000) {
                // A track released in onStop is rebuilt for only the milliseconds that were left,
                // with the gain reached before the pause; a merely paused track is simply played
                // on.
                if (!isClicked && tone.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    tone = generateTone(soundHertz, (int) milliLeft);
                    if (savedTone == 0) {
                        tone.setStereoVolume(increaseVolume[0], 0);
                    } else {
                        tone.setStereoVolume(0, increaseVolume[0]);
                    }
                }
                try {
                    tone.play();

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Restarts the countdown for the remaining time and keeps the shared gain array,
                // so the ramp continues.
                timerStart(milliLeft, savedTone, increaseVolume);
            }

        }

    }


    @Override
    public void onClick(View v) {

        // Only the first tap on a tone counts; isClicked stays set until the next tone starts.
        if (isClicked) {
            return;
        }
        isClicked = true;
        toneNo = toneNo + 1;
        switch (v.getId()) {

            case R.id.left_ear_button: {
                JSONObject toneFreqObj = new JSONObject();
                // The 500 ms timer's onFinish sees isClicked true, so it records nothing. The ear
                // that was playing decides what follows: after the right ear the left ear at the
                // same frequency, after the left ear the next frequency.
                playNext(rightTone);
                rightEarButton.setOnClickListener(this);
                try {
                    toneFreqObj.put("frequency", soundHertz);
                    // channelSelected is stored here as the string "0" or "1", while a miss stores
                    // the number -1.
                    toneFreqObj.put("channelSelected", "0");
                    toneFreqObj.put("channel", mSelected);
                    toneFreqObj.put("amplitude", mAmplitude);
                    toneFreq.put(toneFreqObj);
                    sampleObject.put("Sample " + attemptNo, toneFreqObj);
                    attemptNo++;



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
            case R.id.right_ear_button: {
                JSONObject toneFreqObj = new JSONObject();
                playNext(rightTone);
                leftEarButton.setOnClickListener(this);
                try {
                    toneFreqObj.put("frequency", soundHertz);
                    toneFreqObj.put("channelSelected", "1");
                    toneFreqObj.put("channel", mSelected);
                    toneFreqObj.put("amplitude", mAmplitude);
                    toneFreq.put(toneFreqObj);
                    sampleObject.put("Sample " + attemptNo, toneFreqObj);
                    attemptNo++;


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
        }
        // From the tenth response on, the result is submitted, this response included.
        if (toneNo > mNoofSamples) {
            // With all ten tones answered, the tenth tap, on the last tone, submits here. If any
            // tone was missed the count stays below ten, and the final onFinish submits instead.
            try {
                JSONArray jsonArray = new JSONArray();
                resultJsonObject.put("value", String.valueOf(sampleObject));
                resultJsonObject.put("type", "str");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("ResearchDroid", "audiometry result: " + resultJsonObject);
            // Cancels the 500 ms timer that playNext just started, so no further tone plays and no
            // second submission happens.
            mCountDownTimer.cancel();
            listener.onNextClick(id, String.valueOf(resultJsonObject));
        }


    }


    /**
     * Ends the current tone early and fills its progress slot. The short timer's onFinish then
     * records nothing, since isClicked is set, and starts the next tone.
     */
    public void playNext(int channel) {
        progressBar.setProgress(progressBar.getProgress() + 100);
        mCountDownTimer.cancel();

        try {
            tone.stop();
            tone.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // channel is the pass that was playing, so onFinish picks the next pass or frequency
        // exactly as it does for a timed-out tone.
        timerStart(500, channel, new float[]{0.0f});


    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Frees the track while the fragment is stopped; onResume rebuilds it.
        releaseTone();
    }

    /* Stops and releases the current track, if there is one */
    private void releaseTone() {
        if (tone != null) {
            try {
                // stop throws IllegalStateException on a track that is not initialized, such as
                // one playNext already released; catching it lets release still run.
                tone.stop();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            tone.release();
        }
    }
}
