/*
 * Uploads the consent PDF in the background and records in shared preferences whether the upload
 * worked, then stops the service. onHandleIntent creates the preference store and starts
 * UploadFilesThread. The task reads the stored PDF path, posts the file with the participant
 * header, and passes "true" or "false" to onPostExecute, which saves the flag.
 */
package com.teltevia.android.web2rk.consent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.NetworkCall.UploadUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.io.File;

public class UploadPdfService extends IntentService {

    SharedPrefMemory mSharedPrefMemory;

    public UploadPdfService() {
        super("UploadPdfService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Created before callService, because both the background work and onPostExecute read this
        // store.
        mSharedPrefMemory = new SharedPrefMemory(this,Context.MODE_PRIVATE,true);
        Log.i("ResearchDroid", "reached UploadPdfService onHandleIntent");
        callService();
    }

    public void callService() {
        UploadFilesThread uploadFilesThread = new UploadFilesThread();
        uploadFilesThread.execute("");
    }

    public class UploadFilesThread extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... msg) {
            // If no file exists at the stored path, nothing is sent and the result stays "false".
            String pdfPath = mSharedPrefMemory.getPdfFilePath();
            File pdfFile = new File(pdfPath);
            boolean uploaded = false;
            if(pdfFile.exists()){
                Log.i("ResearchDroid", "Upload PDF Call");

                // The file is posted under the form field "consent_pdf" with the file name
                // "consent.pdf". The boolean from UploadUtils becomes the task's result.
                uploaded = UploadUtils.uploadFile(new URLS(UploadPdfService.this).getUploadPdfUrl(),pdfPath,
                        "consent_pdf","consent.pdf",
                        new Security(UploadPdfService.this).getParticipantHeader());

            }



            return String.valueOf(uploaded);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result is "true" only when the file existed and the server answered 2xx.
            Log.i("ResearchDroid", "Response from pdf upload: " + result);



                // parseBoolean turns "true" into true and everything else into false, so a failed
                // or skipped upload marks the PDF as not uploaded.
                mSharedPrefMemory.setIsPdfUploaded(Boolean.parseBoolean(result));
                mSharedPrefMemory.commit();

            // Stops the service only once the flag has been saved.
            UploadPdfService.this.stopSelf();

        }
    }
}
