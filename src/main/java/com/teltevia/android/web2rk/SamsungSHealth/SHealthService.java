/*
 * An IntentService that, for each handled intent, connects to the Samsung Health data store,
 * checks read permission for step count, heart rate and weight, and issues one read per granted
 * type. Results come back through mListener, which dispatches by data type. Step rows are summed
 * and posted as a single JSON entry to the server's steps_counts endpoint through APIRequests, and
 * a matching success response records the sync time. pendingReads counts outstanding reads so the
 * store is disconnected after the last result, or straight from onConnected when none was issued.
 * The fields data_type, start_time and end_time are shared: the start methods and readTodayCount
 * set them, and createRequest and the result handlers read them.
 */
package com.teltevia.android.web2rk.SamsungSHealth;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.GoogleFitModule.TimeStamps;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataObserver;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NetworkInterface so that APIRequests can deliver the POST outcome back to
 * getNetworkResponse or getNetworkError.
 */
public class SHealthService extends IntentService implements NetworkInterface {
  public static final String TAG = "SHealthService";
  /**
   * Tags the step POST so that getNetworkResponse acts only on its own reply.
   */
  final int REQUEST_CODE_SHEALTH = 10113;
  SharedPrefMemory sharedPrefMemory;
  private HealthDataStore mStore;
  /**
   * Incremented in readTodayCount for each read that was issued without throwing, and decremented
   * in mListener's finally block; reaching zero triggers disconnectService.
   */
  private int pendingReads;
  private Set<HealthPermissionManager.PermissionKey> mKeySet;
  private HealthConnectionErrorResult mConnError;
  DataCountReporter mReporter;
  HashMap<String,String> retrieveSteps;
  TimeStamps convertedSteps;
  /**
   * Selects which ReadRequest createRequest builds; each start method must set it before calling
   * readTodayCount. The observer's onChange rereads using whichever value was set last.
   */
  String data_type = null;
  /**
   * Built in onCreate and also put into mKeySet, so onConnected can look up each one in the
   * permission result map.
   */
  HealthPermissionManager.PermissionKey key_stepcount, key_heartrate,key_weight;
  String start, end;
  /**
   * Holds the step total from the most recent step read; getStepCountResult passes it on to
   * getjsonData.
   */
  int steps;

  private APIRequests apiRequests;
  private String serverUrl;

  public SHealthService() {
    super("SHealthService");
  }

