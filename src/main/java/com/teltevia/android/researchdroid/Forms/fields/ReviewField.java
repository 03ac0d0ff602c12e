/*
 * Builds a read-only review screen: an optional consent-type heading, followed by a title and a
 * body for each entry of the form's "options" array, with each text picked for the device
 * language. When the form gives no entries, the entries come from the bundled review_screen.json
 * asset instead. Building the view also swaps the activity's button panels, hiding the normal
 * buttons and showing the agree panel.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Consent.ConsentWebView;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewField {

    Context context;
    CommonListener listener;
    JSONArray values;
    String consentType;
    /**
     * Read once when the field is created, so a later locale change does not affect the texts
     * picked by populateViews.
     */
    String language = Locale.getDefault().getLanguage();
    public ReviewField(Context context, JSONObject jsonObject, CommonListener listener) {
        this.context = context;
        this.values = jsonObject.optJSONArray("options");
        // Defaults to an empty string, which getView treats as no heading and hides the heading
        // view.
        this.consentType = jsonObject.optString("consent_type","");
        this.listener=listener;

    }
    public View getView() {

        View view = LayoutInflater.from(context).inflate(R.layout.item_review, null);
        LinearLayout review_layout = view.findViewById(R.id.review_layout);

        TextView consentTypeView = view.findViewById(R.id.consentTypeView);
        if (!consentType.isEmpty()){
            consentTypeView.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
            consentTypeView.setText(consentType);
        }else {
            consentTypeView.setVisibility(View.GONE);
        }

        populateViews(review_layout);

        // Runs on every getView call, through static accessors on JsonFormActivity rather than
        // this field's context.
        JsonFormActivity.getButtonPanel().setVisibility(View.GONE);
        JsonFormActivity.getAgreeButtonPanel().setVisibility(View.VISIBLE);

        return view;
    }

    public void populateViews(LinearLayout frLayout){
        if (values != null && values.length()> 0) {
            // Each entry adds two views in order, a header and then its body, so the layout
            // alternates title and description.
            for (int i = 0; i < values.length(); i++) {
                JSONObject obs = values.optJSONObject(i);
                String title = ChangeLanguage.setTextLanguage(obs, "title", language);
                String description = ChangeLanguage.setTextLanguage(obs, "description", language);
                frLayout.addView(headerview(title));
                frLayout.addView(bodyview(description));
            }
        } else{
            String jsonFile = "review_screen.json";
            String json = FormUtils.loadJSONFromAsset(context, jsonFile);
            try {
                JSONObject form = new JSONObject(json);
                // Replaces values, so a later populateViews call takes the first branch with the
                // asset's entries.
                values = form.optJSONArray("options");
                for (int i = 0; i < values.length(); i++) {
                    JSONObject obs = values.optJSONObject(i);
                    String title = ChangeLanguage.setTextLanguage(obs, "title", language);
                    String description = ChangeLanguage.setTextLanguage(obs, "description", language);
                    frLayout.addView(headerview(title));
                    frLayout.addView(bodyview(description));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TextView headerview(String title) {
        TextView tv = new TextView(context.getApplicationContext());

        tv.setText(title);
        tv.setPadding(0,10,0,0);
        // setTextAppearance(int) only exists from API level 23; older devices use the form that
        // takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv.setTextAppearance(context.getApplicationContext(),R.style.SubHeader);
        } else {
            tv.setTextAppearance(R.style.SubHeader);
        }
        tv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
        return tv;
    }

    private View bodyview(String body){
        // The cast requires the field's context to be an Activity. The description goes to
        // ConsentWebView.setupWebview, and the view it returns is added as the body.
        ConsentWebView webView = new ConsentWebView((Activity) context);
        return webView.setupWebview(body);
    }

}
