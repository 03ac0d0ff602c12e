package com.teltevia.android.researchdroid.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.teltevia.android.researchdroid.R;

public class ResetPasscodeActivity extends AppCompatActivity implements PasscodeFragment.OnFragmentInteractionListener {


    private final int enterPscodeRqtCd = 1;//code for enter passcode
    private final int confirmPscodeRqtCd = 2;//code for confirm passcode
    private final int verifyPscodeRqtCd = 3;//code for verify passcode,used to check user entered password is correct

    private final String FIRST_TIME_RUN = "firstTIMERUN";//shared pref key for first time run
    private final String VALUE = "value";//shared pref key for saving the passcode value

    private FragmentManager fragmentManager;
    private Integer confirmTriesCount;//to count the no of times user try to complete enter pscode activity
    private String tempValue;
    private SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passcord);
        confirmTriesCount = 0;
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            //the fragment manager restores the passcode fragment itself
            tempValue = savedInstanceState.getString("tempValue");
            confirmTriesCount = savedInstanceState.getInt("confirmTriesCount", 0);
        } else {
            fragmentManager.beginTransaction().add(R.id.fragment_container, PasscodeFragment.newInstance("Enter Current Passcode", verifyPscodeRqtCd)).commit();
        }

        mSharedPreferences = this.getSharedPreferences("Web2RK_Shared_Pref", Context.MODE_MULTI_PROCESS);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempValue", tempValue);
        outState.putInt("confirmTriesCount", confirmTriesCount);
    }

    /**
     * This is the overridden method from the interface which is called from the fragment.
     * The value of Request code of the current fragment plus the value entered by the user
     * are sent as parameters.
     **/
    @Override
    public void onFragmentInteraction(Integer currentRequestCode, String value) {
        switch (currentRequestCode) {
            case enterPscodeRqtCd:
                /* on complete of entering pscode goto confirm pscode */

                tempValue = value;
                fragmentManager.beginTransaction().replace(R.id.fragment_container, PasscodeFragment.newInstance("Confirm Passcode",this.confirmPscodeRqtCd)).commit();
                break;
            case confirmPscodeRqtCd:
                /* on complete of confirming pscode save it and finish with the result */

                if (tempValue.equals(value) ) {
                    //save the value to shared pref
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putBoolean(FIRST_TIME_RUN, true);

                    try {
                        mEditor.putString(VALUE, AESCrypt.encrypt(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mEditor.commit();

                    Intent returnIntent = new Intent();
                    this.finishWithResult(returnIntent, Activity.RESULT_OK);

                } else {
                    shakeView();//to change view on wrong password
                    confirmTriesCount++;
                    //change the view to ask the user to re-enter the password if the user enters wrong three times rediret to enter password window
                    if (confirmTriesCount < 3) {fragmentManager.beginTransaction().replace(R.id.fragment_container, PasscodeFragment.newInstance("Try Again",this.confirmPscodeRqtCd)).commit(); }
                    else { confirmTriesCount = 0; fragmentManager.beginTransaction().replace(R.id.fragment_container, PasscodeFragment.newInstance("Enter Four Digit Passcode",this.enterPscodeRqtCd)).commit(); }
                }

                break;
            case verifyPscodeRqtCd:
                try {
                    if (value.equals(AESCrypt.decrypt(mSharedPreferences.getString(VALUE, null)))) {
                        fragmentManager.beginTransaction().replace(R.id.fragment_container, PasscodeFragment.newInstance("Enter New Passcode",this.enterPscodeRqtCd)).commit();
                    } else {
                        shakeView();
                        fragmentManager.beginTransaction().replace(R.id.fragment_container, PasscodeFragment.newInstance("Try Again", this.verifyPscodeRqtCd)).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * This method is used to shake the view when the password does not match
     **/
    public void shakeView() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.fragment_container).startAnimation(shake);
    }

    /**
     * This method is used to finish the activity using intent with the result
     **/
    public void finishWithResult(Intent i, int res) {
        setResult(res, i);
        finish();
    }
}
