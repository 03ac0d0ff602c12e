/*
 * Turns a list of location fixes into a title and a text summary, which can be stored in the
 * default SharedPreferences and shown as a notification. The constructor registers the
 * notification channel. saveResults and showNotification each rebuild the summary from the same
 * list, and getSavedLocationResult reads the stored text back without needing an instance.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.TaskStackBuilder;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.utils.ConstantFields;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class LocationResultClass {
    public  final static String KEY_LOCATION_UPDATES_RESULT = "location-update-result";
    public static final String MAIN_ACTION = "test.action.main";
    private static final String PRIMARY_CHANNEL = "default";
    private Context mContext;
    private NotificationManager mNotificationManager;
    private List<Location> mLocations;


    /**
     * On Android O and later the channel is registered on every construction; registering an
     * existing id again does not reset the user's settings for it.
     */
    LocationResultClass(Context context,List<Location> locations){
        mContext=context;
        mLocations =locations;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(PRIMARY_CHANNEL,
                            context.getString(R.string.default_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }

    }

    /**
     * Plural-aware text for the number of fixes, followed by the current date and time in the
     * default locale format. With three fixes the quantity string for 3 is chosen and 3 is passed
     * as its argument.
     */
    private String getLocationResultTitle(){
        String numLocationString = mContext.getResources().getQuantityString(R.plurals.num_locations_reported, mLocations.size(),mLocations.size());
        return numLocationString + ": " + DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * One line per fix in the form (latitude, longitude), so two fixes give "(1.5, 2.5)\n(3.0,
     * 4.0)\n" with a trailing newline; an empty list gives the unknown-location string instead.
     */
    private String getLocationResultText(){
        if(mLocations.isEmpty()){
            return mContext.getString(R.string.unknown_location);
        }
        StringBuilder sb = new StringBuilder();
        for(Location location : mLocations){
            sb.append("(");
            sb.append(location.getLatitude());
            sb.append(", ");

            sb.append(location.getLongitude());
            sb.append(")");
            sb.append("\n");
        }
        return sb.toString();
    }

    void saveResults(){
        // Stores the title, a newline, then the text under KEY_LOCATION_UPDATES_RESULT, replacing
        // any earlier summary.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(KEY_LOCATION_UPDATES_RESULT,getLocationResultTitle()+"\n"+getLocationResultText()).apply();
    }

    /**
     * Returns an empty string when nothing has been saved yet.
     */
    public static String getSavedLocationResult(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LOCATION_UPDATES_RESULT,"");
    }

    /**
     * Looked up on first use and cached for the life of this instance.
     */
    private NotificationManager getNotificationManager(){
        if(mNotificationManager==null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    void showNotification(){
        Intent showTaskIntent = new Intent(mContext, DashboardControllerActivity.class);
        showTaskIntent.setAction(MAIN_ACTION);
        showTaskIntent.putExtra("DashboardStatus", "Connect");
        // TaskStackBuilder places the dashboard's declared parent activities beneath it, so Back
        // from the opened dashboard follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(DashboardControllerActivity.class);
        stackBuilder.addNextIntent(showTaskIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts only on Android O and later; on earlier versions nothing is shown.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            Notification.Builder builder= new Notification.Builder(mContext,PRIMARY_CHANNEL)
                    .setContentTitle(getLocationResultTitle())
                    .setContentText(getLocationResultText())
                    .setSmallIcon(R.mipmap.web2rk_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            // Posting with the same tag and id replaces the previous summary notification instead
            // of adding another.
            getNotificationManager().notify(ConstantFields.LOCATION_REQUEST_TAG,ConstantFields.LOCATION_REQUEST_ID,builder.build());
        }
    }
}
