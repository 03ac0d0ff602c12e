/*
 * Binds a TextView to a JSON description. The constructor stores the view and then applies the
 * JSON, choosing text for the device language. The setters pass colour, size and text straight to
 * the view, and colour strings go through Color.parseColor, which throws IllegalArgumentException
 * for a colour it cannot read.
 */
package com.teltevia.android.web2rk.join;

import android.graphics.Color;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

public class TextScreen {
    TextView Textwidget;

    public TextScreen(TextView Textwidget, JSONObject jsonObject) {
        this.Textwidget=Textwidget;
        parseJson(jsonObject);
    }

    public void setBackgroundColor(String color){
        Textwidget.setBackgroundColor(Color.parseColor(color));
    }
    public void setTextColor(String color){
        Textwidget.setTextColor(Color.parseColor(color));
    }

    public void setTextSize(int size){
        Textwidget.setTextSize(size);
    }

    public void setText(String text){
        Textwidget.setText(text);
    }

    /**
     * Each step is caught on its own and printed, so bad JSON leaves the view unchanged and does
     * not abort construction.
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            String text_value = setTextLanguage(jsonObject);
            setText(text_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            String http_url = jsonObject.getString("http_url");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * English reads text_value. Any other language tries a suffixed key, so a French device reads
     * text_value_fr and falls back to text_value when that is missing or empty. If both are absent
     * the result is an empty string.
     */
    public String setTextLanguage(JSONObject textJson) {
        String systemLang = Locale.getDefault().getLanguage();

        String languageKey = "text_value";
        String textValue;

        if (systemLang.equals("en")) {
            textValue = textJson.optString(languageKey, "");
        } else {
            languageKey = languageKey + "_" + systemLang;
            textValue = textJson.optString(languageKey, "");
            textValue = textValue.isEmpty() ? textJson.optString("text_value") : textValue;
        }

        return textValue;
    }
}
