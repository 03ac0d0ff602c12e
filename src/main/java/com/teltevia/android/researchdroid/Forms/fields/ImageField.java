/*
 * Shows an image question with a label, a read-only path text, a select button and a preview, and
 * keeps a square crop of the chosen picture for Base64 encoding. Clicks on the button and the
 * preview go to the supplied CommonListener. onImageSelected takes a chosen file path, shows it,
 * stores the crop and records the path. Most state is static (context, the path and error views,
 * the cropped bitmap, the path string, is_required), so the static methods act on the views of
 * whichever ImageField last ran getView. getView must therefore run before onImageSelected or
 * setErrorviewVisivility.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageField implements PermissionResultInterface {

    static TextView imageFilePath;
    private String key;
    private String type;
    /**
     * Holds the square crop from the last onImageSelected call. getBase64Image encodes this
     * bitmap, not the file at the path that is shown.
     */
    static Bitmap imageView;
    static Context context;
    private boolean single;
    String title;
    String language = Locale.getDefault().getLanguage();
    private boolean show_question;
    private static String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private CommonListener listener;
    static TextView txtImageError;

    private static File compressedImage;
    static String file_path;
    public static boolean is_required;

    /**
     * show_question, id and display_type use throwing getters. If one of them is missing, the
     * exception is logged and the fields read after it are not assigned.
     */
    public ImageField(final Context context, JSONObject jsonObject, final CommonListener listener, final boolean single) {
        this.listener = listener;
        ImageField.context = context;
        this.single = single;
        try {
            show_question = jsonObject.getBoolean("show_question");
            title = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
            key = jsonObject.getString("id");
            type = jsonObject.getString("display_type");
            // A missing "value" gives "", which getView treats as no image.
            file_path = jsonObject.optString("value", "");
            is_required = jsonObject.optBoolean("is_required", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageField.context = context;

    }

    public View getView() {

        View mainContainer = LayoutInflater.from(context).inflate(R.layout.item_image, null);
        ImageView imageView = (ImageView) mainContainer.findViewById(R.id.imageview_container);
        TextView imageViewLabel = (TextView) mainContainer.findViewById(R.id.imageview_label);
        imageFilePath = (TextView) mainContainer.findViewById(R.id.editTextImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageViewLabel.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            imageViewLabel.setText(Html.fromHtml(title));
        }
        TextViewCompat.setTextAppearance(imageViewLabel, R.style.questionLabelStyle);
        if (!show_question) {

            imageViewLabel.setVisibility(View.GONE);
        }
        imageFilePath.setTag(R.id.key, key);
        imageFilePath.setTag(R.id.type, type);
        imageFilePath.setTag(R.id.single, single);
        imageFilePath.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        // A null key listener stops typing into the path view, so its text changes only through
        // code.
        imageFilePath.setKeyListener(null);
        txtImageError=(TextView)mainContainer.findViewById(R.id.imagefield_error);
        txtImageError.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        txtImageError.setVisibility(View.GONE);

        Button btnSelect = (Button) mainContainer.findViewById(R.id.btnSelect);
        btnSelect.setTag(R.id.key, key);
        btnSelect.setTransformationMethod(null);
        btnSelect.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_bold_path));
        // The button and the preview share one listener, and the button also carries the question
        // id in its key tag.
        btnSelect.setOnClickListener(listener);
        imageView.setOnClickListener(listener);
        // A preset path is decoded only for the preview. The static crop is not set here; only
        // onImageSelected sets it.
        if (!file_path.isEmpty()) {
            imageFilePath.setText(file_path);
            imageView.setImageBitmap(BitmapFactory.decodeFile(file_path));

        }
        return mainContainer;
    }
    /**
     * Returns true when there is no image: both empty text and exactly "Source: " count as empty.
     */
    private static boolean validateImage(TextView imageFilePath)
    {
        return TextUtils.isEmpty(imageFilePath.getText().toString()) ||
                imageFilePath.getText().toString().equals("Source: ");
    }
    /**
     * Returns an invalid status with an empty message when there is no image, and a valid status
     * with a null message otherwise.
     */
    public static ValidationStatus validate(TextView textView) {
        boolean results = validateImage(textView);
        return (results) ? new ValidationStatus(false, "") : new ValidationStatus(true, null);
    }

    public static String getBase64Image(TextView imagePath) throws IOException {
        Log.i("ResearchDroid","Path of image" + "\n" + imagePath.getText().toString());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 60. The imagePath argument
        // is only logged.
        imageView.compress(Bitmap.CompressFormat.PNG, 60, stream);
        byte[] byteFormat = stream.toByteArray();
        String imgString = Base64.encodeToString(byteFormat, Base64.DEFAULT);
        Log.i("ResearchDroid","Base 64 of image" + "\n" + imgString);
        return imgString;
    }

    public static void onImageSelected(View view, String filePath) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_container);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // A path that cannot be decoded returns before any view or stored state is changed.
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);

        // Crop a centered square from the picture
        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());

        int leftOffset = (bitmap.getWidth() - dimension) / 2;
        int topOffset = (bitmap.getHeight() - dimension) / 2;
        setErrorviewVisivility();
        ImageField.imageView = Bitmap.createBitmap(bitmap, leftOffset, topOffset, dimension, dimension);
        imageFilePath.setText(filePath);

        file_path = filePath;

    }

    public static String getImagePath() {
        return file_path;
    }

    public static String[] getImagePermissions() {
        return permissions;
    }

    @Override
    public void isPermissionGranted(int requestCode, boolean isGranted) {

    }
    /**
     * Hides the error only if it is showing, and needs getView to have set txtImageError first.
     */
    public static void setErrorviewVisivility(){
        if(txtImageError.getVisibility()==View.VISIBLE){
            txtImageError.setVisibility(View.GONE);
        }
    }

}
