package com.teltevia.android.web2rk.GoogleFitModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current local time as sent with step counts.
 */
public class DateTime {

    public String current_datetime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
