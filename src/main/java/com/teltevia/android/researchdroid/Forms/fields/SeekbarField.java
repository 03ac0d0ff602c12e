/*
 * Renders a numeric scale question from a JSON field description as a horizontal or vertical
 * SeekBar, and saves the chosen number to the hosting form activity. The constructor reads the
 * range, step, starting value and localized labels. getView then builds the label, a separator and
 * the inflated scale layout, and picks one of two builder methods by scale type. Each builder maps
 * the numeric range onto the SeekBar's integer progress through the step. It also attaches a
 * listener that writes the current number into a count view, which getCountText and saveData read
 * later. getView must run before those readers, because the count views are bound there.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SeekbarField {
    /**
     * Static, so every instance shares the Context passed to the most recent constructor; saveData
     * casts it to JsonFormActivity, so it must be that activity.
     */
    private static Context context;
    private String title;
    private String key;
    private String type;
    /**
     * The defaults of 0 to 10 in steps of 1 hold only until the constructor replaces them from
     * JSON.
     */
    int max = 10;
    int min = 0;
    double step = 1;
    /**
     * Static and reassigned each time a scale view is built, so getSeekbarValue reads the count
     * view bound most recently across all instances.
     */
    static TextView seekbarCount;
    static TextView verticalSeekbarCount;
    /**
     * This field's own count view, unlike the static seekbarCount, so getCountText and saveData
     * read this instance's value.
     */
    private TextView countView;
    String value, scaleType, labelStart, labelEnd;
    LinearLayout verticalLayout;
    RelativeLayout horizantalLayout;
    boolean isrequired;
    /**
     * Read from the default locale when the instance is created, and used to pick the localized
     * title and labels.
     */
    String language = Locale.getDefault().getLanguage();

    private boolean show_question;
    boolean isChild;
    int parentId;
    public SeekbarField(JSONObject mFields, Context context, boolean isRequired, boolean isChild, int parentId) {
        SeekbarField.context = context;
        show_question = mFields.optBoolean("show_question", true);
        title = ChangeLanguage.setTextLanguage(mFields, "title", language);
        key = mFields.optString("id");
        type = mFields.optString("type");
        max = mFields.optInt("max_value", 10);
        // Kept as a string, but it must parse as a number, because both scale builders pass it to
        // Double.parseDouble, which throws otherwise.
        value = mFields.optString("value", "0");
        // "scale_options" may be absent, in which case the top-level range and the defaults apply.
        JSONObject jsonObject = mFields.optJSONObject("scale_options");
        if (jsonObject == null) jsonObject = new JSONObject();
        // The range inside "scale_options", when given, replaces the top-level "max_value" read above.
        max = jsonObject.optInt("max_value", max);
        min = jsonObject.optInt("min_value", 0);
        step = jsonObject.optDouble("step", 1);
        scaleType = jsonObject.optString("scale_type", "Horizontal");
        labelStart = ChangeLanguage.setTextLanguage(jsonObject, "label_start", language);
        labelEnd = ChangeLanguage.setTextLanguage(jsonObject, "label_end", language);
        this.isChild = isChild;
        this.parentId = parentId;
        this.isrequired = isRequired;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean is_required() {
        return isrequired;
    }
    /**
     * Returns the optional question label, then a separator, then the scale view, in that order.
     */
    public List<View> getView() {
        List<View> views = new ArrayList<>();
        if (show_question) {
            views.add(showLabel(context, title));
        }
        View seperator = FormUtils.createseperator(context);
        views.add(seperator);

        View view = LayoutInflater.from(context).inflate(R.layout.item_seekbar, null);
        RelativeLayout seekbar_layout = view.findViewById(R.id.seekbar_container);
        seekbar_layout.setTag(R.id.key, key);
        seekbar_layout.setTag(R.id.type, type);
        seekbar_layout.setTag(R.id.obj, this);
        horizantalLayout = view.findViewById(R.id.horizantal_seekbar);
        verticalLayout = view.findViewById(R.id.vertical_seekbar);

        // Only the exact, case-sensitive string "Horizontal" selects the horizontal layout; any
        // other scale_type, including an empty one, gets the vertical scale.
        if (scaleType.equals("Horizontal"))
        {
            horizantalLayout.setVisibility(View. VISIBLE);
            verticalLayout.setVisibility(View. GONE);
            getHorizantalScale(view);
        }
        else {
            horizantalLayout.setVisibility(View. GONE);
            verticalLayout.setVisibility(View. VISIBLE);
            getVerticalScale(view);
        }
        views.add(view);
        return views;
    }
    public View getHorizantalScale(View view) {
        SeekBar seekbar = view.findViewById(R.id.seekbar);
        seekbar.setTag(R.id.key, key);
        seekbar.setTag(R.id.type, type);
        seekbarCount = view.findViewById(R.id.seekbar_text);
        countView = seekbarCount;
        TextView seekbar_maxValue = view.findViewById(R.id.seekbar_maxValue);
        TextView seekbar_minValue = view.findViewById(R.id.seekbar_minValue);
        TextView label_start = view.findViewById(R.id.label_start);
        TextView label_end = view.findViewById(R.id.label_end);

        label_start.setText(labelStart);
        label_end.setText(labelEnd);
        seekbarCount.setText(String.valueOf(min));
        seekbar_maxValue.setText(String.valueOf(max));
        seekbar_minValue.setText(String.valueOf(min));
        // The SeekBar holds only integer progress, so the range is counted in whole steps and
        // truncated. With min 0, max 10 and step 0.5 there are 20 steps; with step 3 there are 3,
        // so the top position is 9.
        seekbar.setMax((int) ((max-min) / step));
        // The start value is converted the same way: value "3.5" with min 0 and step 0.5 gives
        // progress 7.
        seekbar.setProgress((int)((Double.parseDouble(value) - min)/step));

        // The value may be an integer or a decimal string.
        // At or below min, the count keeps showing min.
        if (Double.parseDouble(value) > min)
            seekbarCount.setText(value);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any fraction is kept. For example, min 0, step 0.5 and progress 3
                // give 1.5.
                double count = min + (progress * step);
                // Writes through countView, this instance's view, rather than through the shared
                // static field.
                countView.setText(formatCount(count));
                Log.i("ResearchDroid", "Seekbar Count: " + count);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
    public View getVerticalScale(View view) {
        SeekBar seekbar = view.findViewById(R.id.verticalSeekBar);
        seekbar.setTag(R.id.key, key);
        seekbar.setTag(R.id.type, type);
        // The vertical layout also binds the shared seekbar_text view as the count, so
        // getCountText and saveData read it the same way in both layouts. verticalSeekbarCount is
        // a second display kept in step with it.
        seekbarCount = view.findViewById(R.id.seekbar_text);
        countView = seekbarCount;

        TextView seekbar_maxValue = view.findViewById(R.id.verticalSeekbar_maxValue);
        TextView seekbar_minValue = view.findViewById(R.id.verticalSeekbar_minValue);
        verticalSeekbarCount = view.findViewById(R.id.verticalSeekbar_value);
        TextView label_start = view.findViewById(R.id.ver_label_start);
        TextView label_end = view.findViewById(R.id.ver_label_end);
        label_start.setText(labelStart);
        label_end.setText(labelEnd);
        seekbarCount.setText(String.valueOf(min));
        verticalSeekbarCount.setText(String.valueOf(min));
        seekbar_maxValue.setText(String.valueOf(max));
        seekbar_minValue.setText(String.valueOf(min));
        seekbar.setMax((int) ((max-min) / step));
        seekbar.setProgress((int)((Double.parseDouble(value) - min)/step));

        // Both displays start at min and switch to the raw value string only when that value
        // exceeds min.
        if (Double.parseDouble(value) > min) {
            seekbarCount.setText(value);
            verticalSeekbarCount.setText(value);
        }
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double count = min + (progress * step);
                countView.setText(formatCount(count));
                verticalSeekbarCount.setText(formatCount(count));
                Log.i("ResearchDroid", "Seekbar Count: " + count);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
    /**
     * Parses the title as HTML, in compact mode on API 24 and above and with the one-argument call
     * below that, then applies the question label style.
     */
    public View showLabel(Context context, String title) {
        com.teltevia.android.researchdroid.Forms.widget.TextView label = (com.teltevia.android.researchdroid.Forms.widget.TextView) LayoutInflater.from(context).inflate(R.layout.text_view, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            label.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else
            label.setText(Html.fromHtml(title));
        TextViewCompat.setTextAppearance(label, R.style.questionLabelStyle);
        return label;
    }

    /**
     * Needs some instance to have built a scale view first, because seekbarCount is null until
     * then.
     */
    public static String getSeekbarValue() {
        return seekbarCount.getText().toString();
    }

    public String getCountText() {
        return countView.getText().toString();
    }
    static int gettextsize() {
        return 18;
    }

    /**
     * Whole numbers print without a decimal point (3.0 gives "3"). Other values are rounded to six
     * places and trailing zeros are dropped, so 3 × 0.1, which is 0.30000000000000004, prints as
     * "0.3".
     */
    private static String formatCount(double count) {
        if (count == Math.rint(count)) {
            return String.valueOf((long) count);
        }
        return BigDecimal.valueOf(count).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Saves the displayed count text, not a parsed number, under this field's key with the type
     * "double", along with the child flag and the parent id.
     */
    public void saveData() {
        JsonFormActivity jsonActivity = (JsonFormActivity) context;
        jsonActivity.saveDataAsJson(key, countView.getText().toString(), "double", isChild, parentId);
    }
}
