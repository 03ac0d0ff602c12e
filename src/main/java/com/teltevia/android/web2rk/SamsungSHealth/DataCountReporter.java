/*
 * Reads step count, heart rate and weight records from the Samsung Health data store, turns each
 * result into a string map and sends it as a local broadcast; step totals are also posted to a
 * server. A start method registers the shared observer for one type, sets data_type and calls
 * readTodayCount, which builds a request through createRequest and reads asynchronously into
 * mListener. mListener picks the handler by the result's own data type, so each handler matches
 * the record type even if data_type has since changed. Each observer change event sets data_type
 * from the changed type and reads again. A server response carrying REQUEST_CODE_SHEALTH records
 * the sync through TimeStamps.
 */
package com.teltevia.android.web2rk.SamsungSHealth;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.GoogleFitModule.TimeStamps;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads step count, heart rate and weight data from Samsung Health and broadcasts the results.
 * Whenever an observed data type changes, the health data store is queried again.
 */
public class DataCountReporter implements NetworkInterface{

    /**
     * Store passed in by the caller; every observer registration and read request goes through it.
     */
    private final HealthDataStore mStore;

    private APIRequests apiRequests;
    Context context;
    private String serverUrl;
    /**
     * Type key ("step_count", "heart_rate" or "weight") that createRequest switches on; the start
     * methods and mObserver set it right before a read, so it names the type of the latest
     * request, not necessarily the one whose result arrives next.
     */
    String data_type = null;

    TimeStamps convertedSteps;
    /**
     * Step total of the latest step result, returned by getSteps; it stays 0 until a step result
     * arrives.
     */
    int steps;
    /**
     * Bounds of the latest read window in epoch milliseconds, set by readTodayCount and reused by
     * getStepCountResult and getjsonData as the start, end and timestamp of the step record.
     */
    long start_time, end_time;
    SharedPrefMemory sharedPrefMemory;


    /**
     * Request code passed to callServer for the step post; getNetworkResponse acts only on
     * responses carrying it.
     */
    final int REQUEST_CODE_SHEALTH  = 10113;

