/*
 * Turns one JSON instruction entry into an inflated card with a title, an optional body and an
 * optional image taken from the app's assets. The constructor reads the localized title and
 * description through ChangeLanguage in the device language, along with the id, the type and the
 * image flag. getView then fills the layout from those values and tags the container with the id
 * and type, so code holding the view can tell which entry it shows. The image is loaded only when
 * the flag is set, and its asset file name is built from the id.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

public class Instruction {
    Context context;
    private String title = "", body = "";
    boolean has_image;
    private String type;
    /**
     * Field initializers run before the constructor body, so the language is already set when the
     * title and description are looked up.
     */
    String language = Locale.getDefault().getLanguage();
    String image_path;


    public Instruction(Context context, JSONObject jsonObject) {
        this.context = context;
        title = ChangeLanguage.setTextLanguage(jsonObject,"title",language);
        body = ChangeLanguage.setTextLanguage(jsonObject,"description",language);
        key = jsonObject.optString("id");
        type = jsonObject.optString("type","");
        // Defaults to true, so an entry without an "image" key still tries to load an asset image
        // named after its id.
        has_image = jsonObject.optBoolean("image",true);
    }

    private String key;

    public View getView() {


        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction, null);
        LinearLayout instructionContainer = view.findViewById(R.id.instruction_container);
        instructionContainer.setTag(R.id.key, key);
        instructionContainer.setTag(R.id.type,type);
        TextView instructionTitle = view.findViewById(R.id.instructionTitle);
        TextView instructionBody = view.findViewById(R.id.instructionBody);
        ImageView image = view.findViewById(R.id.instruction_image);


        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            instructionTitle.setText(Html.fromHtml(title,Html.FROM_HTML_MODE_COMPACT));
        }else {
            instructionTitle.setText(Html.fromHtml(title));
        }
        TextViewCompat.setTextAppearance(instructionTitle,R.style.questionLabelStyle);

        // The body is hidden when it is empty or is the literal text "null"; any other text is
        // rendered as HTML.
        if (!body.isEmpty()) {
            if (body == null || body.equals("null")) {
                instructionBody.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    instructionBody.setText(Html.fromHtml(body,Html.FROM_HTML_MODE_COMPACT));
                } else {
                    instructionBody.setText(Html.fromHtml(body));
                }
            }
        }else {
            instructionBody.setVisibility(View.GONE);
        }
        if (has_image){
            setImageView(image);
        }else {
            image.setVisibility(View.GONE);
        }

        return view;
    }

    private void setImageView(ImageView view){
        // Both attempts share this prefix: for id "q1" the code tries imageset/q1.jpg and then
        // imageset/q1.png.
        image_path = "imageset/"+key;
        try (InputStream ims = context.getAssets().open(image_path+".jpg")) {

            Drawable d = Drawable.createFromStream(ims, null);

            // set image to ImageView
            view.setImageDrawable(d);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        Log.i("ResearchDroid",image_path);
        // The PNG attempt runs even after a JPG has loaded, so when both assets exist the PNG
        // replaces it. A missing file only prints a stack trace and leaves the view as it was.
        try (InputStream ims = context.getAssets().open(image_path+".png")) {

            Drawable d = Drawable.createFromStream(ims, null);

            // set image to ImageView
            view.setImageDrawable(d);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

    }
}
