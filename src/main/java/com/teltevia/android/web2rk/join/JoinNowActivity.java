/*
 * Runs the join screen's four buttons from one click handler that tells them apart by view
 * identity. Join Now picks the next step from the bundled features.json each time it is tapped.
 * Learn More opens the consent viewer, and Already Registered opens the code-request screen. The
 * ineligible panel is shown only when the launching intent carries EXTRA_INELIGIBLE;
 * SurveyControllerActivity sets it after a failed pre-screen.
 */
package com.teltevia.android.web2rk.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevia.android.web2rk.consent.ViewConsent;
import com.teltevia.android.web2rk.databinding.ActivityJoinscreenBinding;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.survey.SurveyUtils;

import org.json.JSONObject;

/**
 * The join screen. Join Now starts the passcode screen for a passcode study (features.json
 * "has_passcode"), else the eligibility pre-screen. Started with EXTRA_INELIGIBLE true, it shows the
 * ineligible panel, which OK closes.
 */
public class JoinNowActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key; when the extra is absent it reads as false, so the panel starts hidden.
     */
    public static final String EXTRA_INELIGIBLE = "ineligible";

    ActivityJoinscreenBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityJoinscreenBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.setTracksreen(this);
        // All four buttons share this activity as their listener; onClick compares the clicked
        // view with each binding field.
        mBinding.IdJoinNow.setOnClickListener(this);
        mBinding.IdLearnMore.setOnClickListener(this);
        mBinding.IdAlreadyRegistered.setOnClickListener(this);
        mBinding.IdOk.setOnClickListener(this);
        boolean ineligible = getIntent().getBooleanExtra(EXTRA_INELIGIBLE, false);
        mBinding.LayoutIneligible.setVisibility(ineligible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == mBinding.IdJoinNow) {
            Intent intent;
            if (isPasscodeStudy()) {
                intent = new Intent(this, StudyPasswordActivity.class);
            } else {
                intent = new Intent(this, SurveyControllerActivity.class);
                // Makes SurveyControllerActivity fetch and run the eligibility surveys.
                intent.putExtra("survey_type", "pre_screen");
            }
            startActivity(intent);
        } else if (view == mBinding.IdLearnMore) {
            startActivity(new Intent(this, ViewConsent.class));
        } else if (view == mBinding.IdAlreadyRegistered) {
            startActivity(new Intent(this, AlreadyRegistered.class));
        } else if (view == mBinding.IdOk) {
            // OK only hides the panel; the participant stays on the join screen and can try again.
            mBinding.LayoutIneligible.setVisibility(View.GONE);
        }
    }

    private boolean isPasscodeStudy() {
        try {
            // Read from assets on each tap. A missing key gives false, and any failure (no asset,
            // bad JSON) is caught and also gives false, so such studies go to the pre-screen.
            return new JSONObject(SurveyUtils.loadJSONFromAsset(this, "features.json")).optBoolean("has_passcode", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
