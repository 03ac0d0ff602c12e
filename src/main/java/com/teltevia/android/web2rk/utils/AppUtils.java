/*
 * Groups stateless static helpers; nothing is shared between calls except resources and
 * SharedPrefMemory. The consent helpers read each screen's elements through screenTexts and
 * longOrShort. They turn the screens into PDF sections (startPfdCreationService) or into a form or
 * review question (getConsentScreens). The background helpers build rounded gradient drawables
 * from the accent colour. The date helpers compute period bounds through periodStart, where offset
 * counts periods back from the current one, and convert between the app's string date formats.
 */
package com.teltevia.android.web2rk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.consent.CreatePdfService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the app: study flags, JSON conversion, the consent PDF start, the
 * consent screens as forms, backgrounds and the dates of the dashboard periods.
 */
public class AppUtils {

    /**
     * Any study_type other than "live" counts as a test.
     */
    public static boolean isAppInTesting(Context context) {
        return !context.getResources().getString(R.string.study_type).equals("live");
    }

    public static JSONObject hashmapToJsonObject(HashMap<String, Object> map) {
        return new JSONObject(map);
    }

    public static JSONObject hashmapToJson(HashMap<String, String> map) {
        return new JSONObject(map);
    }

    /**
     * Local time with no zone suffix; the zone is available separately from
     * getCurrentTimezoneOffset.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date());
    }

    /**
     * The device's offset from UTC as "+HH:mm" or "-HH:mm".
     */
    public static String getCurrentTimezoneOffset() {
        // Milliseconds to minutes. For example, -330 gives 5 hours from 330/60 and 30 minutes from
        // 330%60, so the result is "-05:30".
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    /**
     * Builds the consent PDF from the consent screens: one section (title, description) per
     * screen, and the participant's details from SharedPrefMemory. The file path is stored as
     * PdfFilePath before CreatePdfService starts.
     */
    public static void startPfdCreationService(Context context, String consentJson) {
        ArrayList<HashMap<String, String>> sections = new ArrayList<>();
        try {
            // Accepts either a bare screens array or the wrapped {"data":{"screens":[...]}} form.
            JSONArray screens = consentJson.trim().startsWith("[") ? new JSONArray(consentJson)
                    : new JSONObject(consentJson).getJSONObject("data").getJSONArray("screens");
            for (int i = 0; i < screens.length(); i++) {
                HashMap<String, String> texts = screenTexts(screens.getJSONObject(i));
                // Screens without a title element add no section.
                if (texts.containsKey("title")) {
                    HashMap<String, String> section = new HashMap<>();
                    section.put("title", texts.get("title"));
                    section.put("description", longOrShort(texts));
                    sections.add(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPrefMemory spm = new SharedPrefMemory(context, Context.MODE_PRIVATE, true);
        String appName = context.getResources().getString(R.string.web2rk_name);
        String filePath = new File(context.getFilesDir(), appName + "_informed_consent.pdf").getAbsolutePath();
        HashMap<String, String> userDetails = new HashMap<>();
        userDetails.put("file_path", filePath);
        userDetails.put("first_name", spm.getFirstName());
        userDetails.put("last_name", spm.getLastName());
        userDetails.put("date", getCurrentDate());
        userDetails.put("investigator_name", spm.getInvestigatorName());
        userDetails.put("app_name", appName);
        // The path is committed before the service starts.
        spm.setPdfFilePath(filePath);
        spm.commit();

        Intent intent = new Intent(context, CreatePdfService.class);
        intent.putExtra("json", sections);
        intent.putExtra("user_details", userDetails);
        context.startService(intent);
    }

    /**
     * The consent screens (items of screens.json's data.screens) as a form: "Consent" gives one
     * consent_screen question per screen, "review" the single consent_review question listing
     * them all.
     */
    public static JSONObject getConsentScreens(JSONArray screens, String type) throws JSONException {
        JSONArray questions = new JSONArray();
        JSONArray options = new JSONArray();
        for (int i = 0; i < screens.length(); i++) {
            JSONObject screen = screens.getJSONObject(i);
            HashMap<String, String> texts = screenTexts(screen);
            if (!texts.containsKey("title")) {
                continue;
            }
            JSONObject question = new JSONObject();
            // The suffix is the screen's index in the full list, skipped screens included. For
            // example, the third screen of type "x" gets "x_2" even when the first screen had no
            // title.
            question.put("id", screen.optString("type") + "_" + i);
            question.put("display_type", "consent_screen");
            question.put("consent_type", screen.optString("type"));
            question.put("title", texts.get("title"));
            question.put("short_description", texts.containsKey("short_description") ? texts.get("short_description") : "");
            question.put("long_description", longOrShort(texts));
            questions.put(question);

            JSONObject option = new JSONObject();
            option.put("title", texts.get("title"));
            option.put("description", longOrShort(texts));
            options.put(option);
        }
        // "review" is matched ignoring case; any other type gives the Consent form.
        if (type.equalsIgnoreCase("review")) {
            JSONObject review = new JSONObject();
            review.put("id", "consent_review");
            review.put("display_type", "consent_review");
            review.put("options", options);
            return review;
        }
        JSONObject form = new JSONObject();
        form.put("id", 1);
        form.put("title", "Consent");
        form.put("show_question_step", false);
        form.put("questions", questions);
        return form;
    }

    /**
     * element name → text_value of one consent screen; "description" counts as long_description.
     */
    private static HashMap<String, String> screenTexts(JSONObject screen) {
        HashMap<String, String> texts = new HashMap<>();
        JSONArray elements = screen.optJSONArray("elements");
        for (int j = 0; elements != null && j < elements.length(); j++) {
            JSONObject element = elements.optJSONObject(j);
            // Elements without properties add nothing. If two elements share a name, the later
            // one's text replaces the earlier one's.
            JSONObject properties = element.optJSONObject("properties");
            if (properties == null) {
                continue;
            }
            String name = element.optString("element");
            texts.put(name.equals("description") ? "long_description" : name, properties.optString("text_value"));
        }
        return texts;
    }

    private static String longOrShort(HashMap<String, String> texts) {
        String longText = texts.get("long_description");
        // A long text that is null, empty or exactly "<p><br></p>" is treated as missing, and the
        // short description (or "") is used.
        if (longText == null || longText.isEmpty() || longText.equals("<p><br></p>")) {
            longText = texts.containsKey("short_description") ? texts.get("short_description") : "";
        }
        return longText;
    }

    // ---- backgrounds ----

    private static GradientDrawable rounded(int[] colors, float radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int accent(Context context) {
        return context.getResources().getColor(R.color.colorAccent);
    }

    public static Drawable createbuttongradient(Context context) {
        int accent = accent(context);
        // The corner radius is given in dp and converted to pixels with the screen density; 8 dp
        // at density 2 gives 16 px.
        return rounded(new int[]{accent, darken(accent)}, 8 * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable createDataViewbuttongradient(Context context) {
        int accent = accent(context);
        return rounded(new int[]{darken(accent), accent}, 20 * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable settshapelayout(Context context) {
        int accent = accent(context);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{accent, darken(accent)});
        return drawable;
    }

    public static Drawable settransparentlayout(Context context) {
        int accent = accent(context);
        // Both stops are the accent colour at alpha 25 of 255 (about 10%), so the fill is flat and
        // translucent.
        return rounded(new int[]{Color.argb(25, Color.red(accent), Color.green(accent), Color.blue(accent)),
                Color.argb(25, Color.red(accent), Color.green(accent), Color.blue(accent))}, 12 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A grey tint of the given alpha (0..255) with rounded corners.
     */
    public static Drawable setcolortomainlayout(int alpha) {
        int tint = Color.argb(alpha, 87, 87, 87);
        // This radius is 12 raw pixels, not scaled by density as in the other helpers.
        return rounded(new int[]{tint, tint}, 12);
    }

    /**
     * Fill for a line chart: the colour fading to transparent downwards. The colour resource is
     * already resolved by the caller into the second argument.
     */
    public static GradientDrawable createGradientColor(int colorRes, int color) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, Color.TRANSPARENT});
    }

    /**
     * Each channel is scaled by 0.7 and truncated (200 becomes 140), and Color.rgb makes the
     * result fully opaque.
     */
    private static int darken(int color) {
        return Color.rgb((int) (Color.red(color) * 0.7f), (int) (Color.green(color) * 0.7f), (int) (Color.blue(color) * 0.7f));
    }

    // ---- views ----

    public static int getDeviceHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static Rect locateView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    // ---- dates of the dashboard periods ("day", "week" from Monday, "month", "year") ----

    public static String getDateType(String interval) {
        // Null or any unknown interval is labelled "Today".
        if (interval == null) {
            return "Today";
        }
        switch (interval.toLowerCase(Locale.US)) {
            case "week":
                return "This Week";
            case "month":
                return "This Month";
            case "year":
                return "This Year";
            default:
                return "Today";
        }
    }

    /**
     * Midnight of the first day of the period lying offset (≤ 0) periods back from the current
     * one.
     */
    private static Calendar periodStart(String interval, int offset) {
        Calendar calendar = Calendar.getInstance();
        String period = interval == null ? "day" : interval.toLowerCase(Locale.US);
        switch (period) {
            case "week":
                // Moves back to the Monday of the Monday-to-Sunday week that holds today, then
                // steps whole weeks by offset.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.add(Calendar.WEEK_OF_YEAR, offset);
                break;
            case "month":
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, offset);
                break;
            case "year":
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                calendar.add(Calendar.YEAR, offset);
                break;
            default:
                calendar.add(Calendar.DAY_OF_MONTH, offset);
                break;
        }
        // Clearing the time fields after the date move makes every start fall at local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String getStartDate(String interval, int offset, SimpleDateFormat format) {
        return format.format(periodStart(interval, offset).getTime());
    }

    /**
     * 23:59:59 of the last day of that period.
     */
    public static String getEndDate(String interval, int offset, SimpleDateFormat format) {
        Calendar end = periodStart(interval, offset);
        String period = interval == null ? "day" : interval.toLowerCase(Locale.US);
        switch (period) {
            case "week":
                // Adds 7 days after the week start, or one month, year or day for the other
                // periods. One second is then taken off, so a month ends at 23:59:59 of its last
                // day.
                end.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case "month":
                end.add(Calendar.MONTH, 1);
                break;
            case "year":
                end.add(Calendar.YEAR, 1);
                break;
            default:
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        end.add(Calendar.SECOND, -1);
        return format.format(end.getTime());
    }

    /**
     * Relabels a date parsed with the given format: "fullmonth" (month and year), "halfmonthname"
     * (short month), "appbakerydatetimeformat" (date and time), or a period label "day", "week",
     * "month", "year". An unparsable date is returned as it is.
     */
    public static String convertDateType(String date, String type, SimpleDateFormat format) {
        String pattern;
        switch (type == null ? "" : type.toLowerCase(Locale.US)) {
            case "fullmonth":
            // "month" and "fullmonth" share the month-and-year pattern; null or unknown types get
            // the full date.
            case "month":
                pattern = "MMMM yyyy";
                break;
            case "halfmonthname":
                pattern = "MMM";
                break;
            case "appbakerydatetimeformat":
                pattern = "MMM dd, yyyy hh:mm a";
                break;
            case "week":
                pattern = "MMM dd";
                break;
            case "year":
                pattern = "yyyy";
                break;
            default:
                pattern = "MMM dd, yyyy";
                break;
        }
        try {
            // A date that fails to parse, or a null date, is returned unchanged.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(format.parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * The year, month (0-based, as Calendar.MONTH) or day of a date in eventdateformat.
     */
    public static int getDate(Context context, String date, String part) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the date fails to parse, the calendar keeps the current time, so today's part is
            // returned.
            calendar.setTime(new SimpleDateFormat(context.getResources().getString(R.string.eventdateformat), Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unknown part gives the day of the month.
        switch (part) {
            case "year":
                return calendar.get(Calendar.YEAR);
            case "month":
                return calendar.get(Calendar.MONTH);
            default:
                return calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * The stored start date (startdateformat) as a Date; today when it is missing or unreadable.
     */
    public static Date getJoinedDate(Context context, String startDate) {
        try {
            return new SimpleDateFormat(context.getResources().getString(R.string.startdateformat), Locale.US).parse(startDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Whole days from the joined date to today.
     */
    public static int getDaysDifference(Date today, Date joined) {
        Calendar from = Calendar.getInstance();
        from.setTime(joined);
        Calendar to = Calendar.getInstance();
        to.setTime(today);
        // Both times are moved to noon before subtracting, so a daylight-saving day does not cause
        // an off-by-one. A 71-hour span gives 71/24 ≈ 2.96, which rounds to 3 days.
        for (Calendar c : new Calendar[]{from, to}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000d);
    }

    public static boolean isthisDateCurrentMonth(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR) && now.get(Calendar.MONTH) == other.get(Calendar.MONTH);
    }

    public static boolean isDateInCurrentWeek(Date date) {
        // The week runs half-open from this Monday 00:00 to the next Monday 00:00; the end instant
        // itself is outside.
        Calendar start = periodStart("week", 0);
        Calendar end = periodStart("week", 0);
        end.add(Calendar.DAY_OF_MONTH, 7);
        return !date.before(start.getTime()) && date.before(end.getTime());
    }

    /**
     * The first of the month of a date in appbakerydateformat, at midnight, in that format.
     */
    public static String getStartDateofMonth(Context context, String date) {
        SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.appbakerydateformat), Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the current month is used instead.
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Milliseconds are not cleared; the format decides whether they show.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * The last day of the date's month at 23:59:59, in appbakerydateformat.
     */
    public static String getEndDateofMonth(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the real last day, for example 28 or 29 for February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return new SimpleDateFormat(context.getResources().getString(R.string.appbakerydateformat), Locale.US).format(calendar.getTime());
    }

    /**
     * The end (23:59:59, appbakerydateformat) of the day before a day in eventdateformat: where
     * the next older page of the timeline ends.
     */
    public static String subtractDate(Context context, String day, String unused) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(context.getResources().getString(R.string.eventdateformat), Locale.US).parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Steps back one day and sets 23:59:59. A parse failure leaves the current time, giving
        // the end of yesterday.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return new SimpleDateFormat(context.getResources().getString(R.string.appbakerydateformat), Locale.US).format(calendar.getTime());
    }
}
