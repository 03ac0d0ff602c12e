/*
 * Foreground service that takes one location fix, posts it to the observations endpoint and then
 * stops itself. onStartCommand either stops the service or, for any other start, configures
 * mLocationRequest from stored preferences and asks the fused provider for its last known
 * location. A fix is uploaded through APIRequests with request code 11 and broadcast locally to
 * the UI. When no fix is available, the previously stored coordinates are broadcast instead and
 * the service stops. The server callbacks stop the service on success and on failure alike.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsService extends Service implements NetworkInterface {
    /**
     * Action of the local broadcast sent by sendMessageToUI; receivers must register for this
     * exact string, which is the class name followed by LocationBroadcast.
     */
    public static final String ACTION_LOCATION_BROADCAST = GpsService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    public static final String MAIN_ACTION = "test.action.main";
    /**
     * Static and set on each non-stop start; createLocationrequest and getLastLocation read it, so
     * they depend on onStartCommand having run first.
     */
    static SharedPrefMemory sharedPrefMemory;
    private static final String TAG = GpsService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Computed once per instance from the clock, so it falls between 0 and 9999; a millisecond
     * time whose last four digits are 1234 gives 1234.
     */
    int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    LocationRequest mLocationRequest;
    int priority;
    int distFilter;
    int refInterval;
    Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Web2rk","Inside GpsService Class.");
        context=this;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                this);
        mLocationRequest = new LocationRequest();
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a service launched with startForegroundService must enter the foreground
        // quickly, so it does so here as well as in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = prepareNotification();
            startForeground(NOTIFICATION_ID, notification); }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context=this;
        // intent is null when the system recreates the service. "Stop", in any case, ends the
        // service. Any other action, or a null intent, triggers a location fetch.
        if (intent != null && "Stop".equalsIgnoreCase(intent.getAction())){
            stopForeground(true);
            stopSelf();
           Log.i("Web2rk","Stopped GpsService");
           Log.i("Web2rk","Value: "+intent.getAction());
        }else{
            Log.i("Web2rk","Started GpsService");
            Log.i("Web2rk","Value: "+(intent != null ? intent.getAction() : null));
            // Rebuilt on every fetch so the preferences read below reflect their current values.
            sharedPrefMemory=new SharedPrefMemory(this,4,true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Notification notification = prepareNotification();
                startForeground(NOTIFICATION_ID, notification);
            }
            LocationSettingsRequest.Builder builder = new
                    LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    Location currentLocation = locationResult.getLastLocation();
                }
            };
            createLocationrequest();
            getLastLocation();
        }
        // START_STICKY makes the system restart the service after it is killed while still
        // started; the stopSelf calls on every completion path end that.
        return START_STICKY;
    }

    /**
     * Asks the fused provider for its cached last location instead of a fresh fix. The result may
     * be null when nothing is cached.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // A failed task and a successful one with no cached location both fall
                            // to the else branch.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Location mLocation = task.getResult();
                                try {
                                    // The upload is queued before the UI broadcast; a
                                    // JSONException while building the payload skips both.
                                    sendDataToServer(mLocation);
                                    sendMessageToUI(String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Falls back to the stored previous coordinates so the UI still
                                // receives a value, then stops because there is nothing to upload.
                                sendMessageToUI(sharedPrefMemory.getPrevLat(), sharedPrefMemory.getPrevLon());
                                Log.w(TAG, "Failed to get location.");
                                stopSelf();
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }

    /**
     * Maps stored preference strings onto mLocationRequest. Accuracy values best, medium and low
     * select high, balanced and low-power priority; any other value keeps the current priority,
     * which is 0 for a fresh instance. Distance names map to meters, for example mile to 1609 and
     * twoMiles to 3218; an unknown name keeps the previous distFilter.
     */
    private void createLocationrequest() {

        String distanceFilter = sharedPrefMemory.getDistanceFilter();
        String desiredAccuracy = sharedPrefMemory.getDesiredAccuracy();
        if (desiredAccuracy.equals("best")) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else if (desiredAccuracy.equals("medium")) {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        } else if (desiredAccuracy.equals("low")) {
            priority = LocationRequest.PRIORITY_LOW_POWER;
        }
        mLocationRequest.setPriority(priority);
        if (distanceFilter.equals("nearest_ten_meters")) {
            distFilter = 10;
        } else if (distanceFilter.equals("hunderedMeters")) {
            distFilter = 100;
        } else if (distanceFilter.equals("mile")) {
            distFilter = 1609;
        } else if (distanceFilter.equals("twoMiles")) {
            distFilter = 3218;
        }
        // The refresh interval is stored in whole seconds and converted to milliseconds, so "60"
        // becomes 60000; a non-numeric value throws NumberFormatException.
        mLocationRequest.setInterval(Long.parseLong(sharedPrefMemory.getRefreshInterval()) * 1000);
        mLocationRequest.setSmallestDisplacement(distFilter);
        mLocationRequest.setFastestInterval(Long.parseLong("0"));
    }


    /**
     * Builds a payload holding participant_id and an observations array with one observation, then
     * POSTs it as JSON with the participant headers. Request code 11 links the reply to
     * getNetworkResponse, which stops the service.
     */
    public void sendDataToServer(Location location) throws JSONException {
            SharedPrefMemory memory = new SharedPrefMemory(this, 4, true);
            String paticipant_id = memory.getPaticipantId();
            JSONObject object = new JSONObject();
            object.put("participant_id", paticipant_id);
            JSONArray array = new JSONArray();
            JSONObject object1 = new JSONObject();
            object1.put("question_survey", 1);
            // A Timestamp is not a JSON type, so org.json writes it as its toString text.
            object1.put("created_on", new Timestamp(System.currentTimeMillis()));
            // Coordinates are sent as strings, while altitude, accuracy, course and speed are sent
            // as numbers.
            object1.put("location_lat", String.valueOf(location.getLatitude()));
            object1.put("location_lng", String.valueOf(location.getLongitude()));
            object1.put("altitude", location.getAltitude());
            object1.put("horizontal_accuracy", location.getAccuracy());
            // Vertical accuracy exists only from Android O and only when the fix carries it;
            // otherwise the horizontal accuracy is sent in its place.
            object1.put("vertical_accuracy", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()
                    ? location.getVerticalAccuracyMeters() : location.getAccuracy());
            object1.put("course", location.getBearing());
            object1.put("speed", location.getSpeed());
            array.put(object1);
            object.put("observations", array);
            Log.i("Web2rk", "Server Service sending the location data to server..\n" + object);
            // For a base URL B the endpoint is B/surveys/1/observations/, including the trailing
            // slash.
            String url=new URLS(context).getAppBakeryBaseUrl()+"/surveys/1/observations/";
            new APIRequests(this, this).callServer(url, Request.Method.POST,
                    String.valueOf(object), new Security(context).getParticipantHeader(), 11);
    }

    /**
     * The local broadcast reaches only receivers registered with LocalBroadcastManager in this
     * process; both values are sent as strings, matching the type of the stored fallback
     * coordinates.
     */
    private void sendMessageToUI(String lat, String lng) {
        Log.d(TAG, "Sending info...");
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra(EXTRA_LATITUDE, lat);
        intent.putExtra(EXTRA_LONGITUDE, lng);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the straight-line distance in meters between a stored position given as strings and
     * the current one; a string that is not a number throws NumberFormatException.
     */
    public double getDistance(String prevLat,String prevLng,double currLat,double currLng) {
            Location locationA = new Location("locationA");
            locationA.setLatitude(Double.parseDouble(prevLat));
            locationA.setLongitude(Double.parseDouble(prevLng));
            Location locationB = new Location("locationB");
            locationB.setLatitude(currLat);
            locationB.setLongitude(currLng);
            double distance = locationA.distanceTo(locationB);
            return distance;
        }
    private Notification prepareNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing, so later calls reuse it and any user
            // changes to it are kept.
            NotificationChannel existingChannel = mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID);
            if (existingChannel == null) {
                NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                        "Notification Name",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Intent that opens the dashboard when the notification is tapped
        Intent showTaskIntent = new Intent(this, DashboardControllerActivity.class);
        // Tapping opens the dashboard with DashboardStatus set to Connect; the flags start it in a
        // new task and clear any existing one.
        showTaskIntent.setAction(MAIN_ACTION);
        showTaskIntent.putExtra("DashboardStatus", "Connect");
        showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        // Channel ids exist only from Android O; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        // setOnlyAlertOnce stops the repeated startForeground calls, which use the same
        // NOTIFICATION_ID, from sounding or vibrating again.
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.mipmap.web2rk_launcher)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Show on the lockscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        return builder.build();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only while started.
        return null;
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        if(requestCode==11){
            Log.i("Web2rk","Location update successful: "+response);
            stopSelf();
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // networkResponse is null for errors with no HTTP reply, such as timeouts, so the body and
        // status are logged only when present; the service stops either way.
        NetworkResponse response=error.networkResponse;
        if(response != null && response.data!=null){
            Log.i("Web2rk","Error: "+new String(response.data)+response.statusCode);
        }
        stopSelf();
    }
}
