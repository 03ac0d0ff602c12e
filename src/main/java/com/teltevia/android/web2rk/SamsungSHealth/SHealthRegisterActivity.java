/*
 * Connects to the Samsung Health data store, asks for read permission on step count, heart rate
 * and weight, and starts DataCountReporter reads for each granted type before finishing with a
 * result code. onCreate builds the permission key set, initializes the service and connects the
 * store; mConnectionListener.onConnected then creates the reporter and checks permissions. Granted
 * types start at once; if any key is missing, a permission request opens and mPermissionListener
 * starts the granted types and finishes. A connection failure shows a dialog and finishes with
 * RESULT_CANCELED, and onDestroy disconnects the store.
 */
package com.teltevia.android.web2rk.SamsungSHealth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltevia.android.web2rk.NetworkCall.Notifications;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SHealthRegisterActivity extends AppCompatActivity {

    public final static String TAG = "StepCounterMainActivity";
    /** Samsung Health Data Store object */
    private HealthDataStore mStore;
    /**
     * The three read keys built in onCreate; the permission check and the permission request both
     * use this same set.
     */
    private Set<HealthPermissionManager.PermissionKey> mKeySet;
    private HealthConnectionErrorResult mConnError;

    SharedPrefMemory sharedPrefMemory;

    /** Data Count Reporter to read the data and register listeners */
    DataCountReporter mReporter;

    /** TextView object to draw step count */
    TextView stepCountView;
    /**
     * Static handle to the activity from the latest onCreate, used as the activity passed to
     * resolve from the failure dialog.
     */
    static SHealthRegisterActivity mInstance;

    /**
     * Kept as fields so the result maps can be looked up with the same key objects that went into
     * mKeySet.
     */
    HealthPermissionManager.PermissionKey key_stepcount, key_heartrate,key_weight;
    public static SHealthRegisterActivity getInstance(){
        return mInstance;
    }


    /**
     * Listener for HealthDataService connection.
     */
    private final HealthDataStore.ConnectionListener mConnectionListener =
            new HealthDataStore.ConnectionListener() {

                /**
                 * Callback function when HealthDataService is connected.
                 * Starts reading each data type whose read permission is acquired
                 * and requests the permissions if any of them is missing.
                 */
                @Override
                public void onConnected() {
                    Log.d(TAG, "Health data service is connected.");
                    // The reporter needs a connected store, so it is created here; each new
                    // connection builds a fresh one.
                    mReporter = new DataCountReporter(mStore,SHealthRegisterActivity.this);

                    HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
                    boolean requesting = false;

                    try {
                        // Check whether the permissions that this application needs are acquired
                        Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);
                        // for step
                        if (resultMap.get(key_stepcount) == Boolean.TRUE) {
                            // Each granted type starts separately; every start call registers the
                            // shared observer and reads once.
                            mReporter.startSteps("step_count");
                        }
                        //for heart
                        if (resultMap.get(key_heartrate) == Boolean.TRUE) {
                            mReporter.startHeartRate("heart_rate");
                        }

                        // for weight
                        if (resultMap.get(key_weight) == Boolean.TRUE) {
                            mReporter.startWeight("weight");
                        }
                        // Marked connected as soon as the check succeeds, even when some or all
                        // permissions are still missing.
                        sharedPrefMemory.setIsSHealthConnected(true);
                        sharedPrefMemory.commit();

                        // A false entry for any key opens one request for the whole key set, not
                        // only the missing keys.
                        if (resultMap.containsValue(Boolean.FALSE)) {
                            // Request the permissions if any of them is not acquired
                            pmsManager.requestPermissions(mKeySet, SHealthRegisterActivity.this)
                                    .setResultListener(mPermissionListener);
                            requesting = true;
                        }
                    } catch (Exception e) {
                        // Any exception from the check or the request ends the activity with
                        // RESULT_CANCELED and skips the Notifications setup.
                        Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
                        Log.e(TAG, "Permission setting fails.");
                        finishWithResult(RESULT_CANCELED);
                        return;
                    }
                    // Reached whenever the permission check did not throw, whether or not a
                    // request is pending.
                    new Notifications(SHealthRegisterActivity.this);

                    // While a permission request is open, mPermissionListener finishes on its result.
                    if (!requesting) {
                        finishWithResult(RESULT_OK);
                    }

                }

                // The dialog is shown and the activity finishes straight after with
                // RESULT_CANCELED.
                @Override
                public void onConnectionFailed(HealthConnectionErrorResult error) {
                    Log.d(TAG, "Health data service is not available.");
                    showConnectionFailureDialog(error);
                    finishWithResult(RESULT_CANCELED);
                }

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "Health data service is disconnected.");
                }
            };

    /**
     * Listener for Permission request.
     */
    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener =
            new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

                // A key with no entry in the result map counts as not granted, since null never
                // equals Boolean.TRUE. The activity is marked connected and finishes with
                // RESULT_OK whatever the user chose.
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Log.d(TAG, "Permission callback is received.");
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();

                    // for step
                    if (resultMap.get(key_stepcount) == Boolean.TRUE) {
                        mReporter.startSteps("step_count");
                    }
                    //for heart
                    if (resultMap.get(key_heartrate) == Boolean.TRUE) {
                        mReporter.startHeartRate("heart_rate");
                    }

                    // for weight
                    if (resultMap.get(key_weight) == Boolean.TRUE) {
                        mReporter.startWeight("weight");
                    }
                    sharedPrefMemory.setIsSHealthConnected(true);
                    sharedPrefMemory.commit();
                    finishWithResult(RESULT_OK);

                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "S Health inside onCreate.");

        setContentView(R.layout.activity_shealth);


        stepCountView = (TextView) this.findViewById(R.id.stepCountView);
        sharedPrefMemory = new SharedPrefMemory(this, 4, true);

        // Read permissions for step count, heart rate and weight
        mKeySet = new HashSet<>();

        // Each key pairs one data type with READ permission only.
        key_stepcount = new HealthPermissionManager.PermissionKey(HealthConstants.StepCount.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);
        key_heartrate = new HealthPermissionManager.PermissionKey(HealthConstants.HeartRate.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);
        key_weight = new HealthPermissionManager.PermissionKey(HealthConstants.Weight.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);

        mKeySet.add(key_stepcount);
        mKeySet.add(key_heartrate);
        mKeySet.add(key_weight);


        // Create a HealthDataService instance and initialize it.
        HealthDataService healthDataService = new HealthDataService();
        // Set before initialization so the failure dialog's resolve call can reach this instance.
        mInstance = this;
        try {

            Log.d(TAG, "S Health inside onCreate trying to initialize the service.");
            healthDataService.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
            // onCreate ends here, so the store below is not created or connected.
            finish();
            return;
        }
        Log.d(TAG, "S Health inside onCreate create Health data store object.");
        // Get HealthDataStore instance and set its ConnectionListener.

        mStore = new HealthDataStore(this, mConnectionListener);

        // Request the connection to the health data store.
        Log.d(TAG, "S Health inside onCreate trying to connect to store.");
          // The connection is asynchronous; its outcome arrives on mConnectionListener.
          mStore.connectService();
    }

    /**
     * Shows new dialog showing connection error if the connection to the health data store is required.
     * @param error Instance of HealthConnectionErrorResult, notifying the connection failure.
     */
    private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        mConnError = error;
        String message = "Connection with S Health is not available";

        // Errors without a resolution keep the generic message; with one, the error code picks the
        // message and unlisted codes get the default.
        if (mConnError.hasResolution()) {
            switch(error.getErrorCode()) {
                case 2:
                    message = "Please install S Health";
                    break;
                case 4:
                    message = "Please upgrade S Health";
                    break;
                case 6:
                    message = "Please enable S Health";
                    break;
                case 9:
                    message = "Please agree with S Health policy";
                    break;
                default:
                    message = "Please make S Health available";
                    break;
            }
        }

        alert.setMessage(message);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                if (mConnError.hasResolution()) {
                    // resolve is called on mInstance, the activity from the latest onCreate.
                    mConnError.resolve(mInstance);
                }
            }
        });

        // Only resolvable errors get a Cancel button; otherwise OK just closes the dialog.
        if (error.hasResolution()) {
            alert.setNegativeButton("Cancel", null);
        }

        alert.show();
    }

    @Override
    public void onDestroy() {
        // Disconnected before super.onDestroy(). mStore is not assigned if initialization failed.
        if (mStore != null) {
            mStore.disconnectService();
        }
        super.onDestroy();
    }

    /**
     * Draws step count on in the view.
     */
    public void drawStepCount(String countJson) {
        stepCountView.setText(countJson);
    }

    /**
     * Sets an empty result intent so the caller receives the code with no extras, then finishes.
     */
    public void finishWithResult(int resultCode) {
        Intent resultIntent = new Intent();
        setResult(resultCode, resultIntent);
        finish(); //finishing activity
    }

}
