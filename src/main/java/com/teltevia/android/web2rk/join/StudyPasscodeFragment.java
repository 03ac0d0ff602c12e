/*
 * Collects a study passcode and checks it with the server. On success it stores the returned
 * profile and opens the pre-screen survey. The progress spinner belongs to the host activity, so
 * the fragment only works in a layout that contains progress_view. The show and hide links and a
 * TextWatcher keep the visibility toggle in step with the field. The forgot link swaps this
 * fragment for ForgotPasscodeFragment in the same container. Replies come back through
 * getNetworkResponse and getNetworkError.
 */
package com.teltevia.android.web2rk.join;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyPasscodeFragment extends Fragment implements View.OnClickListener, NetworkInterface{
    EditText passocode_text;
    Button submit_button;
    CircularProgressView progressView;
    APIRequests apiRequests;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView forget_passcode_link;
    private LinearLayout parentLayout;
    private TextView showPasswordView, hidePasswordView;
    final int CALLING_PERMISSION = 1;
    final int REQUEST_VERIFY_CODE = 12001;
    private SharedPrefMemory sharedPrefMemory;

    public StudyPasscodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_passcode, container, false);
        // Looked up on the activity rather than the inflated view, because the spinner lives in
        // the host layout. getActivity must be non-null when this runs.
        progressView = (CircularProgressView) getActivity().findViewById(R.id.progress_view);
        passocode_text = (EditText) view.findViewById(R.id.passcodeTxt);
        passocode_text.setTransformationMethod(new PasswordTransformationMethod());
        forget_passcode_link = (TextView) view.findViewById(R.id.forgetPasscodeLink);
        submit_button = (Button) view.findViewById(R.id.submitPasscode);
        submit_button.setOnClickListener(this);
        forget_passcode_link.setOnClickListener(this);
        showPasswordView = (TextView) view.findViewById(R.id.show_pwd);
        showPasswordView.setOnClickListener(this);
        hidePasswordView = (TextView) view.findViewById(R.id.hide_pwd);
        hidePasswordView.setOnClickListener(this);
        parentLayout = (LinearLayout) view.findViewById(R.id.passcode_layout);
        parentLayout.setOnClickListener(this);
        sharedPrefMemory = new SharedPrefMemory(getActivity(), 4, true);
        passocode_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only one toggle is visible at a time. Typing shows "show" unless "hide" is
                // already up, and clearing the field hides both.
                if (passocode_text.getText().length() > 0) {
                    if (hidePasswordView.getVisibility() == View.GONE) {
                        showPasswordView.setVisibility(View.VISIBLE);
                    }
                } else {
                    showPasswordView.setVisibility(View.GONE);
                    hidePasswordView.setVisibility(View.GONE);

                }
            }
        });

        apiRequests = new APIRequests(getContext(), this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitPasscode:
                callSubmitPasscode();
                break;
            case R.id.forgetPasscodeLink:
                callForgetPasscodeLink();
                break;
            case R.id.show_pwd:
                showPassword();
                break;
            case R.id.hide_pwd:
                hidePassword();
                break;

        }
    }

    /**
     * Blank or whitespace-only input is stopped with a toast. Otherwise the untrimmed text is
     * sent, spaces included.
     */
    private void callSubmitPasscode() {
        String passcode = passocode_text.getText().toString();
        if (!TextUtils.isEmpty(passcode.trim())) {
            callServer(passcode);
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.passcode_txt_empty_msg), Toast.LENGTH_SHORT).show();
        }
    }


    private void callServer(String passcode) {
        progressView.setVisibility(View.VISIBLE);
        String requestUrl = new URLS(getActivity()).getAppBakeryBaseUrl();
        // For example, passcode "ab c" in a live build gives
        // .../checkpasscode/?passcode=ab%20c&is_test=false.
        String URL = requestUrl + "/checkpasscode/?passcode=" + Uri.encode(passcode)+"&is_test="+isAppInTesting();
        // Uses the study token header, not a participant header.
        HashMap<String, String> studyTokenHeader = new Security(getContext()).getStudyToken();
        apiRequests.callServer(URL, studyTokenHeader, REQUEST_VERIFY_CODE);
    }

    private void callForgetPasscodeLink() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment frag = new ForgotPasscodeFragment();
        transaction.replace(R.id.passcodeContainer, frag);
        // The replacement is not put on the back stack, so Back does not bring the passcode form
        // back.
        transaction.disallowAddToBackStack();
        transaction.commit();
    }

    /**
     * Removing the transformation shows plain text. Setting the selection keeps the cursor at the
     * end after the swap, and hidePassword does the same in reverse.
     */
    public void showPassword() {
        passocode_text.setTransformationMethod(null);
        passocode_text.setSelection(passocode_text.getText().length());
        showPasswordView.setVisibility(View.GONE);
        hidePasswordView.setVisibility(View.VISIBLE);
    }

    public void hidePassword() {
        passocode_text.setTransformationMethod(new PasswordTransformationMethod());
        passocode_text.setSelection(passocode_text.getText().length());
        showPasswordView.setVisibility(View.VISIBLE);
        hidePasswordView.setVisibility(View.GONE);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        progressView.setVisibility(View.GONE);
        Log.i("Web2rk", "Response got: "+response);
        switch (requestCode) {

            case REQUEST_VERIFY_CODE:
                try {


                    // The four profile fields and success are all read with getString or
                    // getBoolean before any setter runs. So a missing key stores nothing, and the
                    // catch leaves the user on this screen.
                    JSONObject jsonObject = new JSONObject(response);
                    String uuid = jsonObject.getString("uuid");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String user_email = jsonObject.getString("email");


                    Boolean success = jsonObject.getBoolean("success");

                    Log.i("Web2rk", "Passcode response: "+jsonObject.toString());
                    sharedPrefMemory.setUuid(uuid);
                    sharedPrefMemory.setFirstName(first_name);
                    sharedPrefMemory.setLastName(last_name);
                    sharedPrefMemory.setEmail(user_email);
                    // joined by passcode: consent confirmation and sign-in read this
                    sharedPrefMemory.setHasPasscode(success);

                    sharedPrefMemory.commit();
                    // A false success still saves the profile fields with has_passcode false, but
                    // does not navigate.
                    if (success) {

                        Intent intent = new Intent(getActivity(), SurveyControllerActivity.class);
                        intent.putExtra("survey_type","pre_screen");
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        progressView.setVisibility(View.GONE);
        Log.i("Web2rk", "Error got: "+error);
        NetworkResponse errorRes = error.networkResponse;
        if (errorRes != null && errorRes.data != null) {

            String requestBody = new String(errorRes.data);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(requestBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Error body that is not JSON gives no message to show
            if (jsonObject == null) {
                return;
            }
            boolean success = jsonObject.optBoolean("success");
            // optString gives "" when error is missing, which shows an empty dialog.
            String errorMessage = jsonObject.optString("error");

            if (!success) {
                showAlertDialog(errorMessage);
            }


        }
    }

    private void showAlertDialog(String errorMessage) {
        // The server text "Invalid Code" is replaced by the app's own message. Any other text is
        // shown as sent, coloured black through Html.fromHtml.
        if(errorMessage.equals("Invalid Code")){
            errorMessage = getResources().getString(R.string.invalid_passcode_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml("<font color=#000>" + errorMessage + "</font"))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the button only after the dialog is shown, which is why the styling
        // comes after alert.show().
        Button okbutton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okbutton.setTextSize(18.f);
        okbutton.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));

    }

    /**
     * Any study_type other than exactly "live" makes this true, and the result is sent as is_test.
     */
    public boolean isAppInTesting(){

        Resources resources = getResources();
        String testText = resources.getString(R.string.study_type);

        return ! testText.equals("live");

    }
}
