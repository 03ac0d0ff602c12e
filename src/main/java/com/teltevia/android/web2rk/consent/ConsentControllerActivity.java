/*
 * Starts the consent screens and sends the user onward based on how they end. onCreate stores the
 * screens asset as consent data, which the confirmation step later uses for a PDF, and then
 * launches ConsentActivity. onActivityResult treats success or a "no screens" status as agreement
 * and moves on to confirmation or anonymous signup. Disagree and cancel return to the main screen,
 * and any other status relaunches consent. Consent timing is tracked through MixPanelClass.
 */
package com.teltevia.android.web2rk.consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevia.android.researchdroid.Consent.ConsentActivity;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.join.CreateAnonymousUser;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.MixPanelClass;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONObject;

/*
* This activity shows the consent activity
 */

public class ConsentControllerActivity extends AppCompatActivity {

    public static int CONSENT_REQUEST_CODE = 1;
    String json;
    MixPanelClass mixPanelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set the status bar to a darker shade of the accent color
            getWindow().setStatusBarColor(
                    FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), (float) 0.7)
            );
        }

        // The tracker is fetched before startConsent, which records timing through MixPanelClass.
        mixPanelClass = MixPanelClass.getInstance(this);
        json = SurveyUtils.loadJSONFromAsset(getApplicationContext(), "screens.json");
        // The screens consented to, which the consent PDF is made from.
        SharedPrefMemory spm = new SharedPrefMemory(this, MODE_PRIVATE, true);
        spm.setConsentData(json);
        spm.commit();
        // The consent activity is launched before this screen's own layout is set.
        startConsent();
        setContentView(R.layout.activity_consent_controller);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_consent_controller, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the screens JSON to ConsentActivity and starts a timer under the action name "Agree",
     * the same name later sent with the Consent Ended event.
     */
    public void startConsent() {
        Log.i("ResearchDroid", "Starting Consent Activity");
        Intent i = new Intent(ConsentControllerActivity.this, ConsentActivity.class);
        i.putExtra("json", json);
        MixPanelClass.startTimerAction("Agree", this);
        startActivityForResult(i, CONSENT_REQUEST_CODE);
    }

    /**
     * The request code is not checked, so every returned result is routed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            StartConsentConfirmationActivity();
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // Defaults to empty so a missing extra falls through to relaunching consent. Example:
            // "NO_CONSENT_SCREENS" skips straight to confirmation.
            String status = "";
            try {
                status = intent.getStringExtra("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status.equals("CONSENT_DISAGREE")) {
                Log.i("Web2rk", "User disagreed the consent, Starting Main Activity");
                startMainActivity();
            } else if (status.equals("NO_CONSENT_SCREENS")) {
                Log.i("Web2rk", "No consent screen present, starting consent confirmation");
                StartConsentConfirmationActivity();
            } else if (status.equals("CONSENT_CANCEL")) {
                Log.i("Web2rk", "User cancelled the consent. starting Main Activity");
                startMainActivity();
            } else {
                startConsent();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void startMainActivity() {
        Intent mainActivity = new Intent(ConsentControllerActivity.this, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }

    public void StartConsentConfirmationActivity() {
        MixPanelClass.trackEvent("Consent Ended", "Agree", this);
        try {
            // Anonymous users skip the confirmation form: CreateAnonymousUser registers them and
            // then opens the demographic survey. If features.json cannot be read or parsed, the
            // error is only logged and nothing starts.
            JSONObject featureObj = new JSONObject(SurveyUtils.loadJSONFromAsset(this, "features.json"));
            boolean isAnonymousUser = featureObj.optBoolean("is_user_anonymous", false);
            if (!isAnonymousUser) {
                Intent i = new Intent(this, ConsentConfirmationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(this, CreateAnonymousUser.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void StartDemographicActivity() {
        Intent i = new Intent(ConsentControllerActivity.this, SurveyControllerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("survey_type", "demographic");
        startActivity(i);
    }

    /**
     * Unlike the other launches here, this one does not clear the task, so this activity stays on
     * the back stack.
     */
    private void StartPrescreen() {
        Intent i = new Intent(ConsentControllerActivity.this, SurveyControllerActivity.class);
        i.putExtra("survey_type", "pre_screen");
        startActivity(i);
    }
}
