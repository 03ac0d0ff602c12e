/*
 * Renders a form field that lets the user attach a video and preview it in a VideoView, keeping
 * its state in static fields shared by every instance. The constructor reads the field's JSON and
 * replaces the shared context, media controller and metadata retriever. getView inflates the
 * layout, stores the path and error views in statics, and calls onVideoSelected to restore a saved
 * path. The static helpers then act on whatever the latest construction and getView stored:
 * validate checks the path text, checkFileDuration reads a file's length, and getVideoPath returns
 * the chosen path. If camera or storage permission is denied, a dialog either asks again or leaves
 * for the home screen.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoField implements PermissionResultInterface {

    /**
     * The denial dialog requests these permissions again, and getVideoPermissions hands out this
     * same array.
     */
    private static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static long startTime;
    private static long endTime;
    private static String showMessage;
    private static AlertDialog.Builder alertDialog;
    private static ProgressBar pb_compress;
    private static TextView tv_progress;
    private static String compressPercent;
    /**
     * These are static, so each new VideoField replaces the context, controller and views that
     * earlier instances and the static helpers use.
     */
    static Context context;
    static MediaController controller;
    static TextView videoFilePath, txtVideoError;
    static String file_path;
    static MediaMetadataRetriever retriever;
    private boolean show_question;
    static String fileName;
    static String directory;
    /**
     * Every constructor writes this, so it holds the flag of the most recently built video field.
     */
    public static boolean is_required;
    private CommonListener listener;
    private String key, type;
    String language = Locale.getDefault().getLanguage();
    String title;


    /**
     * show_question, id and display_type are read with get calls that throw when the key is
     * absent. The first failure skips every later read, so file_path can keep the value left by a
     * previous instance.
     */
    public VideoField(Context context, JSONObject obj, CommonListener listener) {
        this.listener = listener;
        try {
            this.show_question = obj.getBoolean("show_question");
            title = ChangeLanguage.setTextLanguage(obj, "title", language);
            key = obj.getString("id");
            type = obj.getString("display_type");
            is_required = obj.optBoolean("is_required", false);
            file_path = obj.optString("value", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.context = context;
        controller = new MediaController(context);
        // The retriever is shared, so the earlier one is released before it is replaced and only
        // one stays live. A failure while releasing is only logged.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        retriever = new MediaMetadataRetriever();
    }

    public View getView() {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);

        ImageView videoView_container = (ImageView) convertView.findViewById(R.id.videoView_container);
        TextView editText_content = (TextView) convertView.findViewById(R.id.video_label);
        videoFilePath = (TextView) convertView.findViewById(R.id.textVideo);
        editText_content.setText(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The Html.fromHtml overload with a mode flag exists only from API 24 (N), so older
            // devices use the one-argument form.
            editText_content.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            editText_content.setText(Html.fromHtml(title));
        }
        TextViewCompat.setTextAppearance(editText_content,R.style.questionLabelStyle);
        if (!show_question) {
            editText_content.setVisibility(View.GONE);
        }
        // The key and type tags let other code map this text view back to its question. Its text
        // holds the selected path, and validate reads that text.
        videoFilePath.setTag(R.id.key, key);
        videoFilePath.setTag(R.id.type, type);
        videoFilePath.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        // A null key listener keeps the user from typing into the path text.
        videoFilePath.setKeyListener(null);

        txtVideoError = (TextView) convertView.findViewById(R.id.videofield_error);
        txtVideoError.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        txtVideoError.setVisibility(View.GONE);

        Button btnVideo = (Button) convertView.findViewById(R.id.btnSelect_video);
        btnVideo.setTag(R.id.key, key);
        btnVideo.setTransformationMethod(null);
        btnVideo.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        // The button and the placeholder image both send clicks to the shared listener, and only
        // the button carries the key tag.
        btnVideo.setOnClickListener(listener);
        videoView_container.setOnClickListener(listener);

        // A non-empty saved value means a video was already chosen, so the preview is restored.
        if (!file_path.isEmpty()) {
            onVideoSelected(convertView, file_path);
        }

        return convertView;
    }

    /**
     * Returns true when no video is chosen, that is, when the text is empty or is exactly the bare
     * "Source: " prefix.
     */
    private static boolean validateVideo(TextView textVideo) {
        return TextUtils.isEmpty(textVideo.getText().toString()) || "Source: ".equals(textVideo.getText().toString());
    }

    /**
     * A missing video gives an invalid status with an empty message. Any other text gives a valid
     * status with a null message. is_required is not consulted here.
     */
    public static ValidationStatus validate(TextView textVideo) {
        if (validateVideo(textVideo)) {
            return new ValidationStatus(false, "");
        } else {
            return new ValidationStatus(true, null);
        }
    }

    /**
     * The path label it updates is the one stored by the latest getView call, not one looked up in
     * convertView. file_path is updated as well, so getVideoPath returns the new path.
     */
    public static void onVideoSelected(View convertView, String filePath) {
        ImageView videoView_container = (ImageView) convertView.findViewById(R.id.videoView_container);
        VideoView videoView = (VideoView) convertView.findViewById(R.id.videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.fromFile(new File(filePath)));
        videoView.setVisibility(View.VISIBLE);
        // Showing the VideoView and hiding the placeholder image replaces the empty state with the
        // preview.
        videoView_container.setVisibility(View.GONE);
        videoFilePath.setText(filePath);
        file_path = filePath;
    }

    /**
     * Uses the shared retriever and context. The duration metadata is in milliseconds, and
     * Long.parseLong throws NumberFormatException if the file reports no duration.
     */
    public static long checkFileDuration(File file) {
        retriever.setDataSource(context, Uri.fromFile(file));
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    public static String getVideoPath() {
        return file_path;
    }

    public static String[] getVideoPermissions() {
        return permissions;
    }

    /**
     * Only hides the error text. Nothing here makes it visible.
     */
    public static void setErrorviewVisivility() {
        if (txtVideoError.getVisibility() == View.VISIBLE) {
            txtVideoError.setVisibility(View.GONE);
        }
    }

    @Override
    public void isPermissionGranted(int requestcode, boolean isPermissionGranted) {
        // Only a denial gets a response, and the request code is ignored.
        if (!isPermissionGranted) {
            showAlertandExit();
        }
    }

    public void showAlertandExit() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.permisionErrtitle));
        builder.setMessage(context.getResources().getString(R.string.permissionErrbody));
        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Asks again for the same permissions with request code 4 and passes this field,
                // so the result comes back to isPermissionGranted.
                JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 4, permissions, VideoField.this);
                Intent intent = new Intent();
                intent.putExtra("status", "CONSENT_DISAGREE");
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button sends the user to the home screen in a new task. The form
                // activity is not finished here.
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setIntent);
            }
        });
        builder.show();
    }
}
