/*
 * Shows an audio question with record and play buttons and manages the recording file behind it.
 * The constructor reads the question's settings from JSON and stores the context and any saved
 * value in static fields, so each new AudioField replaces them for every static helper. getView
 * builds the layout, tags the container with key, type and single, and hands clicks on both
 * buttons to the same CommonListener. prepareAudioRecord picks a new file path, getAudioFilepath
 * returns that path only while a file exists there, and base64Conversion and validate read the
 * file back. A denied permission result shows a dialog that either asks again or goes to the home
 * screen.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioField implements PermissionResultInterface {

    /**
     * Shared path of the current recording: set from the JSON value, replaced by
     * prepareAudioRecord and base64Conversion, and read by getView and getAudioFilepath.
     */
    public static String filePath;
    /**
     * Stored by each constructor and used by getView, by the fallback path in prepareAudioRecord
     * and by the permission dialog.
     */
    static Context context;
    static Intent imageIntent;
    static boolean is_required;
    public OnValueChangeListener monOnValueChangeListener;
    String title;
    TextView audioLabel;
    String language = Locale.getDefault().getLanguage();
    private CommonListener listener;
    private String key;
    private String type;
    private boolean show_question;
    private static Button btnstartPlaying;
    static Bitmap imageView;
    /**
     * Permissions requested for recording and for writing the file to shared storage.
     */
    private static String[] permissions = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private boolean single;
    static TextView editTextFilename;

    public AudioField(Context context, JSONObject jsonData, CommonListener listener, boolean single, OnValueChangeListener onChangeListener) {
        this.listener = listener;
        this.single = single;
        try {
            // getBoolean and getString throw when a key is missing; the catch then skips the later
            // lines, so the static is_required and filePath keep the values an earlier instance
            // set.
            show_question = jsonData.getBoolean("show_question");
            title = ChangeLanguage.setTextLanguage(jsonData, "title", language);
            key = jsonData.getString("id");
            type = jsonData.getString("display_type");
            is_required = jsonData.optBoolean("is_required", false);
            // An empty default means no recording yet, which getView tests for.
            filePath = jsonData.optString("value", "");
            monOnValueChangeListener = onChangeListener;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try so getView has a context even when JSON parsing fails.
        AudioField.context = context;

    }

    public View getView() {

        View view = LayoutInflater.from(context).inflate(R.layout.item_audio, null);
        RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.audio_container);
        audioLabel = (TextView) view.findViewById(R.id.audioview_label);

        // The fromHtml form that takes flags exists from API 24; older devices use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            audioLabel.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            audioLabel.setText(Html.fromHtml(title));

        }
        TextViewCompat.setTextAppearance(audioLabel, R.style.questionLabelStyle);
        // The tags carry this question's key, display type and single flag for whatever handles
        // the container's clicks.
        imageContainer.setTag(R.id.key, key);
        imageContainer.setTag(R.id.type, type);
        imageContainer.setTag(R.id.single, single);
        Button buttonStopPlay = view.findViewById(R.id.startRecording);
        // Recording and playback clicks both go to the same CommonListener.
        buttonStopPlay.setOnClickListener(listener);
        btnstartPlaying = view.findViewById(R.id.startPlaying);
        btnstartPlaying.setOnClickListener(listener);
        // A saved value from the JSON marks the answer as present: playback is enabled and tinted
        // green, and the change listener is told true.
        if (!filePath.isEmpty()) {
            btnstartPlaying.setEnabled(true);
            btnstartPlaying.setBackgroundColor(context.getResources().getColor(R.color.green));
            monOnValueChangeListener.OnChange(true);
        }
        return view;
    }

    /**
     * Each static button helper looks up the Button by id inside the given view, so that view must
     * contain a Button with the id.
     */
    public static void setButtonText(int buttonId, String buttonText, View view) {
        Button startPlaying = view.findViewById(buttonId);
        startPlaying.setText(buttonText);
    }
    public static String getButtonText(int buttonId, View view) {
        Button startPlaying = view.findViewById(buttonId);
        return startPlaying.getText().toString();
    }
    public static void setButtonBackground(int buttonId, int color, View view) {
        Button startPlaying = view.findViewById(buttonId);
        startPlaying.setBackgroundColor(color);
    }
    public static void enableButton(int buttonId,boolean isEnable,View view) {
        Button startPlaying = view.findViewById(buttonId);
        startPlaying.setEnabled(isEnable);
    }

    /**
     * Passes only when getFileSize finds more than 1 KB; a failure carries an empty message
     * instead of text.
     */
    public static ValidationStatus validate(String image) {
        boolean isFileExists = AudioField.getFileSize(image);
        if (!isFileExists) {
            return new ValidationStatus(false, "");
        } else {
            return new ValidationStatus(true, null);
        }
    }

    /**
     * Integer division rounds down, so a 2047-byte file counts as 1 KB and fails while 2048 bytes
     * gives 2 and passes; a missing file has length 0 and also fails.
     */
    public static boolean getFileSize(String filePath) {
        long fileSizeInKB = 0;
        try {
            File file = new File(filePath);
            long length = file.length();
            fileSizeInKB = length / 1024;
            Log.i("ResearchDroid", "File Path : " + file.getPath() + ", File size : " + fileSizeInKB + " KB");
        } catch (Exception e) {
            Log.i("ResearchDroid", "File not found : " + e.getMessage() + e);
        }
        if (fileSizeInKB > 1) {
            return true;
        } else {
            return false;
        }
    }

    //Get Base64 value from file path
    public static String base64Conversion(String audioFilePath) {
        // Also replaces the shared filePath, so later getAudioFilepath calls see this path.
        filePath = audioFilePath;
        String base64File = null;
        if (audioFilePath != null) {
            File audioFile = new File(audioFilePath);
            // The whole file is read into one array sized from its length.
            int size = (int) audioFile.length();
            byte[] bytes = new byte[size];
            try (FileInputStream inputStream = new FileInputStream(audioFile)) {
                int offset = 0;
                int read;
                // read may return fewer bytes than requested, so the loop repeats until the array
                // is full or the stream ends.
                while (offset < size && (read = inputStream.read(bytes, offset, size - offset)) > 0) {
                    offset += read;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            base64File = Base64.encodeToString(bytes, Base64.DEFAULT);

        }
        // Returns null when the path is null or the file cannot be read.
        return base64File;

    }

    //Create audio file
    public static String createAudioFile() {
        // Each call makes a new timestamped path; no file is created here.
        return prepareAudioRecord();
    }

    //Get Audio file path
    public static String getAudioFilepath(){
            // Returns "" while nothing exists at the shared path, for example right after
            // prepareAudioRecord and before anything has written to it.
            File tempAudioFile = new File(AudioField.filePath);
            if (tempAudioFile.exists()) {
                return AudioField.filePath;
            }
            return "";
    }

    //Prepare Audio file and return path
    public static String prepareAudioRecord(){
        try {
            // Builds the storage root plus "/audiorecord_", the current time in milliseconds and
            // ".3gp", giving names like audiorecord_<millis>.3gp.
            AudioField.filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            AudioField.filePath += "/audiorecord_" + new Date().getTime() + ".3gp";
            Log.i("ResearchDroid", "Audio Record File Name" + AudioField.filePath);
        } catch (Exception e) {
            // If the external storage path could not be read, use the app's data directory
            AudioField.filePath = context.getFilesDir().getAbsolutePath();
            AudioField.filePath += "/audiorecord_" + new Date().getTime() + ".3gp";
            Log.i("ResearchDroid", "Audio Record File Name" + AudioField.filePath);
            e.printStackTrace();
        }
        return AudioField.filePath;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getAudioPermissions() {
        return permissions;
    }

    @Override
    public void isPermissionGranted(int requestCode, boolean isGranted) {
        // Only a denial needs handling; a grant does nothing here.
        if (!isGranted) {
            showAlertandExit();
        }
    }

    public void showAlertandExit() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Permissions Error");
        alert.setMessage("Please provide sufficient permissions for the app to work properly");
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Asks again with request code 1 and this object as the callback, so a
                        // second denial brings this dialog back.
                        JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 1, permissions, AudioField.this);
                        Intent intent = new Intent();
                        intent.putExtra("status", "CONSENT_DISAGREE");
                    }
                });
        alert.setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the home screen instead of closing the app; FLAG_ACTIVITY_NEW_TASK
                        // lets the launch work even when the stored context is not an Activity.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startMain);
                    }
                });
        alert.show();
    }
}
