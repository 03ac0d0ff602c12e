/*
 * Turns one JSON text element into on-screen text in one of two ways, chosen by constructor. The
 * TextView constructor sets localized plain text on that view, plus an optional font_color and
 * font_size. The Activity constructor builds a ConsentWebView from the localized HTML and appends
 * it to the static ConsentLayoutFragmentDynamic.mViewsLayout. Both read text_value keys at the top
 * level of the given object, not under "properties".
 */
package com.teltevia.android.researchdroid.Consent;

import android.app.Activity;
import android.graphics.Color;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TextScreen {
    /**
     * Static, so it is read once when the class loads and shared by every instance.
     */
    static String language=Locale.getDefault().getLanguage();
    Activity mActivity;

    TextView Textwidget;
    /**
     * Shared by all instances and changed to the spaced form by the first non-English call to
     * setTextLanguage; after that, parseJsonwithHtml compares against the spaced form only.
     */
    static String breakTagString="<p><br></p>";

    /**
     * Textwidget is assigned before parseJson, which writes to it.
     */
    public TextScreen(TextView text, String json) {
        Textwidget = text;
        parseJson(json);
    }

    public TextScreen(String json, Activity mActivity) {
        this.mActivity= mActivity;
        parseJsonwithHtml(json);
    }

    /**
     * For language "de" it tries text_value_de, and falls back to text_value when that is empty or
     * absent; a missing text_value yields "".
     */
    public static String setTextLanguage(JSONObject jsonObject) {

        Log.i(ConsentActivity.TAG, "language "+ language);

        String textvalue;

        if(language.equals("en")){
            textvalue = jsonObject.optString("text_value");
        }else{
            breakTagString="<p> <br> </p>";
            textvalue = jsonObject.optString("text_value_"+ language, "");
            if(textvalue.isEmpty()){
                textvalue = jsonObject.optString("text_value");
            }
        }
        return textvalue;
    }

    private void parseJsonwithHtml(String json){

        JSONObject jsonObject = null;
        // Null or malformed JSON adds nothing to the layout.
        if(json!=null){
            try {
                jsonObject = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            String text = setTextLanguage(jsonObject);
            // Blank text and the empty-paragraph marker are skipped, so no empty web view is
            // added.
            if(!text.isEmpty() && !text.equals(breakTagString)){
               setHtmlText(text);
            }
        }
    }

    private void setHtmlText(String text){

        View view = new ConsentWebView(mActivity).setupWebview(text);
        // The target layout is static, so every HTML TextScreen appends to the same container in
        // the order it is constructed.
        ConsentLayoutFragmentDynamic.mViewsLayout.addView(view);
    }

    public void parseJson(String json) {

        JSONObject jsonObject = null;
        if (json != null) {
            try {
                jsonObject = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Failures while setting text are caught so color and size are still applied.
            try {
                setText(setTextLanguage(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Color.parseColor accepts values such as "#FF0000" or "red"; an unparseable value
            // throws IllegalArgumentException, which is not caught here.
            String textColor = jsonObject.optString("font_color", "");
            if(!textColor.isEmpty()){
                setTextColor(textColor);
            }

            try {
                jsonObject.optString("http_url");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A value such as "18" becomes 18 scaled pixels via TextView.setTextSize; non-numeric
            // text throws NumberFormatException.
            String fontsize= jsonObject.optString("font_size", "");
            if(!fontsize.isEmpty()){
                setFontSize(fontsize);
            }

        }
    }

    public void setFontSize(String size) {
        int s = Integer.parseInt(size);
        Textwidget.setTextSize(s);
    }

    public void  setBackgroundColor(String color) {
        int c = Color.parseColor(color);
        Textwidget.setBackgroundColor(c);
    }

    public void setTextColor(String color) {

        int c = Color.parseColor(color);
        Textwidget.setTextColor(c);

    }


    /**
     * Linkify runs after the text is set, so it scans the new text for web addresses and phone
     * numbers.
     */
    public void setText(String text) {
        Textwidget.setText(text);
        Linkify.addLinks(Textwidget, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }

}
