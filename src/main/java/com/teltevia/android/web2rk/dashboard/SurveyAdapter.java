/*
 * Builds each row of a survey list, choosing for each row which due and filled dates, frequency
 * label, tick icon and enabled or dimmed state to show. For "ActiveTask" and "General" lists,
 * getView reads the due and filled dates from SurveyFrequencyDB and compares the due date with
 * today. For surveys that are already due, it calls checkSurveysTime to dim rows outside their
 * time-of-day window, and checkTime supplies the window text. Other list types hide the date
 * fields and decide completion from registration flags and a JSON list of unfilled survey IDs in
 * SharedPrefMemory. The row widgets and the Calendar are instance fields shared between getView
 * and checkSurveysTime, so each call works on the row built most recently.
 */
package com.teltevia.android.web2rk.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.jsoup.helper.StringUtil;

public class SurveyAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Survey> mDataSource;
    private LayoutInflater mInflater;
    /**
     * These are reassigned on every getView call to the widgets of the row being built.
     * checkSurveysTime writes to them, so they refer to the current row only while that row is
     * being built.
     */
    TextView surveyTitle, surveyDueDate, surveyFilleDate, filledDateLabel,surveyFreqId;
    ImageView tick_icon;
    HashMap<Integer, Boolean> surveyListHash;
    SurveyFrequencyDB surveyFrequencyDB;
    /**
     * Shared calendar. checkSurveysTime resets it to the current time, and the biweekly branch
     * then sets it to the due date, so the order of those two steps matters.
     */
    Calendar cal;
    View rowView;
    /**
     * surveyType picks the branch in getView: "ActiveTask" and "General" use the database dates,
     * and every other value uses the preference-based completion rules.
     */
    String surveyType, unfilledSurveyIDs;
    ArrayList<String> unfilledIDList;
    String[] unfilledSurveys;
    SharedPrefMemory sharedPrefMemory;

    /**
     * Opens the preferences store and the frequency database once per adapter. The list is held by
     * reference, so getCount and getView always read its current contents.
     */
    public SurveyAdapter(Context context, ArrayList<Survey> dataSource,String surveyType) {
        this.mContext = context;
        this.mDataSource = dataSource;
        this.surveyType = surveyType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPrefMemory = new SharedPrefMemory(mContext, Context.MODE_PRIVATE, false);
        surveyFrequencyDB = new SurveyFrequencyDB(context);
        cal = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID follows the slot in the list, not the survey in
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item

        rowView = mInflater.inflate(R.layout.item_track, parent, false);
        // A fresh row is inflated on every call and convertView is never reused, so alpha, enabled
        // state and hidden views set on one row cannot carry over to another.
        String surveyId = String.valueOf(mDataSource.get(position).getId());
        String frequency = mDataSource.get(position).getFrequency();
        String startTime =mDataSource.get(position).getStartTime();
        String endTime = mDataSource.get(position).getEndTime();

        tick_icon = (ImageView) rowView.findViewById(R.id.tick_icon);
        surveyTitle = (TextView)rowView.findViewById(R.id.survey_list_title);
        surveyDueDate = (TextView)rowView.findViewById(R.id.surveyDueOn);
        surveyFilleDate = (TextView)rowView.findViewById(R.id.surveyLastFilled);
        filledDateLabel = (TextView)rowView.findViewById(R.id.surveyLastFilledLabel);
        surveyFreqId = (TextView)rowView.findViewById(R.id.surveyFreqId);
        surveyTitle.setText(mDataSource.get(position).getTitle());
        Gson gson = new Gson();

        // Maps the frequency to a short string resource. An unrecognised value clears the label,
        // and a null frequency leaves the layout's default text.
        if(frequency!=null){
            if(frequency.equalsIgnoreCase("monthly")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.m));
            }
            else if(frequency.equalsIgnoreCase("weekly")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.w));
            }
            else if(frequency.equalsIgnoreCase("daily")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.d));
            }
            else if(frequency.equalsIgnoreCase("biweekly")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.bw));
            }
            else if(frequency.equalsIgnoreCase("onetime")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.ot));
            }
            else if(frequency.equalsIgnoreCase("none")){
                surveyFreqId.setText(mContext.getResources().getString(R.string.n));
            }
            else{
                surveyFreqId.setText("");
            }
        }

        // sdf1 reads dates in the stored four-digit-year form, and sdf shows them with a two-digit
        // year.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy");
        if(surveyType.equals("ActiveTask") || surveyType.equals("General")){
            // The due and filled dates are copied out of the cursor, and the cursor is closed
            // before any parsing.
            Cursor cursor = surveyFrequencyDB.selectSurvey(surveyId);
            String dueDate = cursor.getString(cursor.getColumnIndex("due_date"));
            String filledDate = cursor.getString(cursor.getColumnIndex("filled_date"));
            cursor.close();
            // sTiming is appended to every due label below. It is empty unless both times parse.
            String sTiming =   checkTime(startTime,endTime);
                Date convertedDate = null;
                try {
                    // An empty or malformed due date throws here. The "next" label and the filled
                    // date are then skipped, and convertedDate stays null.
                    convertedDate = sdf1.parse(dueDate);
                    surveyDueDate.setText(mContext.getResources().getString(R.string.next)+" "+sdf.format(convertedDate) + sTiming);
                    if(filledDate == null){
                        filledDateLabel.setVisibility(View.GONE);
                    }
                    else{
                        sdf1.parse(filledDate);
                        surveyFilleDate.setText((sdf.format(sdf1.parse(filledDate))));
                        // The length check reads the label's text, not the date's, and shrinks the
                        // date to 10 when the label is longer than 15 characters.
                        if(filledDateLabel.getText().length()>15){
                            surveyFilleDate.setTextSize(10);
                        }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            // Today's date as text. It is parsed back below into today's midnight, so it compares
            // with due dates on the same footing.
            String todayDate = new SimpleDateFormat("MM-dd-yyyy").format(Calendar.getInstance().getTime());
            // With no due date, the row shows the last filled date and a tick. A "none" survey
            // loses its due text, and a "onetime" survey is also disabled, dimmed to 0.3 and given
            // a grey frequency label.
            if (dueDate.isEmpty()) {
                Date filledConvertedDate = null;

                try {
                    filledConvertedDate = sdf1.parse(filledDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                surveyFilleDate.setText(sdf.format(filledConvertedDate));
                if ("none".equalsIgnoreCase(frequency)){
                    surveyDueDate.setText("");
                }

                // Every other frequency stays clickable even though it is ticked.
                rowView.setEnabled(true);

                if ("onetime".equalsIgnoreCase(frequency)){
                    surveyDueDate.setText("");
                    rowView.setEnabled(false);
                    rowView.setOnClickListener(null);
                    surveyTitle.setAlpha(0.3f);
                    surveyDueDate.setAlpha(0.3f);
                    surveyFilleDate.setAlpha(0.3f);
                    filledDateLabel.setAlpha(0.3f);
                    surveyFreqId.setAlpha(0.3f);
                    surveyFreqId.setTextColor(Color.GRAY);
                }
                tick_icon.setVisibility(View.VISIBLE);
            } else {
                try {
                    // Both dates are midnight values, so after() is true only when the due date is
                    // tomorrow or later. Such rows are ticked, disabled and dimmed to 0.5.
                    Date cacl_date = sdf1.parse(todayDate);
                    long today_newdate = System.currentTimeMillis();
                    cal.setTimeInMillis(today_newdate);

                    if (convertedDate.after(cacl_date)) {
                        tick_icon.setVisibility(View.VISIBLE);
                        rowView.setEnabled(false);
                        rowView.setOnClickListener(null);
                        surveyTitle.setAlpha(0.5f);
                        surveyDueDate.setAlpha(0.5f);
                        surveyFilleDate.setAlpha(0.5f);
                        filledDateLabel.setAlpha(0.5f);
                        surveyFreqId.setAlpha(0.5f);
                    }

                    else {
                        // The survey is due today or earlier. The label says when it is due, and
                        // checkSurveysTime dims and disables the row if the current time of day is
                        // outside the start–end window. A null frequency leaves the "next" label
                        // in place.
                        if (frequency != null) {
                            String due = mContext.getResources().getString(R.string.due);
                            if (frequency.equalsIgnoreCase("monthly")) {
                                checkSurveysTime(startTime,endTime);
                                surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.this_month) +sTiming);
                            }
                            else if (frequency.equalsIgnoreCase("weekly")) {
                                checkSurveysTime(startTime,endTime);
                                surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.this_week) +sTiming);
                            }
                            else if (frequency.equalsIgnoreCase("biweekly")) {
                                // checkSurveysTime must run before cal is set to the due date,
                                // because it resets the shared cal to now.
                                checkSurveysTime(startTime,endTime);
                                // Move back to the first day of the due date's week, then see where today falls in the 14-day cycle
                                cal.setTime(convertedDate);
                                // Calendar.SUNDAY is 1, so subtracting DAY_OF_WEEK − 1 lands on
                                // the Sunday of that week. For example, a Wednesday (4) moves back
                                // 3 days.
                                int currentDay = cal.get(Calendar.DAY_OF_WEEK);
                                cal.add(Calendar.DATE, -(currentDay - 1));
                                Calendar currentCal = Calendar.getInstance();
                                // A difference of 3 gives 14 − 3 = 11, which is more than 7, so
                                // the label reads "next week". A difference of 10 gives 4, so it
                                // reads "this week". A difference of 0, or any multiple of 14,
                                // gives 14 and reads "next week".
                                long warningInterval = 14 - (SurveyUtils.getDifferenceInDates(cal, currentCal) % 14);
                                if (warningInterval > 7) {
                                    surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.next_week) +sTiming);
                                }
                                else{
                                    surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.this_week) +sTiming);
                                }
                            }
                            else if (frequency.equalsIgnoreCase("daily")) {
                                checkSurveysTime(startTime,endTime);
                                surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.today) +sTiming);
                            }
                            else if (frequency.equalsIgnoreCase("onetime") && (filledDate == null)){
                                checkSurveysTime(startTime,endTime);
                                surveyDueDate.setText(due+" "+mContext.getResources().getString(R.string.today) +sTiming);
                            }
                            else {
                                surveyDueDate.setText("");
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        else{

            // Other list types never show dates or frequency. Once the user is registered, every
            // row is shown as done: ticked and not clickable.
            if (sharedPrefMemory.getIsAlreadyRegistered()) {
                surveyDueDate.setVisibility(View.GONE);
                surveyFilleDate.setVisibility(View.GONE);
                filledDateLabel.setVisibility(View.GONE);
                surveyFreqId.setVisibility(View.GONE);
                tick_icon.setVisibility(View.VISIBLE);
                rowView.setEnabled(false);
                rowView.setOnClickListener(null);

            } else if(sharedPrefMemory.getIsProfileSurveyLoaded()){
                try{
                    unfilledSurveyIDs = sharedPrefMemory.getUnFilledSurveys();
                    // When the stored text is the word "null" rather than a null reference, every
                    // row is ticked and disabled.
                    if(unfilledSurveyIDs.equals("null")){
                        surveyDueDate.setVisibility(View.GONE);
                        surveyFilleDate.setVisibility(View.GONE);
                        filledDateLabel.setVisibility(View.GONE);
                        surveyFreqId.setVisibility(View.GONE);
                        tick_icon.setVisibility(View.VISIBLE);
                        rowView.setEnabled(false);
                        rowView.setOnClickListener(null);
                    }
                    else{
                        if (unfilledSurveyIDs != null && !unfilledSurveyIDs.isEmpty()) {
                            // The preference holds a JSON array of strings, which are compared as
                            // text with the row's id after String.valueOf.
                            unfilledSurveys = gson.fromJson(unfilledSurveyIDs, String[].class);
                            unfilledIDList = new ArrayList<>(Arrays.asList(unfilledSurveys));
                        } else {
                            unfilledIDList = new ArrayList<>();
                        }

                        // Once the profile survey is loaded, a row missing from the unfilled list
                        // is shown as done. A listed row stays clickable with its details hidden.
                        if (!unfilledIDList.contains(surveyId)) {
                            surveyDueDate.setVisibility(View.GONE);
                            surveyFilleDate.setVisibility(View.GONE);
                            filledDateLabel.setVisibility(View.GONE);
                            surveyFreqId.setVisibility(View.GONE);
                            tick_icon.setVisibility(View.VISIBLE);
                            rowView.setEnabled(false);
                            rowView.setOnClickListener(null);

                        } else {
                            surveyDueDate.setVisibility(View.GONE);
                            surveyFilleDate.setVisibility(View.GONE);
                            filledDateLabel.setVisibility(View.GONE);
                            surveyFreqId.setVisibility(View.GONE);
                        }
                    }
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
            else{
                try {

                    unfilledSurveyIDs = sharedPrefMemory.getUnFilledSurveys();
                    if(unfilledSurveyIDs.equals("null")){
                        surveyDueDate.setVisibility(View.GONE);
                        surveyFilleDate.setVisibility(View.GONE);
                        filledDateLabel.setVisibility(View.GONE);
                        surveyFreqId.setVisibility(View.GONE);
                        tick_icon.setVisibility(View.VISIBLE);
                        rowView.setEnabled(false);
                        rowView.setOnClickListener(null);
                    }
                    else{
                        if ((unfilledSurveyIDs != null) && !unfilledSurveyIDs.isEmpty()) {
                            unfilledSurveys = gson.fromJson(unfilledSurveyIDs, String[].class);
                            unfilledIDList = new ArrayList<>(Arrays.asList(unfilledSurveys));
                        } else {
                            unfilledIDList = new ArrayList<>();
                        }

                        // Before the profile survey is loaded, the test is inverted: a row whose
                        // ID is in the unfilled list is ticked and disabled, and any other row
                        // only has its details hidden.
                        if (unfilledIDList.contains(surveyId)) {
                            surveyDueDate.setVisibility(View.GONE);
                            surveyFilleDate.setVisibility(View.GONE);
                            filledDateLabel.setVisibility(View.GONE);
                            surveyFreqId.setVisibility(View.GONE);
                            tick_icon.setVisibility(View.VISIBLE);
                            rowView.setEnabled(false);
                            rowView.setOnClickListener(null);

                        } else {
                            surveyDueDate.setVisibility(View.GONE);
                            surveyFilleDate.setVisibility(View.GONE);
                            filledDateLabel.setVisibility(View.GONE);
                            surveyFreqId.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    surveyDueDate.setVisibility(View.GONE);
                    surveyFilleDate.setVisibility(View.GONE);
                    filledDateLabel.setVisibility(View.GONE);
                    surveyFreqId.setVisibility(View.GONE);
                }
            }
        }

// Return the view
        return rowView;
    }

    /**
     * Turns two "yyyy-MM-dd HH:mm" timestamps into a lower-case 12-hour suffix; for example, 09:00
     * and 17:30 give " (09:00 am to 05:30 pm)". Blank or null input, or a parse failure, returns
     * an empty string, so callers can always append the result.
     */
    private String checkTime(String startDate, String endDate){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sd = new SimpleDateFormat("hh:mm a");
        String sTime ="";
        if(!StringUtil.isBlank(startDate) && !StringUtil.isBlank(endDate)){
            try {
               Date start_cvnt_date = sdf1.parse(startDate);
               Date end_cvnt_date = sdf1.parse(endDate);
                sTime = " ("+sd.format(start_cvnt_date)+" to "+
                                sd.format(end_cvnt_date)+")";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return sTime.toLowerCase();
    }

    /**
     * Dims to 0.5 and disables the current row when the current time of day is outside the
     * survey's start–end window. It writes to rowView and the widget fields, so it must run after
     * getView has assigned them for this row, and it resets the shared cal to now.
     */
    private void checkSurveysTime(String s_ctime, String e_ctime){

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sd = new SimpleDateFormat("HH:mm ");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ");

        long today_newdate = System.currentTimeMillis();
        cal.setTimeInMillis(today_newdate);
        // Start, end and now are each formatted as "HH:mm " and parsed back, which drops their
        // dates and puts all three on the same default date. For example, with a 09:00–17:30
        // window, 18:05 is after the end and disables the row. Both bounds count as inside, to the
        // minute.
        String cTime = dateFormat.format(cal.getTime());

        try {
            // Empty strings skip the check and leave the row enabled. A null throws, and the catch
            // absorbs it with the same result.
            if (!s_ctime.isEmpty() && !e_ctime.isEmpty()) {
                Date start_cvnt_date = sdf1.parse(s_ctime);
                Date end_cvnt_date = sdf1.parse(e_ctime);

                String start_time = sd.format(start_cvnt_date);
                String end_time = sd.format(end_cvnt_date);

                Date sTime_time = dateFormat.parse(start_time);
                Date eTime_time = dateFormat.parse(end_time);
                Date cur_time = dateFormat.parse(cTime);
                if (cur_time.before(sTime_time) || cur_time.after(eTime_time)) {
                    rowView.setEnabled(false);
                    rowView.setOnClickListener(null);
                    surveyTitle.setAlpha(0.5f);
                    surveyDueDate.setAlpha(0.5f);
                    surveyFilleDate.setAlpha(0.5f);
                    filledDateLabel.setAlpha(0.5f);
                    surveyFreqId.setAlpha(0.5f);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

}
}
