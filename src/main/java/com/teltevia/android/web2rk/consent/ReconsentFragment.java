/*
 * Runs the reconsent flow inside the dashboard for a participant who must consent again, starting
 * from the screens JSON and publish date passed as fragment arguments. onCreateView loads the
 * signature form and feature flags from assets, then sets a shared-preference flag to mark
 * reconsent as open. Each step starts JsonFormActivity for a result, and onActivityResult sends
 * the reply to the handler for that step. When the last step succeeds, the flag is cleared, the
 * publish date is saved, and the fragment asks the host DashboardControllerActivity to restore its
 * normal look and reload participant arms.
 */
package com.teltevia.android.web2rk.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.databinding.FragmentReconsentBinding;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown when a participant must consent again. The steps run in order: consent screens (request
 * 1), then a review screen (request 2) unless the user is anonymous, then the signature form
 * (request ConsentConfirmationActivity.REQUEST_CODE_CONSENT_CONFIRMATION). The new publish date
 * is stored only at the end of this chain.
 */
public class ReconsentFragment extends Fragment {

    /**
     * Inflated in onCreateView and linked to this fragment through setReconsent, so the layout can
     * reach startReconsent. The handlers use it later to hide the reconsent screen.
     */
    FragmentReconsentBinding mFragmentReconsentBinding;

    /**
     * Parsed from the features.json asset. Its is_user_anonymous flag decides whether a consent
     * result skips the review and signature steps.
     */
    private JSONObject featuresJson;
    private int CONSENT_REQUEST_CODE = 1;
    private int CONSENT_REVIEW_CODE= 2;

    /**
     * Raw text of reconsent_signature.json, loaded once in onCreateView. startForms reads it and
     * checks it for null.
     */
    private String json;
    public final String CONSENT_JSON_PATH = "reconsent_signature.json";
    JSONObject consentvalue;
    /**
     * Parsed from the consentScreens argument in startReconsent. showReviewScreen reads it again
     * to pick the review screen, so it relies on startReconsent having run first in the same
     * fragment instance.
     */
    JSONArray screenArray;
    TextView toolbarLabel;
    String consentScreens;
    /**
     * Publish date taken from the "consentdate" argument. It is stored as the consent generated
     * date only when reconsent completes.
     */
    String consentPublishDate;
    SharedPrefMemory spm;

    public ReconsentFragment() {

    }

