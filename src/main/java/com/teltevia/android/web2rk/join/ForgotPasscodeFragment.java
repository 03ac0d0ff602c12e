/*
 * Lets a user ask the server to email a new passcode. A click on the email button validates the
 * typed address, and callServer then sends it with the study token header and the test flag. The
 * reply arrives in getNetworkResponse; a true "success" shows a confirmation dialog whose OK swaps
 * in StudyPasscodeFragment. Any network or server error shows an invalid-email dialog instead. The
 * progress indicator belongs to the host activity; it is shown before the request and hidden in
 * both callbacks.
 */
package com.teltevia.android.web2rk.join;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasscodeFragment extends Fragment implements View.OnClickListener, NetworkInterface {
    EditText sms_email_text;
    Button email_button;
    APIRequests apiRequests;
    /**
     * Tags the forgot-passcode request; both callbacks act only when they receive this code.
     */
    final int REQUEST_FORGOT_CODE=12009;
    CircularProgressView progressView;

    public ForgotPasscodeFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_study_forgot_passcode, container, false);
        // Looked up in the host activity rather than in this fragment's view, so the host layout
        // must contain progress_view.
        progressView=getActivity().findViewById(R.id.progress_view);
        sms_email_text=view.findViewById(R.id.numberEmailTxt);
        email_button=view.findViewById(R.id.emailButton);
        email_button.setOnClickListener(this);
        apiRequests=new APIRequests(getContext(),this);


        return view;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();

        switch (id){
            case R.id.emailButton:
                if(validateText(sms_email_text.getText().toString())){
                    String code="?email="+Uri.encode(sms_email_text.getText().toString());
                    callServer(code);
                }

                break;
        }
    }

    /**
     * Returns true only for non-blank text that matches Patterns.EMAIL_ADDRESS. Blank text sets
     * the field error and also shows a toast; text that is not blank but fails the pattern only
     * sets the field error.
     */
    public boolean validateText(String text){
        if(!TextUtils.isEmpty(text.trim())){
            if(Patterns.EMAIL_ADDRESS.matcher(text).matches() ){
                return true;
            }
            else{
                sms_email_text.setError("Not Valid Email");
                return  false;
            }
        }
        else{
            sms_email_text.setError("email cannot be empty");
            Toast.makeText(getContext(),"email cannot be empty",Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void callServer(String code){
        progressView.setVisibility(View.VISIBLE);
        // Appends the test flag as a second query parameter. With the example above and a live
        // study, the path ends in "/forgotpasscode/?email=a%40b.com&is_test=false".
        String URL=new URLS(getActivity()).getAppBakeryBaseUrl()+"/forgotpasscode/"+code+"&is_test="+isAppInTesting();
        HashMap<String,String> headers=new Security(getContext()).getStudyToken();
        apiRequests.callServer(URL,headers,REQUEST_FORGOT_CODE);

    }

    @Override
    public void getNetworkResponse(String response, int request_code) {
        progressView.setVisibility(View.GONE);
        Log.i("Web2rk","Response got: "+response);
        // A reply whose "success" is false shows nothing beyond hiding the progress; a missing
        // "success" key throws and is only printed.
        if(request_code==REQUEST_FORGOT_CODE){
            try {
                JSONObject object=new JSONObject(response);
                if(object.getBoolean("success")){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(Html.fromHtml("<font color=#000><b>"+ getResources()
                            .getString(R.string.new_passcode)+"</b></font>"));
                    alertDialog.setMessage(Html.fromHtml("<font color=#000>"+ getResources()
                            .getString(R.string.check_inbox)+"</font"));
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager()
                                    .beginTransaction();
                            StudyPasscodeFragment fragment=new StudyPasscodeFragment();
                            // The replacement is not added to the back stack, and
                            // disallowAddToBackStack makes any later addToBackStack call on this
                            // transaction throw.
                            fragmentTransaction.replace(R.id.passcodeContainer, fragment).disallowAddToBackStack();
                            fragmentTransaction.commit();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();

                    // getButton returns the button only after the dialog is shown, so this styling
                    // has to follow alert.show().
                    @SuppressLint("ResourceType") Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    nbutton.setTextSize(18);
                    nbutton.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void getNetworkError(VolleyError error, int request_code) {
        progressView.setVisibility(View.GONE);
        Log.i("Web2rk","Error got: "+error);
        error.printStackTrace();
        String responseBody = null;
        // Every error for this request, whether no connection or an error status, shows the same
        // invalid-email message.
        if(request_code==REQUEST_FORGOT_CODE){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(Html.fromHtml("<font color=#000>"+ getResources()
                    .getString(R.string.invalid_email)+"</font"));
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {

                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();

            @SuppressLint("ResourceType")Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextSize(18);
            nbutton.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));


            // When the server sent an error body, it is decoded with the platform default charset.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                responseBody = new String(response.data);
            }
        }
    }

    public boolean isAppInTesting() {
        // Case-insensitive, so "LIVE" also counts as live; any other value sends is_test=true.
        boolean isTest = !(getResources().getString(R.string.study_type).equalsIgnoreCase("live"));
        return isTest;
    }
}
