/*
 * Receives a list of section maps ("json") and a user-details map ("user_details") as serializable
 * extras. On the service's worker thread it builds the consent PDF through ConsentPDF, then
 * records the PDF as created in SharedPrefMemory and starts UploadPdfService. An exception
 * escaping the extras handling or createPdf is logged, and in that case neither the flag nor the
 * upload happens.
 */
package com.teltevia.android.web2rk.consent;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.HashMap;
import java.util.List;

public class CreatePdfService extends IntentService {

    HashMap<String, String> params;
    List<HashMap<String, String>> items;
    SharedPrefMemory mSharedPrefMemory;

    public CreatePdfService() {
        super("CreatePdfService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mSharedPrefMemory = new SharedPrefMemory(this, MODE_PRIVATE, true);
        Log.i("ResearchDroid", "reached onHandleIntent() of CreatePdfService");
        // A null intent is ignored, so nothing is generated or uploaded.
        if (intent != null) {
            try {
                List<HashMap<String, String>> jsonItems = (List<HashMap<String, String>>) intent.getSerializableExtra("json");
                HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("user_details");
                Log.i("ResearchDroid", "reached onHandleIntent() of CreatePdfService" + "\nData got:" + hashMap + "\nJson got:" + jsonItems);
                this.params = hashMap;
                this.items = jsonItems;
                createPdf();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ResearchDroid", "Got Exception in pdf service");
            }
        }
    }

    private void createPdf() {


        CreatePdfThread task = new CreatePdfThread();
        // The task is never executed; both methods are called directly, in order, on the
        // IntentService worker thread. The upload therefore starts only after generatePdf has
        // returned.
        task.onPostExecute(task.doInBackground());
    }

    private class CreatePdfThread extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Log.i("ResearchDroid", "Creating pdff");
            ConsentPDF pdf = new ConsentPDF(params, items, getApplicationContext());
            pdf.generatePdf();
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.i("ResearchDroid", "Response from pdf Created: " + response);

            // Set whenever generatePdf returns, including when it printed an error of its own,
            // since it never throws one.
            mSharedPrefMemory.setIsPdfCreated(true);
            mSharedPrefMemory.commit();

            Intent intent = new Intent(getApplicationContext(), UploadPdfService.class);
            startService(intent);
            // IntentService stops itself with this intent's start id once onHandleIntent returns
        }
    }
}
