/*
 * Bridges S Health step data to the health server. onCreate builds the steps URL and the
 * APIRequests client and registers a local receiver for "INTENT_AGGREGATE_LIST". Each start
 * command reads the connection flags from preferences and launches SHealthService when S Health is
 * connected. The receiver wraps the TODAY_STEPS list with the access token and POSTs it. A
 * successful response updates the last S Health sync time through TimeStamps, and errors are only
 * logged. The receiver is unregistered in onDestroy.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.GoogleFitModule.DateTime;
import com.teltevia.android.web2rk.GoogleFitModule.TimeStamps;
import com.teltevia.android.web2rk.SamsungSHealth.SHealthService;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts SHealthService when S Health is connected. It then uploads the step list that
 * DataCountReporter broadcasts back locally.
 */
public class StepSensorService extends Service implements NetworkInterface {

    Context context;

    String serverUrl;

    /**
     * Tags step uploads so that getNetworkResponse advances the S Health sync time only for them.
     */
    final int REQUEST_CODE_SHEALTH = 10113;
    ArrayList<HashMap<String, String>> data_list = new ArrayList<>();
    TimeStamps convertedSteps;
    APIRequests apiRequests;
    /**
     * connectGoogleFit is read and logged, but only connectSHealth changes control flow here.
     */
    boolean connectGoogleFit = false, connectSHealth = false;
    SharedPrefMemory sharedPrefMemory;

    public StepSensorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        convertedSteps = new TimeStamps(this);
        URLS urls = new URLS(this);
        String baseUrl = urls.getGethealthUrl();
        serverUrl = baseUrl + "/user/steps_counts/";
        apiRequests = new APIRequests(this, this);
        sharedPrefMemory = new SharedPrefMemory(this, 4, true);
        // Registered with the same application-context LocalBroadcastManager and receiver instance
        // that onDestroy unregisters.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(sHealthDataListReceiver, new IntentFilter("INTENT_AGGREGATE_LIST"));

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If reading preferences throws, both flags keep their earlier values (false on a fresh
        // instance), so SHealthService is not started.
        try {
            connectGoogleFit = sharedPrefMemory.getGoogleFitConnected();
            connectSHealth = sharedPrefMemory.getIsSHealthConnected();
            Log.i("Web2rk", "got extra parameters" + "..connectGoogleFit = " + connectGoogleFit + " connectSHealth= " + connectSHealth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectSHealth) {
            Log.i("Web2rk", "Background  S Health Service being called from StepSensor Service..");
            try {
                Intent shtwo = new Intent(this, SHealthService.class);
                startService(shtwo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Service's default result, which for current targets is START_STICKY and asks the system
        // to recreate the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Produces {"access_token": ..., "steps_counts": [...]}, with one array element per map via
     * AppUtils.hashmapToJson. An empty list gives an empty array, and a failed put still returns
     * whatever was added.
     */
    public String getjsonData(ArrayList<HashMap<String, String>> arrayList) {

        JSONArray stepsArray = new JSONArray();
        JSONObject stepobj = new JSONObject();
        for (HashMap<String, String> aggregatedData : arrayList) {
            stepsArray.put(AppUtils.hashmapToJson(aggregatedData));
        }
        try {
            stepobj.put("access_token", sharedPrefMemory.getGHUserAccessToken());
            stepobj.put("steps_counts", stepsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(stepobj);
    }

    /**
     * "steps" is parsed as an int, so "1200" becomes 1200. A missing or non-numeric value throws,
     * is caught, and leaves a partly filled object.
     */
    public JSONObject getJson(HashMap<String, String> steps_count) {
        JSONObject step = new JSONObject();
        JSONObject json_object = new JSONObject();
        try {
            step.put("timestamp", new DateTime().current_datetime());
            step.put("start_time", steps_count.get("start_time"));
            step.put("end_time", steps_count.get("end_time"));
            step.put("steps", Integer.parseInt(steps_count.get("steps")));
            step.put("source", steps_count.get("source"));
            step.put("source_id", steps_count.get("source_id"));
            step.put("utc_offset", AppUtils.getCurrentTimezoneOffset());
            json_object.put("access_token", "YOUR_ACCESS_TOKEN");
            json_object.put("steps_counts", step);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Web2rk", "JSon" + step);
        return json_object;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sHealthDataListReceiver);
    }

    private BroadcastReceiver sHealthDataListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Web2rk", "ServerService received the broadcast from SHealthService with steps data");
            // Broadcasts without TODAY_STEPS are ignored.
            if (intent.hasExtra("TODAY_STEPS")) {
                ArrayList<HashMap<String, String>> steps_array = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("TODAY_STEPS");
                String jsonData = getjsonData(steps_array);
                Log.i("Web2rk", "data got.." + steps_array);
                // The header map is empty, so the access token travels only inside the JSON body.
                apiRequests.callServer(serverUrl, Request.Method.POST, String.valueOf(jsonData), new HashMap<String, String>(), REQUEST_CODE_SHEALTH);
            }
        }
    };

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        Log.i("Web2rk", "Response for data post: " + response);
        if (requestCode == REQUEST_CODE_SHEALTH) {
            // Only a successful step upload moves the last S Health sync time.
            convertedSteps.update_last_sync_shealth();

        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {

        //getting the network response from the error to see what was the reason of failure
        NetworkResponse networkResponse = error.networkResponse;
        // Only failures that carry an HTTP body are logged; errors with no networkResponse produce
        // no output.
        if (networkResponse != null && networkResponse.data != null) {
            Log.i("Web2rk","Volley error Request Code: "+requestCode+" Error: "+new String(networkResponse.data));
        }

    }
}
