/*
 * Shows a signature pad question, reports each touch or clear to an OnValueChangeListener, and
 * converts between the drawn signature and a Base64 PNG string. The constructor reads the title,
 * id, type and any stored value from JSON. getView inflates the layout and binds the
 * SignatureView; when a stored value exists, it decodes that value back onto the pad. The static
 * validate and getBase64Image methods take a SignatureView directly, so they need no instance.
 * getBase64Image, however, uses the static application context set by the most recent constructor.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Consent.ConsentUtils;
import com.teltevia.android.researchdroid.Consent.SignatureView;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureField {

    /**
     * Static application context shared by all instances; it is used for resources and fonts, and
     * by the static getBase64Image to write its file.
     */
    private static Context context;
    private Context screenContext;
    private String title;
    private String key;
    private String type;
    private String value;
    private boolean single;
    private boolean is_required;
    private boolean show_question;
    private OnValueChangeListener mOnValueChangeListener;
    String language = Locale.getDefault().getLanguage();


    public SignatureField(JSONObject mFields, Context context, boolean is_required, boolean single,OnValueChangeListener mOnValueChangeListener) {
        this.context = context.getApplicationContext();
        this.screenContext = context;
        this.is_required = is_required;
        this.single = single;
        this.mOnValueChangeListener = mOnValueChangeListener;
        try {
            // An absent "show_question" shows the question label.
            show_question = mFields.optBoolean("show_question", true);
            title = ChangeLanguage.setTextLanguage(mFields,"title",language);
            // getString throws when "id" is absent, and the catch then leaves key, type and value
            // unset; title and show_question have already been read by that point.
            key = mFields.getString("id");
            type = mFields.optString("type");
            value = mFields.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    public View getView() {

        FormUtils.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_bottom_margin));

        // Inflates with the original screen context rather than the application context, so the
        // views follow that context's theme.
        View view = LayoutInflater.from(screenContext).inflate(R.layout.item_signature, null);

        signatureView = view.findViewById(R.id.signature_view);
        signatureView.setTag(R.id.key, key);
        signatureView.setTag(R.id.type, type);
        signatureView.setTag(R.id.single, single);
        signatureView.setVisibility(View.VISIBLE);

        // Every touch event reports a change, whatever its action. Returning false leaves the
        // event unconsumed by this listener, so the SignatureView still receives it and can draw.
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mOnValueChangeListener.OnChange(true);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnValueChangeListener.OnChange(true);
                        return false;

                    case MotionEvent.ACTION_UP:
                        mOnValueChangeListener.OnChange(true);
                        return false;


                    case MotionEvent.ACTION_MOVE:
                        mOnValueChangeListener.OnChange(true);
                        return false;
                    default:
                        return false;
                }
            }
        });
        TextView label = view.findViewById(R.id.txtLabel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            label.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else
        label.setText(Html.fromHtml(title));
        TextViewCompat.setTextAppearance(label, R.style.questionLabelStyle);
        if (!show_question) {
            label.setVisibility(View.GONE);
        }
        TextView required = view.findViewById(R.id.signature_required);
        Typeface robotoBold = ((ResourcesCompat.getFont(context, R.font.roboto_bold)));
        required.setTypeface(robotoBold);
        // The required marker starts hidden, independent of is_required.
        required.setVisibility(View.GONE);
        Button btnClear = view.findViewById(R.id.btnClear);
        // Clearing the transformation method keeps the button text in its given case instead of
        // the all-caps styling buttons apply by default.
        btnClear.setTransformationMethod(null);
        Typeface typeface = (ResourcesCompat.getFont(context, R.font.my_custom_font_question_v1));
        btnClear.setTypeface(typeface);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing counts as a change too, and is reported with true, just like drawing.
                signatureView.clear();
                mOnValueChangeListener.OnChange(true);
            }
        });
        // Must come after signatureView is bound above, because convertBase64ToImage draws onto
        // it.
        if (value != null && !value.isEmpty()) convertBase64ToImage();

        return view;
    }
    /**
     * Returns true when the pad is empty, which is the opposite sense of the ValidationStatus it
     * feeds.
     */
    private static boolean validateSignature(SignatureView signatureView) {
        if (signatureView.is_empty()) {
            return true;
        } else {
            return false;
        }
    }

   /**
    * An empty pad yields a status built with false and an empty message; any drawn signature
    * yields true with a null message.
    */
   public static ValidationStatus validate(SignatureView signatureView) {
        if (validateSignature(signatureView)) {

            return new ValidationStatus(false, "");
        } else {
            return new ValidationStatus(true, null);
        }
    }
    private SignatureView signatureView;

    /**
     * Captures the view's drawing cache as a PNG; the quality of 100 has no effect, because PNG is
     * lossless. It encodes the bytes as Base64 with the default flags, which insert line breaks,
     * writes the string to "signature.txt" through ConsentUtils, and returns it.
     */
    public static String getBase64Image(SignatureView signatureView) {
        signatureView.setDrawingCacheEnabled(true);
        Bitmap bitmap = signatureView.getDrawingCache();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        String base64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        Log.i("signature_data", "length " + base64String.length());
        ConsentUtils.writeFileToStorage(context,base64String,"signature.txt");
        return base64String;
    }

    /**
     * Decodes the stored Base64 value into a bitmap and hands it to the pad. The value must be
     * valid Base64, and getView must already have bound signatureView.
     */
    public void convertBase64ToImage()
    {
       ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
       byteArrayOutputStream.toByteArray();
        byte[] decodedString = Base64.decode(value, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        signatureView.setDrawingCacheEnabled(true);
        signatureView.setBitmap(bitmap);
    }
}
