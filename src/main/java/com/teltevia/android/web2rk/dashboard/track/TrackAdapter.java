/*
 * Binds a list of SurveyItem rows into a RecyclerView, looking up each survey's due date and
 * last-filled date in SurveyFrequencyDB by the survey's id. From those dates, the frequency and an
 * optional daily time window, it builds the due text and decides whether the row stays clickable.
 * Rows due after today, onetime rows with no due date, and rows outside their time window are
 * dimmed and disabled. Clicks on enabled rows go to the ItemClickListener with the row position
 * and the adapter's surveyType. The fields dueDate, filledDate, time and cal are rewritten on
 * every bind, so they hold only the current row's values.
 */
package com.teltevia.android.web2rk.dashboard.track;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.databinding.ItemTrackBinding;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.helper.StringUtil;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<SurveyItem> mDataSource;
    /**
     * Points only at the most recently inflated row; the binding code uses each holder's own
     * binding instead.
     */
    ItemTrackBinding mItemTrackBinding;
    SharedPrefMemory sharedPrefMemory;
    ItemClickListener mItemClickListener;
    String surveyType;
    /**
     * Scratch values for the row being bound, overwritten by each onBindViewHolder call.
     */
    private String dueDate, filledDate;
    SurveyFrequencyDB surveyFrequencyDB;
    /**
     * Shared Calendar reused for date arithmetic; checkSurveysTime and the end of the due-date
     * branch reset it to the current time after use.
     */
    Calendar cal;
    private String time;
   SimpleDateFormat dateFormater, convertdateformatter;

    public TrackAdapter(Context mContext, ArrayList<SurveyItem> dataSource, String surveyType, ItemClickListener itemClickListener) {
        this.mContext = mContext;
        this.mDataSource = dataSource;
        this.surveyType = surveyType;
        this.mItemClickListener = itemClickListener;
        sharedPrefMemory = new SharedPrefMemory(mContext, Context.MODE_PRIVATE, false);
        surveyFrequencyDB =new SurveyFrequencyDB(mContext);
        cal= Calendar.getInstance();
        dateFormater = new SimpleDateFormat("MM-dd-yyyy");
        convertdateformatter= new SimpleDateFormat("MM-dd-yy");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mItemTrackBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_track, parent, false);
        return new ViewHolder(mItemTrackBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SurveyItem surveyItem = mDataSource.get(position);
        // a recycled row may come dimmed and disabled by filledSurvey
        holder.mItemTrackBinding.setFilledimage(false);
        holder.mItemTrackBinding.itemrowclick.setEnabled(true);
        holder.mItemTrackBinding.itemTitle.setAlpha(1f);
        holder.mItemTrackBinding.surveyDueOn.setAlpha(1f);
        holder.mItemTrackBinding.surveyLastFilledLabel.setAlpha(1f);
        holder.mItemTrackBinding.surveyFreqId.setAlpha(1f);
        // Reads due_date and filled_date for this survey's id and closes the cursor right after,
        // so both values are plain strings from here on.
        Cursor cr = surveyFrequencyDB.selectSurvey(String.valueOf(surveyItem.getId()));
        dueDate = cr.getString(cr.getColumnIndex("due_date"));
        filledDate = cr.getString(cr.getColumnIndex("filled_date"));
        cr.close();
         String startTime=mDataSource.get(position).getStartTime();
         String endTime=mDataSource.get(position).getEndTime();

        // isBlank treats null, empty and whitespace-only text alike, so any of them hides the
        // last-completed line.
        if(!StringUtil.isBlank(filledDate)) {
            String lastCompleted = mContext.getResources().getString(R.string.last_completed);
            // The date is appended with no separator, so any spacing must come from the string
            // resource.
            lastCompleted = lastCompleted +  filledDate;
            holder.mItemTrackBinding.setFilleddate(lastCompleted);
        }else{
            holder.mItemTrackBinding.setFilleddate("");
        }
       // Dims the row, without the filled image, when the current time is outside the start-to-end
       // window.
       checkSurveysTime(startTime,endTime,holder);
       // time range shown after the due date text
        time=checkTime(startTime,endTime);
//showing the due dates
        if (StringUtil.isBlank(dueDate)) {
            holder.mItemTrackBinding.setDuetime("");
            holder.mItemTrackBinding.itemrowclick.setEnabled(true);
            checkSurveysTime(startTime,endTime,holder);

            // With no due date, a onetime survey is disabled and marked filled; any other
            // frequency stays clickable but still shows the filled image.
            if (mDataSource.get(position).getFrequency().equalsIgnoreCase("onetime"))
                filledSurvey(holder, true);
            else holder.mItemTrackBinding.setFilledimage(true);
        } else {
            // Formatting today's date and parsing it back drops the time of day, so the comparison
            // below works by whole calendar days against the parsed due date.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
            String currentDate = df.format(Calendar.getInstance().getTime());
            // Default text of the next due date plus the time window; it is kept only when the due
            // date is after today and is replaced below otherwise.
            holder.mItemTrackBinding.setDuetime(mContext.getResources().getString(R.string.next) + " " + dueDate + time);

            try {
                Date todayDate = df.parse(currentDate);
                Date duedate = df.parse(dueDate);
                // A due date strictly after today means the survey is not open yet, so the row is
                // disabled and shows the filled image. A due date of today or earlier falls
                // through to the frequency-specific due text.
                if (duedate.after(todayDate)){
                    filledSurvey(holder, true);
                } else {
                    String str = mContext.getResources().getString(R.string.due);
                    String frequency = mDataSource.get(position).getFrequency();
                    checkSurveysTime(startTime,endTime, holder);
                    if (frequency.equalsIgnoreCase("monthly")) {
                        str = str + " " + mContext.getResources().getString(R.string.this_month);
                        str = str +time;
                        holder.mItemTrackBinding.setDuetime(str);
                    } else if (frequency.equalsIgnoreCase("weekly")) {
                        str = str + " " + mContext.getResources().getString(R.string.this_week);
                        str = str + time;
                        holder.mItemTrackBinding.setDuetime(str);
                    } else if (frequency.equalsIgnoreCase("biweekly")) {
                        // Moves cal back to the Sunday of the due date's week; DAY_OF_WEEK counts
                        // Sunday as 1, so a Wednesday (4) steps back 3 days.
                        cal.setTime(duedate);

                       int  day = cal.get(Calendar.DAY_OF_WEEK);
                       cal.add(Calendar.DAY_OF_MONTH, -(day - Calendar.SUNDAY));

                        long numDaysBetween = SurveyUtils.getDifferenceInDates(cal, Calendar.getInstance());
                        // delta is the number of days left in the current 14-day cycle, from 1 to
                        // 14. For example, 3 days since that Sunday gives 11, read as due next
                        // week; 10 days gives 4, read as due this week; exactly 14 days gives 14,
                        // read as next week.
                        long delta = 14L - (numDaysBetween % 14L);

                        if (delta > 7) {
                            str = str + " " + mContext.getResources().getString(R.string.next_week);
                            str = str + time;
                            holder.mItemTrackBinding.setDuetime(str);
                        } else {
                            str = str + " " + mContext.getResources().getString(R.string.this_week);
                            str = str +time;
                            holder.mItemTrackBinding.setDuetime(str);
                        }
                    } else if (frequency.equalsIgnoreCase("daily")) {
                        str = str + " " + mContext.getResources().getString(R.string.today);
                        str = str + time;
                        holder.mItemTrackBinding.setDuetime(str);
                    } else if (frequency.equalsIgnoreCase("onetime") && filledDate == null) {
                        str = str + " " + mContext.getResources().getString(R.string.today);
                        str = str + time;
                        holder.mItemTrackBinding.setDuetime(str);
                    } else
                        holder.mItemTrackBinding.setDuetime("");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Restores cal to the current time, since the biweekly branch moved it to a past
            // Sunday.
            long duration = System.currentTimeMillis();
            cal.setTimeInMillis(duration);
        }

        holder.mItemTrackBinding.itemrowclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, and it is passed along
                // with the adapter-wide surveyType.
                mItemClickListener.onItemClick(position, surveyType);
            }
        });
        holder.mItemTrackBinding.setItem(surveyItem);
    }
    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return mDataSource != null ? mDataSource.size() : 0;
    }

    /**
     * Keeps the row's own binding, so each bind updates that row's views rather than whichever row
     * was inflated last.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ItemTrackBinding mItemTrackBinding;

        public ViewHolder(ItemTrackBinding itemTrackBinding) {
            super(itemTrackBinding.getRoot());
            this.mItemTrackBinding = itemTrackBinding;
        }
    }
    /**
     * Returns the window as a lowercase suffix in 12-hour time; for start and end values at 09:00
     * and 17:30 this gives " (09:00 am to 05:30 pm)" in an English locale. If either value is
     * blank or fails to parse, it returns an empty string, because timeperiod is assigned only
     * after both parses succeed.
     */
    private String checkTime(String startTime, String endTime) {
        String timeperiod = "";
        SimpleDateFormat df_data = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat df_time = new SimpleDateFormat("hh:mm a");
        if (!StringUtil.isBlank(startTime) && !StringUtil.isBlank(endTime)) {
            try {
                Date startdate = df_data.parse(startTime);
                Date enddate = df_data.parse(endTime);
                timeperiod =  " (" + df_time.format(startdate) + " to " + df_time.format(enddate) + ")";
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return timeperiod.toLowerCase();
    }

    /* Dims the row when the current time of day is outside the survey's start/end time window */
    private void checkSurveysTime(String startTime, String endTime, ViewHolder holder) {
        SimpleDateFormat df_data = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat df_time = new SimpleDateFormat("HH:mm ");
        SimpleDateFormat df_24 = new SimpleDateFormat("HH:mm ");
        long duration = System.currentTimeMillis();
        cal.setTimeInMillis(duration);
        // Formatting to HH:mm and parsing back puts the current time, the start and the end on the
        // same reference day, so only the time of day is compared.
        String currenttime=df_24.format(cal.getTime());

        try {
            // isEmpty on a null start or end throws, and the catch below logs it and leaves the
            // row unchanged; non-empty text that fails to parse has the same result.
            if(!startTime.isEmpty()&&!endTime.isEmpty()) {
                Date startdate = df_data.parse(startTime);
                Date enddate = df_data.parse(endTime);
                String starts=df_time.format(startdate);
                String ended=df_time.format(enddate);
                Date start = df_24.parse(starts);
                Date end = df_24.parse(ended);

                Date curts = df_24.parse(currenttime);
                // Both ends are inclusive: a current time equal to the start or the end keeps the
                // row enabled.
                if (curts.before(start) || curts.after(end)) {
                    filledSurvey(holder, false);
                }

            }
         }catch(Exception e){
            e.printStackTrace();
        }


    }
    /*
     Dims the row views and disables clicks; optionally shows the filled image
     */
    private void filledSurvey(ViewHolder holder, boolean isViewVisible) {
        // onBindViewHolder restores the enabled state and full alpha at the start of each bind, so
        // these changes do not carry over to the next item a recycled row shows.
        holder.mItemTrackBinding.itemrowclick.setEnabled(false);
        holder.mItemTrackBinding.itemrowclick.setOnClickListener(null);
        holder.mItemTrackBinding.itemTitle.setAlpha(0.5f);
        holder.mItemTrackBinding.surveyDueOn.setAlpha(0.5f);
        holder.mItemTrackBinding.surveyLastFilledLabel.setAlpha(0.5f);
        holder.mItemTrackBinding.surveyFreqId.setAlpha(0.5f);
        // Only the due-date paths pass true; checkSurveysTime passes false, so rows dimmed for
        // their time window show no filled image.
        if (isViewVisible)
            holder.mItemTrackBinding.setFilledimage(true);
    }

}
