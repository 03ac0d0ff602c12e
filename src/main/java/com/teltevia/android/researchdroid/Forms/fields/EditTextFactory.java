/*
 * Turns a field description, given as a string map or a JSON object, into a MaterialEditText form
 * input. The constructors only copy hint, key, type and value into fields. getViews later inflates
 * a view from the stored context and applies those fields to it, so an instance made with the
 * no-argument constructor has no context and no values to apply. The static validate reports a
 * view's own validation result as a ValidationStatus.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.FormWidgetFactory;
import com.teltevia.android.researchdroid.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextFactory  implements FormWidgetFactory {

    String hint;
    String key;
    String type;
    String value;
    Context context;
    public static final int  MAX_LENGTH = 100;
    public static final int  MIN_LENGTH = 0;
    /**
     * The view built by the last getViews call; each call inflates a new one and replaces it.
     */
    MaterialEditText editText;


    /**
     * A key missing from the map leaves its field null; a null value is later skipped by the
     * TextUtils.isEmpty check in getViews.
     */
    public EditTextFactory(HashMap<String, String> map, Context context) {
        this.context=context;
        this.hint=map.get("hint");
        this.key=map.get("key");
        this.type=map.get("type");
        this.value=map.get("value");

    }

    public EditTextFactory() {
    }

    /**
     * hint, key and type are read with getString, so if one is absent the JSONException is printed
     * and that field and any later one stay null. value uses optString and becomes an empty string
     * when absent.
     */
    public EditTextFactory(JSONObject jsonObject, Context context) {
        this.context=context;
        try {
            this.hint=jsonObject.getString("hint");
            this.key=jsonObject.getString("key");
            this.type=jsonObject.getString("type");
            this.value=jsonObject.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener) throws Exception {
        List<View> views = new ArrayList<>(1);
        MaterialEditText editText = (MaterialEditText) LayoutInflater.from(context).inflate(R.layout.item_edit_text, null);
        boolean editable = !TextUtils.isEmpty(jsonObject.optString("value"));
        return views;
    }

    /**
     * Each call gets a newly generated id and stores key and type as view tags, so form code can
     * read them back from the view.
     */
    public  EditText getViews() {
         editText = (MaterialEditText) LayoutInflater.from(context).inflate(R.layout.item_edit_text, null);
        editText.setHint(hint);
        editText.setFloatingLabelText(hint);
        editText.setId(ViewUtil.generateViewId());
        editText.setTag(R.id.key, key);
        editText.setTag(R.id.type, type);
        if(!TextUtils.isEmpty(value)) {
            editText.setText(value);
        }
        return editText;
    }



    /**
     * Relies on validators already attached to the view: success carries no message, and failure
     * carries the error text the view holds.
     */
    public static ValidationStatus validate(MaterialEditText editText){
        if (editText.validate()){
            return new ValidationStatus(true,null);
        }else{
            return new ValidationStatus(false,editText.getError().toString());
        }
    }


    public int getType() {
        return 1;
    }
}