  /**
   * Listener for read results from the health data store
   */
  private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> mListener = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {

    @Override
    public void onResult(HealthDataResolver.ReadResult result) {
      // Runs once per issued read, whatever its outcome, so the pendingReads bookkeeping in the
      // finally block stays balanced.
      Log.i("StepCounterMainActivity", "result got from store:\n" + result.getCount());
      Cursor c = null;
      try {
        // Get the results from the data resolver, result as a cursor
        c = result.getResultCursor();
        if (c != null) {
          Log.i("StepCounterMainActivity", "Cursor: \n" + c);
          // Switches on the SDK data type name; weight results match no case, so their cursor is
          // only closed.
          switch (result.getDataType()) {

            case "com.samsung.health.step_count":
              getStepCountResult(c);
              break;
            case "com.samsung.health.heart_rate":
              getHeartRateResult(c);
              break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The cursor is closed in finally so that a failure inside a handler still releases it.
        if (c != null) {
          c.close();
        }
        // Pre-decrement: the store is disconnected only when this result was the last outstanding
        // read. For example, with step and heart rate both granted, pendingReads goes from 2 to 1
        // and then to 0.
        if (--pendingReads == 0) {
          mStore.disconnectService();
        }
      }
    }
  };

  /**
   * Sums heart_rate and heart_beat_count over every row, and keeps time_offset from the last row.
   * Example: rows (70, 10) and (80, 12) give HeartRate "150" and HeartBeatCount "22". An empty
   * cursor gives "0" for both values.
   */
  private HashMap getHeartRateResult(Cursor c) {
    String TIME_OFFSET = null;
    HashMap<String, String> map = new HashMap<>();
    int HEART_RATE_FINAL = 0;
    int HEART_BEAT_COUNT_FINAL = 0;
    while (c.moveToNext()) {
      Log.i("Web2rk", "Count before\nStep " + "HEART_RATE: " + HEART_RATE_FINAL
          + "HEART_BEAT_COUNT: " + HEART_BEAT_COUNT_FINAL
      );

      HEART_RATE_FINAL = HEART_RATE_FINAL + c.getInt(c.getColumnIndex("heart_rate"));
      HEART_BEAT_COUNT_FINAL = HEART_BEAT_COUNT_FINAL +
          c.getInt(c.getColumnIndex("heart_beat_count"));
      TIME_OFFSET = c.getString(c.getColumnIndex("time_offset"));
    }
    Log.i("StepCounterMainActivity", "Count after\nStep " + "HEART_RATE: " + HEART_RATE_FINAL
        + "HEART_BEAT_COUNT: " + HEART_BEAT_COUNT_FINAL +"TIME_OFFSET" +TIME_OFFSET
    );

    map.put("HeartRate", String.valueOf(HEART_RATE_FINAL));
    map.put("HeartBeatCount", String.valueOf(HEART_BEAT_COUNT_FINAL));
    return map;
  }

  /**
   * Walks the cursor and adds count, calorie, distance and speed as ints, reading each column with
   * getInt. Example: rows with counts 100 and 250 give Count "350". An empty cursor yields zeros,
   * and a zero-step entry is still posted.
   */
  private HashMap<String, String> getStepCountResult(Cursor c) {
    String TIME_OFFSET = null;
    int COUNT_FINAL = 0;
    int DISTANCE_FINAL = 0;
    int CALORIES_FINAL = 0;
    int SPEED_FINAL = 0;
    HashMap<String, String> map = new HashMap<>();
    ArrayList<HashMap<String, Object>> l = new ArrayList<>();

    while (c.moveToNext()) {

      Log.i("StepCounterMainActivity", "Count before\nStep Count: " + COUNT_FINAL
          + "Calorie: " + CALORIES_FINAL
          + "Distance: " + DISTANCE_FINAL
          + "TIME_OFFSET: " + TIME_OFFSET);

      COUNT_FINAL = COUNT_FINAL + c.getInt(c.getColumnIndex("count"));
      CALORIES_FINAL = CALORIES_FINAL + c.getInt(c.getColumnIndex("calorie"));
      DISTANCE_FINAL = DISTANCE_FINAL + c.getInt(c.getColumnIndex("distance"));
      TIME_OFFSET = c.getString(c.getColumnIndex("time_offset"));
      SPEED_FINAL = SPEED_FINAL + c.getInt(c.getColumnIndex("speed"));
    }
    Log.i("StepCounterMainActivity", "Count after\nStep Count: " + COUNT_FINAL
        + "\nDistance: " + DISTANCE_FINAL
        + "\nCalories: " + CALORIES_FINAL);

    // The total is kept in the field as well as passed to getjsonData, which builds and sends the
    // POST.
    steps = COUNT_FINAL;
    // Formats local time without a zone; the offset is carried separately in utc_offset.
    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    map.put("Count", String.valueOf(COUNT_FINAL));
    map.put("Distance", String.valueOf(DISTANCE_FINAL));
    map.put("Calories", String.valueOf(CALORIES_FINAL));
    map.put("Speed", String.valueOf(SPEED_FINAL));

    HashMap<String, Object> item = new HashMap<>();
    item.put("start_time", SDF.format(start_time));
    item.put("end_time", SDF.format(end_time));
    item.put("timestamp", SDF.format(start_time));
    item.put("steps", String.valueOf(COUNT_FINAL));
    item.put("utc_offset", TimeStamps.getCurrentTimezoneOffset());
    item.put("source", "shealth");
    item.put("source_id", Security.generateHash(SDF.format(start_time), ""));
    l.add(item);

    Log.i("Web2rk", "List Itme S Health: " + item);
    getjsonData(steps);
    return map;

  }

  /**
   * Epoch-millisecond bounds of the current read window, set in readTodayCount. They are read
   * again when the result arrives, so a newer readTodayCount call before then changes the posted
   * times.
   */
  long start_time;
  long end_time;

  /**
   * Builds a one-element JSON array. timestamp repeats the formatted start time, and source_id is
   * Security.generateHash of that same string, so entries with the same window start produce the
   * same hash input. Any exception is logged and nothing is sent.
   */
  public void getjsonData(int stepCount) {
    JSONArray stepEntries = new JSONArray();
    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    JSONObject output = new JSONObject();
    JSONObject stepEntry = new JSONObject();
    try {
      stepEntry.put("start_time", SDF.format(start_time));
      stepEntry.put("end_time", SDF.format(end_time));
      stepEntry.put("timestamp", SDF.format(start_time));
      stepEntry.put("steps", stepCount);
      stepEntry.put("utc_offset", TimeStamps.getCurrentTimezoneOffset());
      stepEntry.put("source", "shealth");
      stepEntry.put("source_id", Security.generateHash(SDF.format(start_time), ""));
      stepEntries.put(stepEntry);
      Log.i("Web2rk", "steps from datacount: " + stepEntries);
      // Passes the array as a string, which sendTodaysStepDataList parses back into a JSONArray.
      sendTodaysStepDataList(String.valueOf(stepEntries));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Wraps the step array with the stored access token under steps_counts and POSTs it with empty
   * headers. If building the object throws, the exception is logged and the request is still sent
   * with whatever fields were put.
   */
  private void sendTodaysStepDataList(String stepData) {
    Log.i("Web2rk", "shealth posting step data..");
    JSONObject jsonObject = new JSONObject();
    try {
      JSONArray stepArray = new JSONArray(stepData);
      jsonObject.put("access_token", sharedPrefMemory.getGHUserAccessToken());
      jsonObject.put("steps_counts", stepArray);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The access token is left out of the log
    Log.i("Web2rk", "json to server: " + stepData);
    HashMap<String, String> headers = new HashMap<>();
    // The reply arrives asynchronously in getNetworkResponse or getNetworkError, tagged with
    // REQUEST_CODE_SHEALTH.
    apiRequests.callServer(serverUrl, Request.Method.POST, jsonObject.toString(), headers, REQUEST_CODE_SHEALTH);
  }

  /**
   * Created with a null handler. A change to any registered data type starts a new read, which
   * adds to pendingReads.
   */
  private final HealthDataObserver mObserver = new HealthDataObserver(null) {

    // Update the step count when a change event is received
    @Override
    public void onChange(String dataTypeName) {
      Log.d("StepCounterMainActivity", "Observer receives a data changed event");
      readTodayCount();
    }
  };

  final private HealthDataStore.ConnectionListener mConnectionListener =
      new HealthDataStore.ConnectionListener() {

        // Listener for the S Health service connection
        @Override
        public void onConnected() {
          Log.d(TAG, "Health data service is connected.");
          // Permission checks need the connected store, so the manager is created inside
          // onConnected.
          HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);

          try {
            // Check whether the permissions that this application needs are acquired
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap =
                pmsManager.isPermissionAcquired(mKeySet);

            // Comparing to Boolean.TRUE treats both a missing entry (null) and FALSE as not
            // granted. Each granted type issues its own read.
            if (resultMap.get(key_stepcount) == Boolean.TRUE) {
              startSteps("step_count");
            }
            if (resultMap.get(key_heartrate) == Boolean.TRUE) {
              startHeartRate("heart_rate");
            }
            if (resultMap.get(key_weight) == Boolean.TRUE) {
              startWeight("weight");
            }
            // The connected flag is saved only when the permission checks finish without an
            // exception, even if no permission was granted.
            sharedPrefMemory.setIsSHealthConnected(true);
            sharedPrefMemory.commit();
          } catch (Exception e) {
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.e(TAG, "Permission setting fails.");
          }
          // With reads issued, mListener disconnects after the last result.
          if (pendingReads == 0) {
            mStore.disconnectService();
          }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
          Log.d(TAG, "Health data service is not available.");
          // Logs a reason derived from the error code; nothing is shown to the user.
          showConnectionFailureDialog(error);
        }

        @Override
        public void onDisconnected() {
          Log.d(TAG, "Health data service is disconnected.");
        }
      };

  /**
   * Start counting the step numbers
   */
  public void startSteps(String step) {
    try {
      // Registers mObserver for later change events. If registration fails, the exception is
      // logged and the initial read still happens.
      HealthDataObserver.addObserver(mStore, HealthConstants.StepCount.HEALTH_DATA_TYPE,
          mObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // createRequest switches on this value, so it has to be set before readTodayCount runs.
    this.data_type = step;
    readTodayCount();

  }

  public void startHeartRate(String heart_rate) {
    try {
      HealthDataObserver.addObserver(mStore, HealthConstants.HeartRate.HEALTH_DATA_TYPE,
          mObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.data_type = heart_rate;
    readTodayCount();

  }

  public void startWeight(String data_type) {
    try {
      HealthDataObserver.addObserver(mStore, HealthConstants.Weight.HEALTH_DATA_TYPE,
          mObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.data_type = data_type;
    readTodayCount();

  }

  /**
   * The window runs from the time string returned by TimeStamps.startSHealth, parsed in local
   * time, up to now. The filter compares StepCount.START_TIME against both bounds, but
   * createRequest attaches it only to the step request.
   */
  private void readTodayCount() {
    // Resolver is used to read data from the health data store
    HealthDataResolver resolver = new HealthDataResolver(mStore, null);
    String stringitem =new TimeStamps(this).startSHealth();
     // time_in_mills returns 0 on a parse failure, which makes the window start at the epoch.
     start_time = time_in_mills(stringitem);
     end_time = System.currentTimeMillis();

    HealthDataResolver.ReadRequest request = createRequest(
        HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals(
            HealthConstants.StepCount.START_TIME, start_time),
            HealthDataResolver.Filter.lessThanEquals(HealthConstants.StepCount.START_TIME, end_time)
        )
    );
    if (request == null) {
      Log.w("Web2rk", "Couldn't create a request object, getting request object value null");
      return;
    }
    try {
      resolver.read(request).setResultListener(mListener);
      // Counted only after read() returns without throwing, so a failed read never leaves
      // pendingReads waiting on a result.
      pendingReads++;

    } catch (Exception e) {
      Log.e("Web2rk", e.getClass().getName() + " - " + e.getMessage());
      Log.e("Web2rk", "Getting count fails.");
    }

  }

  @Override
  public void onCreate() {

    super.onCreate();
    convertedSteps = new TimeStamps(this);
    // This object is both the context and the NetworkInterface callback target for the POST.
    apiRequests = new APIRequests(this, this);
    // Constructed before URLS.getGethealthUrl() is read to build serverUrl.
    new URLS(this);
    serverUrl = URLS.getGethealthUrl() + "/user/steps_counts/";
    sharedPrefMemory = new SharedPrefMemory(this, 4, true);
    // Permission keys: used to get the permission to read step count, heart rate and weight
    // from the S Health platform

    mKeySet = new HashSet<>();
    // Each key requests READ access on one SDK data type; onConnected checks all of them together
    // through mKeySet.
    key_stepcount = new HealthPermissionManager.PermissionKey(
        HealthConstants.StepCount.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);
    key_heartrate = new HealthPermissionManager.PermissionKey(
        HealthConstants.HeartRate.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);
    key_weight = new HealthPermissionManager.PermissionKey(
        HealthConstants.Weight.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);

    mKeySet.add(key_stepcount);
    mKeySet.add(key_heartrate);
    mKeySet.add(key_weight);

    // Derived from the clock modulo 10000, so the id falls in 0 to 9999. Example: a clock value
    // ending in 123456 gives 3456.
    int notifcationId = (int) (System.currentTimeMillis() % 10000);
    // From Android O on, the service is put in the foreground with a low-importance channel; on
    // earlier versions no notification is posted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.samsung_health), NotificationManager.IMPORTANCE_LOW));
      Notification notification = new Notification.Builder(this, TAG).setSmallIcon(R.mipmap.web2rk_launcher).build();
      startForeground(notifcationId, notification);
    }
  }

  /**
   * Parses a "yyyy-MM-dd'T'HH:mm:ss" string in the default time zone and returns epoch
   * milliseconds. On a ParseException it returns 0.
   */
  public long time_in_mills(String time) {
    SimpleDateFormat simp;
    simp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    long Date;
    Calendar cal = Calendar.getInstance();
    try {
      cal.setTime(simp.parse(time));
      Date = cal.getTimeInMillis();
    } catch (ParseException e) {
      e.printStackTrace();
      Date = 0;
    }
    return Date;
  }

  public HealthDataResolver.ReadRequest createRequest(HealthDataResolver.Filter filter) {
    // Switching on a null String throws NullPointerException, so data_type must be set first.
    switch (this.data_type) {
      case "step_count":
        return new HealthDataResolver.ReadRequest.Builder()
            // Set the data type
            .setDataType(HealthConstants.StepCount.HEALTH_DATA_TYPE)
            // Set the properties to read
            .setProperties(new String[]{HealthConstants.StepCount.COUNT,
                HealthConstants.StepCount.CALORIE, HealthConstants.StepCount.DISTANCE,
                HealthConstants.StepCount.SPEED, HealthConstants.StepCount.TIME_OFFSET})
            // Set the filter
            .setFilter(filter).build();
      // The heart rate and weight builders do not call setFilter, so the filter argument has no
      // effect for those types.
      case "heart_rate":
        return new HealthDataResolver.ReadRequest.Builder()
            // Set the data type
            .setDataType(HealthConstants.HeartRate.HEALTH_DATA_TYPE)
            // Set the properties to read
            .setProperties(new String[]{HealthConstants.HeartRate.HEART_RATE,
                HealthConstants.HeartRate.HEART_BEAT_COUNT,
                HealthConstants.HeartRate.TIME_OFFSET}).build();
      case "weight":
        return new HealthDataResolver.ReadRequest.Builder()
            // Set the data type
            .setDataType(HealthConstants.Weight.HEALTH_DATA_TYPE)
            // Set the properties to read
            .setProperties(new String[]{HealthConstants.Weight.WEIGHT,
                HealthConstants.Weight.BASAL_METABOLIC_RATE, HealthConstants.Weight.HEIGHT,
                HealthConstants.Weight.BODY_FAT}).build();
      // Unknown types return null; readTodayCount then logs a warning and issues no read.
      default:
        Log.i("Web2rk", "Data type mismatch at createRequest() method in StepCountReporter");
        return null;
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Computed from TimeStamps for each handled intent.
    start = new TimeStamps(this).start();
    end = new TimeStamps(this).end();

    // Initialize the HealthDataService object and
    // set ConnectionListener which reports connect, disconnect, and connection error events

    HealthDataService healthDataService = new HealthDataService();
    try {
      Log.d(TAG, "S Health inside onCreate trying to initialize the service.");

      // If initialization throws, stopSelf is requested, but the method still goes on to create
      // and connect the store.
      healthDataService.initialize(this);
    } catch (Exception e) {
      e.printStackTrace();
      stopSelf();
    }

    // Create a HealthDataStore instance and set its listener
    Log.d(TAG, "S Health inside onCreate create Health data store object.");
    mStore = new HealthDataStore(this, mConnectionListener);
    // Request the connection to the health data store
    Log.d(TAG, "S Health inside onCreate trying to connect to store.");
    // Connecting is asynchronous. The outcome arrives in mConnectionListener, which does the
    // permission checks and issues the reads.
    mStore.connectService();
  }

  /**
   * Log why the connection with S Health is not available
   */
  private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
    mConnError = error;
    String message = "Connection with S Health is not available";

    // A specific message is chosen only when the error has a resolution. Otherwise the generic
    // "not available" text is kept.
    if (mConnError.hasResolution()) {
      switch (error.getErrorCode()) {
        case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
          message = "Please install S Health";
          break;
        case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
          message = "Please upgrade S Health";
          break;
        case HealthConnectionErrorResult.PLATFORM_DISABLED:
          message = "Please enable S Health";
          break;
        case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
          message = "Please agree with S Health policy";
          break;
        default:
          message = "Please make S Health available";
          break;
      }
    }
    Log.i(TAG, message);
  }

  @Override
  public void getNetworkResponse(String response, int requestCode) {
    Log.i("Web2rk", "Response for data post: " + response);
    // Only the step POST's reply shows the toast and records the sync through
    // TimeStamps.update_last_sync_shealth.
    if (REQUEST_CODE_SHEALTH == requestCode) {
      Log.i("Web2rk", "Response for data post: " + response);
      Toast.makeText(this, "Data sync finished successfully.", Toast.LENGTH_SHORT).show();
      convertedSteps.update_last_sync_shealth();
    }
  }

  @Override
  public void getNetworkError(VolleyError error, int requestCode) {
    NetworkResponse response = error.networkResponse;
    // Errors without a network response or without a body produce no toast and no log.
    if (response != null && response.data != null) {
      String errorDetail = new String(response.data);
      Toast.makeText(this,"Data sync failed.", Toast.LENGTH_SHORT).show();
      Log.i("Web2rk", "Volley error Request Code: " + requestCode + " Error: " + errorDetail);
    }
  }

}
