/*
 * Hosts the passcode step. It tints the status bar and the back button, and adds
 * StudyPasscodeFragment to passcodeContainer on first creation. goToMainActivity is a click
 * handler that restarts the app at MainActivity with a cleared task.
 */
package com.teltevia.android.web2rk.join;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.R;

public class StudyPasswordActivity extends AppCompatActivity {
    ImageButton backButton;
    final int CALLING_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int primaryDark = getResources().getColor(R.color. colorAccent);
            getWindow().setStatusBarColor( FormUtils. darkenColor(primaryDark, (float) 0.7));
        }
        setContentView(R.layout.activity_password);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            loadPasscodeFragment();
        }
    }
    private void loadPasscodeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frag;
        frag = new StudyPasscodeFragment();
        fragmentTransaction.add(R.id.passcodeContainer, frag);
        fragmentTransaction.commit();
    }
    /**
     * The View parameter matches the signature an XML onClick handler needs.
     */
    public void goToMainActivity(View view){
        Intent intent = new Intent(this,MainActivity.class);
        // Clearing the task drops this activity and any under it, so Back from MainActivity leaves
        // the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
