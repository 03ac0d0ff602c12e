package com.teltevia.android.researchdroid.Forms.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevia.android.researchdroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers shared by the form fields, the active tasks and the app's screens.
 */
public class FormUtils {

    /**
     * A thin grey line between the parts of a field.
     */
    public static View createseperator(Context context) {
        View seperator = new View(context);
        seperator.setBackgroundColor(context.getResources().getColor(R.color.gray));
        seperator.setLayoutParams(getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixel(context, 1), 0, 0, 0, 0));
        return seperator;
    }

    public static LinearLayout.LayoutParams getLayoutParams(int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    public static int dpToPixel(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the colour's brightness by factor (0.7 gives a colour 30% darker), keeping its alpha.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[inputStream.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = inputStream.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A text view carrying the field's key and type tags, in the font at the given asset path.
     */
    public static TextView getTextViewWith(Context context, int textSize, String text, String key, String type,
                                           LinearLayout.LayoutParams layoutParams, String fontPath) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTag(R.id.key, key);
        textView.setTag(R.id.type, type);
        textView.setLayoutParams(layoutParams);
        try {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return textView;
    }

    /**
     * The picture at the asset path, or null when it can't be opened.
     */
    public static Drawable getImageFromAsset(Context context, String path) {
        try (InputStream inputStream = context.getAssets().open(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 240;
            return Drawable.createFromResourceStream(context.getResources(), null, inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
