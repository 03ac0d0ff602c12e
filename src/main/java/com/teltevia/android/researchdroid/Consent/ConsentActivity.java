/*
 * Drives the consent flow. It reads a JSON string from the launching intent's "json" extra and
 * turns each accepted screen in data.screens into a slide through the inherited addSlide. It then
 * appends a Review fragment built from the same JSON. The agree, cancel and confirmed disagree
 * callbacks from ResearchKitBrain all end in finishWithResult, which sets the result and finishes;
 * of these, only agreement returns RESULT_OK, and the others return RESULT_CANCELED with a
 * "status" extra naming the reason. populateScreenList must run before parsing, since screen types
 * are filtered against the static list it fills.
 */
package com.teltevia.android.researchdroid.Consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentActivity extends ResearchKitBrain {

    /**
     * Static list of accepted screen type strings, shared by every instance, rebuilt on each init
     * and read through getScreenList.
     */
    static ArrayList<String> screen_names;
    static String TAG = "Researchdroid";
    boolean require_signature;
    boolean require_name;
    /**
     * Request code checked in onActivityResult; any result arriving under it is forwarded to this
     * activity's own caller.
     */
    private static int REQUEST_CODE_CONSENT_CONFIRM = 1;

    public static ArrayList<String> getScreenList() {
        return screen_names;
    }

    @Override
    public void init(Bundle savedInstance) {

        Intent intent = getIntent();
        String signed = intent.getStringExtra("json");
        Log.i(TAG, "JSON received in ConsentActivity: " + "\n" + signed);
        // Must come before parseJson, because addScreensToConsent checks every screen type against
        // this list.
        populateScreenList();

        // A malformed string, or one without data.screens, only gets its stack trace printed;
        // nothing calls finishWithResult in that case, so the activity stays open.
        try {
            parseJson(signed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Slide order follows the JSON array, not this list; the list only decides which screen types
     * are accepted.
     */
    private void populateScreenList() {

        screen_names = new ArrayList<>();

        screen_names.add("consent_overview");
        screen_names.add("consent_data_gathering");
        screen_names.add("consent_study_purpose");
        screen_names.add("consent_duration");
        screen_names.add("consent_participants");
        screen_names.add("consent_risks");
        screen_names.add("consent_benefits");
        screen_names.add("consent_privacy");
        screen_names.add("consent_surveys");
        screen_names.add("consent_info");
        screen_names.add("consent_cost_payment");
        screen_names.add("consent_data_use");
        screen_names.add("consent_study_commitment");
        screen_names.add("consent_tasks");
        screen_names.add("consent_withdrawal");
        screen_names.add("consent_questions");
        screen_names.add("consent_custom");
        screen_names.add("consent_data_use");
        screen_names.add("consent_time_commitment");
    }


    /**
     * getJSONObject and getJSONArray throw JSONException when "data" or "screens" is missing, and
     * init catches it. With at least one screen, the content slides are added before the Review
     * slide. If no screen type is recognised, only Review is added. An empty array finishes at
     * once as RESULT_CANCELED with status NO_CONSENT_SCREENS.
     */
    private void parseJson(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);

        JSONArray screenArray = obj.getJSONObject("data").getJSONArray("screens");

        if (screenArray.length() > 0) {
            addScreensToConsent(screenArray);
            new Review();
            addSlidefragment(Review.newInstance(json));
        } else {
            Intent intent = new Intent();
            intent.putExtra("status", "NO_CONSENT_SCREENS");
            finishWithResult(intent, Activity.RESULT_CANCELED);
        }
    }


    /**
     * Screens whose type is not in the list get no slide. For each kept screen, the elements are
     * scanned for title, short_description and description or long_description; when several
     * match, the last one wins. Example: a consent_risks screen holding only title and description
     * elements reaches addSlide with a null short text.
     */
    public void addScreensToConsent(JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            // per screen, so a screen missing an element does not show the previous screen's text
            String title = null, short_desc = null, long_desc = null;
            JSONObject obj = jsonArray.getJSONObject(i);
            String screen_type = obj.optString("type");
            if (getScreenList().contains(screen_type)) {
                JSONArray elements = obj.getJSONArray("elements");
                for (int j = 0; j < elements.length(); j++) {
                    JSONObject element = elements.getJSONObject(j);
                    // Both calls throw if an element lacks "element" or "properties", which stops
                    // processing of all remaining screens.
                    String element_type = element.getString("element");
                    JSONObject properties = element.getJSONObject("properties");

                    switch (element_type) {
                        case "title":
                            // The whole properties object is kept as JSON text, and the fragment
                            // rebuilds a JSONObject from it later, as showHideLearnMore does for
                            // the long text.
                            title = String.valueOf(properties);
                            break;
                        case "short_description":
                            short_desc = String.valueOf(properties);
                            break;
                        case "description":
                        case "long_description":
                            long_desc = String.valueOf(properties);
                            break;
                    }
                }
                // Unknown element types are ignored, and the slide is still added when none of the
                // three texts was found.
                addSlide(R.layout.consent_layout, title, short_desc, long_desc, screen_type);
            }
        }
    }


    /**
     * Asks for confirmation first. Only the positive button finishes, with RESULT_CANCELED and
     * status CONSENT_DISAGREE; the negative button just dismisses the dialog and leaves the flow
     * where it was.
     */
    @Override
    public void onDisagreePressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ConsentActivity.this);
        builder.setTitle(getResources().getString(R.string.disagree_button));
        builder.setMessage(getResources().getString(R.string.disagree_label));

        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("status", "CONSENT_DISAGREE");
                finishWithResult(intent, Activity.RESULT_CANCELED);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        // getButton returns the buttons only once show() has built the dialog's views, so the text
        // size can only be set after it.
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15.0F);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15.0F);
    }


    /**
     * Confirming finishes with RESULT_OK and an intent carrying no extras; cancelling the dialog
     * keeps the user in the flow.
     */
    @Override
    public void onAgreePressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ConsentActivity.this);
        builder.setTitle(getResources().getString(R.string.agree_button));
        builder.setMessage(getResources().getString(R.string.agree_label));

        builder.setPositiveButton(getResources().getString(R.string.agree_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                finishWithResult(intent, Activity.RESULT_OK);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15.0F);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15.0F);
    }


    /**
     * Unlike disagree, this finishes immediately with no dialog and reports status CONSENT_CANCEL.
     */
    @Override
    protected void onCancelPressed(){
        Intent intent = new Intent();
        intent.putExtra("status","CONSENT_CANCEL");
        finishWithResult(intent,Activity.RESULT_CANCELED);
    }


    @Override
    public void onDotSelected(int position) {
        super.onDotSelected(position);
    }

    /**
     * The child's result code is not checked: any result for this request code is forwarded as
     * RESULT_OK together with the child's data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CONSENT_CONFIRM) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }


    /**
     * Common exit for every outcome; the result has to be set before finish so that the caller
     * receives it.
     */
    public void finishWithResult(Intent intent, int resultcode){
        setResult(resultcode, intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
