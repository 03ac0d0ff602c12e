/*
 * Passes a JSON field description straight to JsonBaseField and adds a canSkip flag that starts
 * null.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import org.json.JSONObject;

public class SkipField extends JsonBaseField {
    Boolean canSkip;
    public SkipField(JSONObject mFields) {
        super(mFields);
    }
}
