/*
 * Lets a participant whose email is already registered ask the study server for a sign-in code,
 * then opens ReauthActivity ready for code entry. A tap on the get-code link (bound through the
 * layout's alreadyregistered variable) checks the email and posts it with the test flag and
 * participant header through APIRequests. The server's reply comes back to this activity through
 * the NetworkInterface callbacks. Those callbacks hide the progress view and either move on or
 * show a dialog.
 */
package com.teltevia.android.web2rk.join;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.databinding.ActivityAlreadyRegisteredBinding;
import com.teltevia.android.web2rk.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown when registration finds the email already registered. It asks the server to email a
 * sign-in code (POST /getcode/), then hands over to ReauthActivity at the code entry.
 */
public class AlreadyRegistered extends AppCompatActivity implements NetworkInterface {

    /**
     * Passed with the request and handed back to both callbacks, which ignore it because this
     * screen sends only one kind of request.
     */
    final int REQUEST_SEND_CODE = 10021;
    ActivityAlreadyRegisteredBinding binding;
    APIRequests apiRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21; the accent colour is darkened to 70%.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), 0.7f));
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_already_registered);
        binding.setAlreadyregistered(this);
        binding.getCodeLink.setBackground(AppUtils.createbuttongradient(this));
        // This activity is both the context and the NetworkInterface, so replies from callServer
        // arrive in getNetworkResponse and getNetworkError.
        apiRequests = new APIRequests(this, this);
    }

    /**
     * Back to the start, as the other join screens' back buttons go.
     */
    public void OnBackClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only activity, so Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void OnGetCodeClick(View view) {
        String email = binding.emailEdittext.getText().toString().trim();
        // The email is checked before the progress view is shown, so a bad address only raises a
        // dialog.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showAlertDialog("Email invalid", "Please enter correct email address");
            return;
        }
        binding.progressView.setVisibility(View.VISIBLE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        // is_test is true unless the study_type string resource is "live".
        map.put("is_test", AppUtils.isAppInTesting(this));
        String url = new URLS(this).getAppBakeryBaseUrl() + "/getcode/";
        apiRequests.callServer(url, Request.Method.POST, new JSONObject(map).toString(),
                new Security(this).getParticipantHeader(), REQUEST_SEND_CODE);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        binding.progressView.setVisibility(View.GONE);
        try {
            // Only "success": true opens ReauthActivity. A false value hides the spinner and
            // leaves the screen as it is. A missing key throws JSONException, which is only
            // logged.
            if (new JSONObject(response).getBoolean("success")) {
                Intent intent = new Intent(this, ReauthActivity.class);
                // Tells ReauthActivity that a code has already been emailed.
                intent.putExtra("code_sent", true);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        binding.progressView.setVisibility(View.GONE);
        // Volley leaves networkResponse null when no HTTP reply came, for example no connection;
        // that case gets the generic network-error dialog.
        NetworkResponse errorRes = error.networkResponse;
        if (errorRes != null && errorRes.data != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(errorRes.data));
                // The server's own message is shown. A missing message gives an empty dialog body,
                // and an error body that is not JSON only logs.
                if (!jsonObject.optBoolean("success")) {
                    showAlertDialog("Alert", jsonObject.optString("message", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showAlertDialog(getString(R.string.networkerrormessageTitle), getString(R.string.networkerrormessagebody));
        }
    }

    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