    /**
     * The keys "consentscreen" and "consentdate" must match the ones read in onCreateView.
     * consentScreens must be JSON array text, or startReconsent fails to parse it and starts
     * nothing.
     */
    public static ReconsentFragment newInstance(String consentScreens, String publishVersion) {

        ReconsentFragment reconsentFragment = new ReconsentFragment();
        Bundle args = new Bundle();
        args.putString("consentscreen", consentScreens);
        args.putString("consentdate", publishVersion);
        reconsentFragment.setArguments(args);
        return reconsentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, because onCreateView writes the reconsent flag
        // through it straight away.
        spm = new SharedPrefMemory(getContext(),Context.MODE_MULTI_PROCESS,true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentReconsentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_reconsent,container,false);
        mFragmentReconsentBinding.setReconsent(this);
        mFragmentReconsentBinding.getCodeLink.setBackground(AppUtils.createbuttongradient(getContext()));
        json = SurveyUtils.loadJSONFromAsset(getContext(),CONSENT_JSON_PATH);
        try{
            featuresJson = new JSONObject(SurveyUtils.loadJSONFromAsset(getContext(),"features.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Looks the label up in the host activity's view tree, not the fragment's, so the host
        // layout must contain top_label_title.
        toolbarLabel = (TextView) getActivity().findViewById(R.id.top_label_title);
        toolbarLabel.setText(getResources().getString(R.string.reconsent));
        consentScreens = getArguments().getString("consentscreen");
        consentPublishDate = getArguments().getString("consentdate");

        // Stays true until the last reconsent step clears it, so it marks a reconsent that has
        // started but not finished.
        spm.setIsReConsentScreenVisible(true);
        spm.commit();

        mFragmentReconsentBinding.imgLock.clearColorFilter();
        mFragmentReconsentBinding.imgLock.setColorFilter(getResources().getColor(R.color.colorAccent));

        return mFragmentReconsentBinding.getRoot();
    }

    /**
     * Takes a View so it can serve as a click handler. It parses the screens argument and keeps
     * the entries AppUtils selects under the "Consent" key. On a JSONException the trace is
     * printed and no form opens.
     */
    public void startReconsent(View view){
        try {
            consentvalue = new JSONObject();
            screenArray = new JSONArray(consentScreens);
            consentvalue = AppUtils.getConsentScreens(screenArray,"Consent");
            addScreensToConsent(consentvalue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The consent JSON goes to the form as a string extra. Its result comes back to
     * onActivityResult under code 1.
     */
    private void addScreensToConsent(JSONObject consentvalue) {
        Intent intent = new Intent(getActivity(), JsonFormActivity.class);
        intent.putExtra("survey_json", String.valueOf(consentvalue));
        startActivityForResult(intent, CONSENT_REQUEST_CODE);
    }

    /**
     * Request codes: 1 for consent screens, 2 for the review screen,
     * ConsentConfirmationActivity.REQUEST_CODE_CONSENT_CONFIRMATION for the signature form started
     * in startForms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CONSENT_REQUEST_CODE) {
            handleConsentResult(resultCode, data);
        }

        //To handle the result of the review screen
        if (requestCode == CONSENT_REVIEW_CODE) {
            handleConsentReviewResult(resultCode, data);
        }

        // The same constant is passed in startForms.
        if(requestCode == ConsentConfirmationActivity.REQUEST_CODE_CONSENT_CONFIRMATION){
            handleConsentconfirmation(resultCode,data);
        }
        // Called after the three independent checks, so the superclass still sees every result,
        // including codes this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Anything other than RESULT_OK is ignored, so the reconsent flag stays true and the screen
     * stays visible.
     */
    private void handleConsentconfirmation(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            mFragmentReconsentBinding.reonsentScreen.setVisibility(View.GONE);
                // Both PDF flags are reset before the creation service starts, so a new consent
                // PDF is built and uploaded instead of reusing the state of the old one.
                spm.setIsPdfUploaded(false);
            spm.setIsPdfCreated(false);
            AppUtils.startPfdCreationService(getContext(),spm.getConsentData());
            spm.setConsentGeneratedDate(consentPublishDate);
            Log.d("Web2rk", "Save Consent Published after Reconsent" + consentPublishDate);

            spm.setIsReConsentScreenVisible(false);
            // A single commit writes the PDF flags, the new date and the cleared reconsent flag
            // together.
            spm.commit();

            ((DashboardControllerActivity)getActivity()).setDefaultStyle();
            ((DashboardControllerActivity)getActivity()).GetParticipantArms();
            getActivity().findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }

    }


    /**
     * A cancelled or failed consent form changes nothing. An anonymous user finishes here, as in
     * handleConsentconfirmation but with no PDF flags reset and no PDF creation; everyone else
     * goes on to the review screen.
     */
    private void handleConsentResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (featuresJson.optBoolean("is_user_anonymous", false)) {
                mFragmentReconsentBinding.reonsentScreen.setVisibility(View.GONE);
                spm.setConsentGeneratedDate(consentPublishDate);
                Log.d("Web2rk", "Save Consent Published after Reconsent" + consentPublishDate);
                spm.setIsReConsentScreenVisible(false);
                spm.commit();

                ((DashboardControllerActivity)getActivity()).setDefaultStyle();
                ((DashboardControllerActivity)getActivity()).GetParticipantArms();
                getActivity().findViewById(R.id.footer).setVisibility(View.VISIBLE);
            } else {
                showReviewScreen();
            }
        }

    }


    /**
     * Shows the review consent screen
     **/
    private void showReviewScreen() {
        // Builds a one-question survey around the screen selected under "review", with the
        // question step hidden. It is opened for result code 2.
        try {
            JSONArray screenArray = new JSONArray();
            screenArray.put(AppUtils.getConsentScreens(this.screenArray, "review"));
            Log.d("Web2rk", "Review JsonArray" + screenArray);
            JSONObject review_json = new JSONObject();
            review_json.put("show_question_step", false);
            review_json.put("id", 1);
            review_json.put("title", "Participant Consent");
            review_json.put("questions", screenArray);

            Intent intent = new Intent(getContext(), JsonFormActivity.class);
            intent.putExtra("survey_json", String.valueOf(review_json));
            startActivityForResult(intent, CONSENT_REVIEW_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to handle the result of consent review screen
     **/
    private void handleConsentReviewResult(int resultCode, Intent data) {
        // Stays empty if reading the extra throws, for example when data is null. That case then
        // falls through to the final else branch and only logs.
        String status = "";
        if (resultCode == Activity.RESULT_OK) {
            // An accepted review moves on to the signature form. Every cancel branch below either
            // only logs or leaves the fragment, so the reconsent flag remains set.
            startForms();
        }

        //If user cancelled the dialog or press back from review screen
        if(resultCode == Activity.RESULT_CANCELED){
            try {
                status = data.getStringExtra("status");
            } catch (Exception e){
                e.printStackTrace();
            }


            if (status.equals("CONSENT_DISAGREE")){
                Log.i("Web2rk", "User disagreed the consent, Starting Main Activity");

            } else if (status.equals("NO_CONSENT_SCREENS")) {
                Log.i("Web2rk", "No consent screen present, starting consent confirmation");

            } else if (status.equals("CONSENT_CANCEL") || status.equals("STATUS_UNSUCCESS")) {
                Log.i("Web2rk", "User cancelled the consent. starting Main Activity");

            } else if (status.equals("RESULT_REPEAT_CONSENT")) {
                // NEW_TASK with CLEAR_TASK drops the current task, including the dashboard hosting
                // this fragment, and restarts consent in SurveyControllerActivity.
                Intent mIntent = new Intent(getContext(), SurveyControllerActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("survey_type","consent_screen");
                startActivity(mIntent);

            } else if (status.equals("STATUS_DIDNT_GET_REQ_VAL")) {
                // Nothing to do for this status

            } else {
                Log.i("Web2rk", "User pressed back from the consent. starting Main Activity");

            }

        }
    }

    /**
     * Sends the first entry of data.surveys in reconsent_signature.json to the form, and its
     * result comes back under request code
     * ConsentConfirmationActivity.REQUEST_CODE_CONSENT_CONFIRMATION. If the asset did not load,
     * nothing starts and reconsent stops here.
     */
    public void startForms() {
        Log.i("ResearchDroid", "Starting Form Activity");
        Intent intent = new Intent(getContext(), JsonFormActivity.class);

        if (json != null) {
            try {
                // A missing "data" object, "surveys" array or first entry throws JSONException. It
                // is caught below, and no form starts.
                JSONObject jsonObject = new JSONObject(json).getJSONObject("data");

                JSONArray jsonfrmArray = jsonObject.getJSONArray("surveys");

                JSONObject contentObj = jsonfrmArray.getJSONObject(0);

                // This local string shadows the json field and holds only the first survey object.
                String json = String.valueOf(contentObj);

                intent.putExtra("survey_json", json);

                startActivityForResult(intent, ConsentConfirmationActivity.REQUEST_CODE_CONSENT_CONFIRMATION);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
