/*
 * Fills the inherited BaseField properties from one JSON form entry, and reads the device language
 * first so that the localized title can be chosen.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;

import java.util.Locale;

import org.json.JSONObject;

public class JsonBaseField extends BaseField {

	JSONObject JsonObject;
	String language;

	public JsonBaseField(JSONObject jsonobject) {
		JsonObject = jsonobject;
		language = Locale.getDefault().getLanguage();
		initialize();
	}

	/**
	 * Missing keys fall back to defaults: false for the flags and "" for the strings. An entry
	 * without "id" therefore gets an empty name.
	 */
	public void initialize(){
		show_question = JsonObject.optBoolean("show_question");
		name = JsonObject.optString("id");
		label = ChangeLanguage.setTextLanguage(JsonObject,"title",language);
		setLanguage(language);

		displayType = JsonObject.optString("display_type");

		sub_title = JsonObject.optString("sub_title","");

		text_option_hint =JsonObject.optString("text_option_hint");
		value  = JsonObject.optString("value");
		is_required = JsonObject.optBoolean("is_required");
	}
}
