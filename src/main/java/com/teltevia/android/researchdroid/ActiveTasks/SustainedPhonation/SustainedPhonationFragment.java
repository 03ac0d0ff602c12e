package com.teltevia.android.researchdroid.ActiveTasks.SustainedPhonation;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records microphone audio for a configured time to a 3GP/AMR-NB file, shows a live amplitude
 * graph, then reports the file path to the host activity.
 */
public class SustainedPhonationFragment extends Fragment {

    LinearLayout containerLayout;

    /**
     * Static, so it is shared by all instances; onFinish reads the path from here.
     */
    static String filePath;

    public static final int REPEAT_INTERVAL = 40;
    public static final String DIRECTORY_NAME_TEMP = "SustainedPhonationDir";
    File audioDirTemp;
    AudioWaveFormView audioWaveFormView;
    private int duration;
    private String fieldJson;
    private CountDownTimer recorderTimer;
    Chronometer mChronometer;
    private Handler handler;
    private String questionId;
    ActiveTaskListener listener;

    public SustainedPhonationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldJson = getArguments().getString("QuestionItem");
        try {
            JSONObject jsonObject = new JSONObject(fieldJson);
            questionId = jsonObject.optString("id");
            // sustained_duration is given in seconds and defaults to 20, i.e. 20000 ms. If the
            // JSON fails to parse, duration stays 0 and the timer finishes at once.
            duration = jsonObject.optInt("sustained_duration", 20) * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static SustainedPhonationFragment newInstance(String questionItem) {
        SustainedPhonationFragment fragment = new SustainedPhonationFragment();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // The parent activity receives the task result
        if (context instanceof Activity) {
            // The host activity must implement ActiveTaskListener. If the context is not an
            // Activity, listener stays null.
            listener = (ActiveTaskListener) (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sustained_phonation, container, false);
        getViews(rootView);
        return rootView;
    }

    /**
     * Initialize views
     */
    public void getViews(View rootView) {
        containerLayout = rootView.findViewById(R.id.container);
        mChronometer = rootView.findViewById(R.id.chronometer);
        audioWaveFormView = rootView.findViewById(R.id.visualizer);

        audioDirTemp = new File(Environment.getExternalStorageDirectory(), DIRECTORY_NAME_TEMP);
        if (!audioDirTemp.exists()) {
            audioDirTemp.mkdirs();
        }
        handler = new Handler();
        // Recording starts as soon as the view is built, with no user action.
        startRecording();
    }

    /**
     * Start recording audio from the device
     */
    public void startRecording() {
        restartOnStart = false;
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();

        recorder = new MediaRecorder();
        // The epoch-millisecond suffix gives each run its own file.
        filePath = audioDirTemp + "/audio_clip" + new Date().getTime() + ".3gp";
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);

        recorder.setOnErrorListener(null);
        recorder.setOnInfoListener(null);

        try {
            recorder.prepare();
            recorder.start();
            // Only set after start() succeeds. If prepare or start throws, the recorder is released
            // and neither the visualizer nor the timer below is started.
            isRecording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!isRecording) {
            recorder.release();
            recorder = null;
            mChronometer.stop();
            // No recording: move on without a result rather than hang on this screen.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNextClick(null, null);
                }
            });
            return;
        }
        // Samples every REPEAT_INTERVAL ms, i.e. 25 per second. At that rate an 800 px view holds
        // 399 samples, about 16 seconds.
        handler.post(updateVisualizer);
        setTimer(duration, 1000);  // stop recording after the configured duration
    }

    private MediaRecorder recorder = null;
    private boolean isRecording = false;
    private boolean restartOnStart = false;

    // Updates the visualizer view
    Runnable updateVisualizer = new Runnable() {
        @Override
        public void run() {
            if (isRecording) // if we are already recording
            {
                // getMaxAmplitude reports the peak since the previous call, so each bar covers the
                // preceding 40 ms.
                int amplitude = recorder.getMaxAmplitude();
                Log.i("ResearchDroid", "amplitude: " + amplitude);
                audioWaveFormView.addAmplitude(amplitude);
                audioWaveFormView.invalidate();
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    // sets a timer in which we can specify the total recording time in milliseconds and the interval
    // for calls to the onTick callback
    public void setTimer(final long totalDuration, long interval) {
        // Only onFinish matters here; ticks are ignored.
        this.recorderTimer = new CountDownTimer(totalDuration, interval) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() { // when the timer is finished
                mChronometer.stop();
                // The recorder is stopped before the path is reported, so the file is finalized
                // when the listener receives it.
                releaseRecorder(); // release the media recorder
                // The returned string is not used; the call also writes the path back into the
                // static field.
                base64Conversion(filePath);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("value", filePath);
                    jsonObject.put("type", "file");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onNextClick(questionId, String.valueOf(jsonObject));
            }
        }.start();

    }

    // Stops recording audio from the microphone
    private void releaseRecorder() {
        // The null check lets onStop and onDestroy both call this; only the first call releases.
        if (recorder != null) {
            isRecording = false; // we are no longer recording
            // Pending polls are removed before stop(), so getMaxAmplitude is not called on a
            // released recorder.
            handler.removeCallbacks(updateVisualizer);
            audioWaveFormView.clear(); // clear the visualizer
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }

    }

    /**
     * Stores the file path and returns a Base64 string of the audio file contents
     */
    public static String base64Conversion(String filePath) {

        // Assigned before the null check, so passing null also clears the shared path.
        SustainedPhonationFragment.filePath = filePath;

        if (filePath == null)
            return null;
        byte[] buffer = new byte[(int) new File(filePath).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            in.readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String encodedString = Base64.encodeToString(buffer, Base64.DEFAULT);
        return encodedString;
    }

    /* Delete files in a directory */
    public static boolean deleteFilesInDir(File dir) {
        // Only plain files are deleted; subdirectories are skipped, and individual delete results
        // are ignored. Always returns true.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    files[i].delete();
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseRecorder();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling keeps onFinish from reporting after the fragment has left the screen.
        // Recording is started from onCreateView, and again from onStart after a stop.
        if (recorderTimer != null) {
            recorderTimer.cancel();
        }
        releaseRecorder();
        restartOnStart = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (restartOnStart) {
            startRecording();
        }
    }
}
