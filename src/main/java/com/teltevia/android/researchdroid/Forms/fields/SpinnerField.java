/*
 * Builds a dropdown question from the options that MultipleValuesField supplies, with a disabled
 * placeholder row in front of them. getView fills an adapter and preselects the option whose value
 * matches the stored value. It then marks the spinner as required when needed and appends it to
 * the inherited view list. The field also listens to its own spinner: each selection maps the
 * shown text back to the option value through spinnerData and reports the change to the
 * OnValueChangeListener.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.R;
import com.rey.material.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SpinnerField extends MultipleValuesField implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "Dropdown Spinner";
    Spinner spinner;
    /**
     * Maps each display name to its option value; when options share a display name, only the last
     * value put is kept.
     */
    HashMap<String, String> spinnerData;
    Context context;
    OnValueChangeListener mOnValueChangeListener;
    CommonListener listener;
    public SpinnerField(JSONObject mFields, Context context, CommonListener listener, int parentId, boolean isChild, OnValueChangeListener mOnValueChangeListener, boolean gettingsource, int isSource) {
        super(mFields, context, parentId,  isChild, gettingsource, isSource);
        this.listener = listener;
        this.context = context;
        this.mOnValueChangeListener = mOnValueChangeListener;
    }

    public List<View> getView() {
        spinner = (Spinner) LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
        spinner.setTag(R.id.obj,this);
        gethint();
        spinner.setId(ViewUtil.generateViewId());
        // Stays -1 when no option matches, so the +1 at setSelection lands on the placeholder at
        // position 0.
        int initialSelection = -1;

        spinnerData = new HashMap<>();
        final List<BaseOption> options = getOptions();
        // One slot longer than the option list, because index 0 holds the placeholder and option i
        // sits at index i + 1.
        String[] spinnerValues = new String[options.size() + 1];
        spinnerValues[0] = "Select an option";
        int i = 0;
        for (BaseOption option : options) {
            String displayValue = option.getDisplayName();
            spinnerValues[i + 1] = displayValue;
            String itemValue = option.getValue();
            spinnerData.put(displayValue, itemValue);

            // If several options share the stored value, the last one wins.
            if (value != null && value.equals(itemValue)) {
                initialSelection = i;
            }
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.simple_list_item_custom,spinnerValues) {


            @Override
            public View getDropDownView(
                    int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                TextView textView = (TextView) view;

                // Set the disable item text color
                if (position == 0) {
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(Color.BLACK);
                }

                return view;
            }
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
        };
        adapter.setDropDownViewResource(R.layout.custom_item_dropdown);
        spinner.setAdapter(adapter);
        spinner.setSelection(initialSelection + 1, true);
        spinner.setOnItemSelectedListener(this);
        run_validation();
        views.add(spinner);
        return views;
    }
    void run_validation() {
        required_validation();
    }

    public void required_validation() {
        if (is_required()) {
            // Only sets a tag on the spinner; nothing in this class reads it back.
            spinner.setTag(R.id.v_required, "true");
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Log.i(TAG, "onItemSelected called00000000:......\n"+adapterView+"\nposition clicked:......"+i+name);
        if (i >= 0) {
            try {
                String viewValue = (String) adapterView.getItemAtPosition(i);
                Log.i("ResearchDroid", "Inside try block OnItemSelected. Position: " + i + " Value: " + viewValue);
                value = spinnerData.get(viewValue);
                Log.i("ResearchDroid", "spinner clicked value"+ value);
                mOnValueChangeListener.OnChange(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if (i == -1){
            value="";
            mOnValueChangeListener.OnChange(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
