package com.teltevia.android.web2rk.GoogleFitModule;

import android.content.Context;

import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the step uploads as "yyyy-MM-dd'T'HH:mm:ss" in local time: the last sync of the step
 * counter (start) and of S Health (startSHealth), and now (end).
 */
public class TimeStamps {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private SharedPrefMemory sharedPrefMemory;

    public TimeStamps(Context context) {
        sharedPrefMemory = new SharedPrefMemory(context, 0, true);
    }

    /**
     * The last step counter sync. The first call records now, so the count starts today.
     */
    public String start() {
        String lastSync = sharedPrefMemory.getStepsLastSyncTime();
        if (lastSync.isEmpty()) {
            update_last_sync();
            lastSync = sharedPrefMemory.getStepsLastSyncTime();
        }
        return lastSync;
    }

    public String end() {
        return format(new Date());
    }

    /**
     * The last S Health sync; before the first one, the start of today.
     */
    public String startSHealth() {
        String lastSync = sharedPrefMemory.getStepsLastSyncTimeSHealth();
        if (lastSync.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            lastSync = format(calendar.getTime());
        }
        return lastSync;
    }

    public void update_last_sync() {
        sharedPrefMemory.setStepsLastSyncTime(end());
        sharedPrefMemory.commit();
    }

    public void update_last_sync_shealth() {
        sharedPrefMemory.setStepsLastSyncTimeSHealth(end());
        sharedPrefMemory.commit();
    }

    /**
     * The device zone's offset from UTC now, as "+hh:mm" or "-hh:mm".
     */
    public static String getCurrentTimezoneOffset() {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String sign = offset < 0 ? "-" : "+";
        offset = Math.abs(offset);
        return String.format(Locale.US, "%s%02d:%02d", sign, offset / 60, offset % 60);
    }

    private static String format(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }
}
