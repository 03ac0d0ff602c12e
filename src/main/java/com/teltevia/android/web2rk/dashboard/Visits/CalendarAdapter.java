/*
 * Renders one calendar day per grid cell for a month view, marking visits and opening a visit
 * detail screen on tap. getView resets a possibly reused cell, uses checkDate to tell days of the
 * displayed month from padding days of the neighbouring months, then uses cellDate to tell today
 * from past and future days; today gets the selected background and the circle. Days are matched
 * against the scheduled, visited and donation lists by formatting them as "MMM d yyyy" strings, so
 * those lists must use the same pattern and locale. mCalendar is reset to the current time on
 * every getView call and is read later by cellDate and displayNextButton, so both need getView to
 * have run first.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.GridSquare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends ArrayAdapter {

    private List<Date> monthlyDates;
    private Calendar currentDate;
    private ImageView nextButton;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> cmpDates = new ArrayList<>();
    private ArrayList<String> visitedDates = new ArrayList<>();
    private ArrayList<String> donationDates = new ArrayList<>();
    private int displayCellDate;
    private int dateFlag;
    private Calendar mCalendar;
    /**
     * Must produce exactly the strings stored in the three date lists, since matching is by string
     * equality; CalendarFragment.getDay builds them with the same pattern and the default locale.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());

    public CalendarAdapter(Context context, List<Date> monthlyDates, ArrayList<String> scheduledDates, ArrayList<String> visitedDates, ArrayList<String> donationDates, Calendar currentDate, ImageView nextButton) {
        super(context, R.layout.calendar_single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.nextButton = nextButton;
        this.mContext = context;
        this.cmpDates = scheduledDates;
        this.visitedDates = visitedDates;
        this.donationDates = donationDates;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getPosition(Object item) {
        // Matches by Date.equals, so a position is found only for the exact millisecond stored in
        // the list; any other value gives -1.
        return this.monthlyDates.indexOf(item);
    }

    @Override
    public int getCount() {
        return this.monthlyDates.size();
    }

    @Override
    public Object getItem(int i) {
        return monthlyDates.get(i);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // The current time, taken fresh for each cell; cellDate compares cells against it.
        mCalendar = Calendar.getInstance();
        Date currentDates = monthlyDates.get(position);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(currentDates);
        final int displayDate = dateCal.get(Calendar.DAY_OF_MONTH);
        final int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        final int displayYear = dateCal.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added on both sides before checkDate compares
        // them.
        final int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        final int currentYear = currentDate.get(Calendar.YEAR);

        // A recycled cell is reused as it is; only a null convertView is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendar_single_cell_layout, parent, false);
        }

        final GridSquare dateCell = convertView.findViewById(R.id.cell_layout);
        final TextView dateText = convertView.findViewById(R.id.calendar_date_id);
        final TextView visitText = convertView.findViewById(R.id.visit_date);
        final ImageView dropletImage = convertView.findViewById(R.id.droplet);
        final RelativeLayout circle = convertView.findViewById(R.id.cell_circle);

        // A reused view keeps the marks of the day it showed before, so start from a plain cell.
        dateText.setVisibility(View.VISIBLE);
        dateText.setTypeface(Typeface.DEFAULT);
        dateText.setAlpha(1f);
        dropletImage.setVisibility(View.GONE);
        visitText.setVisibility(View.GONE);
        circle.setVisibility(View.INVISIBLE);
        dateCell.setBackground(mContext.getResources().getDrawable(R.drawable.calendar_cell_default));

        // 0 means the day belongs to the displayed month and 1 means it is a padding day; for
        // example, the last days of the previous month in the first row get 1.
        dateFlag = checkDate(displayMonth, displayYear, currentMonth, currentYear);

        final String cellDate = formatter.format(dateCal.getTime());

        // Each branch sets a tap handler that opens the detail screen, but the scheduled check
        // below removes it again, so only days in cmpDates end up clickable. Today keeps its
        // circle and highlight whether or not it is scheduled.
        if (dateFlag == 0) {
            displayCellDate = cellDate(dateCal);
            if (displayCellDate == 0) {
                currentCellDate(dateCell, circle, dateCal, convertView);
            } else if (displayCellDate == -1) {
                cellDates(dateCell, dateCal, convertView);
            } else if (displayCellDate == 1) {
                cellDates(dateCell, dateCal, convertView);
            }
            dateText.setText(String.valueOf(displayDate));
            if (donationDates.contains(cellDate)) {
                dropletImage.setVisibility(View.VISIBLE);
                dropletImage.setColorFilter(mContext.getResources().getColor(R.color.red));
            }
            if (visitedDates.contains(cellDate)) {
                visitText.setVisibility(View.VISIBLE);
            }
            // Scheduled days get the circle and bold text; every other day of the month is dimmed
            // to half opacity and loses its tap handler.
            if (cmpDates.contains(cellDate)) {
                circle.setVisibility(View.VISIBLE);
                dateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                dateText.setAlpha(0.5f);
                convertView.setOnClickListener(null);
            }
        } else if (dateFlag == 1) {
            dateText.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Hides the next-month arrow when currentCal is in the current real month and year, as held in
     * mCalendar, and shows it otherwise; mCalendar is only set in getView.
     */
    public void displayNextButton(Calendar currentCal) {
        if (currentCal.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) &&
                currentCal.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 when myDateCal has today's day, month and year; otherwise it returns -1 if it lies
     * before the current instant and 1 if after. Example: with today the 5th, a cell on the 4th of
     * this month gives -1 and one on the 6th gives 1. The local currentDate hides the field of the
     * same name inside this method.
     */
    public int cellDate(Calendar myDateCal) {
        int returnVal = 0;
        int calendarDate = myDateCal.get(Calendar.DAY_OF_MONTH);
        int currentDate = mCalendar.get(Calendar.DAY_OF_MONTH);
        // 0 for today, -1 for past days, 1 for future days
        if (calendarDate != currentDate
                || myDateCal.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)
                || myDateCal.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR)) {
            // Whole timestamps are compared, time of day included, against a fresh current time; a
            // cell equal to it to the millisecond would stay 0.
            if (myDateCal.before(Calendar.getInstance())) {
                returnVal = -1;
            } else if (myDateCal.after(Calendar.getInstance())) {
                returnVal = 1;
            }
        }
        return returnVal;
    }

    /**
     * Marks today's cell with the circle and the selected background, and opens the visit detail
     * for that day on tap; returns the same view it was given.
     */
    public View currentCellDate(GridSquare cellLayout, RelativeLayout circle, final Calendar dateCal, View convertView) {
        circle.setVisibility(View.VISIBLE);
        cellLayout.setBackground(mContext.getResources().getDrawable(R.drawable.calendar_cell_selected));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragment(dateCal);
            }
        });
        return convertView;
    }

    /**
     * Gives a day other than today the default background and a tap handler that opens its detail;
     * returns the view passed in.
     */
    public View cellDates(GridSquare cellLayout, final Calendar dateCal, View convertView) {
        cellLayout.setBackground(mContext.getResources().getDrawable(R.drawable.calendar_cell_default));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragment(dateCal);
            }
        });

        return convertView;
    }

    /**
     * Greys the date text, makes it selectable and removes any tap handler, so the day cannot be
     * opened.
     */
    public View dateAfterCurrent(GridSquare cellLayout, TextView dateText, View convertView) {
        dateText.setTextIsSelectable(true);
        cellLayout.setBackground(mContext.getResources().getDrawable(R.drawable.calendar_cell_default));
        dateText.setTextColor(Color.parseColor("#c0c0c0"));
        convertView.setOnClickListener(null);

        return convertView;
    }

    /**
     * Hides the day number and removes any tap handler.
     */
    public View hideCellDate(TextView dateText, View convertView) {
        dateText.setVisibility(View.GONE);
        convertView.setOnClickListener(null);

        return convertView;
    }

    /**
     * The adapter's context must be an AppCompatActivity, or the cast fails. The detail fragment
     * gets the day as epoch milliseconds and is added over container_frame, so the calendar stays
     * underneath and Back pops the detail off.
     */
    public void getFragment(Calendar cal) {

        FragmentManager manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        long date = cal.getTimeInMillis();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy MM dd");
        Log.i("Web2rk", "Date Cell clicked: " + dateFormatter.format(cal.getTime()));

        VisitDetailFragment fragment = new VisitDetailFragment();

        fragment = fragment.newInstance("", date);
        transaction.add(R.id.container_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Returns 0 only when both month and year match, and 1 otherwise; callers shift the months to
     * 1-based on both sides, so the shift does not change the result.
     */
    public int checkDate(int month, int year, int monthNow, int yearNow) {
        int flag = 1;
        if (month == monthNow && year == yearNow) {
            flag = 0;
        }
        return flag;
    }

}
