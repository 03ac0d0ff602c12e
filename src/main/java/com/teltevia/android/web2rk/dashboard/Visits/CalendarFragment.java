/*
 * Builds a month-by-month visit calendar from a visits JSON string kept in SharedPrefMemory.
 * onCreateView parses that string into visitObject and finds the views. setUpCalendarAdapter then
 * lays out 42 days around the month held in cal, calls getVisitDates to fill the scheduled,
 * visited and donation day lists and the week and month counters, and passes them to a new
 * CalendarAdapter. The previous and next buttons move cal by one month, empty the lists and
 * rebuild the adapter. All day keys are "MMM d yyyy" strings in the default locale, which
 * CalendarAdapter matches by equality.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    private static final String TAG = CalendarFragment.class.getSimpleName();
    /**
     * Six rows of seven days, enough for any month plus padding days.
     */
    private static final int MAX_CALENDAR_COLUMN = 42;
    private long dispMonth;
    private String saveMonth;
    private TextView currentDate;
    private GridView calendarGridView;
    private Button addEventButton;
    private Context context;
    private boolean isCellSelected;
    /**
     * The leading space is part of the month label text.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat(" MMM yyyy", Locale.getDefault());
    /**
     * The month being shown; its day and time of day carry along as it is moved, and both the grid
     * and the adapter read from it.
     */
    private Calendar cal = Calendar.getInstance(Locale.getDefault());
    private Calendar reviewCal = Calendar.getInstance();
    private ImageView previousButton;
    private ImageView nextButton;
    private HashMap<String, String> securityHeader;
    /**
     * Day strings from getVisitDates, covering every visit rather than just the shown month;
     * CalendarAdapter keeps references to these same lists.
     */
    ArrayList<String> scheduledDates = new ArrayList<>();
    ArrayList<String> visitedDates = new ArrayList<>();
    ArrayList<String> donationDates = new ArrayList<>();
    /**
     * Counts of distinct visit days in the real current week and month, filled by getVisitDates.
     */
    int visitsInWeek = 0;
    int visitsInMonth = 0;
    TextView visitNumberLabel;
    private JSONObject visitObject;
    SharedPrefMemory spm;
    View v;
    JSONArray visitArray;

    public CalendarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.calender_newlayout, rootView, false);
        // Records this screen's name and commits it before the stored visit JSON is read.
        spm = new SharedPrefMemory(getActivity(), 4, true);
        spm.setFragment("calendar_fragment");
        spm.commit();
        String visitObjectString = spm.getVisitObject();

        // If the stored string is not valid JSON, visitObject stays null and getVisitDates catches
        // the resulting NullPointerException, so the calendar shows no visits and both counts are
        // 0.
        try {
            visitObject = new JSONObject(visitObjectString);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Initialise empty UI elements
        initializeUILayout(v);

        new TypeToken<Calendar>() {
        }.getType();

        // update the adapter
        setUpCalendarAdapter();
        // Must come after setUpCalendarAdapter, which fills visitsInWeek and visitsInMonth. The
        // counts always refer to today's week and month, which is why the label is only made
        // visible when that month is shown.
        visitNumberLabel.setText(getResources().getString(R.string.you_have) + " " + visitsInWeek + " " + getResources().getString(R.string.schedule_in_week) + "\n" + getResources().getString(R.string.you_have) + " " + visitsInMonth + " " + getResources().getString(R.string.schedule_in_month));

		/* Set click events for the prev and next buttons and the grid cells */
        setPreviousButtonClickEvent();

        setNextButtonClickEvent();

        setGridCellClickEvents();

        Log.d(TAG, "I need to call this method");
        return v;
    }

    private void initializeUILayout(View v) {
        previousButton = v.findViewById(R.id.previous_month);
        nextButton = v.findViewById(R.id.next_month);
        currentDate = v.findViewById(R.id.display_current_date);
        visitNumberLabel = v.findViewById(R.id.reviewTrackedDaysLabel);
        reviewCal.setTimeInMillis(dispMonth);
        calendarGridView = v.findViewById(R.id.calendar_grid);
    }

    private void setPreviousButtonClickEvent() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar todayCal = Calendar.getInstance();
                // The label shows only in today's month. Its visibility is updated on every move,
                // comparing both the displayed year and month with today's.
                cal.add(Calendar.MONTH, -1);
                if (cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
                        && cal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                    visitNumberLabel.setVisibility(View.VISIBLE);
                } else {
                    visitNumberLabel.setVisibility(View.INVISIBLE);
                }

                // The lists are replaced before the rebuild because getVisitDates counts and adds
                // a day only when it is not yet in scheduledDates; reusing the old list would
                // leave both counters at 0.
                scheduledDates = new ArrayList<>();
                visitedDates = new ArrayList<>();
                donationDates = new ArrayList<>();

                setUpCalendarAdapter();
            }

        });
    }

    private void setNextButtonClickEvent() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cal.add rolls the year over, so moving past December lands in January of the
                // next year.
                cal.add(Calendar.MONTH, +1);
                Calendar todayCal = Calendar.getInstance();
                if (cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
                        && cal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                    visitNumberLabel.setVisibility(View.VISIBLE);
                } else {
                    visitNumberLabel.setVisibility(View.INVISIBLE);
                }

                scheduledDates = new ArrayList<>();
                visitedDates = new ArrayList<>();
                donationDates = new ArrayList<>();

                setUpCalendarAdapter();
            }
        });
    }

    /**
     * A grid-level tap shows the month label text as a toast; CalendarAdapter also sets its own
     * tap handlers on the cell views.
     */
    private void setGridCellClickEvents() {
        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, "Clicked " + currentDate.getText(), Toast.LENGTH_LONG).show();

            }
        });
    }

    private void setUpCalendarAdapter() {

        final List<Date> dayValueInCells = new ArrayList<>();
        new TypeToken<Calendar>() {
        }.getType();
        // start the grid on the first day of the week containing the 1st of the month
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this is how many days the 1st lies after Sunday. For
        // example, a month starting on a Wednesday (4) steps back 3 days, so the grid always
        // begins on a Sunday.
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        // Fills exactly 42 consecutive days from there, including the first days of the next
        // month.
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update the displayed month
        String sDate = formatter.format(cal.getTime());
        currentDate.setText(sDate);

        // Must run before the adapter is built, since the adapter reads these lists.
        getVisitDates();

        CalendarAdapter mAdapter = new CalendarAdapter(context, dayValueInCells, scheduledDates, visitedDates, donationDates, cal, nextButton);
        calendarGridView.setAdapter(mAdapter);

    }

    /**
     * Disables both month-navigation buttons.
     */
    public void callServer(Calendar mCal) {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Walks every entry of "participant_visits" and turns its visit_date into a local day key with
     * getDay. A day enters donationDates if any instruction equals "Blood sample required",
     * visitedDates if visit_status is "done" in any letter case, and scheduledDates in every case,
     * each at most once. Only the first visit seen on a day is counted: into visitsInMonth if it
     * falls in today's year and month, and also into visitsInWeek if it falls in today's
     * WEEK_OF_MONTH. Two visits on one day count once.
     */
    private void getVisitDates() {
        visitsInMonth = 0;
        visitsInWeek = 0;

        try {
            // optJSONArray returns null when the key is missing or not an array; the loop's
            // NullPointerException is then caught below and the lists stay as they are.
            visitArray = visitObject.optJSONArray("participant_visits");
            for (int k = 0; k < visitArray.length(); k++) {
                JSONObject visiti = visitArray.optJSONObject(k);
                String visitDate = visiti.optString("visit_date", "");
                String visitStatus = visiti.optString("visit_status", "");
                String dayDate = getDay(visitDate);

                JSONArray donationInstructions = visiti.optJSONArray("instruction");
                // A visit without an "instruction" array throws inside this try; the exception is
                // caught here, so the rest of this visit is still handled.
                try {
                    for (int l = 0; l < donationInstructions.length(); l++) {
                        try {
                            // The element is compared with equals, so only a string value can
                            // match.
                            if (donationInstructions.get(l).equals("Blood sample required")) {
                                if (!donationDates.contains(dayDate)) {
                                    donationDates.add(dayDate);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy");
                java.util.Calendar visitCal = java.util.Calendar.getInstance();
                java.util.Calendar currentCal = java.util.Calendar.getInstance();
                // If getDay failed, dayDate cannot be parsed and visitCal keeps the current time,
                // so that visit is counted in this week and month.
                try {
                    // setTime() takes in a Date object
                    Date displayDate = sdf.parse(dayDate);
                    visitCal.setTime(displayDate);
                    Date now = new Date();
                    currentCal.setTime(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (visitStatus.equalsIgnoreCase("done")) {
                    if (!visitedDates.contains(dayDate)) {
                        visitedDates.add(dayDate);
                    }
                }

                if (!scheduledDates.contains(dayDate)) {
                    if (visitCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
                        if (visitCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) {
                            visitsInMonth = visitsInMonth + 1;
                            // WEEK_OF_MONTH depends on the default locale's first day of the week.
                            if (visitCal.get(Calendar.WEEK_OF_MONTH) == currentCal.get(Calendar.WEEK_OF_MONTH)) {
                                visitsInWeek = visitsInWeek + 1;
                            }

                        }
                    }
                    scheduledDates.add(dayDate);
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }

    /**
     * Turns a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss'Z' into the device-local calendar
     * day as "MMM d yyyy". The instant is shown in the device zone before the date part is cut
     * off, so a visit late in the UTC day can land on the next local day in a zone ahead of UTC;
     * for example, 23:30 UTC is 01:30 the following day at UTC+2. On a parse failure it returns
     * "".
     */
    private String getDay(String mVisitDate) {
        String visitDate = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date servicesUserVisitDate = df.parse(mVisitDate);
            visitDate = convertTimezone(servicesUserVisitDate, TimeZone.getDefault());
            // The convertTimezone output is the date, "T", the time and an offset; only the local
            // date before "T" is kept.
            visitDate = visitDate.split("T")[0];

            java.util.Calendar visitCal = java.util.Calendar.getInstance();
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat requiredDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
            Date loadHistoryDate = serverDateFormat.parse(visitDate);
            visitCal.setTime(loadHistoryDate);

            visitDate = requiredDateFormat.format(visitCal.getTime());


        } catch (ParseException e) {
            e.printStackTrace();
            visitDate = "";
        }

        return visitDate;
    }


    /**
     * Formats the instant in the given zone with a numeric offset such as +0200 at the end; the
     * zone changes only the wall-clock fields, not the instant.
     */
    public static String convertTimezone(Date from_completeTimestamp, TimeZone timezone) {
        SimpleDateFormat to_symbol = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        to_symbol.setTimeZone(timezone);    // setting the to timezone
        return to_symbol.format(from_completeTimestamp);
    }
}
