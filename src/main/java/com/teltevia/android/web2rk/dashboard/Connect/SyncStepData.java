/*
 * A WorkManager job that posts the step count held in preferences as one steps_counts entry,
 * covering the span from TimeStamps.start() to end(), to the health-data server. doWork builds the
 * body and hands the request to APIRequests, and it returns success once the request is handed
 * over. The outcome comes later in getNetworkResponse, which subtracts the uploaded count and
 * records the sync time, or in getNetworkError, which only logs.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.GoogleFitModule.DateTime;
import com.teltevia.android.web2rk.GoogleFitModule.TimeStamps;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Uploads the steps StepCounterService counted since the last sync to the health-data server
 * (/user/steps_counts/). When the server accepts them the count starts again from zero and the
 * sync time moves to now, so StepCounterService stops queueing this work until the next day.
 */
public class SyncStepData extends Worker implements NetworkInterface {

    /**
     * Tags this worker's single request; neither callback checks it.
     */
    private static final int REQUEST_CODE_STEPS = 21;
    private Context mContext;
    private SharedPrefMemory sharedPrefMemory;
    /**
     * The count sent by doWork, kept so that getNetworkResponse subtracts exactly that many steps.
     */
    private int uploadedSteps;

    public SyncStepData(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        sharedPrefMemory = new SharedPrefMemory(context, 0, true);
    }

    @NonNull
    @Override
    public Result doWork() {
        TimeStamps timeStamps = new TimeStamps(mContext);
        // start is read once, so start_time and the input to source_id match.
        String start = timeStamps.start();
        try {
            JSONObject step = new JSONObject();
            step.put("start_time", start);
            step.put("end_time", timeStamps.end());
            step.put("timestamp", new DateTime().current_datetime());
            uploadedSteps = sharedPrefMemory.getSteps();
            step.put("steps", uploadedSteps);
            step.put("utc_offset", TimeStamps.getCurrentTimezoneOffset());
            step.put("source", "stepcounter");
            step.put("source_id", Security.generateHash(start, ""));
            JSONObject body = new JSONObject();
            body.put("access_token", sharedPrefMemory.getGHUserAccessToken());
            body.put("steps_counts", new JSONArray().put(step));
            // A URLS instance is built before getGethealthUrl is read statically; the instance
            // itself is not kept.
            new URLS(mContext);
            new APIRequests(mContext, this).callServer(URLS.getGethealthUrl() + "/user/steps_counts/",
                    Request.Method.POST, body.toString(), new HashMap<String, String>(), REQUEST_CODE_STEPS);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a JSON error while building the body fails the work; network errors don't
            // change the result.
            return Result.failure();
        }
        return Result.success();
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        Log.i("Web2rk", "Steps uploaded: " + response);
        // Subtracting instead of zeroing keeps steps counted while the request was in flight: 1200
        // sent with 1250 stored now leaves 50. max clamps the result to 0 if the stored count fell
        // below the sent one.
        sharedPrefMemory.setSteps(Math.max(0, sharedPrefMemory.getSteps() - uploadedSteps));
        sharedPrefMemory.commit();
        new TimeStamps(mContext).update_last_sync();
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // A failed upload leaves the count and the sync time as they were, so the same steps, plus
        // any new ones, go out on the next run.
        Log.i("Web2rk", "Steps upload failed: " + error);
    }
}
