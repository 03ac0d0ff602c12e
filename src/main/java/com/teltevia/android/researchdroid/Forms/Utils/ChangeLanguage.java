/*
 * Returns a question's text in the requested language, falling back to the untranslated key when
 * the translated one is missing or empty.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import org.json.JSONObject;

//Helper class to support multi language.
public class ChangeLanguage {
    public static String setTextLanguage(JSONObject question, String name, String lang) {
        String text;
        if (lang.equals("en")) {
            text = question.optString(name);
        } else {
            if (name.equals("title")) {
                text = question.optString(name + "_" + lang, "");
            } else {
                // Fields other than title use a "_value_" infix, so name "hint" with lang "fr"
                // reads "hint_value_fr".
                text = question.optString(name + "_value_" + lang, "");
            }

            if (text.isEmpty()) {
                text = question.optString(name);
            }
        }
        return text;
    }
}
