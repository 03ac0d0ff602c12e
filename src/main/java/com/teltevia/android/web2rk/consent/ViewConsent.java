/*
 * Shows the study consent text from the screens.json asset as a header plus an HTML web view for
 * each screen, and lets the participant open the consent PDF, downloading it first if no local
 * copy exists. onCreate fills the static list of allowed screen types before parsing the asset,
 * because parsing skips any screen whose type is not in that list. viewPdf and the
 * storage-permission path both run downloadAndShowPdf. That task stores the downloaded path in
 * shared preferences and then hands it to openPdfFile.
 */
package com.teltevia.android.web2rk.consent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Consent.ConsentWebView;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.NetworkCall.UploadUtils;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ViewConsent extends AppCompatActivity {

    /**
     * Receives a header and a web view for each accepted screen, in asset order.
     */
    LinearLayout consent_layout;
    ImageButton showPdfButton;
    /**
     * Holds the web view added last, reassigned for each screen.
     */
    View mView;
    String consent_json;

    CircularProgressView progressView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's storage
     * request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, with read first, although verifyStoragePermissions
     * checks only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    SharedPrefMemory sharedPreferences;

    /**
     * Static, so all instances share it. It is null until a ViewConsent runs onCreate and is
     * rebuilt on each onCreate.
     */
    static ArrayList<String> screen_names;

    public static ArrayList<String> getScreenList() {
        return screen_names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the status bar is tinted with the accent colour darkened by the
        // factor 0.7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), 0.7f));
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewconsent);
        showPdfButton = (ImageButton)findViewById(R.id.fab);
        consent_layout = (LinearLayout)findViewById(R.id.consent_layout);
        showPdfButton.setColorFilter(getResources().getColor(R.color.colorAccent));

        progressView = (CircularProgressView)findViewById(R.id.progress_view);
        sharedPreferences = new SharedPrefMemory(this,Context.MODE_MULTI_PROCESS,true);

        // Must run before parseJson, which filters screens with getScreenList.
        populateScreenList();

        consent_json  = SurveyUtils.loadJSONFromAsset(getApplicationContext(), "screens.json");

        // If parsing throws partway, screens added before the failure stay on screen and the rest
        // are skipped.
        try {
            parseJson(consent_json, consent_layout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once getIsAlreadyRegistered is true. Otherwise an empty or missing stored path
     * starts a download, and an existing file opens directly.
     */
    public void viewPdf(View view){
        if(sharedPreferences.getIsAlreadyRegistered()){
            return;
        }

        String pdfFileName = sharedPreferences.getPdfFilePath();
        File pdfFile = new File(pdfFileName);
        // A File built from an empty path does not exist, so both conditions lead to the download
        // branch.
        if(!pdfFile.exists() || pdfFileName.equals("")) {

            downloadAndShowPdf downloadAndShowPdf = new downloadAndShowPdf();
            downloadAndShowPdf.execute();
        }else {
            openPdfFile(pdfFileName);
        }

    }

    /**
     * Wraps the file in a FileProvider content URI and grants the viewer read access to it. Any
     * failure, such as no matching provider or no app that can view PDFs, ends in the toast.
     */
    public void openPdfFile(String pdfFileName){

        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");

        try {
            File file = new File(pdfFileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the viewer start as its own task, and CLEAR_TOP clears activities
            // above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(FileProvider.getUriForFile(this,
                    "com.teltevia.android.web2rk.myhypot40.file_provider", file), mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(ViewConsent.this, "Could not open Pdf", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only membership matters to parseJson, so the order and any repeated names here have no
     * effect on which screens appear.
     */
    private void populateScreenList(){

        screen_names = new ArrayList<>();
        screen_names.add("consent_overview");
        screen_names.add("consent_data_gathering");
        screen_names.add("consent_study_purpose");
        screen_names.add("consent_duration");
        screen_names.add("consent_participants");
        screen_names.add("consent_risks");
        screen_names.add("consent_benefits");
        screen_names.add("consent_privacy");
        screen_names.add("consent_surveys");
        screen_names.add("consent_info");
        screen_names.add("consent_cost_payment");
        screen_names.add("consent_data_use");
        screen_names.add("consent_study_commitment");
        screen_names.add("consent_tasks");
        screen_names.add("consent_withdrawal");
        screen_names.add("consent_questions");
        screen_names.add("consent_custom");
        screen_names.add("consent_data_use");
        screen_names.add("consent_time_commitment");


    }

    /**
     * Example: a "consent_risks" screen with a title "Risks" and a short_description "S" but no
     * long text adds a "Risks" header and a web view of "S". A screen whose type is not in the
     * list adds nothing.
     */
    private void parseJson(String json, LinearLayout consent_layout) throws JSONException {
        JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
        JSONArray jsonScreens = jsonObject.getJSONArray("screens");

        for (int x = 0; x < jsonScreens.length(); x++) {
            // per screen, so a screen that lacks one of these elements shows none of the previous
            // screen's texts
            String shortDescription = "";
            String longDescription = "";
            String header = "";
            JSONObject jsonScreen = jsonScreens.getJSONObject(x);
            String jsonScreenType = jsonScreen.optString("type");

            JSONArray jsonElements;

            if(!getScreenList().contains(jsonScreenType)){
                continue;
            }
            // Only listed screen types reach this point, and each of them must have an "elements"
            // array or parsing stops with a JSONException.
            jsonElements = jsonScreen.getJSONArray("elements");

            for (int i = 0; i < jsonElements.length(); i++) {
                JSONObject jsonobjects = jsonElements.getJSONObject(i);
                String jsonElement = jsonobjects.getString("element");
                JSONObject jsonobjects1 = jsonobjects.getJSONObject("properties");

                // Element names outside the four known ones keep -1 and are ignored. Every element
                // still needs "element" and "properties", or getString and getJSONObject throw.
                int caseNo = -1;
                switch(jsonElement){
                    case "title":
                        caseNo = 0;
                        break;
                    case "short_description":
                        caseNo = 1;
                        break;
                    case "description":
                        caseNo = 2;
                        break;
                    case "long_description":
                        caseNo = 3;
                        break;
                }

                switch(caseNo){
                    case 0:
                        header = jsonobjects1.optString("text_value");
                        break;
                    case 1:
                        shortDescription = jsonobjects1.optString("text_value");
                        break;
                    // Both "description" and "long_description" fill longDescription, so the one
                    // appearing later in the element array wins.
                    case 2:
                        longDescription = jsonobjects1.optString("text_value");
                        break;
                    case 3:
                        longDescription = jsonobjects1.optString("text_value");
                        break;
                }

            }

            // The header view is added even when the screen has no title, in which case it is
            // empty text.
            consent_layout.addView(headerview(header));

            // Long text is preferred. If it is empty or only the editor's blank paragraph
            // "<p><br></p>", the short description is shown instead, even when that is empty too.
            if (!longDescription.isEmpty() && !longDescription.equals("<p><br></p>")) {
                consent_layout.addView(mView = new ConsentWebView(this).setupWebview(longDescription));
            } else
                consent_layout.addView(mView = new ConsentWebView(this).setupWebview(shortDescription));
        }

    }

    /**
     * The padding is in pixels, not dp. Below Marshmallow the text appearance needs the overload
     * that takes a Context.
     */
    private TextView headerview(String header) {
        TextView textView = new TextView(this);
        textView.setText(header);
        textView.setPadding(0,15,0,0);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            textView.setTextAppearance(this,R.style.SubHeader);
        else
            textView.setTextAppearance(R.style.SubHeader);
        textView.setTextColor(getResources().getColor(R.color.textview_textcolor));
        textView.setTypeface(ResourcesCompat.getFont(this,R.font.my_custom_font_family));

        return textView;
    }

    private HtmlTextView bodyview(String description) {
        HtmlTextView textView = new HtmlTextView(this);
        textView.setHtml(description);
        textView.setPadding(0,0,0,15);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            textView.setTextAppearance(this,R.style.Body);
        else
            textView.setTextAppearance(R.style.Body);
        textView.setTextColor(getResources().getColor(R.color.textview_textcolor));
        textView.setTypeface(ResourcesCompat.getFont(this,R.font.my_custom_font_family));

        return textView;
    }

    public void gotoSettings(View view){
        finish();
    }

    /**
     * Only the write permission is checked. When it is granted the download starts at once;
     * otherwise the request is made and the answer arrives in onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            downloadAndShowPdf downloadAndShowPdf = new downloadAndShowPdf();
            downloadAndShowPdf.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result, READ_EXTERNAL_STORAGE, decides whether the download starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAndShowPdf downloadAndShowPdf = new downloadAndShowPdf();
                downloadAndShowPdf.execute();
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewConsent.this);
                builder.setTitle("Alert");
                builder.setMessage("Please provide the required storage permission for storing study consent");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // OK asks for the permissions again through verifyStoragePermissions, and
                        // Cancel only closes the dialog. The toast shows right after the dialog
                        // whatever the user chooses.
                        verifyStoragePermissions(ViewConsent.this);

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                Toast.makeText(ViewConsent.this,"Permission denied.....", Toast.LENGTH_SHORT).show();
            }
            return;

        }
    }

    /**
     * The spinner is shown and hidden on the main thread, and the network call runs in
     * doInBackground. The resulting path is saved so that a later viewPdf finds the file and skips
     * the download.
     */
    public class downloadAndShowPdf extends AsyncTask<HashMap<String, String>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressView.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(HashMap<String, String>... hashMaps) {
            // Example: if web2rk_name is "Study", the downloaded file is named
            // "Study_informed_consent.pdf".
            String study_fileName = getResources().getString(R.string.web2rk_name) + "_informed_consent.pdf";
            String pdfFileName = sharedPreferences.getPdfFilePath();
            File pdfFile = new File(pdfFileName);

            // Checked again here because the file may have appeared between viewPdf's check and
            // this task starting.
            if(pdfFileName.equals("")||!pdfFile.exists()) {


                String pdfFilePath = UploadUtils.downloadFile(new URLS(ViewConsent.this).getUploadPdfUrl(),
                        study_fileName, new Security(ViewConsent.this).getParticipantHeader(),
                        ViewConsent.this);


                // Committed before returning, so the new path is stored before onPostExecute opens
                // it.
                sharedPreferences.setPdfFilePath(pdfFilePath);
                sharedPreferences.commit();

                return pdfFilePath;
            }

            return pdfFileName;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The spinner hides in every case, but an empty path opens nothing.
            progressView.setVisibility(View.GONE);

            if (!s.isEmpty())
                openPdfFile(s);

        }
    }
}
