/*
 * Builds one consent screen from a JSON object. The title and the short and long texts are chosen
 * for the device language. An icon is picked from consent_type, and a "learn more" link swaps the
 * short text for the long one. getView inflates item_consent and wires the views. onClick then
 * toggles between the short and long layouts, hiding or restoring the activity's shared toolbar
 * and button panel and changing the form frame's bottom margin. The optional in-field button hands
 * its configured action to the CommonListener. The context must be a JsonFormActivity, because
 * both the web view and onClick cast it.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltevia.android.researchdroid.Consent.ConsentWebView;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.R;

import java.util.Locale;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ConsentField implements View.OnClickListener {
    CommonListener listener;
    private String type;
    private String key;
    private String title;
    private String short_description;
    private String long_description;
    private String consent_type;
    private boolean show_learnmore;
    private boolean consent_button;
    private String consent_button_text;
    private String action;
    /**
     * This initializer runs before the constructor body, so language is already set when the
     * localized texts are looked up.
     */
    String language = Locale.getDefault().getLanguage();

    private ScrollView layout_short_description;
    private LinearLayout layout_long_description;
    private android.widget.TextView consent_title;
    private android.widget.TextView consent_body;
    private TextView consent_title_long;
    private ImageView consent_image;
    private String learnmore_text;
    Context context;
    private HtmlTextView consent_body_long;

    private LinearLayout mViewsLayout;
    private Button consentNextButton;

    public ConsentField(Context context, JSONObject jsonObject, CommonListener listener) {
        this.context = context;
        this.listener = listener;
        // org.json optString yields "" for a missing key, so key, type, consent_type,
        // consent_button_text and action are never null. That makes the switch and the equals
        // calls on action safe from null.
        key = jsonObject.optString("id");
        type = jsonObject.optString("type");
        title = ChangeLanguage.setTextLanguage(jsonObject, "title", language);
        short_description = ChangeLanguage.setTextLanguage(jsonObject, "short_description", language);
        long_description = ChangeLanguage.setTextLanguage(jsonObject, "long_description", language);
        consent_type = jsonObject.optString("consent_type");

        // Without these keys, the learn-more link is shown and the in-field button is hidden.
        show_learnmore = jsonObject.optBoolean("learn_more", true);
        consent_button = jsonObject.optBoolean("consent_button", false);
        consent_button_text = jsonObject.optString("consent_button_text");
        action = jsonObject.optString("action");
        String learnMore = ChangeLanguage.setTextLanguage(jsonObject, "learnmore_text", language);
        // A null lookup becomes "", so the isEmpty check in getViews can run.
        learnmore_text = learnMore != null ? learnMore : "";
    }

    /**
     * The view is inflated without a parent, and getViews then wires its children.
     */
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_consent, null);
        getViews(view);


        return view;
    }

    /**
     * Needs every id below in the inflated layout. Because onClick is this object, all three
     * clickable views are handled there.
     */
    public void getViews(View view) {
        TextView textView = view.findViewById(R.id.learn_more_link);
        textView.setOnClickListener(this);
        TextView consent_done = view.findViewById(R.id.consent_done);
        consent_done.setOnClickListener(this);
        consentNextButton = view.findViewById(R.id.consent_next);
        consentNextButton.setOnClickListener(this);
        layout_short_description = view.findViewById(R.id.shortTextLayout);
        consent_title = view.findViewById(R.id.consent_title);
        consent_title.setText(title);
        consent_body = view.findViewById(R.id.consent_body);
        consent_body.setText(short_description);
        consent_title_long = view.findViewById(R.id.consent_title_long);
        consent_title_long.setText(title);
        consent_body_long = view.findViewById(R.id.consent_body_long);
        consent_body_long.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        consent_body_long.setHtml(long_description);
        layout_long_description = view.findViewById(R.id.layout_long_description);
        consent_image = view.findViewById(R.id.consent_image);
        mViewsLayout = view.findViewById(R.id.views_layout);


        // The long description is loaded twice: as HTML in consent_body_long and as a web view
        // added to views_layout.
        ConsentWebView consentWebView = new ConsentWebView((Activity) context);
        mViewsLayout.addView(consentWebView.setupWebview(long_description));

        setConsentImage(consent_image);
        if (!show_learnmore) {
            textView.setVisibility(View.GONE);
        }
        // The link keeps the layout's own text unless a non-empty learnmore_text was given.
        if (!learnmore_text.isEmpty()) {
            textView.setText(learnmore_text);
        }
        // With the in-field button, the activity's shared button panel is hidden so only this
        // button moves the flow forward.
        if (consent_button) {
            consentNextButton.setVisibility(View.VISIBLE);
            consentNextButton.setText(consent_button_text);
            JsonFormActivity.getButtonPanel().setVisibility(View.GONE);
        }
    }

    private void setConsentImage(ImageView consent_image) {
        // An unknown or missing consent_type falls to default and hides the image.
        // consent_study_commitment reuses the tasks image.
        switch (consent_type) {
            case "consent_overview":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_purpose));
                break;
            case "consent_data_gathering":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_data_gathering));
                break;
            case "consent_privacy":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_privacy));
                break;
            case "consent_data_use":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_data_uses));
                break;
            case "consent_time_commitment":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_time_commitment));
                break;
            case "consent_surveys":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_survey));
                break;
            case "consent_tasks":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_study_tasks));
                break;
            case "consent_withdrawal":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_withdrawl));
                break;
            case "consent_benefits":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.benifit_icon));
                break;
            case "consent_duration":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.duration_icon));
                break;
            case "consent_participants":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.participation_icon));
                break;
            case "consent_risks":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.risk_icon));
                break;
            case "consent_cost_payment":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.cost_payment_icon));
                break;
            case "consent_questions":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.question_icon));
                break;
            case "consent_info":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_icon));
                break;
            case "consent_study_commitment":
                consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_study_tasks));
                break;
            // Keywords are checked in order against the lowercased title, and the first match
            // wins. For example, "Costs and Risks" matches "cost" and gets cost_payment_icon
            // before "risk" is tested.
            case "consent_custom":
                if (title.toLowerCase().contains("benefit") || title.toLowerCase().contains("benifit")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.benifit_icon));
                } else if (title.toLowerCase().contains("alternative")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.alternative_icon));
                } else if (title.toLowerCase().contains("cost") || title.toLowerCase().contains("payment")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.cost_payment_icon));
                } else if (title.toLowerCase().contains("duration")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.duration_icon));
                } else if (title.toLowerCase().contains("notification")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_icon));
                } else if (title.toLowerCase().contains("participation")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.participation_icon));
                } else if (title.toLowerCase().contains("question")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.question_icon));
                } else if (title.toLowerCase().contains("risk")) {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.risk_icon));
                } else {
                    consent_image.setImageDrawable(context.getResources().getDrawable(R.drawable.img_consent_custom));
                }
                break;
            default:
                consent_image.setVisibility(View.GONE);
                break;
        }
        // The accent tint is applied in every branch, including when the image was hidden.
        consent_image.setColorFilter(context.getResources().getColor(R.color.colorAccent));

    }

    @Override
    public void onClick(View v) {
        // The activity frame's layout params must be RelativeLayout params. Margins are changed on
        // the object returned here.
        RelativeLayout.LayoutParams mainFormLayoutParams = (RelativeLayout.LayoutParams) ((JsonFormActivity) context).getActivityFrame().getLayoutParams();
        int id = v.getId();
        if (id == R.id.learn_more_link) {
            layout_short_description.setVisibility(View.GONE);
            layout_long_description.setVisibility(View.VISIBLE);
            JsonFormActivity.getButtonPanel().setVisibility(View.GONE);
            JsonFormActivity.getToolbar().setVisibility(View.GONE);
            // The bottom margin is 10dp while the long text hides the button panel. It returns to
            // 60dp when the long text closes.
            mainFormLayoutParams.setMargins(0, 0, 0, FormUtils.dpToPixel(context, 10));
        }
        // Returns to the short text. The button panel comes back only when this screen has no
        // in-field button, matching getViews.
        if (id == R.id.consent_done) {
            layout_short_description.setVisibility(View.VISIBLE);
            layout_long_description.setVisibility(View.GONE);
            JsonFormActivity.getButtonPanel().setVisibility(consent_button ? View.GONE : View.VISIBLE);
            JsonFormActivity.getToolbar().setVisibility(View.VISIBLE);
            mainFormLayoutParams.setMargins(0, 0, 0, FormUtils.dpToPixel(context, 60));
        }
        // Only four action values do anything: "finish" sends an Intent with status
        // RESULT_REPEAT_CONSENT and 0, while "next", "save" and "submit" pass null and 1. "submit"
        // is compared ignoring case; the others must match exactly. Any other action makes the
        // button do nothing.
        if (id == R.id.consent_next) {
            Log.d("ResearchDroid", ".......>>>>>>>>>>>>>>>>>>>>>");
            if (action.equals("finish")) {
                Intent i = new Intent();
                i.putExtra("status", "RESULT_REPEAT_CONSENT");
                listener.onButtonClick(action, i, 0);
            } else if (action.equals("next")) {
                listener.onButtonClick(action, null, 1);
            } else if (action.equals("save") || action.equalsIgnoreCase("submit")) {
                listener.onButtonClick(action, null, 1);
            }
        }
    }
}
