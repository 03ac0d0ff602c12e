package com.teltevia.android.web2rk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevia.android.researchdroid.passcode.PasscodeMainActivity;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.join.JoinNowActivity;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

/**
 * The launcher. Asks for the app's passcode lock first when one is set, then routes on the flow
 * checkpoint that the join flow writes: 1 (nothing yet) opens the join screen, 2 (consent signed)
 * the demographic survey, 3 (signed up) the dashboard.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_PASSCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPrefMemory sharedPrefMemory = new SharedPrefMemory(this, MODE_PRIVATE, true);
        sharedPrefMemory.setDevice(Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")");
        sharedPrefMemory.apply();
        // PasscodeMainActivity keeps the lock in its own preferences: firstTIMERUN is true once one is set
        if (getSharedPreferences("Web2RK_Shared_Pref", MODE_PRIVATE).getBoolean("firstTIMERUN", false)) {
            startActivityForResult(new Intent(this, PasscodeMainActivity.class), REQUEST_PASSCODE);
        } else {
            route(sharedPrefMemory.getFlowCheckpoint());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSCODE && resultCode == Activity.RESULT_OK) {
            route(new SharedPrefMemory(this, MODE_PRIVATE, false).getFlowCheckpoint());
        } else if (requestCode == REQUEST_PASSCODE) {
            finish();
        }
    }

    private void route(int checkpoint) {
        Intent intent;
        if (checkpoint == 2) {
            intent = new Intent(this, SurveyControllerActivity.class);
            intent.putExtra("survey_type", "demographic");
        } else if (checkpoint == 3) {
            intent = new Intent(this, DashboardControllerActivity.class);
        } else {
            intent = new Intent(this, JoinNowActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
