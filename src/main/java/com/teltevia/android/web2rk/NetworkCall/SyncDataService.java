/*
 * Runs one sync request against the health server per delivered intent while showing a foreground
 * "Syncing" notification. onCreate enters the foreground state first, then onHandleIntent loads
 * preferences and POSTs the access token to /user/syncs/ under REQ_SYNC_URL. A matching response
 * or any error calls stopSelf to end the service.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.HashMap;

import org.json.JSONObject;

public class SyncDataService extends IntentService implements NetworkInterface {

    /**
     * Only a response carrying this code stops the service on success; any error stops it
     * regardless of code.
     */
    public static final int REQ_SYNC_URL = 5002;

    SharedPrefMemory sharedPrefMemory;

    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    private NotificationManager mNotificationManager;

    public SyncDataService() {
        super("SyncDataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // startForeground is called in onCreate, before any intent is handled, because on Android
        // O and later a service started with startForegroundService must do so promptly; the id
        // 123 must be non-zero.
        startForeground(123, prepareNotification());

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPrefMemory = new SharedPrefMemory(this, 0, true);
        initializeSync();
    }

    public void initializeSync() {
        String url = new URLS(this).getGethealthUrl() + "/user/syncs/";
        Log.i("Web2rk", "URl: " + url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", sharedPrefMemory.getGHUserAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty headers; authentication is the access_token in the body. Completion is handled in
        // the callbacks below.
        new APIRequests(this, this).callServer(url, Request.Method.POST, String.valueOf(jsonObject), new HashMap<String, String>(), REQ_SYNC_URL);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        if (requestCode == REQ_SYNC_URL) {
            Log.i("Web2rk", "Response got for sync call" + "\n" + response);
            // stopSelf() without a start id ends the service even if more intents are queued.
            stopSelf();
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // Failures end the service with no logging or retry.
        stopSelf();

    }

    private Notification prepareNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = FOREGROUND_CHANNEL_ID;
            String channelName = "Notification Name";
            NotificationManager notificationManager = mNotificationManager;
            // Reuses the channel if it already exists, so it is created only once with default
            // importance and no vibration.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Tapping the notification opens DashboardControllerActivity with DashboardStatus
        // "Connect" in a fresh task, as FLAG_ACTIVITY_CLEAR_TASK drops the existing activities.
        Intent notificationIntent = new Intent(this, DashboardControllerActivity.class);
        notificationIntent.putExtra("DashboardStatus", "Connect");
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.steps_notification);


        bigView.setTextViewText(R.id.notify_text, "Syncing");
        NotificationCompat.Builder builder;
        // From API 26 a builder needs the channel id; older versions use the constructor without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builder for API 26+
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            // Builder pre-API 26
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContent(bigView)
                .setSmallIcon(R.mipmap.web2rk_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText("");

        // VISIBILITY_PUBLIC exposes the full notification on the lock screen and exists only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }
}