    /**
     * Listener for the result of a read request.
     */
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
         // Runs when an asynchronous read completes. Any exception while handling the cursor is
         // printed and dropped, and the finally block closes the cursor on every path, including
         // when a handler throws; a null cursor or a type outside the three cases does nothing.
         @Override
        public void onResult(HealthDataResolver.ReadResult result) {
            Log.i("StepCounterMainActivity", "result got from store:\n" + result.getCount());

            Cursor c = null;

            try {
                c = result.getResultCursor();

                if (c != null) {
                    Log.i("StepCounterMainActivity", "Cursor: \n" + c);

                    // Dispatch the cursor according to the data type that was read
                    switch(result.getDataType()){
                        case HealthConstants.StepCount.HEALTH_DATA_TYPE :
                            getStepCountResult(c);
                            break;

                        case HealthConstants.HeartRate.HEALTH_DATA_TYPE :
                            getHeartRateResult(c);
                            break;

                        case HealthConstants.Weight.HEALTH_DATA_TYPE:
                            getWeightResult(c);
                            break;
                    }

                }

            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    };

    /**
     * Listener for data change events.
     * Just to call readTodayCount().
     */
    private final HealthDataObserver mObserver = new HealthDataObserver(null) {
        // The changed type name selects data_type before the re-read.
        @Override
        public void onChange(String dataTypeName) {
            Log.d("StepCounterMainActivity", "Observer receives a data changed event");
            if (HealthConstants.StepCount.HEALTH_DATA_TYPE.equals(dataTypeName)) {
                data_type = "step_count";
            } else if (HealthConstants.HeartRate.HEALTH_DATA_TYPE.equals(dataTypeName)) {
                data_type = "heart_rate";
            } else if (HealthConstants.Weight.HEALTH_DATA_TYPE.equals(dataTypeName)) {
                data_type = "weight";
            }
            // An event for a type not matched above leaves data_type as it was, so the re-read is
            // for the previously selected type.
            readTodayCount();
        }
    };

    /**
     * The post URL is built once here from the health base URL plus the step-count path, so
     * serverUrl does not follow later changes to the base URL.
     */
    public DataCountReporter(HealthDataStore store, Context context) {
        mStore = store;
        this.context = context;
        convertedSteps = new TimeStamps(context);
        apiRequests = new APIRequests(context, this);
        new URLS(context);
        serverUrl = URLS.getGethealthUrl() + "/user/steps_counts/";
        sharedPrefMemory = new SharedPrefMemory(context, 4, true);

    }

    /**
     * Gets step count from Health data store.
     */
    public void startSteps(String type) {
        // Register an observer to listen changes of step count and get the step count
        try {
            // A failed registration is only printed; the read below still runs without an
            // observer.
            HealthDataObserver.addObserver(mStore, HealthConstants.StepCount.HEALTH_DATA_TYPE, mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after registration and before the read, because readTodayCount reads this field
        // synchronously when it builds the request.
        data_type  = type;
        readTodayCount();
    }


    /**
     * Same sequence as startSteps for heart rate: register the shared observer, select the type,
     * read once.
     */
    public void startHeartRate(String type) {

        try {
            HealthDataObserver.addObserver(mStore, HealthConstants.HeartRate.HEALTH_DATA_TYPE, mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        data_type = type;
        readTodayCount();
    }

    /**
     * Same sequence as startSteps for weight records.
     */
    public void startWeight(String type) {

        try {
            HealthDataObserver.addObserver(mStore, HealthConstants.Weight.HEALTH_DATA_TYPE, mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        data_type = type;
        readTodayCount();
    }

    /**
     * Reads the data of the current data type.
     */
    private void readTodayCount() {
        // A new resolver is made for each read; its result arrives on mListener, not here.
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        // Set time range from start time to current time
         start_time = time_in_mills(new TimeStamps(context).startSHealth());
         // The window runs from the time string returned by TimeStamps.startSHealth() to now; if
         // that string fails to parse, time_in_mills returns 0 and the window opens at the epoch.
         end_time  = System.currentTimeMillis();

        // The filter is built on StepCount.START_TIME, but createRequest attaches it to step count
        // requests alone, so heart rate and weight reads return records regardless of these
        // bounds.
        HealthDataResolver.ReadRequest request = createRequest(HealthDataResolver.Filter.and(
                HealthDataResolver.Filter.greaterThanEquals(HealthConstants.StepCount.START_TIME, start_time),
                HealthDataResolver.Filter.lessThanEquals(HealthConstants.StepCount.START_TIME, end_time)));

        // Null comes back when data_type matches none of the three keys.
        if (request == null) {
            Log.w("Web2rk", "Couldn't create a request object, getting request object value null");
            return;
        }

        // Send a request to read the data
        try {
            // read returns at once; failures to submit are logged here, while errors while
            // handling the result are caught in mListener.
            resolver.read(request).setResultListener(mListener);
        } catch (Exception e) {
            Log.e("Web2rk", e.getClass().getName() + " - " + e.getMessage());
            Log.e("Web2rk", "Getting count fails.");
        }
    }

    /**
     * Creates a read request object for the current data type.
     * The filter is applied to step count requests only.
     * @return ReadRequest object, or null for an unknown data type.
     */
    public HealthDataResolver.ReadRequest createRequest(HealthDataResolver.Filter filter){

        HealthDataResolver.ReadRequest request = null;
        // data_type must be set before this call; each case requests just the columns its result
        // handler later reads from the cursor.
        switch (data_type){
            case "step_count" :
                request = new HealthDataResolver.ReadRequest.Builder()
                        .setDataType(HealthConstants.StepCount.HEALTH_DATA_TYPE)
                        .setProperties(new String[]{HealthConstants.StepCount.COUNT, HealthConstants.StepCount.CALORIE,
                                HealthConstants.StepCount.DISTANCE, HealthConstants.StepCount.SPEED, HealthConstants.StepCount.TIME_OFFSET})
                        .setFilter(filter)
                        .build();
                break;

            case "heart_rate" :
                request = new HealthDataResolver.ReadRequest.Builder()
                        .setDataType(HealthConstants.HeartRate.HEALTH_DATA_TYPE)
                        .setProperties(new String[] {HealthConstants.HeartRate.HEART_RATE,HealthConstants.HeartRate.HEART_BEAT_COUNT , HealthConstants.HeartRate.TIME_OFFSET})
                        .build();
                break;

            case "weight" :
                request = new HealthDataResolver.ReadRequest.Builder()
                        .setDataType(HealthConstants.Weight.HEALTH_DATA_TYPE)
                        .setProperties(new String[] {HealthConstants.Weight.WEIGHT,HealthConstants.Weight.BASAL_METABOLIC_RATE , HealthConstants.Weight.HEIGHT, HealthConstants.Weight.BODY_FAT})
                        .build();
                break;

            default:
                Log.i("Web2rk","Data type mismatch at createRequest() method in StepCountReporter");
                return null;
        }

        return request;
    }

    /**
     * Returns the start time of today in milliseconds.
     */
    private long getStartTimeOfToday() {
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }

    /**
     * Reads the last weight record from the cursor, computes the BMI and broadcasts the values.
     * @return map of the retrieved values
     */
    private HashMap getWeightResult(Cursor c) {

        // The map is broadcast under the extra "weight" with these names as keys.
        String WEIGHT = "Weight" , HEIGHT = "Height" ,  BMI = "BMI" ,  BMR ="BMR" ,  BODY_FAT = "BodyFat" ;

        HashMap<String , String> list  =  new HashMap<>();
        float weight_value =0 , bmr__value= 0 , body_fat_value=0 , height_value =0;

        // Each row overwrites the four values, so only the last row the cursor returns is
        // reported; an empty cursor leaves all of them 0.
        while (c.moveToNext()) {

            Log.i("Web2rk","Weight before\n"+"Weight: "+weight_value+"BMR: "+bmr__value+"BodyFat: "+body_fat_value+"Height: "+height_value);

            weight_value = c.getFloat(c.getColumnIndex(HealthConstants.Weight.WEIGHT));
            bmr__value = c.getFloat(c.getColumnIndex(HealthConstants.Weight.BASAL_METABOLIC_RATE));
            body_fat_value = c.getFloat(c.getColumnIndex(HealthConstants.Weight.BODY_FAT));
            height_value = c.getFloat(c.getColumnIndex(HealthConstants.Weight.HEIGHT));

        }
       // With no positive height, the BMI is NaN.
       double bmi_value = calculateBmi(weight_value , height_value);
        Log.i("Web2rk","Weight after\n"+"Weight: "+weight_value+"\n"+"BMR: "+bmr__value+"\n"+"BodyFat: "+body_fat_value+"\n"+"Height: "+height_value+"\n"+"BMI: "+bmi_value);

        // Numbers are stored as their String.valueOf text, so a missing BMI appears as "NaN".
        list.put(WEIGHT,String.valueOf(weight_value));
        list.put(HEIGHT, String.valueOf(height_value));
        list.put(BMI,String.valueOf(bmi_value));
        list.put(BMR,String.valueOf(bmr__value));
        list.put(BODY_FAT,String.valueOf(body_fat_value));

        sendCountAsBroadcast(list,"weight");


        return list;
    }
    /**
     * Averages HEART_RATE and adds HEART_BEAT_COUNT across all rows. The TIME_OFFSET of the last row is
     * only logged.
     */
    private HashMap getHeartRateResult(Cursor c){

        String HEART_RATE  =  "HeartRate" ,  HEART_BEAT_COUNT = "HeartBeatCount";

        HashMap<String , String> heartRateList  =  new HashMap<>();
        // count accumulates the per-row heart rates and heart_beat_count_value the per-row beat
        // counts.
        int count = 0 , heart_beat_count_value = 0;
        int rows = 0;
        String TIME_OFFSET_value = null;


        while (c.moveToNext()) {

            Log.i("Web2rk","Count before\n"+"Step HEART_RATE: "+count+"HEART_BEAT_COUNT: "+heart_beat_count_value);

            count += c.getInt(c.getColumnIndex(HealthConstants.HeartRate.HEART_RATE));
            rows++;
            heart_beat_count_value += c.getInt(c.getColumnIndex(HealthConstants.HeartRate.HEART_BEAT_COUNT));
            TIME_OFFSET_value = c.getString(c.getColumnIndex(HealthConstants.HeartRate.TIME_OFFSET));
        }

        Log.i("StepCounterMainActivity","Count after\n"+"Step HEART_RATE: "+count+"HEART_BEAT_COUNT: "+heart_beat_count_value+"TIME_OFFSET"+TIME_OFFSET_value);

     // Integer average: rows of 70, 72 and 73 sum to 215, and 215 / 3 gives 71 with the fraction
     // dropped; with no rows it reports 0 instead of dividing by zero.
     heartRateList.put(HEART_RATE,String.valueOf(rows > 0 ? count / rows : 0));
     heartRateList.put(HEART_BEAT_COUNT,String.valueOf(heart_beat_count_value));
     sendCountAsBroadcast(heartRateList, "heart_rate");


     return heartRateList;
    }


    /**
     * Sums COUNT, CALORIE and DISTANCE over all rows and averages SPEED into the returned map,
     * then sends one record for the read window as an INTENT_AGGREGATE_LIST broadcast and posts
     * the same step total through getjsonData.
     */
    private HashMap<String, String> getStepCountResult(Cursor c) {

        ArrayList<HashMap<String, String>> sHealthList = new ArrayList<HashMap<String, String>>();
        int  log_count_value  = 0;
        String time_offest_value = null;
        float distance_value = 0 , calorie_value = 0;
        float speed_value = 0;
        int rows = 0;
        HashMap<String , String> list  =  new HashMap<>();
        while (c.moveToNext()) {


            // appending count, calories, distance, time_offset
            Log.i("StepCounterMainActivity", "Count before\n" + "Step Count: " + log_count_value + "Calorie: " + calorie_value + "Distance: " + distance_value + "TIME_OFFSET: " +time_offest_value);

            log_count_value += c.getInt(c.getColumnIndex(HealthConstants.StepCount.COUNT));
            calorie_value += c.getFloat(c.getColumnIndex(HealthConstants.StepCount.CALORIE));
            distance_value += c.getFloat(c.getColumnIndex(HealthConstants.StepCount.DISTANCE));
            // Overwritten on each row, so it ends as the last row's offset and only appears in the
            // per-row log.
            time_offest_value = c.getString(c.getColumnIndex(HealthConstants.StepCount.TIME_OFFSET));
            speed_value += c.getFloat(c.getColumnIndex(HealthConstants.StepCount.SPEED));
            rows++;
        }


        Log.i("StepCounterMainActivity", "Count after\n" + "Step Count: " + log_count_value + "\n" + "Distance: " + distance_value + "\n" + "Calories: " + calorie_value );
        // Stored for getSteps before the record is built and posted.
        steps =  log_count_value;




        final String HEADER_START_TIME = "start_time";
        final String HEADER_END_TIME = "end_time";
        final String HEADER_TIME_STAMP = "timestamp";
        final String HEADER_STEPS = "steps";
        final String HEADER_UTC_OFFSET = "utc_offset";
        final String HEADER_SOURCE = "source";
        final String HEADER_SOURCE_ID = "source_id";



        // Local date-time without a zone suffix; the zone is sent separately as utc_offset.
        SimpleDateFormat timestamps = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String count = String.valueOf(log_count_value);
        String distance = String .valueOf(distance_value);
        String cal = String .valueOf(calorie_value);
        // Mean speed over rows: 1.2 and 1.6 give 2.8 / 2 = 1.4. With zero rows the int 0 is
        // promoted to float in the conditional, so the text is "0.0" rather than NaN.
        String speed = String .valueOf(rows > 0 ? speed_value / rows : 0);

        list.put("Count",count);
        list.put("Distance", distance);
        list.put("Calories",cal);
        list.put("Speed",speed);

        HashMap<String , String> item = new HashMap<String, String>();

        // start_time and end_time are epoch longs; SimpleDateFormat formats a Number as a Date, so
        // no conversion is needed.
        item.put(HEADER_START_TIME, String.valueOf(timestamps.format(start_time)));
        item.put(HEADER_END_TIME, String.valueOf(timestamps.format(end_time)));
        item.put(HEADER_TIME_STAMP, String.valueOf(timestamps.format(start_time)));
        item.put(HEADER_STEPS, String.valueOf(count));
        item.put(HEADER_UTC_OFFSET, TimeStamps.getCurrentTimezoneOffset());
        item.put(HEADER_SOURCE, "shealth");
        // source_id is derived from the formatted start time alone.
        item.put(HEADER_SOURCE_ID, Security.generateHash(timestamps.format(start_time),""));

        sHealthList.add(item);
        Log.i("Web2rk", "List Itme S Health: " + item);
        // Sent as a one-element list under the TODAY_STEPS extra.
        sendDataBroadcast(sHealthList);

        getjsonData(steps);



        return list;
    }
    /**
     * Builds the same record as getStepCountResult's broadcast item, with steps as a JSON number
     * instead of text, wraps it in a one-element JSONArray and posts its text; any JSON error is
     * printed and nothing is posted.
     */
    public void getjsonData(int steps_count) {

        JSONArray steps = new JSONArray();


        final String HEADER_START_TIME = "start_time";
        final String HEADER_END_TIME = "end_time";
        final String HEADER_TIME_STAMP = "timestamp";
        final String HEADER_STEPS = "steps";
        final String HEADER_UTC_OFFSET = "utc_offset";
        final String HEADER_SOURCE = "source";
        final String HEADER_SOURCE_ID = "source_id";


        SimpleDateFormat timestamps = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        JSONObject stepsObj = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            item.put(HEADER_START_TIME, timestamps.format(start_time));
            item.put(HEADER_END_TIME, timestamps.format(end_time));
            item.put(HEADER_TIME_STAMP, timestamps.format(start_time));
            item.put(HEADER_STEPS, steps_count);
            item.put(HEADER_UTC_OFFSET, TimeStamps.getCurrentTimezoneOffset());
            item.put(HEADER_SOURCE,"shealth");
            item.put(HEADER_SOURCE_ID,Security.generateHash(timestamps.format(start_time),""));
            steps.put(item);


            Log.i("Web2rk", "steps from datacount: " + steps);



            // The array is passed on as text; sendTodaysStepDataList parses it back into a
            // JSONArray.
            String json = String.valueOf(steps);

            sendTodaysStepDataList(json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts a JSON body with access_token and the steps_counts array to serverUrl; if building the
     * body throws, the post is still made with whatever fields were added before the failure.
     */
    private void sendTodaysStepDataList(String strList) {


        Log.i("Web2rk","shealth posting step data..");
        JSONObject stepCountParams = new JSONObject();
        try {
            final String HEADER_SOURCE_DATA = "steps_counts";
            JSONArray steps = new JSONArray(strList);
            stepCountParams.put("access_token",sharedPrefMemory.getGHUserAccessToken());
            stepCountParams.put(HEADER_SOURCE_DATA, steps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The access token is left out of the log
        Log.i("Web2rk","json to server: "+stepCountParams.opt("steps_counts"));
        // REQUEST_CODE_SHEALTH is the code getNetworkResponse matches before recording the sync.
        apiRequests.callServer(serverUrl, Request.Method.POST, stepCountParams.toString(), new HashMap<String, String>(), REQUEST_CODE_SHEALTH);
    }
    /**
     * Takes weight in kilograms and height in centimetres and returns BMI rounded to one decimal:
     * 70 kg at 175 cm gives 70 / 1.75² = 22.857, and round(228.57) = 229 gives 22.9. A height of
     * zero or less returns NaN instead of dividing by zero.
     */
    public double calculateBmi(float weight, float height) {
        // convert into meters (if your weight is in kg and height in cm):
        if (height <= 0) {
            return Double.NaN;
        }
        height = height / 100;
        // divide weight in kg with square of height
        double bmi = weight /(height*height);
        // round BMI number
        bmi = Math.round(bmi * 10.0)/10.0;
        return bmi;
    }

    /**
     * The map goes into the SHEALTH_DATA_COUNT intent under an extra named by type, so a receiver
     * tells the kinds apart by which extra is present; LocalBroadcastManager delivers it within
     * this app's process only.
     */
    private void sendCountAsBroadcast(HashMap<String , String> list, String type){
        Log.i("Web2rk","FitStepService sending the broadcast step data..");
        Intent stepIntent = new Intent("SHEALTH_DATA_COUNT");
        stepIntent.putExtra(type,list);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stepIntent);
    }


    /**
     * Parses a local "yyyy-MM-dd'T'HH:mm:ss" string into epoch milliseconds; on a ParseException
     * it prints the trace and returns 0.
     */
    public long time_in_mills(String dateStr){
        long timeInMilliseconds = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = sdf.parse(dateStr);
            calendar.setTime(date);
             timeInMilliseconds = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;

    }

    public void sendDataBroadcast(ArrayList<HashMap<String, String>> data) {
        Log.i("Web2rk","S Health ready to send broadcast... ");
        Intent healthIntent = new Intent("INTENT_AGGREGATE_LIST");
        healthIntent.putExtra("TODAY_STEPS", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(healthIntent);
    }

    /**
     * Latest step total from getStepCountResult, or 0 before any step result.
     */
    public int getSteps() {
        return steps;
    }

    /**
     * Only REQUEST_CODE_SHEALTH is acted on, showing a toast and recording the S Health sync
     * through TimeStamps; other codes are only logged.
     */
    @Override
    public void getNetworkResponse(String response, int i) {
        Log.i("Web2rk","Response for data post: "+response);
        switch (i){
            case REQUEST_CODE_SHEALTH:
                Toast.makeText(context,"Data sync finished successfully.",Toast.LENGTH_SHORT).show();
                convertedSteps.update_last_sync_shealth();
                break;
        }
    }

    /**
     * Errors are ignored, so a failed post leaves the recorded sync unchanged.
     */
    @Override
    public void getNetworkError(VolleyError error, int responseCode) {

    }
}
