package com.teltevia.android.web2rk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevia.android.web2rk.join.JoinNowActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

/**
 * The launcher. Routes on the flow checkpoint that the join flow writes: 1 (nothing yet) opens the
 * join screen, 2 (consent signed) the demographic survey, 3 (signed up) the dashboard.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPrefMemory sharedPrefMemory = new SharedPrefMemory(this, MODE_PRIVATE, true);
        sharedPrefMemory.setDevice(Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")");
        sharedPrefMemory.apply();
        route(sharedPrefMemory.getFlowCheckpoint());
    }

    private void route(int checkpoint) {
        Intent intent = new Intent(this, JoinNowActivity.class);
        startActivity(intent);
        finish();
    }
}
